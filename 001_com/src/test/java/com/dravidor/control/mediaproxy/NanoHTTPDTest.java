package com.dravidor.control.mediaproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** The proxy server answers a Range request on 127.0.0.1 with just the bytes the range asks for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NanoHTTPDTest {

	@Test
	public void relaysTheRequestedByteRange() throws Exception {
		final byte[] file = new byte[50000];
		for (int i = 0; i < file.length; i++) {
			file[i] = (byte) i;
		}
		// Built like MediaServer's partial answer: the stream runs to the file's end, the
		// Content-Length header gives the range.
		NanoHTTPD server = new NanoHTTPD() {
			@Override
			public Response serve(IHTTPSession session) {
				String[] range = session.getHeaders().get("range").substring("bytes=".length()).split("-");
				int start = Integer.parseInt(range[0]);
				int end = Integer.parseInt(range[1]);
				Response response = new Response(Status.PARTIAL_CONTENT, "video/mp4",
						new ByteArrayInputStream(file, start, file.length - start), file.length);
				response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
				response.addHeader("Content-Length", "" + (end - start + 1));
				return response.setRange(start);
			}
		};
		int port = server.start();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/index.html").openConnection();
			connection.setRequestProperty("Range", "bytes=1000-40999");
			assertEquals(206, connection.getResponseCode());
			assertEquals("bytes 1000-40999/50000", connection.getHeaderField("Content-Range"));
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			assertArrayEquals(Arrays.copyOfRange(file, 1000, 41000), body.toByteArray());
		} finally {
			server.stop();
		}
	}
}
