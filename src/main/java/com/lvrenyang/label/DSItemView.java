package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * The base of every label item: its name, its position on the page in mm, its direction (0-3:
 * turned clockwise by 0, 90, 180 or 270 degrees) and a checked state that a click toggles before
 * the click listener runs. An item draws its content in mm, so the same code serves the preview
 * and the print.
 */
public abstract class DSItemView extends View {
	private String itemName = "";
	private double itemX, itemY;
	private int direction;
	private boolean checked;

	public DSItemView(Context context) {
		super(context);
	}

	public abstract DSItemType getItemType();

	/** The content's width in mm before it is turned. */
	abstract double contentWidth();

	/** The content's height in mm before it is turned. */
	abstract double contentHeight();

	/** Draws the content from (0, 0), one canvas unit a mm. */
	abstract void drawContent(Canvas canvas);

	/** Writes the item's own settings as attributes of its XML tag. */
	abstract void writeSettings(XmlSerializer serializer) throws IOException;

	/** Reads what writeSettings wrote. */
	abstract void readSettings(XmlPullParser parser);

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public double getItemX() {
		return itemX;
	}

	public double getItemY() {
		return itemY;
	}

	public void setItemPosition(double x, double y) {
		itemX = x;
		itemY = y;
		changed();
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
		changed();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	public boolean performClick() {
		setChecked(!checked);
		return super.performClick();
	}

	/** The width in mm that the item takes on the page, once turned. */
	double outerWidth() {
		return direction % 2 == 0 ? contentWidth() : contentHeight();
	}

	double outerHeight() {
		return direction % 2 == 0 ? contentHeight() : contentWidth();
	}

	/** How many mm one printer dot takes on this item's page. */
	double mmPerDot() {
		DSLabelView page = (DSLabelView) getParent();
		return 25.4 / (page == null ? 203 : page.getPageDpiW());
	}

	/** Paint in black for content drawn in mm. */
	static Paint contentPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		return paint;
	}

	/** Colour 0 is white, 1 black. */
	static int color(int color) {
		return color == 0 ? Color.WHITE : Color.BLACK;
	}

	/** Lays the page out again after a change of size or position, and redraws. */
	void changed() {
		requestLayout();
		invalidate();
	}

	/** Turns the canvas by the direction about the item's top left corner, then draws. */
	void drawItem(Canvas canvas) {
		canvas.save();
		float w = (float) contentWidth(), h = (float) contentHeight();
		if (direction == 1)
			canvas.translate(h, 0);
		else if (direction == 2)
			canvas.translate(w, h);
		else if (direction == 3)
			canvas.translate(0, w);
		canvas.rotate(90 * direction);
		drawContent(canvas);
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		DSLabelView page = (DSLabelView) getParent();
		canvas.save();
		canvas.scale(page.pxPerMmW(), page.pxPerMmH());
		drawItem(canvas);
		canvas.restore();
		if (checked) {
			Paint mark = new Paint();
			mark.setColor(Color.RED);
			mark.setStyle(Paint.Style.STROKE);
			mark.setStrokeWidth(2);
			canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, mark);
		}
	}

	void write(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "item");
		attribute(serializer, "type", getItemType().name());
		attribute(serializer, "name", itemName);
		attribute(serializer, "x", itemX);
		attribute(serializer, "y", itemY);
		attribute(serializer, "direction", direction);
		writeSettings(serializer);
		serializer.endTag(null, "item");
	}

	void read(XmlPullParser parser) {
		itemName = text(parser, "name");
		itemX = number(parser, "x");
		itemY = number(parser, "y");
		direction = (int) number(parser, "direction");
		readSettings(parser);
	}

	static void attribute(XmlSerializer serializer, String name, Object value) throws IOException {
		serializer.attribute(null, name, String.valueOf(value));
	}

	static String text(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? "" : value;
	}

	static double number(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? 0 : Double.parseDouble(value);
	}
}
