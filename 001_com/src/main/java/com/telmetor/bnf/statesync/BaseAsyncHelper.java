/*
 * Base for helpers that keep a cache of states keyed by id, let views observe it, and push changes
 * to the server after a delay. Subclasses post a message to mHandler whose what is the numeric id.
 * The callback on the main thread finds that id in objMaps and passes the current state to
 * doRequest. Observers hear of changes only through notifyDataChanged, called by subclasses or by
 * outside code.
 */
package com.telmetor.bnf.statesync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据异步处理基类。该类的子类需要实现doRequest处理数据
 *
 * <pre>
 *
 * 异步帮助类使用步骤如下：
 * 1、重写doRequest（），将操作后的数据post请求至服务器。
 * 2、在需要更新数据的activity.java或者其他类中，实现IDataObserver接口，实现stateUpdate（）方法，及获取数据更新的地方
 * 3、在onCreate（）、onResume（）等方法中调用帮助类registObserver();注册需要更新数据的对象。
 * 4、onDestory（）、onPause（）等方法中调用unregistObserver()。取消监听，防止可能引起的内存泄漏
 * </pre>
 */
public abstract class BaseAsyncHelper<T> {
    /**
     * 操作后请求服务器延迟的时间（ms）
     */
    public static final int STATE_DELAY_TIME = 1000;

    /**
     * 存储点赞对象信息，key为id唯一标示，value为当前状态
     */
    protected HashMap<String, T> objMaps = new HashMap<String, T>();

    /**
     * 保存数据更新的Observer。一般情况下，只有实现了IDataObserver接口的viewGroup才能作为当前对象的Observer
     */
    protected List<IDataObserver> mDataObservers;

    /**
     * 主线程Handler，用于延迟请求服务器
     */
    protected Handler mHandler;

    /**
     * Android程序上下文
     */
    protected Context context;

    /**
     * 自定义网络请求的桥接器
     */
    protected INetworkRequestBridge iNetworkRequestBridge;

    /**
     * 构造方法，获取项目上下文及添加网络请求桥接器
     *
     * @param context                本项目的上下文
     * @param iNetworkRequestBridge 自定义网络请求的桥接器
     */
    protected BaseAsyncHelper(Context context,
                              INetworkRequestBridge iNetworkRequestBridge) {
        this.context = context;
        this.iNetworkRequestBridge = iNetworkRequestBridge;

        // Bound to the main looper, so doRequest runs on the UI thread whichever thread posted the
        // message.
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // The entry is read when the message arrives, so the request carries the latest
                // state; if clearCache ran in the meantime, nothing is sent.
                if (objMaps.containsKey("" + msg.what)) {
                    T state = objMaps.get("" + msg.what);
                    doRequest(state);
                }

                // Returning false lets Handler.handleMessage run as well, which does nothing for a
                // plain Handler.
                return false;
            }
        });

    }

    /**
     * 清除缓存数据
     */
    public void clearCache() {
        // Pending delayed messages stay queued; they find no entry afterwards and send no request.
        if (null == objMaps) {
            objMaps = new HashMap<String, T>();
        } else {
            objMaps.clear();
        }
    }

    /**
     * 获取map当前保持的数据量
     *
     * @return 数据量，容器为null时为0
     */
    public int size() {
        if (objMaps == null) {
            return 0;
        }
        return objMaps.size();
    }

    /**
     * 判空操作。用于判断当前数据容器是否为空
     *
     * @return 若容器为空，返回true。反之则返回false
     */
    public boolean isEmpty() {
        return (objMaps == null || objMaps.isEmpty()) ? true : false;
    }

    /**
     * 注册观察者
     *
     * @param observer 观察者对象
     */
    public void registObserver(IDataObserver observer) {
        // The list is created on first use; null observers and duplicates are skipped, so each
        // observer is called at most once per notification.
        if (null == mDataObservers) {
            mDataObservers = new ArrayList<IDataObserver>();
        }
        if (observer != null && !mDataObservers.contains(observer)) {
            mDataObservers.add(observer);
        }
    }

    /**
     * 注销观察者
     *
     * @param observer 观察者对象
     */
    public void unregistObserver(IDataObserver observer) {
        if (null != mDataObservers) {
            // Does nothing when no observer was ever registered or this one is absent.
            mDataObservers.remove(observer);
        }
    }

    /**
     * 提供方法给外界，可以在粗暴的更新数据时可以手动调用
     */
    public void notifyDataChanged() {
        // Calls each registered observer in turn, in registration order, on the caller's thread.
        if (null != mDataObservers) {
            for (IDataObserver observer : mDataObservers) {
                observer.stateUpdate();
            }
        }
    }

    /**
     * 执行网络请求
     *
     * @param state 数据实例对象
     */
    protected abstract void doRequest(T state);

}
