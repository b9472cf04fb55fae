// Stand-in for the WeChat SDK (libammsdk): the base of the requests the app hands to the WeChat app.
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

public abstract class BaseReq implements Serializable {
	/** The Intent extra that carries a request to the WeChat app. */
	public static final String EXTRA = "wx_request";

	public String transaction;
	public String openId;
}
