/*
 * Draws a single line from a length and an angle. dx and dy give its horizontal and vertical
 * reach, the content box is that reach plus the pen width, and drawing offsets the start so the
 * stroke lands in the box. Angle, length and width change the size and lay the page out again,
 * while colour only redraws.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A straight line from the item's position, lineLength mm long at degree (clockwise from the
 * right, so 90 goes straight down), lineWidth mm thick, in lineColor 0 white or 1 black.
 */
public class DSItemLine extends DSItemView {
	private double degree;
	private double lineLength = 10, lineWidth = 0.5;
	private int lineColor = 1;

	public DSItemLine(Context context) {
		super(context);
	}

	@Override
	public DSItemType getItemType() {
		return DSItemType.LINE;
	}

	public double getDegree() {
		return degree;
	}

	public void setDegree(double degree) {
		this.degree = degree;
		changed();
	}

	public double getLineLength() {
		return lineLength;
	}

	public void setLineLength(double lineLength) {
		this.lineLength = lineLength;
		changed();
	}

	public double getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
		changed();
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
		invalidate();
	}

	private double dx() {
		return lineLength * Math.cos(Math.toRadians(degree));
	}

	/**
	 * Canvas y grows downward, so a positive sine goes down and angles turn clockwise.
	 */
	private double dy() {
		return lineLength * Math.sin(Math.toRadians(degree));
	}

	/** The line and its pen's width fit in the content box. */
	@Override
	double contentWidth() {
		// For example, length 10 at 120 degrees gives dx = −5 and dy ≈ 8.66, so with a 0.5 mm pen
		// the box is 5.5 by 9.16 mm.
		return Math.abs(dx()) + lineWidth;
	}

	@Override
	double contentHeight() {
		return Math.abs(dy()) + lineWidth;
	}

	@Override
	void drawContent(Canvas canvas) {
		Paint paint = contentPaint();
		paint.setColor(color(lineColor));
		paint.setStrokeWidth((float) lineWidth);
		// A line heading left starts |dx| in from the left edge, so at 120 degrees it runs from x
		// 5.25 to 0.25. Half the pen width keeps the edge of the stroke off the edge of the box.
		double x = lineWidth / 2 + Math.max(0, -dx()), y = lineWidth / 2;
		canvas.drawLine((float) x, (float) y, (float) (x + dx()), (float) (y + dy()), paint);
	}

	@Override
	void writeSettings(XmlSerializer serializer) throws IOException {
		attribute(serializer, "degree", degree);
		attribute(serializer, "lineLength", lineLength);
		attribute(serializer, "lineWidth", lineWidth);
		attribute(serializer, "lineColor", lineColor);
	}

	@Override
	void readSettings(XmlPullParser parser) {
		degree = number(parser, "degree");
		lineLength = number(parser, "lineLength");
		lineWidth = number(parser, "lineWidth");
		lineColor = (int) number(parser, "lineColor");
	}
}
