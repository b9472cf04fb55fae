/*
 * Response model whose data is a list of goods cards, each a GoodsModel.
 */
package com.telmetor.bnf.dl.video.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.List;

/**
 * 商品卡列表接口返回实体
 */

public class GoodsListModel extends BaseModel {

    public List<GoodsModel> data;
}
