// Stand-in for the customised Volley library: the server answered with an error status.
package com.android.volley;

public class ServerError extends VolleyError {
	public ServerError() {
	}

	public ServerError(NetworkResponse response) {
		super(response);
	}
}
