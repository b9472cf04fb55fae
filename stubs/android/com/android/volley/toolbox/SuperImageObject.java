// Stand-in for the customised Volley library: where SuperImageRequest put the picture.
package com.android.volley.toolbox;

public class SuperImageObject {
	public String mFilePath;

	public SuperImageObject(String filePath) {
		mFilePath = filePath;
	}
}
