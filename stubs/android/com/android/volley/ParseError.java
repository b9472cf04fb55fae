// Stand-in for the customised Volley library: an answer that could not be read.
package com.android.volley;

public class ParseError extends VolleyError {
	public ParseError(String message) {
		super(message);
	}
}
