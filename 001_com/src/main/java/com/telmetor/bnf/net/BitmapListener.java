/*
 * Adapts Volley's bitmap listener to a start/complete/error style. Loading-started calls onStart,
 * loading-complete hands the bitmap to onResponse, and a Volley error reaches the no-argument
 * onErrorResponse, so a subclass must implement only onResponse.
 */
package com.telmetor.bnf.net;

import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class BitmapListener implements Response.Listener<Bitmap> {

	@Override
	public void onStart() {
		
	}

	public void onErrorResponse() {
		
	}
	@Override
	public void onErrorResponse(VolleyError volleyError) {
		onErrorResponse();
	}


	public void onLoadingStarted(String imageUri, View view) {
		onStart();
	}

	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		onResponse(bitmap);
	}

	public void onLoadingCancelled(String imageUri, View view) {
		
	}

	@Override
	public abstract void onResponse(Bitmap bitmap);
	
}
