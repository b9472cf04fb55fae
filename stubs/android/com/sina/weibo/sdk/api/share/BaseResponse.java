// Stand-in for the Sina Weibo SDK: the Weibo app's answer to a share request.
package com.sina.weibo.sdk.api.share;

import java.io.Serializable;

public class BaseResponse implements Serializable {
	/** The Intent extra in which the Weibo app sends its answer back to the sharing activity. */
	public static final String EXTRA = "weibo_response";
	/** The one kind of request this stand-in carries: sending a message. */
	public static final int TYPE_SEND_MESSAGE = 1;

	public int errCode;
	public String errMsg;
	public String transaction;

	public int getType() {
		return TYPE_SEND_MESSAGE;
	}
}
