// Stand-in for the customised Volley library: downloads a plug-in package into
// BasicNetwork.newPluginFile(title), reports progress and delivers the file's path.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.IOException;
import java.io.InputStream;

/**
 * The body is streamed into the plug-in file, so parseNetworkResponse receives that file's path as
 * UTF-8 bytes, and the disk cache is skipped.
 */
public class FileRequest extends Request<String> {

	private final Response.ProgressListener mProgressListener;
	private String mFileTitle;
	private boolean mCanUseSDCard;

	public FileRequest(String url, Response.Listener<String> listener, Response.ProgressListener progressListener) {
		super(Method.GET, url, listener);
		mProgressListener = progressListener;
		setShouldCache(false);
	}

	public void setFileTitle(String title) {
		mFileTitle = title;
	}

	public void setCanUseSDCard(boolean canUseSDCard) {
		mCanUseSDCard = canUseSDCard;
	}

	@Override
	public byte[] readBody(InputStream in, int length) throws IOException {
		return BasicNetwork.streamToFile(in, length, BasicNetwork.newPluginFile(mFileTitle, mCanUseSDCard),
				mProgressListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			return Response.success(new String(response.data, "UTF-8"), null);
		} catch (IOException e) {
			return Response.error(new ParseError(e.getMessage()));
		}
	}
}
