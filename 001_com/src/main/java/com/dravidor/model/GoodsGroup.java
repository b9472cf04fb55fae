/*
 * Holds a page's goods list, created empty so add never meets a null list, plus a lastId string.
 */
package com.dravidor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsGroup implements Serializable {
	public String lastId;
	public List<GoodsItem> goodsVoList;

	public GoodsGroup(){
		goodsVoList = new ArrayList<GoodsItem>();
	}

	public void add(GoodsItem item) {
		this.goodsVoList.add(item);
	}
}
