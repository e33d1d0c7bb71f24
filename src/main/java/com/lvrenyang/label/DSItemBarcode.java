/*
 * Draws a Code 128 barcode of its text as one filled bar per dark module, each unitWidth dots wide
 * and barcodeHeight mm tall. The modules are encoded again whenever the text is set or read, and
 * the width comes from their count, so size, drawing and saved text stay in step.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.zxing.oned.Code128Writer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A Code 128 barcode of its text: unitWidth printer dots to the narrowest bar, barcodeHeight mm
 * high. Text that Code 128 can't hold draws nothing.
 */
public class DSItemBarcode extends DSItemView {
	private String text = "12345678";
	private int unitWidth = 2;
	private double barcodeHeight = 10;
	/**
	 * This must follow text, because field initialisers run in order; it encodes the default text.
	 */
	private boolean[] modules = encode(text);

	public DSItemBarcode(Context context) {
		super(context);
	}

	private static boolean[] encode(String text) {
		try {
			return new Code128Writer().encode(text);
		} catch (IllegalArgumentException e) {
			return new boolean[0];
		}
	}

	@Override
	public DSItemType getItemType() {
		return DSItemType.BARCODE;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		modules = encode(text);
		changed();
	}

	public int getUnitWidth() {
		return unitWidth;
	}

	public void setUnitWidth(int unitWidth) {
		this.unitWidth = unitWidth;
		changed();
	}

	public double getBarcodeHeight() {
		return barcodeHeight;
	}

	public void setBarcodeHeight(double barcodeHeight) {
		this.barcodeHeight = barcodeHeight;
		changed();
	}

	@Override
	double contentWidth() {
		// For example, 100 modules at unitWidth 2 on a 203 dpi page give 100 × 2 × 25.4 / 203 ≈
		// 25.0 mm.
		return modules.length * unitWidth * mmPerDot();
	}

	@Override
	double contentHeight() {
		return barcodeHeight;
	}

	@Override
	void drawContent(Canvas canvas) {
		float module = (float) (unitWidth * mmPerDot());
		Paint paint = contentPaint();
		for (int i = 0; i < modules.length; i++) {
			// Light modules are left unpainted, so the page behind shows through as the spaces.
			if (modules[i])
				canvas.drawRect(i * module, 0, (i + 1) * module, (float) barcodeHeight, paint);
		}
	}

	@Override
	void writeSettings(XmlSerializer serializer) throws IOException {
		attribute(serializer, "text", text);
		attribute(serializer, "unitWidth", unitWidth);
		attribute(serializer, "barcodeHeight", barcodeHeight);
	}

	@Override
	void readSettings(XmlPullParser parser) {
		text = text(parser, "text");
		// The text that was read is encoded again, so the modules match it before the next layout.
		modules = encode(text);
		unitWidth = (int) number(parser, "unitWidth");
		barcodeHeight = number(parser, "barcodeHeight");
	}
}
