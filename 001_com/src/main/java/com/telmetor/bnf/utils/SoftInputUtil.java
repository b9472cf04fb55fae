/*
 * Shows or hides the soft keyboard for a view, through the InputMethodManager taken from the
 * view's context.
 */
package com.telmetor.bnf.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtil {

	/** Hides the soft keyboard that the view opened. */
	public static void hideShow(View view) {
		manager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInput(View view) {
		// Focus comes first, because the input method shows only for the focused view.
		view.requestFocus();
		manager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	private static InputMethodManager manager(View view) {
		return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
