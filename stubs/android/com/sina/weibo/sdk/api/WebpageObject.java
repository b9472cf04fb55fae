// Stand-in for the Sina Weibo SDK: a web page to share (its link is actionUrl).
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
