// Stand-in for the customised Volley library: the kind of a picture address; FILE is a local
// file, given as a file:// URI or a plain path.
package com.android.volley.toolbox;

public enum Scheme {
	HTTP, HTTPS, FILE, UNKNOWN;

	public static Scheme ofUri(String uri) {
		if (uri == null) {
			return UNKNOWN;
		}
		String lower = uri.toLowerCase();
		if (lower.startsWith("http://")) {
			return HTTP;
		}
		if (lower.startsWith("https://")) {
			return HTTPS;
		}
		if (lower.startsWith("file://") || uri.startsWith("/")) {
			return FILE;
		}
		return UNKNOWN;
	}
}
