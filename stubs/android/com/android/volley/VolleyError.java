// Stand-in for the customised Volley library: a failed request; the cause tells why.
package com.android.volley;

public class VolleyError extends Exception {
	public final NetworkResponse networkResponse;

	public VolleyError() {
		networkResponse = null;
	}

	public VolleyError(String message) {
		super(message);
		networkResponse = null;
	}

	public VolleyError(String message, Throwable cause) {
		super(message, cause);
		networkResponse = null;
	}

	public VolleyError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}

	public VolleyError(NetworkResponse response) {
		super("HTTP " + response.statusCode);
		networkResponse = response;
	}
}
