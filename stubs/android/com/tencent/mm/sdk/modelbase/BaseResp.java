// Stand-in for the WeChat SDK (libammsdk): the base of the answers the WeChat app sends back.
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

public class BaseResp implements Serializable {
	/** The Intent extra in which the WeChat app sends its answer to the app's entry activity. */
	public static final String EXTRA = "wx_response";

	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
	public String errStr;
	public String transaction;
}
