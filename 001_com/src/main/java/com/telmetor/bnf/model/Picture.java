/*
 * Site picture with a display size defaulting to 200 by 200, a description and a URL, reached
 * through getters and setters.
 */
package com.telmetor.bnf.model;

import java.io.Serializable;

/**
 * 站点图片实体类
 */
public class Picture implements Serializable {
    // 展示时图片的宽度
    public int pictureWidth = 200;
    // 展示时图片的高度
    public int pictureHeight = 200;
    // 图片描述
    public String desc;
    // 图片地址
    public String url;

    /**
     * 获取显示时图片的宽度
     */
    public int getWidth() {
        return pictureWidth;
    }

    /**
     * 设置显示时图片的宽度
     */
    public void setWidth(int w) {
        // Stores the value as given, so zero or negative sizes pass through unchecked.
        this.pictureWidth = w;
    }

    /**
     * 获取显示时图片的高度
     */
    public int getHeight() {
        return pictureHeight;
    }

    /**
     * 设置显示时图片高度
     */
    public void setHeight(int h) {
        this.pictureHeight = h;
    }

    public void setDesc(String des) {
        this.desc = des;
    }


    /**
     * 获取图片的描述
     */
    public String getDesc() {
        return this.desc;
    }

    /**
     * 获取图片的链接
     */
    public String getPictureUrl() {
        // The url field is read and written under the name pictureUrl.
        return this.url;
    }

    public void setPictureUrl(String url) {
        this.url = url;
    }
}
