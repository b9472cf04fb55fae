// Stand-in for the customised Volley library: reads the charset and the cache facts of an answer.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Date;
import java.util.Map;

/**
 * Reads an answer's charset and cache facts from its headers.
 */
public class HttpHeaderParser {

	/** The charset named by Content-Type, else ISO-8859-1 as HTTP says. */
	public static String parseCharset(Map<String, String> headers) {
		String type = header(headers, "Content-Type");
		if (type != null) {
			for (String param : type.split(";")) {
				String[] pair = param.trim().split("=");
				if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
					return pair[1];
				}
			}
		}
		return "ISO-8859-1";
	}

	/** Date, ETag and freshness (Cache-Control max-age, else Expires) of the answer. */
	public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
		long now = System.currentTimeMillis();
		Cache.Entry entry = new Cache.Entry();
		entry.data = response.data;
		entry.responseHeaders = response.headers;
		entry.etag = header(response.headers, "ETag");
		entry.serverDate = parseDate(header(response.headers, "Date"), now);
		entry.ttl = now;
		String control = header(response.headers, "Cache-Control");
		String expires = header(response.headers, "Expires");
		if (control != null) {
			// A non-numeric max-age throws NumberFormatException here, and no-cache or no-store
			// are ignored, while public Volley skips a bad max-age and returns null for those two.
			for (String token : control.split(",")) {
				token = token.trim();
				if (token.startsWith("max-age=")) {
					entry.ttl = now + Long.parseLong(token.substring(8)) * 1000;
				}
			}
		} else if (expires != null) {
			entry.ttl = now + parseDate(expires, 0) - entry.serverDate;
		}
		return entry;
	}

	private static long parseDate(String value, long fallback) {
		try {
			return value == null ? fallback : new Date(value).getTime();
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	private static String header(Map<String, String> headers, String name) {
		for (Map.Entry<String, String> header : headers.entrySet()) {
			if (name.equalsIgnoreCase(header.getKey())) {
				return header.getValue();
			}
		}
		return null;
	}
}
