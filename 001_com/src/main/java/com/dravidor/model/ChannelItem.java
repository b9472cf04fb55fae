/*
 * Describes one channel entry with its name, picture, colour and link. Its type code marks it as a
 * header, a channel, or a placeholder for either.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.PicItem;

import java.io.Serializable;

public class ChannelItem implements Serializable {

    /**
     * Values for type; the default constructor leaves type at 0, which matches none of them.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_HEADER_PLACEHOLDER = 2;
    public static final int TYPE_CHANNEL = 3;
    public static final int TYPE_CHANNEL_PLACEHOLDER = 4;

    public String showid;
    public String showName;
    public PicItem picinfo;
    public String showDesc;
    public String showColor;
    public String url;
    public int res;

    public boolean canClick = false;

    public int type = 0;

    public ChannelItem() {
        this.type = 0;
    }

    public ChannelItem(int type) {
        this.type = type;
    }
}
