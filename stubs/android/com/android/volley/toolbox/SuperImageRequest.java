// Stand-in for the customised Volley library: downloads a picture into its disk cache file
// (BasicNetwork.newImgFile) and delivers that file.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SuperImageRequest extends Request<SuperImageObject> {

	private final Response.ProgressListener mProgressListener;

	public SuperImageRequest(String url, Response.Listener<SuperImageObject> listener,
			Response.ProgressListener progressListener) {
		super(Method.GET, url, listener);
		mProgressListener = progressListener;
	}

	File getFile() {
		return BasicNetwork.newImgFile(getUrl());
	}

	/** Delivers the file at once when it is on disk already. */
	boolean deliverCached() {
		File file = getFile();
		if (!file.isFile()) {
			return false;
		}
		if (mListener != null) {
			mListener.onResponse(new SuperImageObject(file.getPath()));
		}
		return true;
	}

	@Override
	protected Response<SuperImageObject> parseCache() {
		File file = getFile();
		return file.isFile() ? Response.success(new SuperImageObject(file.getPath()), null) : null;
	}

	@Override
	public byte[] readBody(InputStream in, int length) throws IOException {
		return BasicNetwork.streamToFile(in, length, getFile(), mProgressListener);
	}

	@Override
	protected Response<SuperImageObject> parseNetworkResponse(NetworkResponse response) {
		try {
			return Response.success(new SuperImageObject(new String(response.data, "UTF-8")), null);
		} catch (IOException e) {
			return Response.error(new ParseError(e.getMessage()));
		}
	}
}
