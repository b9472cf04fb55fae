/*
 * A serializable favourite-goods record whose price string can be split so that the part before
 * its first nonzero digit renders in a small font.
 */
package com.dravidor.model;

import com.telmetor.bnf.utils.StringUtils;

import java.io.Serializable;

public class GoodsItem implements Serializable {

	public String _id;
	public String tlTitle;
	public String tlDesc;
	public String showid;
	public String type;
	public String picurl;
	public String price;
	public String goodstype = "";
	public String goodstypedesc = "";
	
	public String goodsURL;

	
	/**
	 * Index of the first digit 1-9 in the price, or -1 if there is none.
	 */
	public int getPriceIndex(){
		if(!StringUtils.isBlank(price)){
			int len = price.length();
			int i = 0;
			for (; i < len; i++) {
				 char c = price.charAt(i);
				 if(c>='1'&&c<='9'){
					 return i;
				 }
			}
			return -1;
		}
		return -1;
	}
	
	/**
	 * priceIndex must lie within 0 to the price length, as getPriceIndex returns when it is not
	 * -1; e.g. price "0.5" gives index 2 and "<font><small>0.</small></font>5".
	 */
	public String parsePrice(int priceIndex){
		return "<font><small>" + price.substring(0, priceIndex)  + "</small></font>" + price.substring(priceIndex);
	}
}
