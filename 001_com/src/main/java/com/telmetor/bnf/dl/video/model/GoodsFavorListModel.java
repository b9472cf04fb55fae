/*
 * Response model for the favorites goods list, wrapping one GoodsGroup with null-tolerant size,
 * list and last-id access.
 */
package com.telmetor.bnf.dl.video.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class GoodsFavorListModel extends BaseModel {

    public GoodsGroup data;

    public int getSize() {
        return data == null || data.goodsVoList == null ? 0 : data.goodsVoList.size();
    }

    public List<GoodsItem> getGoodsList() {
        // Gives a new empty list when there are no goods, so callers can iterate without null
        // checks; otherwise returns the group's own list.
        return getSize() > 0 ? data.goodsVoList : new ArrayList<GoodsItem>();
    }

    public GoodsItem get(int index) {
        // Unlike getSize, assumes data and its list exist and that index is in range.
        return data.goodsVoList.get(index);
    }

    public void add(GoodsItem item) {
        if(data == null) {
            data = new GoodsGroup();
        }
        data.add(item);
    }

    public String getLastId() {
        if(data != null) {
            return data.lastId;
        }
        return null;
    }
}
