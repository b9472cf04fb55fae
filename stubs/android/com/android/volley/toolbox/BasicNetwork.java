// Stand-in for the customised Volley library: sends a request over HttpURLConnection (params as
// a form body on POST) and knows the files of the fork: plug-in packages, the image disk cache
// and the storage probe.
package com.android.volley.toolbox;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class BasicNetwork {

	private static final String SD_ROOT = "/qianzu";
	private static File sCacheDir;

	/** Called by Volley with the application, whose folders the file helpers use. */
	static void init(Context context) {
		sCacheDir = context.getCacheDir();
	}

	/** The plug-in package file named label: on external storage when allowed, else in the app's cache folder. */
	public static File newPluginFile(String label, boolean useSdCard) {
		File dir = useSdCard ? new File(Environment.getExternalStorageDirectory(), SD_ROOT + "/plugin")
				: new File(sCacheDir, "plugin");
		dir.mkdirs();
		return new File(dir, label);
	}

	public static File newPluginFile(String label) {
		return newPluginFile(label, false);
	}

	/** The disk cache file of an image URL; it exists once the image was downloaded. */
	public static File newImgFile(String url) {
		File dir = new File(sCacheDir, "volley");
		dir.mkdirs();
		return new File(dir, md5(url));
	}

	/** A folder under external storage that the app can write to; throws when it can't. */
	public static File getCacheDir(String relPath) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), relPath);
		if (!dir.isDirectory() && !dir.mkdirs() || !dir.canWrite()) {
			throw new IOException("can't write to " + dir);
		}
		return dir;
	}

	public NetworkResponse performRequest(Request<?> request) throws VolleyError {
		int attempts = request.isAllowRetry() ? 2 : 1;
		while (true) {
			try {
				return send(request);
			} catch (IOException e) {
				boolean retry = e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException;
				if (--attempts == 0 || !retry) {
					throw new VolleyError(e.getMessage(), e);
				}
			}
		}
	}

	private NetworkResponse send(Request<?> request) throws IOException, VolleyError {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			connection.setConnectTimeout(request.getTimeOut());
			connection.setReadTimeout(request.getTimeOut());
			connection.setUseCaches(false);
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			byte[] body = request.getMethod() == Request.Method.POST ? request.getBody() : null;
			connection.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", request.getBodyContentType());
			}
			try {
				connection.connect();
			} catch (SocketTimeoutException e) {
				throw new ConnectTimeoutException(e.getMessage());
			}
			if (body != null) {
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			Map<String, String> headers = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				if (header.getKey() != null && !header.getValue().isEmpty()) {
					headers.put(header.getKey(), header.getValue().get(0));
				}
			}
			byte[] data = new byte[0];
			if (status < 400) {
				InputStream in = connection.getInputStream();
				if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				data = request.readBody(in, connection.getContentLength());
				in.close();
			}
			NetworkResponse response = new NetworkResponse(status, data, headers);
			if (status == 401 || status == 403) {
				throw new AuthFailureError(response);
			}
			if (status >= 400) {
				throw new ServerError(response);
			}
			return response;
		} finally {
			connection.disconnect();
		}
	}

	/** Writes data to target through a temporary file, so readers never see half a file. */
	static void writeFile(File target, byte[] data) throws IOException {
		File tmp = new File(target.getPath() + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(target)) {
			throw new IOException("can't write " + target);
		}
	}

	/** Streams a body of length bytes (-1: unknown) to target, reporting the part received. */
	static byte[] streamToFile(InputStream in, int length, File target, final Response.ProgressListener progress)
			throws IOException {
		File tmp = new File(target.getPath() + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buffer = new byte[8192];
			long received = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				received += n;
				if (progress != null && length > 0) {
					postProgress(progress, (float) received / length);
				}
			}
		} finally {
			out.close();
		}
		if (!tmp.renameTo(target)) {
			throw new IOException("can't write " + target);
		}
		if (progress != null) {
			postProgress(progress, 1f);
		}
		return target.getPath().getBytes("UTF-8");
	}

	private static void postProgress(final Response.ProgressListener progress, final float value) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				progress.onProgress(value);
			}
		});
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
