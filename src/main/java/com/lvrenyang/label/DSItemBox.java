/*
 * Draws the outline of a boxWidth by boxHeight mm rectangle with its stroke kept inside that area.
 * The size setters call changed() to lay the page out again. Border width and colour don't change
 * the box's size, so they only redraw.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A rectangle's outline, boxWidth x boxHeight mm, its border borderWidth mm thick inside that, in
 * borderColor 0 white or 1 black.
 */
public class DSItemBox extends DSItemView {
	private double boxWidth = 10, boxHeight = 10, borderWidth = 0.5;
	private int borderColor = 1;

	public DSItemBox(Context context) {
		super(context);
	}

	@Override
	public DSItemType getItemType() {
		return DSItemType.BOX;
	}

	public double getBoxWidth() {
		return boxWidth;
	}

	public void setBoxWidth(double boxWidth) {
		this.boxWidth = boxWidth;
		changed();
	}

	public double getBoxHeight() {
		return boxHeight;
	}

	public void setBoxHeight(double boxHeight) {
		this.boxHeight = boxHeight;
		changed();
	}

	public double getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(double borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		invalidate();
	}

	@Override
	double contentWidth() {
		return boxWidth;
	}

	@Override
	double contentHeight() {
		return boxHeight;
	}

	@Override
	void drawContent(Canvas canvas) {
		Paint paint = contentPaint();
		// Any value other than 0 draws black.
		paint.setColor(color(borderColor));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((float) borderWidth);
		// A stroke is centred on its path, so drawing half its width in keeps all of it inside: a
		// 10 mm box with a 0.5 mm border is drawn from 0.25 to 9.75, and its ink covers 0 to 10.
		float inset = (float) borderWidth / 2;
		canvas.drawRect(inset, inset, (float) boxWidth - inset, (float) boxHeight - inset, paint);
	}

	@Override
	void writeSettings(XmlSerializer serializer) throws IOException {
		attribute(serializer, "boxWidth", boxWidth);
		attribute(serializer, "boxHeight", boxHeight);
		attribute(serializer, "borderWidth", borderWidth);
		attribute(serializer, "borderColor", borderColor);
	}

	@Override
	void readSettings(XmlPullParser parser) {
		boxWidth = number(parser, "boxWidth");
		boxHeight = number(parser, "boxHeight");
		borderWidth = number(parser, "borderWidth");
		// A missing attribute reads as 0, which gives a white border.
		borderColor = (int) number(parser, "borderColor");
	}
}
