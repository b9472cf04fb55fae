// Stand-in for the customised Volley library: ACache, serialisable objects kept in files under the
// app's cache folder, each with an optional life time; a stale object is still returned, marked
// outOfDate.
package com.android.volley.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class ACache {

	public static class CacheFeed {
		public Object object;
		public boolean outOfDate;
	}

	private static final Map<String, ACache> sInstances = new HashMap<String, ACache>();
	private final File mDir;

	private ACache(File dir) {
		mDir = dir;
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		ACache cache = sInstances.get(dir.getPath());
		if (cache == null) {
			cache = new ACache(dir);
			sInstances.put(dir.getPath(), cache);
		}
		return cache;
	}

	public void put(String key, Serializable value) {
		put(key, value, 0);
	}

	/** saveTime: seconds the object stays fresh, 0 for ever. */
	public synchronized void put(String key, Serializable value, int saveTime) {
		mDir.mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
			try {
				out.writeLong(saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0);
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			file(key).delete();
		}
	}

	/** The object under key, or null when there is none (or it can't be read). */
	public synchronized CacheFeed getAsObject(String key) {
		File file = file(key);
		if (!file.isFile()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				long expiry = in.readLong();
				CacheFeed feed = new CacheFeed();
				feed.object = in.readObject();
				feed.outOfDate = expiry > 0 && System.currentTimeMillis() > expiry;
				return feed;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized boolean remove(String key) {
		return file(key).delete();
	}

	public synchronized void clear() {
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private File file(String key) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return new File(mDir, sb.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
