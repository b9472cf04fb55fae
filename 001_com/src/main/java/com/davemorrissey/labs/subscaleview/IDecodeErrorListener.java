/*
 * Declares a single no-argument callback, onError, carrying no details.
 */
package com.davemorrissey.labs.subscaleview;

public interface IDecodeErrorListener {
	public void onError();
}
