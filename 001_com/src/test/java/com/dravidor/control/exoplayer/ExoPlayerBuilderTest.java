package com.dravidor.control.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.dravidor.control.mediaproxy.NanoHTTPD;
import com.google.android.exoplayer.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The player built by ExtractorRendererBuilder reads an MP4 over HTTP, becomes READY with the
 * duration of its header, plays on the clock, seeks and ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExoPlayerBuilderTest {

	@Test
	public void playsAServedMp4ToItsEnd() throws Exception {
		final byte[] mp4 = mp4(3000);
		NanoHTTPD server = new NanoHTTPD() {
			@Override
			public Response serve(IHTTPSession session) {
				Response response = new Response(Status.OK, "video/mp4", new ByteArrayInputStream(mp4), mp4.length);
				return response;
			}
		};
		int port = server.start();
		final int[] state = {0};
		ExoPlayerBuilder player = new ExoPlayerBuilder(new ExtractorRendererBuilder(RuntimeEnvironment.getApplication(),
				"test", Uri.parse("http://127.0.0.1:" + port + "/index.html")));
		player.addListener(new ExoPlayerBuilder.Listener() {
			@Override
			public void onStateChanged(boolean playWhenReady, int playbackState) {
				state[0] = playbackState;
			}

			@Override
			public void onError(Exception e) {
				throw new AssertionError(e);
			}

			@Override
			public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
			}
		});
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		try {
			player.prepare();
			player.setPlayWhenReady(true);
			long deadline = System.currentTimeMillis() + 10000;
			while ((state[0] != ExoPlayer.STATE_READY || player.getBufferedPercentage() < 100) && System.currentTimeMillis() < deadline) {
				Thread.sleep(10);
				looper.idle();
			}
			assertEquals(ExoPlayer.STATE_READY, state[0]);
			assertEquals(3000, player.getDuration());
			long position = player.getCurrentPosition();
			looper.idleFor(Duration.ofMillis(1000));
			assertEquals(position + 1000, player.getCurrentPosition());

			player.seekTo(2500);
			looper.idle();
			assertEquals(ExoPlayer.STATE_READY, state[0]);
			looper.idleFor(Duration.ofMillis(600));
			assertEquals(ExoPlayer.STATE_ENDED, state[0]);
			assertEquals(3000, player.getCurrentPosition());
		} finally {
			player.release();
			server.stop();
		}
	}

	/** ftyp, moov with an mvhd of the duration (timescale 1000), and 100 kB of media data. */
	private static byte[] mp4(int durationMs) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(16);
		out.writeBytes("ftypisom");
		out.writeInt(0);
		out.writeInt(8 + 108);
		out.writeBytes("moov");
		out.writeInt(108);
		out.writeBytes("mvhd");
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(1000);
		out.writeInt(durationMs);
		out.write(new byte[80]);
		out.writeInt(8 + 100000);
		out.writeBytes("mdat");
		out.write(new byte[100000]);
		return bytes.toByteArray();
	}
}
