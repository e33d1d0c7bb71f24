package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Text in the system font. Its size is counted in printer dots, and widthScale and heightScale
 * stretch it. The width is fixed by setOuterWidth, so setText alone keeps it.
 */
public class DSItemText extends DSItemView {
	private String text = "";
	private float textSize = 24;
	private boolean bold;
	private double widthScale = 1, heightScale = 1;
	private double outerWidth;

	public DSItemText(Context context) {
		super(context);
	}

	@Override
	public DSItemType getItemType() {
		return DSItemType.TEXT;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		changed();
	}

	public void setBold(boolean bold) {
		this.bold = bold;
		invalidate();
	}

	public double getWidthScale() {
		return widthScale;
	}

	public void setWidthScale(double widthScale) {
		this.widthScale = widthScale;
		invalidate();
	}

	public double getHeightScale() {
		return heightScale;
	}

	public void setHeightScale(double heightScale) {
		this.heightScale = heightScale;
		changed();
	}

	/**
	 * Fixes the width in mm; 0 fits it to the current text, as wide as it is drawn now.
	 */
	public void setOuterWidth(double mm) {
		outerWidth = mm > 0 ? mm : textPaint().measureText(text) * widthScale;
		changed();
	}

	private Paint textPaint() {
		Paint paint = contentPaint();
		paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		paint.setTextSize((float) (textSize * mmPerDot()));
		return paint;
	}

	@Override
	double contentWidth() {
		return outerWidth;
	}

	/** From the font's ascent to its descent, stretched. */
	@Override
	double contentHeight() {
		Paint paint = textPaint();
		return (paint.descent() - paint.ascent()) * heightScale;
	}

	@Override
	void drawContent(Canvas canvas) {
		Paint paint = textPaint();
		canvas.scale((float) widthScale, (float) heightScale);
		canvas.drawText(text, 0, -paint.ascent(), paint);
	}

	@Override
	void writeSettings(XmlSerializer serializer) throws IOException {
		attribute(serializer, "text", text);
		attribute(serializer, "textSize", textSize);
		attribute(serializer, "bold", bold);
		attribute(serializer, "widthScale", widthScale);
		attribute(serializer, "heightScale", heightScale);
		attribute(serializer, "outerWidth", outerWidth);
	}

	@Override
	void readSettings(XmlPullParser parser) {
		text = text(parser, "text");
		textSize = (float) number(parser, "textSize");
		bold = Boolean.parseBoolean(text(parser, "bold"));
		widthScale = number(parser, "widthScale");
		heightScale = number(parser, "heightScale");
		outerWidth = number(parser, "outerWidth");
	}
}
