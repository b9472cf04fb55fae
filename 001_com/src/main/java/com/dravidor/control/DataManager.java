package com.dravidor.control;

import android.content.Context;

import com.google.gson.Gson;
import com.telmetor.bnf.dl.video.model.GoodsItem;
import com.telmetor.bnf.utils.SharedPrefUtil;
import com.telmetor.bnf.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 播放数据管理: the favourite goods (by goods id, in the order they were added) and the options
 * chosen on the timeline cards of a video (by card rid). Both are kept in memory and written to
 * the preferences by save(videoId).
 */
public class DataManager {

    private static final String KEY_GOODS = "favor_goods";
    private static final String KEY_ANSWERS = "card_answers_";

    private static DataManager mInstance;

    private SharedPrefUtil mPref;
    private Gson mGson = new Gson();
    private LinkedHashMap<String, GoodsItem> mGoods = new LinkedHashMap<String, GoodsItem>();
    /** Options chosen on the cards of mAnswerVideoId, by card rid. */
    private HashMap<String, String> mAnswers = new HashMap<String, String>();
    private String mAnswerVideoId;

    private DataManager(Context context) {
        mPref = SharedPrefUtil.getInstance(context);
        String goods = mPref.getString(KEY_GOODS);
        if (StringUtils.isNotBlank(goods)) {
            for (GoodsItem item : mGson.fromJson(goods, GoodsItem[].class)) {
                mGoods.put(item._id, item);
            }
        }
    }

    public static synchronized DataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DataManager(context);
        }
        return mInstance;
    }

    /**
     * 保存收藏商品与该视频的卡片答案
     */
    public void save(String videoId) {
        mPref.putString(KEY_GOODS, mGson.toJson(mGoods.values().toArray(new GoodsItem[mGoods.size()])));
        if (videoId.equals(mAnswerVideoId)) {
            mPref.putString(KEY_ANSWERS + videoId, mGson.toJson(mAnswers));
        }
    }

    public Iterator<Map.Entry<String, GoodsItem>> goodsIterator() {
        return mGoods.entrySet().iterator();
    }

    public void addGoods(GoodsItem item) {
        mGoods.put(item._id, item);
    }

    public void removeGoods(String goodsId) {
        mGoods.remove(goodsId);
    }

    public boolean hasGoods(String goodsId) {
        return mGoods.containsKey(goodsId);
    }

    /**
     * The option chosen on card rid of the video, or null. Switching to another video reads its
     * saved answers.
     */
    public String getAnswer(String videoId, String rid) {
        loadAnswers(videoId);
        return mAnswers.get(rid);
    }

    public void putAnswer(String videoId, String rid, String optionId) {
        loadAnswers(videoId);
        mAnswers.put(rid, optionId);
    }

    @SuppressWarnings("unchecked")
    private void loadAnswers(String videoId) {
        if (!videoId.equals(mAnswerVideoId)) {
            mAnswerVideoId = videoId;
            mAnswers.clear();
            String answers = mPref.getString(KEY_ANSWERS + videoId);
            if (StringUtils.isNotBlank(answers)) {
                mAnswers.putAll(mGson.fromJson(answers, HashMap.class));
            }
        }
    }
}
