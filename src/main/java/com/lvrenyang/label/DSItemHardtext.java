/*
 * Draws text the way the printer's built-in font lays it out: each character gets a fixed cell, 12
 * dots for ASCII and 24 for any other, 24 dots high. Width and height come from those cell counts
 * times the whole-number scales. Drawing scales the canvas by the same factors, so the preview
 * matches the measured size.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Text in the printer's own fixed font: 24 dots high, 12 dots to an ASCII character and 24 to
 * any other, stretched by whole widthScale and heightScale from 1.
 */
public class DSItemHardtext extends DSItemView {
	private static final int FONT_DOTS = 24;

	private String text = "";
	private int widthScale = 1, heightScale = 1;

	public DSItemHardtext(Context context) {
		super(context);
	}

	@Override
	public DSItemType getItemType() {
		return DSItemType.HARDTEXT;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		changed();
	}

	public int getWidthScale() {
		return widthScale;
	}

	public void setWidthScale(int widthScale) {
		this.widthScale = widthScale;
		changed();
	}

	public int getHeightScale() {
		return heightScale;
	}

	public void setHeightScale(int heightScale) {
		this.heightScale = heightScale;
		changed();
	}

	private static int charDots(char c) {
		// It counts UTF-16 chars, so a character outside the basic plane counts as two wide cells.
		return c < 0x80 ? FONT_DOTS / 2 : FONT_DOTS;
	}

	@Override
	double contentWidth() {
		int dots = 0;
		for (char c : text.toCharArray())
			dots += charDots(c);
		// For example, "AB中" at widthScale 2 on a 203 dpi page gives (12 + 12 + 24) × 2 = 96 dots,
		// ≈ 12.0 mm.
		return dots * widthScale * mmPerDot();
	}

	@Override
	double contentHeight() {
		return FONT_DOTS * heightScale * mmPerDot();
	}

	@Override
	void drawContent(Canvas canvas) {
		float mm = (float) mmPerDot();
		Paint paint = contentPaint();
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextSize(FONT_DOTS * mm);
		canvas.scale(widthScale, heightScale);
		float x = 0;
		for (char c : text.toCharArray()) {
			// Each char is placed at its cell's left edge rather than at the font's own advance.
			// The baseline sits one descent above the cell bottom, so descenders stay inside.
			canvas.drawText(String.valueOf(c), x, FONT_DOTS * mm - paint.descent(), paint);
			x += charDots(c) * mm;
		}
	}

	@Override
	void writeSettings(XmlSerializer serializer) throws IOException {
		attribute(serializer, "text", text);
		attribute(serializer, "widthScale", widthScale);
		attribute(serializer, "heightScale", heightScale);
	}

	@Override
	void readSettings(XmlPullParser parser) {
		text = text(parser, "text");
		widthScale = (int) number(parser, "widthScale");
		heightScale = (int) number(parser, "heightScale");
	}
}
