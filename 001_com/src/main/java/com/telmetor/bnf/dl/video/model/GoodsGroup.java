/*
 * A page of goods plus the last id; the constructor creates an empty list, so add works on a
 * freshly constructed group.
 */
package com.telmetor.bnf.dl.video.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品分组实体, 作为请求到收藏夹的商品数据
 */
public class GoodsGroup implements Serializable{
    public String lastId;
    public List<GoodsItem> goodsVoList;

    public GoodsGroup() {
        this.goodsVoList = new ArrayList<>();
    }

    public void add(GoodsItem item) {
        goodsVoList.add(item);
    }

}
