/*
 * Draws a circular highlight around a Target onto a mask canvas. Each draw re-reads the target's
 * centre and size, cuts a transparent disc with the caller's eraser paint, then strokes a ring
 * just outside it in the stroke colour.
 */
package com.dravidor.guide;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class Circle {

	private Target target;
	private Point circlePoint;
	private int radius;
	private int padding;

	private Paint paint;

	public Circle(Target target, int padding, int mStrokeColor) {
		this.target = target;
		this.padding = padding;
		circlePoint = getFocusPoint();
		calculateRadius(padding);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(mStrokeColor);
	}

	public void draw(Canvas canvas, Paint eraser, int padding) {
		calculateRadius(padding);
		circlePoint = getFocusPoint();
		// With radius 58 the hole has radius 48, and drawCircle strokes the ring at 48 + 1 + 2 =
		// 51 with stroke width 5.
		canvas.drawCircle(circlePoint.x, circlePoint.y, radius - 10, eraser);
		drawCircle(canvas, radius - 10);
	}

	public void drawCircle(Canvas canvas, int radius) {
		int circlePadding = 5;
		int lineWidth = 2;
		paint.setStrokeWidth(circlePadding);
		canvas.drawCircle(circlePoint.x, circlePoint.y, radius + 1 + lineWidth, paint);
	}

	private Point getFocusPoint() {
		return target.getPoint();
	}

	public void reCalculateAll() {
		calculateRadius(padding);
		circlePoint = getFocusPoint();
	}

	/**
	 * Halves both sides and keeps the larger one plus padding, so a 100x60 target with padding 8
	 * gives max(50, 30) + 8 = 58.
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

	public Point getPoint() {
		return circlePoint;
	}
}
