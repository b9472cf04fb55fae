// Stand-in for the Sina Weibo SDK: the base of the requests the app hands to the Weibo app.
package com.sina.weibo.sdk.api.share;

import java.io.Serializable;

public abstract class BaseRequest implements Serializable {
	/** The Intent extra that carries a request to the Weibo app. */
	public static final String EXTRA = "weibo_request";

	public String transaction;
}
