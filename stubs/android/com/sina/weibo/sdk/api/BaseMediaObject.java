// Stand-in for the Sina Weibo SDK: the base of a shared media object.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public abstract class BaseMediaObject implements Serializable {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public byte[] thumbData;

	/** Keeps the thumbnail as JPEG bytes. */
	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
