package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A label page: its paper size in mm, the printer's dpi across and down, the screen scale and a
 * version string, with its items as child views. On screen one mm is dpi / 25.4 x scale pixels;
 * for printing it is dpi / 25.4 dots, drawn by the same item code.
 */
public class DSLabelView extends ViewGroup {
	private double mmw = 48, mmh = 30, dpiw = 203, dpih = 203, scale = 1;
	private String version = "";

	public DSLabelView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public void setPageSize(double mmw, double mmh, double dpiw, double dpih, double scale) {
		this.mmw = mmw;
		this.mmh = mmh;
		this.dpiw = dpiw;
		this.dpih = dpih;
		setPageScale(scale);
	}

	public double getPageSizeMmw() {
		return mmw;
	}

	public double getPageSizeMmh() {
		return mmh;
	}

	public double getPageDpiW() {
		return dpiw;
	}

	public double getPageDpiH() {
		return dpih;
	}

	public double getPageScale() {
		return scale;
	}

	public void setPageScale(double scale) {
		this.scale = scale;
		requestLayout();
		invalidate();
	}

	/** The scale at which the paper's width fills the view's. */
	public void setPageScaleToFitWidth() {
		setPageScale(getWidth() / (mmw * dpiw / 25.4));
	}

	/** The scale at which the paper's height fills the view's. */
	public void setPageScaleToFitHeight() {
		setPageScale(getHeight() / (mmh * dpih / 25.4));
	}

	public String getPageVersion() {
		return version;
	}

	public void setPageVersion(String version) {
		this.version = version;
	}

	float pxPerMmW() {
		return (float) (dpiw / 25.4 * scale);
	}

	float pxPerMmH() {
		return (float) (dpih / 25.4 * scale);
	}

	public DSItemText addPageItemText(String text) {
		DSItemText item = new DSItemText(getContext());
		item.setText(text);
		addView(item);
		return item;
	}

	public DSItemLine addPageItemLine() {
		DSItemLine item = new DSItemLine(getContext());
		addView(item);
		return item;
	}

	public List<DSItemView> getPageItems() {
		List<DSItemView> items = new ArrayList<DSItemView>();
		for (int i = 0; i < getChildCount(); i++) {
			items.add((DSItemView) getChildAt(i));
		}
		return items;
	}

	/** The item of this name, or null. */
	public DSItemView getPageItem(String name) {
		for (DSItemView item : getPageItems()) {
			if (item.getItemName().equals(name))
				return item;
		}
		return null;
	}

	public void deletePageItem(DSItemView item) {
		removeView(item);
	}

	public void clearPageItems() {
		removeAllViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		for (DSItemView item : getPageItems()) {
			item.measure(MeasureSpec.makeMeasureSpec((int) Math.ceil(item.outerWidth() * pxPerMmW()), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((int) Math.ceil(item.outerHeight() * pxPerMmH()), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (DSItemView item : getPageItems()) {
			int left = (int) Math.round(item.getItemX() * pxPerMmW());
			int top = (int) Math.round(item.getItemY() * pxPerMmH());
			item.layout(left, top, left + item.getMeasuredWidth(), top + item.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paper = new Paint();
		paper.setColor(Color.WHITE);
		canvas.drawRect(0, 0, (float) mmw * pxPerMmW(), (float) mmh * pxPerMmH(), paper);
	}

	/**
	 * The bytes that print the label: the page drawn at the printer's resolution as one ESC/POS
	 * raster image (GS v 0, a bit a dot, 1 where drawn dark), then GS FF to feed to the next label.
	 */
	public byte[] cmdBytes() {
		int w = (int) Math.round(mmw * dpiw / 25.4), h = (int) Math.round(mmh * dpih / 25.4);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.scale((float) (dpiw / 25.4), (float) (dpih / 25.4));
		for (DSItemView item : getPageItems()) {
			canvas.save();
			canvas.translate((float) item.getItemX(), (float) item.getItemY());
			item.drawItem(canvas);
			canvas.restore();
		}

		int bytesPerRow = (w + 7) / 8;
		byte[] cmd = new byte[8 + bytesPerRow * h + 2];
		byte[] header = { 0x1D, 0x76, 0x30, 0x00, (byte) bytesPerRow, (byte) (bytesPerRow >> 8), (byte) h, (byte) (h >> 8) };
		System.arraycopy(header, 0, cmd, 0, header.length);
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			bitmap.getPixels(row, 0, w, 0, y, w, 1);
			for (int x = 0; x < w; x++) {
				int p = row[x];
				boolean dark = Color.alpha(p) >= 128
						&& Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114 < 128 * 1000;
				if (dark)
					cmd[8 + y * bytesPerRow + x / 8] |= 0x80 >> (x % 8);
			}
		}
		cmd[cmd.length - 2] = 0x1D;
		cmd[cmd.length - 1] = 0x0C;
		return cmd;
	}

	/**
	 * Writes the whole page and every item to one XML file; false when it can't be written.
	 */
	public boolean write(String pathName) {
		try {
			OutputStream out = new FileOutputStream(pathName);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "label");
				DSItemView.attribute(serializer, "version", version);
				DSItemView.attribute(serializer, "mmw", mmw);
				DSItemView.attribute(serializer, "mmh", mmh);
				DSItemView.attribute(serializer, "dpiw", dpiw);
				DSItemView.attribute(serializer, "dpih", dpih);
				DSItemView.attribute(serializer, "scale", scale);
				for (DSItemView item : getPageItems()) {
					item.write(serializer);
				}
				serializer.endTag(null, "label");
				serializer.endDocument();
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads a page that write wrote. False, with the page left as it was, when the file is missing
	 * or holds no label.
	 */
	public boolean read(String pathName) {
		double[] page = null;
		String pageVersion = null;
		List<DSItemView> items = new ArrayList<DSItemView>();
		try {
			InputStream in = new FileInputStream(pathName);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG)
						continue;
					if ("label".equals(parser.getName())) {
						pageVersion = DSItemView.text(parser, "version");
						page = new double[] { DSItemView.number(parser, "mmw"), DSItemView.number(parser, "mmh"),
								DSItemView.number(parser, "dpiw"), DSItemView.number(parser, "dpih"),
								DSItemView.number(parser, "scale") };
					} else if ("item".equals(parser.getName()) && page != null) {
						DSItemView item = newItem(DSItemType.valueOf(parser.getAttributeValue(null, "type")));
						item.read(parser);
						items.add(item);
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return false;
		}
		if (page == null)
			return false;
		clearPageItems();
		setPageSize(page[0], page[1], page[2], page[3], page[4]);
		version = pageVersion;
		for (View item : items) {
			addView(item);
		}
		return true;
	}

	private DSItemView newItem(DSItemType type) {
		switch (type) {
		case TEXT:
			return new DSItemText(getContext());
		case HARDTEXT:
			return new DSItemHardtext(getContext());
		case BARCODE:
			return new DSItemBarcode(getContext());
		case QRCODE:
			return new DSItemQrcode(getContext());
		case BITMAP:
			return new DSItemBitmap(getContext());
		case LINE:
			return new DSItemLine(getContext());
		default:
			return new DSItemBox(getContext());
		}
	}
}
