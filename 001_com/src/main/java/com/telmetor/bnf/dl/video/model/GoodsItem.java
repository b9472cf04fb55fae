/*
 * One goods entry whose price can be formatted by shrinking the part before the first digit 1-9.
 */
package com.telmetor.bnf.dl.video.model;

import com.telmetor.bnf.utils.StringUtils;

import java.io.Serializable;

/**
 * 单个商品信息
 */
public class GoodsItem implements Serializable {
    public String goodstype = "";
    public String goodstypedesc = "";
    public String _id;
    public String showid;
    public String goodsURL;
    public String price;
    public String type;
    public String tlDesc;
    public String tlTitle;
    public String picurl;

    /**
     * Finds the first character from 1 to 9, skipping '0'; "$12" gives 1, "0.5" gives 2, and a
     * blank price or one with no such digit gives -1.
     */
    public int getPriceIndex() {
        if (!StringUtils.isBlank(price))
            for (int i = 0; i < price.length(); i++) {
                char c = price.charAt(i);
                if (c >= '1' && c <= '9') {
                    return i;
                }
            }
        return -1;
    }

    /**
     * 当价格字符串中出现1-9的字符时,将改字符之前的部分加上font标签
     *
     * @param index 价格字符串中出现1-9的字符时的index
     * @return 解析的价格
     */
    public String parsePrice(int index) {
        // Expects an index from getPriceIndex; -1 would make substring throw. With "$12" and index
        // 1 the result is "<font><small>$</small></font>12".
        return "<font><small>" + price.substring(0, index) + "</small></font>" + price.substring(index);
    }
}
