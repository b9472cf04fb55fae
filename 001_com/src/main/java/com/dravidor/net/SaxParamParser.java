package com.dravidor.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs requests to the bokecc (CC) video service with its THQS scheme.
 */
public class SaxParamParser {

	/**
	 * The account's API key, the salt of the hash (a placeholder, as in IMajorVideoHelper).
	 */
	private static final String API_KEY = "YOUR_CC_API_KEY";

	/**
	 * Returns the params sorted by name, followed by "time" (unix seconds) and "hash": the
	 * upper-case MD5 hex of the sorted query string (values URL-encoded as UTF-8) with
	 * "&time=<time>&salt=<api key>" appended. The values returned are the ones given.
	 */
	public static HashMap<String, String> doTHQS(Map<String, String> params) {
		long time = System.currentTimeMillis() / 1000;
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>(new TreeMap<String, String>(params));
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : result.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			query.append("&time=").append(time).append("&salt=").append(API_KEY);
			byte[] digest = MessageDigest.getInstance("MD5").digest(query.toString().getBytes("UTF-8"));
			StringBuilder hash = new StringBuilder();
			for (byte b : digest) {
				hash.append(String.format("%02X", b & 0xff));
			}
			result.put("time", String.valueOf(time));
			result.put("hash", hash.toString());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
