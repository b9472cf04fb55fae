/*
 * Wraps one server response page of favourite goods, with access to its item list and lastId that
 * tolerates a missing data block.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class GoodsFavorListModel extends BaseModel {
	public GoodsGroup data;

	public int getSize() {
		if (data != null && data.goodsVoList != null)
			return data.goodsVoList.size();
		return 0;
	}

	/**
	 * Returns the model's own list when it holds items, so changes made through it change the
	 * model; otherwise returns a new empty list.
	 */
	public List<GoodsItem> getGoodsList() {
		return getSize() > 0 ? data.goodsVoList : new ArrayList<GoodsItem>();
	}

	public GoodsItem get(int position) {
		return data.goodsVoList.get(position);
	}

	public void add(GoodsItem item) {
		if (data == null) {
			data = new GoodsGroup();
		}
		this.data.add(item);
	}

	public String getLastId(){
		return data != null ? data.lastId : null;
	}
}
