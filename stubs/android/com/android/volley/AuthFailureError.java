// Stand-in for the customised Volley library: the server refused the request (401/403).
package com.android.volley;

public class AuthFailureError extends VolleyError {
	public AuthFailureError() {
	}

	public AuthFailureError(NetworkResponse response) {
		super(response);
	}
}
