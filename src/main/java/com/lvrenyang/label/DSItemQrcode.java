/*
 * Draws a QR code of its text, one square of unitWidth dots per dark module. Text, ecc and version
 * all feed encode, which rebuilds the matrix and lays the page out again; unitWidth only scales
 * the matrix. When encoding fails the matrix is null, which gives a zero-sized item that draws
 * nothing.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * A QR code of its text: unitWidth printer dots to a module, error correction ecc 1-4 (L, M, Q,
 * H) and version 1-40, 0 to take the smallest that holds the text. Text that doesn't fit draws
 * nothing.
 */
public class DSItemQrcode extends DSItemView {
	private String text = "12345678";
	private int unitWidth = 4;
	private int ecc = 2;
	private int version;
	private ByteMatrix matrix;

	public DSItemQrcode(Context context) {
		super(context);
		// The default text is encoded here, so the matrix exists before the first measure.
		encode();
	}

	private void encode() {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// Non-ASCII text is turned into UTF-8 bytes for the code.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Without a version hint, the encoder takes the smallest version that holds the text at
		// this level.
		if (version > 0)
			hints.put(EncodeHintType.QR_VERSION, version);
		try {
			// values() runs L, M, Q, H, so ecc 1-4 picks a level by index; the default 2 gives M.
			matrix = Encoder.encode(text, ErrorCorrectionLevel.values()[ecc - 1], hints).getMatrix();
		} catch (WriterException | IllegalArgumentException e) {
			// Text too long for the level, or for a fixed version, ends up here.
			matrix = null;
		}
		changed();
	}

	@Override
	public DSItemType getItemType() {
		return DSItemType.QRCODE;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		encode();
	}

	public int getUnitWidth() {
		return unitWidth;
	}

	public void setUnitWidth(int unitWidth) {
		this.unitWidth = unitWidth;
		changed();
	}

	public int getEcc() {
		return ecc;
	}

	public void setEcc(int ecc) {
		this.ecc = ecc;
		encode();
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
		encode();
	}

	@Override
	double contentWidth() {
		// For example, version 1 has 21 modules a side: 21 × 4 dots × 25.4 / 203 ≈ 10.5 mm.
		return matrix == null ? 0 : matrix.getWidth() * unitWidth * mmPerDot();
	}

	@Override
	double contentHeight() {
		return contentWidth();
	}

	@Override
	void drawContent(Canvas canvas) {
		if (matrix == null)
			return;
		float module = (float) (unitWidth * mmPerDot());
		Paint paint = contentPaint();
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				// Only cells set to 1 are painted, and the rest is left to the page behind.
				if (matrix.get(x, y) == 1)
					canvas.drawRect(x * module, y * module, (x + 1) * module, (y + 1) * module, paint);
			}
		}
	}

	@Override
	void writeSettings(XmlSerializer serializer) throws IOException {
		attribute(serializer, "text", text);
		attribute(serializer, "unitWidth", unitWidth);
		attribute(serializer, "ecc", ecc);
		attribute(serializer, "version", version);
	}

	@Override
	void readSettings(XmlPullParser parser) {
		text = text(parser, "text");
		unitWidth = (int) number(parser, "unitWidth");
		ecc = (int) number(parser, "ecc");
		version = (int) number(parser, "version");
		// encode runs once, after all four fields are read, so the matrix reflects them together.
		encode();
	}
}
