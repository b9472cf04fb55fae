/*
 * Volley request that fetches JSON and turns it into a BaseModel subclass with Gson. The POST
 * constructor adds "format" and passes the parameter map through ParamParser, which adds shared
 * fields and a signature. getParams then hands that signed map to Volley as the form body, while
 * the GET constructor keeps no parameters. After parsing, deliverResponse passes the model to the
 * listener and then sends a broadcast when the model's code matches OpenApi's login error code.
 * Network failures are rewrapped with a message chosen by their cause.
 */
package com.dravidor.net;

import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.telmetor.bnf.model.BaseModel;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class GewaraJSONRequest<T extends BaseModel> extends Request<T> {

	private Class<T> clazz;
	private HashMap<String, String> reqMap;

	public GewaraJSONRequest(Class<T> clazz, HashMap<String, String> reqMap,
            Response.Listener<T> success) {
        // The target is read from OpenApi when the request is built, so a later setRouter call
        // affects only requests built after it.
        super(Method.POST, OpenApi.getRouter(), success);
        this.clazz = clazz;
        // This writes into the caller's own map before signing, so "format" is covered by the
        // signature and the caller's map keeps the extra key.
        reqMap.put("format", "json");
        this.reqMap = ParamParser.ParserParamsAPI(reqMap);
        setShouldCache(false);
        setAllowRetry(false);
    }

	/**
	 * The GET form leaves reqMap null, so getParams returns null for these requests.
	 */
	public GewaraJSONRequest(String url, Class<T> clazz,
			Response.Listener<T> success) {
		super(Method.GET, url, success);
		this.clazz = clazz;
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
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> resp = null;
        try {
            String datastr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Without a target class nothing can be parsed, so the result is a parse error rather
            // than a success carrying null.
            if (clazz != null) {
            	T modal = new Gson().fromJson(datastr, clazz);
                resp =Response.success(modal, HttpHeaderParser.parseCacheHeaders(response));
            }else {
            	resp = Response.error(new ParseError("解析错误"));
            }
        } catch (IOException e) {
           e.printStackTrace();
           resp = Response.error(new ParseError("网络连接错误"));
        } catch (Exception e) {
        	e.printStackTrace();
        	resp = Response.error(new ParseError("网络连接错误"));
        } catch (java.lang.OutOfMemoryError e) {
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
    public void deliverResponse(T response) {
		if(mListener!=null){
			mListener.onResponse(response);
		}
		
		// This runs after the listener, so callers see the result before the broadcast. A null
		// response skips the check, and a code of "6100" in any letter case triggers it.
		if (response != null && OpenApi.ERROR_CODE_FOR_LOGIN.equalsIgnoreCase(response.code)) {
			contxt.sendBroadcast(new Intent("MEMBERENCODE_ILLEGAL"));
		}
    }
    
    @Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		// The order matters: ConnectTimeoutException and UnknownHostException are both IOException
		// subclasses, so testing IOException first would give them the generic network message.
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
