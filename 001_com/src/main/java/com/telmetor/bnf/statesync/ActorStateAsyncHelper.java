/*
 * Caches the praise state of each actor by id and sends UI toggles to the server after a delay. On
 * first sight of an id, getFavorCount and isFavored store the caller's original values in the
 * shared map. updateactor merges server data into that map. operate toggles a cached entry, tells
 * observers and schedules a delayed message; the base class handler then passes the latest state
 * to doRequest. One instance serves the whole process.
 */
package com.telmetor.bnf.statesync;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telmetor.bnf.model.BaseModel;
import com.telmetor.bnf.statesync.model.ActorState;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.UserUtil;

import java.util.HashMap;

/**
 * 演员点赞状态异步数据帮助类
 */
public class ActorStateAsyncHelper extends BaseAsyncHelper<ActorState> {
    private static volatile ActorStateAsyncHelper instance = null;

    private ActorStateAsyncHelper(Context context, INetworkRequestBridge bridge) {
        super(context, bridge);
    }

    /**
     * Uses double-checked locking on the volatile field; only the first call's application context
     * and bridge are kept, and arguments to later calls are ignored.
     */
    public static ActorStateAsyncHelper getInstance(Context context, INetworkRequestBridge bridge) {
        if(instance == null) {
            synchronized (ActorStateAsyncHelper.class) {
                if(instance == null) {
                    instance = new ActorStateAsyncHelper(context.getApplicationContext(),bridge);
                }
            }
        }

        return instance;
    }

    @Override
    protected void doRequest(ActorState actorState) {
        // Sends the praise method with relatedId set to the cached id; no request is made when no
        // bridge was supplied.
        HashMap<String, String> params = new HashMap<String, String>();// 网络请求的参数
        // 添加必要的参数
        params.put("method", "com.dravidor.actor.praise");// 接口名称
        // 接口参数
        params.put("relatedId", actorState.id);

        if (null != iNetworkRequestBridge) {
            iNetworkRequestBridge.executeRequest(params, BaseModel.class, null, new Response.Listener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(Object response) {

                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }


    /**
     *
     * 获取收藏数
     * @param id 唯一标识
     * @param cacheData 传递的收藏数，为原始数
     * @param favored 是否已收藏，对应原始数据
     * @return 收藏数
     */
    public int getFavorCount(String id, int cacheData, boolean favored) {
        // 判断HashMap中的key =id中是否存在数据，如果有，则获取其中的数据(此数据是在UI操
        // 作时或询问服务器重新设置的)，否则，将其添加到HashMap中(此数据为原始数据)
        if (objMaps.containsKey(id)) {
            // A cached entry wins over the value passed in, so a count set through operate or
            // updateactor is not replaced by stale data from the caller.
            return objMaps.get(id).favorNum;
        } else {
            // Stores the caller's original flag and count, so later reads for this id return them
            // until something changes the entry.
            ActorState actorState = new ActorState(id, favored, -1, cacheData);
            objMaps.put(id, actorState);
            return cacheData;
        }

    }

    /**
     * 是否已收藏
     *
     * @param id        唯一标识
     * @param favorCount 收藏数，对应原始数据
     * @param cacheData 是否已收藏，对应原始数据
     * @return 是否已收藏，未登录时为false
     */
    public boolean isFavored(String id, int favorCount, boolean cacheData) {
        // Logged-out users always read false, and the map is not filled on this path.
        if (!UserUtil.isUserLogin()) {
            return false;
        }
        // 判断HashMap中的key =id中是否存在数据，如果有，则获取其中的数据(此数据是在UI操
        // 作时或询问服务器重新设置的)，否则，将其添加到HashMap中(此数据为原始数据)
        if (objMaps.containsKey(id)) {
            return objMaps.get(id).favored;
        } else {
            ActorState actorState = new ActorState(id, cacheData, -1, favorCount);
            objMaps.put(id, actorState);
            return cacheData;
        }
    }


    /**
     * Overwrites a cached entry only when its count is 0; otherwise the cached values stay. For
     * example, cached count 5 and server count 7 leave 5. A new id is inserted, and observers are
     * notified in every case.
     */
    public void updateactor(String id, int favorCount, boolean favored) {
        if (objMaps.containsKey(id)) {
            ActorState actorState= objMaps.get(id);
            if (actorState.favorNum == 0 ) {
                actorState.updateState(favored);
                actorState.updateFavorNum(favorCount);
            } else {
                //界面操作了一如点赞，不修改缓存，维持原状

            }
        } else {
            ActorState actorState = new ActorState(id, favored, -1, favorCount);
            objMaps.put(id, actorState);
        }
        notifyDataChanged();
    }

    /**
     * Same merge as updateactor but observers are not called, so the caller must run
     * notifyDataChanged itself if views should refresh.
     */
    public void updateactorWithoutNotify(String id, int favorCount, boolean favored) {
        if (objMaps.containsKey(id)) {
            ActorState actorState= objMaps.get(id);
            if (actorState.favorNum == 0) {
                actorState.updateState(favored);
                actorState.updateFavorNum(favorCount);
            } else {
                //界面操作了一如点赞，不修改缓存，维持原状

            }
        } else {
            ActorState actorState = new ActorState(id, favored, -1, favorCount);
            objMaps.put(id, actorState);
        }
    }
    /**
     * 更新收藏状态（操作状态专用）(UI操作)
     *
     * @param id 唯一标识
     * @return 更新后的状态，不存在时为null
     */
    public synchronized ActorState operate(String id) {
        // 判断ID是否为空值
        if (StringUtils.isBlank(id)) {
            // Blank ids are rejected here, before parseInt would throw on them.
            return null;
        }
        ActorState actorState = null;
        // 判断HashMap中是否存在ID值，有则进行状态修改和数字增加
        if (objMaps.containsKey(id)) {
            actorState = objMaps.get(id);
            //更新状态
            actorState.changeState();
            //发送Msg,延迟请求服务器
            int what = Integer.parseInt(id);

            // The id must parse as an int because it becomes the message code, and the base
            // handler turns it back into a key: id "42" gives what 42 and key "42". Removing the
            // pending message first means taps within STATE_DELAY_TIME collapse into one request
            // carrying the final state.
            mHandler.removeMessages(what);

            mHandler.sendEmptyMessageDelayed(what, STATE_DELAY_TIME);

            notifyDataChanged();
        }

        // Null when the id was never cached, so getFavorCount, isFavored or updateactor must run
        // first; no request is scheduled in that case.
        return actorState;
    }
}
