/*
 * Keeps the logged-in member and a ThemeModel holding feedback, about and share details in static
 * fields, and mirrors each to ACache under its own key. restoreIntance reloads both from the cache
 * into memory. saveInstance and saveBasicShareDetails write memory and cache together. logout and
 * clearData reset the member. A null memberModel means no login, and the member getters then
 * return "".
 */
package com.telmetor.bnf.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.volley.cache.ACache;
import com.telmetor.bnf.model.AppShare;
import com.telmetor.bnf.model.MemberModel;
import com.telmetor.bnf.model.ThemeModel;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.CommonDataLoader;

public class UserUtil {
    /**
     * Intent action sent by logout.
     */
    public static final String LOGOUT = "LOGOUT";
    public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
    /**
     * ACache key for the serialized MemberModel.
     */
    public static final String FEED_MEMBER = "FEED_MEMBER";
    private static final String BASIC_SHARE_DETAIL = "BASIC_SHARE_DETAIL";
    /**
     * Read by every member getter; set only by saveInstance(Context, MemberModel) and
     * restoreIntance, and cleared by logout and clearData.
     */
    private static MemberModel memberModel ;
    private static ThemeModel mBasicData;

    public static boolean isUserLogin() {
        return memberModel != null;
    }

    public static MemberModel getMember() {
        return memberModel;
    }

    public static String getMemberId() {
        return null == memberModel ? "" : memberModel.memberId;
    }

    public static String getUserHead() {
        return null == memberModel ? "" : memberModel.headPic;
    }

    public static String getUserName() {
        return null == memberModel ? "" : memberModel.nickname;
    }

    public static String getMemberEncode() {
        return null == memberModel ? "" : memberModel.memberToken;
    }

    /**
     * Writes the member already in memory to the cache; does nothing when no one is logged in.
     */
    public static void saveInstance(Context context) {
        if (null != memberModel) {
            ACache.get(context).put(FEED_MEMBER, memberModel);
        }
    }

    /**
     * A null model is ignored and the current member stays in place.
     */
    public static void saveInstance(Context context, MemberModel model) {
        if (null != model) {
            memberModel = model;
            ACache.get(context).put(FEED_MEMBER, memberModel);
        }
    }

    public static void restoreIntance(Context context) {
        ACache.CacheFeed cacheFeed = ACache.get(context).getAsObject(FEED_MEMBER);
        // The cached value is used only when it is a MemberModel; otherwise memberModel keeps its
        // current value.
        if (null != cacheFeed && null != cacheFeed.object && cacheFeed.object instanceof MemberModel) {
            memberModel = (MemberModel) cacheFeed.object;
        }
        restoreBasicShareDetails(context);
    }

    public static void logout(Context context) {
        // Memory is cleared before the broadcast so that receivers asking UserUtil see the
        // logged-out state.
        memberModel = null;
        context.sendBroadcast(new Intent(LOGOUT));
        ACache.get(context).remove(FEED_MEMBER);
    }

    public static void clearData(Context context) {
        memberModel = null;
        // Empties the whole ACache, including the ThemeModel entry, but mBasicData in memory is
        // left as it is.
        ACache.get(context).clear();
    }

    public static void saveBasicShareDetails(Context context, ThemeModel model) {
        mBasicData = model;
        ACache.get(context).put(BASIC_SHARE_DETAIL, mBasicData);
        // model must be non-null here, since getAppShare is called on it.
        AppShare appShare = model.getAppShare();
        if (null != appShare && StringUtils.isNotBlank(appShare.picurl)) {
            // prefetch the share picture
            CommonDataLoader.getInstance(context).startImageRequestWithoutSize(appShare.picurl, new BitmapListener() {

                // The loaded bitmap is not used.
                @Override
                public void onResponse(Bitmap bitmap) {
                }
            });
        }
    }

    private static void restoreBasicShareDetails(Context context) {
        ACache.CacheFeed cacheFeed = ACache.get(context).getAsObject(BASIC_SHARE_DETAIL);
        if (null != cacheFeed && null != cacheFeed.object && cacheFeed.object instanceof ThemeModel) {
            mBasicData = (ThemeModel) cacheFeed.object;
        }
    }

    /**
     * Returns "" until basic data has been saved or restored.
     */
    public static String getFeedBackUrl() {
        return mBasicData != null ? mBasicData.getFeedBackUrl() : "";
    }

    public static String getAboutMeUrl() {
        return mBasicData != null ? mBasicData.getAboutMeUrl() : "";
    }

    public static AppShare getAppShare() {
        return mBasicData != null ? mBasicData.getAppShare() : null;
    }
}
