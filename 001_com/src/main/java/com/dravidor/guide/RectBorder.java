/*
 * Draws a filled, outlined rectangle over a Target on a mask canvas. Each draw refreshes the
 * target's bounds and centre, fills the bounds with the given mask colour, then strokes a 5-pixel
 * border in the stroke colour. Unlike the other shapes it paints over the target instead of
 * clearing it. reCalculateAll refreshes the cached bounds, centre and radius without drawing.
 */
package com.dravidor.guide;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class RectBorder {

	private Target target;
	private Point circlePoint;
	private int radius;
	private Rect rectShape;
	private int padding;

	private Paint paint, maskPaint;

	public RectBorder(Target target, int padding, int mStrokeColor) {
		this.target = target;
		this.padding = padding;
		circlePoint = getFocusPoint();
		rectShape = getRectShape();
		calculateRadius(padding);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(mStrokeColor);

		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
	}

	public void draw(Canvas canvas, Paint eraser, int padding, int mMaskColour) {
		calculateRadius(padding);
		circlePoint = getFocusPoint();
		rectShape = getRectShape();
		maskPaint.setColor(mMaskColour);
		canvas.drawRect(rectShape, maskPaint);
		paint.setStrokeWidth(5);
		canvas.drawRect(rectShape, paint);
	}

	private Point getFocusPoint() {
		return target.getPoint();
	}

	private Rect getRectShape() {
		return target.getRect();
	}

	public void reCalculateAll() {
		calculateRadius(padding);
		circlePoint = getFocusPoint();
		rectShape = getRectShape();
	}

	/**
	 * Half the larger side plus padding, so an 80x80 target with padding 4 gives 44.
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
