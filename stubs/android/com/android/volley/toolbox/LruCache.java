// Stand-in for the customised Volley library: a size-bounded cache whose eviction asks its
// hooks first: entries that should be evicted, then less referred ones; when none qualifies the
// refer level is raised and the least recently used entry goes.
package com.android.volley.toolbox;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> {

	private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>(0, 0.75f, true);
	private final int mMaxSize;
	private int mSize;

	public LruCache(int maxSize) {
		mMaxSize = maxSize;
	}

	protected int sizeOf(K key, V value) {
		return 1;
	}

	public boolean shouldBeEvicted(Map.Entry<K, V> entry) {
		return false;
	}

	public boolean lessRefered(Map.Entry<K, V> entry) {
		return false;
	}

	public void updateReferLevel() {
	}

	public synchronized V get(K key) {
		return mMap.get(key);
	}

	public synchronized V put(K key, V value) {
		mSize += sizeOf(key, value);
		V previous = mMap.put(key, value);
		if (previous != null) {
			mSize -= sizeOf(key, previous);
		}
		trimToSize();
		return previous;
	}

	public synchronized V remove(K key) {
		V previous = mMap.remove(key);
		if (previous != null) {
			mSize -= sizeOf(key, previous);
		}
		return previous;
	}

	public synchronized void clear() {
		mMap.clear();
		mSize = 0;
	}

	private void trimToSize() {
		while (mSize > mMaxSize && !mMap.isEmpty()) {
			K victim = null;
			for (Map.Entry<K, V> entry : mMap.entrySet()) {
				if (shouldBeEvicted(entry)) {
					victim = entry.getKey();
					break;
				}
			}
			if (victim == null) {
				for (Map.Entry<K, V> entry : mMap.entrySet()) {
					if (lessRefered(entry)) {
						victim = entry.getKey();
						break;
					}
				}
			}
			if (victim == null) {
				updateReferLevel();
				victim = mMap.keySet().iterator().next();
			}
			remove(victim);
		}
	}
}
