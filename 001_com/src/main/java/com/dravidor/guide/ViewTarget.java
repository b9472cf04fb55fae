/*
 * Adapts a View to Target using its position in the window, recomputed on every call. A view at
 * (40, 100) sized 200x80 gives centre (140, 140) and bounds (40, 100, 240, 180).
 */
package com.dravidor.guide;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ViewTarget implements Target {

	private View view;

	public ViewTarget(View view) {
		this.view = view;
	}

	@Override
	public Point getPoint() {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
	}

	@Override
	public Rect getRect() {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(),
				location[1] + view.getHeight());
	}

	@Override
	public View getView() {
		return view;
	}
}
