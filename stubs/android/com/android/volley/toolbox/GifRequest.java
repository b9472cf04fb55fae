// Stand-in for the customised Volley library: the raw bytes of a picture (a GIF keeps its frames),
// read from the disk cache or downloaded and kept there.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GifRequest extends Request<byte[]> {

	public GifRequest(String url, Response.Listener<byte[]> listener) {
		super(Method.GET, url, listener);
	}

	@Override
	protected Response<byte[]> parseCache() {
		File file = BasicNetwork.newImgFile(getUrl());
		if (!file.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				return Response.success(readBody(in, (int) file.length()), null);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		try {
			BasicNetwork.writeFile(BasicNetwork.newImgFile(getUrl()), response.data);
		} catch (IOException e) {
			// delivered all the same, only not kept on disk
		}
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}
}
