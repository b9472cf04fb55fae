// Stand-in for the Sina Weibo SDK: a message with one media object.
package com.sina.weibo.sdk.api;

import java.io.Serializable;

public class WeiboMessage implements Serializable {
	public BaseMediaObject mediaObject;
}
