/*
 * A goods card timed by startSeconds and endSeconds, with rectangle or circle trajectory routes, a
 * position given as percentages, and the goods it refers to.
 */
package com.telmetor.bnf.dl.video.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.List;

/**
 * 商品卡实体
 * <p>
 * beforeDesc为导购文案前部分，goodsidList为商品列表, afterDesc为导购文案后部分
 * 导购文案显示时，需将beforeDesc + 商品的tlTitle + afterDesc显示
 */

public class GoodsModel extends BaseModel {

    public String rid = "";
    //矩形画框
    public List<GoodsRoute> rectangleTrajectoryList;
    //圆形画框
    public List<GoodsRoute> circleTrajectoryList;
    public float percentageX = 0;
    public float percentageY = 0;
    public int startSeconds = 0;//开始时间
    public int endSeconds = 0;//结束时间
    public List<GoodsItem> goodsidList;
    //导购文案分前后两部分
    public String beforeDesc;
    public String afterDesc;

    public List<GoodsItem> getGoods(){
        return goodsidList;
    }

    public String getId() {
        // Both getId and getName read the first goods item, returning "" when the list is null or
        // empty.
        return goodsidList == null || goodsidList.size() == 0 ? "" : goodsidList.get(0)._id;
    }

    public String getName() {
        return goodsidList == null || goodsidList.size() == 0 ? "" : goodsidList.get(0).tlTitle;
    }

    public int getSize() {
        // A null list counts as zero goods.
        return goodsidList == null ? 0 : goodsidList.size();
    }

}
