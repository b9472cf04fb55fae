package com.telmetor.bnf.statesync;

import com.android.volley.Response;

import java.util.HashMap;

/**
 * 网络请求桥接接口
 */
public interface INetworkRequestBridge {

    /**
     * 由项目中的网络请求处理对象实现并执行
     *
     * @param params   请求参数
     * @param cls      解析结果返回的对象
     * @param tag      标签
     * @param listener 访问服务器请求结果后的监听
     */
    void executeRequest(HashMap<String, String> params, Class cls, String tag,
                        Response.Listener listener);
}
