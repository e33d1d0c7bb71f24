package com.lvrenyang.label;

/**
 * The kinds of item a label holds.
 */
public enum DSItemType {
	TEXT, HARDTEXT, BARCODE, QRCODE, BITMAP, LINE, BOX
}
