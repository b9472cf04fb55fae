package com.telmetor.bnf.share;

import java.io.Serializable;

/**
 * 分享渠道类型
 */
public class ShareType implements Serializable {
    /** 微信渠道 */
    public static final int WECHAT = 1;
    /** 朋友圈渠道 */
    public static final int TIMELINE = 2;
    /** 新浪微博渠道 */
    public static final int WEIBO = 3;
}
