/*
 * Supplies a highlight's centre point, bounding rectangle and backing view.
 */
package com.dravidor.guide;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public interface Target {

	Point getPoint();

	Rect getRect();

	View getView();
}
