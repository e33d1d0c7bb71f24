/*
 * Draws an optional bitmap stretched to fill a box of imgWidth × widthScale by imgHeight ×
 * heightScale mm. Size changes go through changed(), so the page measures the item again.
 * writeSettings keeps the image as Base64 of a PNG, and readSettings decodes it back, treating a
 * missing or empty attribute as no image.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

/**
 * An image drawn imgWidth x imgHeight mm, times whole widthScale and heightScale from 1. The
 * label file keeps the image as Base64 PNG.
 */
public class DSItemBitmap extends DSItemView {
	/** The image; null draws nothing. */
	Bitmap bitmap;
	private double imgWidth = 10, imgHeight = 10;
	private int widthScale = 1, heightScale = 1;

	public DSItemBitmap(Context context) {
		super(context);
	}

	@Override
	public DSItemType getItemType() {
		return DSItemType.BITMAP;
	}

	public double getImgWidth() {
		return imgWidth;
	}

	public void setImgWidth(double imgWidth) {
		this.imgWidth = imgWidth;
		changed();
	}

	public double getImgHeight() {
		return imgHeight;
	}

	public void setImgHeight(double imgHeight) {
		this.imgHeight = imgHeight;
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

	@Override
	double contentWidth() {
		// For example, imgWidth 10 and widthScale 2 take 20 mm across.
		return imgWidth * widthScale;
	}

	@Override
	double contentHeight() {
		return imgHeight * heightScale;
	}

	@Override
	void drawContent(Canvas canvas) {
		// A null source rectangle takes the whole bitmap, scaled into the content box whatever its
		// pixel size.
		if (bitmap != null)
			canvas.drawBitmap(bitmap, null, new RectF(0, 0, (float) contentWidth(), (float) contentHeight()),
					contentPaint());
	}

	@Override
	void writeSettings(XmlSerializer serializer) throws IOException {
		attribute(serializer, "imgWidth", imgWidth);
		attribute(serializer, "imgHeight", imgHeight);
		attribute(serializer, "widthScale", widthScale);
		attribute(serializer, "heightScale", heightScale);
		// With no image the attribute is left out; text then reads it back as "", which decodes to
		// no bytes and so to a null bitmap.
		if (bitmap != null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect on the bytes written.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			attribute(serializer, "image", Base64.getEncoder().encodeToString(png.toByteArray()));
		}
	}

	@Override
	void readSettings(XmlPullParser parser) {
		imgWidth = number(parser, "imgWidth");
		imgHeight = number(parser, "imgHeight");
		widthScale = (int) number(parser, "widthScale");
		heightScale = (int) number(parser, "heightScale");
		byte[] png = Base64.getDecoder().decode(text(parser, "image"));
		// decodeByteArray returns null for bytes it can't decode, which also leaves nothing drawn.
		bitmap = png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
	}
}
