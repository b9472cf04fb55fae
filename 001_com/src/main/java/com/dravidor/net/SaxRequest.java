/*
 * Volley POST request whose XML response is parsed into a BaseModel by CommSAXParserUtil, with an
 * integer handler id choosing the parser. Parameters pass through SaxParamParser.doTHQS at
 * construction, and getParams returns them as the form body. A parsed model is stored in ACache
 * when the request's cache fields are set and the model reports success. In debug builds,
 * exceptions thrown by the listener propagate; otherwise they are printed and dropped.
 */
package com.dravidor.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.cache.ACache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dravidor.net.xml.CommSAXParserUtil;
import com.telmetor.bnf.model.BaseModel;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.StringUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class SaxRequest extends Request<BaseModel> {

    /**
     * Zero skips parsing, which leaves the model null.
     */
    private int saxHandler;
    private HashMap<String, String> reqMap;

    public SaxRequest(
			int saxHandler,
			HashMap<String, String> reqMap,
			Response.Listener<BaseModel> success) {
        super(Method.POST, "http://union.bokecc.com/api/mobile", success);
        this.reqMap = SaxParamParser.doTHQS(reqMap);
        this.saxHandler = saxHandler;
        // This only turns off Volley's own response cache. The ACache write in
        // parseNetworkResponse is separate and is governed by loadCache, saveTime and cacheKey.
        setShouldCache(false);
        setAllowRetry(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // Accept-Encoding: gzip
        headers.put("Accept-Encoding", "gzip");
        headers.put("Connection", "Keep-Alive");
        return headers;
    }

    @Override
    protected Response<BaseModel> parseNetworkResponse(NetworkResponse response) {
    	Response<BaseModel> resp;
        try {
            String datastr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The raw body is logged only in debug builds, before any parsing, so the log shows it
            // even when parsing fails.
            if (Constant.DEBUG) {
                Log.i("VOLLEYREQUEST", datastr);
            }
            BaseModel modal = null;
			if (saxHandler != 0) {
			    CommSAXParserUtil commSAXParserUtil = new CommSAXParserUtil();
                modal = commSAXParserUtil.getFeed(saxHandler, datastr);
			}
            // 拦截错误,不缓存
            if (loadCache && (saveTime > 0 && StringUtils.isNotBlank(cacheKey)
                    && contxt != null && modal.success())) {
                ACache aCache = ACache.get(contxt);
				aCache.put(cacheKey, modal, saveTime);
            }
            resp = Response.success(modal, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            e.printStackTrace();
            resp = Response.error(new ParseError("网络连接错误"));
        } catch (Exception e) {
            e.printStackTrace();
            resp = Response.error(new ParseError("网络连接错误"));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            resp = Response.error(new ParseError("解析错误"));
        }
        return resp;
    }
    
    @Override
    public Map<String, String> getParams() throws AuthFailureError {
    	return reqMap;
    }
    
    @Override
    public void deliverResponse(BaseModel response) {
		// With Constant.DEBUG set, an exception from the listener propagates to the caller;
		// otherwise it is printed and delivery returns normally.
		if(Constant.DEBUG){
			if(mListener!=null){
				mListener.onResponse(response);
			}
		}else{
			try {
				if(mListener!=null){
					mListener.onResponse(response);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    @Override
    public void deliverError(VolleyError error) {
		if(Constant.DEBUG){
			if(mListener!=null){
				mListener.onErrorResponse(error);
			}
		}else{
			try {
				if(mListener!=null){
					mListener.onErrorResponse(error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    @Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		// ConnectTimeoutException and UnknownHostException both extend IOException, so they must
		// be tested before the general IOException branch to keep their own messages.
		if(volleyError.getCause() instanceof ConnectTimeoutException){
			volleyError = new VolleyError("网络连接超时", volleyError.getCause());
		}else if(volleyError.getCause() instanceof UnknownHostException){
			volleyError = new VolleyError("无法连接网络", volleyError.getCause());
		}else if(volleyError.getCause() instanceof IOException){
			volleyError = new VolleyError("网络异常", volleyError.getCause());
		}else{
			volleyError = super.parseNetworkError(volleyError);
		}
		return volleyError;
	}
}
