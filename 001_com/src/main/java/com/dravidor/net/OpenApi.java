/*
 * Constants for the open platform: router endpoints, method identifiers for each call, and the
 * error code that means the login is no longer valid. The only mutable state is the static router
 * address. GewaraJSONRequest reads it at construction, and setRouter changes it for every request
 * created afterwards.
 */
package com.dravidor.net;

/**
 * 开放平台接口定义
 */
public class OpenApi {
    /**
     * Neither endpoint constant is read in this class; the address actually used is whatever
     * mRouter holds.
     */
    public static final String ROUTER_ONLINE = "http://openapi.tvapp.example/router/rest2";
    public static final String ROUTER_TEST = "http://192.168.1.254/openapi2/router/rest2";

    public static final String API_METHOD = "method";

    //首页
    public static final String SPLASH_SCREEN = "com.dravidor.app.screen.loading";
    public static final String MODULE_LIST = "com.dravidor.app.module.android.list";
    public static final String MODULE_MORE = "com.dravidor.app.model.data";
    public static final String HOME_DETAIL = "com.dravidor.app.template.data";
    public static final String UPGRADE = "com.dravidor.app.upgrade";
    public static final String MESSAGE_LIST = "com.dravidor.sns.msg.list";
    public static final String MESSAGE_SEND = "com.dravidor.sns.msg.save";
    public static final String FEATURE_LIST = "com.dravidor.video.feature.list";
    public static final String CHANNEL_LIST = "com.dravidor.video.show.list";
    public static final String CHANNEL_DETAIL = "com.dravidor.video.info";
    public static final String DATA_COUNT = "com.dravidor.video.interact.dataCount";
    public static final String REPORT_DATA = "com.dravidor.video.interact.reportData";
    public static final String DO_PRAISE = "com.dravidor.actor.praise";
    public static final String GET_CHATROOM_ID = "com.dravidor.video.easemob.getChatroomid";//获取环信聊天室

    //微信登录	
	public static final String WX_LOGIN = "com.dravidor.ucenter.weixin.login";
    //新浪微博登录	
	public static final String WEIBO_LOGIN = "com.dravidor.ucenter.weibo.login";
    //Video
    //时间线
    public static final String TIMELINE = "com.dravidor.video.timeline.list";
    // 高光时刻
    public static final String HIGHLIGHT_VIDEO_MILESTONE = "com.dravidor.timeline.highlight.list";
    //VR高光时刻
    public static final String VR_TIMELINE = "com.dravidor.video.timeline.vr.list";
    // 商品时间戳
    public static final String GOODS_TIMELINE = "com.dravidor.goods.timeline.goodsListByVideoid";
    // 添加收藏
    public static final String ADD_FAVOR = "com.dravidor.goods.favorites";
    // 收藏列表
    public static final String FAVOR_LIST = "com.dravidor.goods.favoritesGoodsList";
    // 多机位时间轴
    public static final String MULTI_SCREEN_TIMELINE = "com.dravidor.video.timeline.mc.list";
	public static final String TIMELINE_WITHOUT_VIDEO = "com.dravidor.video.timeline.interaction.list";

    /**
     * This starts with the same value as ROUTER_ONLINE, but it is written out rather than
     * referring to the constant, so editing ROUTER_ONLINE alone does not change the default.
     */
    private static String mRouter="http://openapi.tvapp.example/router/rest2";

    public static String getRouter() {
        return mRouter;
    }

    /**
     * The argument is not checked, so whatever is passed, including null, becomes the URL of the
     * next GewaraJSONRequest.
     */
    public static void setRouter(String mRouter) {
        OpenApi.mRouter = mRouter;
    }
    /**
     * GewaraJSONRequest.deliverResponse compares this case-insensitively with the response code to
     * decide whether to broadcast.
     */
    public static final String ERROR_CODE_FOR_LOGIN = "6100";

}
