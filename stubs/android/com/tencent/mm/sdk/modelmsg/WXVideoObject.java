// Stand-in for the WeChat SDK (libammsdk): a video page to share.
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
	public String videoUrl;
}
