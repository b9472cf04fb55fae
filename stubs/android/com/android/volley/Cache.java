// Stand-in for the customised Volley library: the cache facts of an answer (Cache.Entry).
package com.android.volley;

import java.util.Map;

public interface Cache {

	class Entry {
		public byte[] data;
		public String etag;
		public long serverDate;
		/** Time in ms until which the answer is fresh. */
		public long ttl;
		public Map<String, String> responseHeaders;

		public boolean isExpired() {
			return ttl < System.currentTimeMillis();
		}
	}
}
