/*
 * Draws a two-rectangle highlight on a mask canvas. Each draw refreshes the target's and main
 * view's bounds, clears both rectangles with the caller's eraser paint, then strokes a 5-pixel
 * outline around the target rectangle only. The main view's area is cut out but never outlined.
 * reCalculateAll refreshes the same cached values without drawing, and getRect and getPoint return
 * whatever the last refresh stored.
 */
package com.dravidor.guide;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class DoubleRect {

	private Target target;
	private Target main;
	private Point circlePoint;
	private int radius;
	private Rect rectShape;
	private Rect mainRect;
	private int padding;
	private Paint paint;

	public DoubleRect(Target target, Target main, int padding, int mStrokeColor) {
		this.target = target;
		this.main = main;
		this.padding = padding;
		circlePoint = getFocusPoint();
		rectShape = getRectShape();
		mainRect = getMainRect();
		calculateRadius(padding);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(mStrokeColor);
	}

	public void draw(Canvas canvas, Paint eraser, int padding) {
		calculateRadius(padding);
		circlePoint = getFocusPoint();
		rectShape = getRectShape();
		mainRect = getMainRect();
		canvas.drawRect(mainRect, eraser);
		canvas.drawRect(rectShape, eraser);
		paint.setStrokeWidth(5);
		canvas.drawRect(rectShape, paint);
	}

	private Point getFocusPoint() {
		return target.getPoint();
	}

	private Rect getRectShape() {
		return target.getRect();
	}

	private Rect getMainRect() {
		return main.getRect();
	}

	public void reCalculateAll() {
		calculateRadius(padding);
		circlePoint = getFocusPoint();
		rectShape = getRectShape();
		mainRect = getMainRect();
	}

	/**
	 * Uses the target alone, not the main view: half its larger side plus padding, so a 40x120
	 * target with padding 0 gives 60.
	 */
	private void calculateRadius(int padding) {
		int width = target.getRect().width() / 2;
		int height = target.getRect().height() / 2;
		if (width > height) {
			radius = width + padding;
		} else {
			radius = height + padding;
		}
	}

	public int getRadius() {
		return radius;
	}

	public Rect getRect() {
		return rectShape;
	}

	public Point getPoint() {
		return circlePoint;
	}

}
