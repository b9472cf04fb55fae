package com.telmetor.bnf.utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class ApiUtils {

	/**
	 * The request signature: the upper-case MD5 hex of the sorted "key=value" pairs joined by "&",
	 * followed by the private key.
	 */
	public static String signRequest(TreeMap<String, String> sortedParams, String privateKey) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		sb.append(privateKey);
		MessageDigest digest = MessageDigest.getInstance("MD5");
		return toHex(digest.digest(sb.toString().getBytes("UTF-8"))).toUpperCase();
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
