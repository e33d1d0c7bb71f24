/*
 * Robolectric tests of the label page on its own, with no screen around it. The first test writes
 * a page holding seven kinds of item, reads it into a second page and writes that page again, so
 * the two files must match. Other tests show that a failed read leaves the page as it was, that
 * item sizes in mm become pixels and swap with the item's direction, and that a barcode or QR code
 * whose text cannot be encoded has zero width. Each test gets a new page and its own temporary
 * folder from the rule.
 */
package com.lvrenyang.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.lvrenyang.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DSLabelViewTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private final DSLabelView page = new DSLabelView(context);

	/**
	 * addView would throw for a view that already has a parent, so items that the page's own add
	 * methods return are not added a second time.
	 */
	private <T extends DSItemView> T add(T item, String name) {
		if (item.getParent() == null)
			page.addView(item);
		item.setItemName(name);
		item.setItemPosition(1.5, 2.25);
		// Each item gets a different turn, cycling through 0 to 3 as items are added: the first
		// item on the page gets 1 and the seventh gets 7 % 4 = 3.
		item.setDirection(page.getChildCount() % 4);
		return item;
	}

	private String path(String name) {
		return new File(folder.getRoot(), name).toString();
	}

	@Test
	public void aLabelOfEveryItemTypeReadsBackAsWritten() throws Exception {
		// The last argument is the scale, which is checked after the read at 378.
		page.setPageSize(60, 40, 300, 203, 2.5);
		page.setPageVersion("1.1.4");
		// The text mixes non-ASCII characters with characters that are special in XML, so the
		// write must escape them and the read must restore them.
		DSItemText text = add(page.addPageItemText("价格 <&\">"), "text");
		text.setTextSize(30);
		text.setBold(true);
		text.setWidthScale(1.5);
		text.setHeightScale(2);
		text.setOuterWidth(12.5);
		DSItemHardtext hardtext = add(new DSItemHardtext(context), "hardtext");
		hardtext.setText("AB中");
		hardtext.setWidthScale(2);
		hardtext.setHeightScale(3);
		DSItemBarcode barcode = add(new DSItemBarcode(context), "barcode");
		barcode.setText("HELLO-128");
		barcode.setUnitWidth(3);
		barcode.setBarcodeHeight(8.5);
		DSItemQrcode qrcode = add(new DSItemQrcode(context), "qrcode");
		qrcode.setText("二维码");
		qrcode.setUnitWidth(5);
		qrcode.setEcc(4);
		qrcode.setVersion(3);
		DSItemBitmap bitmap = add(new DSItemBitmap(context), "bitmap");
		bitmap.bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		bitmap.setImgWidth(12);
		bitmap.setImgHeight(8);
		bitmap.setWidthScale(2);
		DSItemLine line = add(page.addPageItemLine(), "line");
		line.setDegree(45);
		line.setLineLength(20);
		line.setLineWidth(0.3);
		line.setLineColor(0);
		DSItemBox box = add(new DSItemBox(context), "box");
		box.setBoxWidth(10);
		box.setBoxHeight(5);
		box.setBorderWidth(0.8);
		box.setBorderColor(0);
		// Writing the page that was read back and comparing the two files line by line checks
		// every attribute at once, because any value lost in the round trip would change the
		// second file.
		assertTrue(page.write(path("a.xml")));

		DSLabelView read = new DSLabelView(context);
		assertTrue(read.read(path("a.xml")));
		assertEquals(7, read.getPageItems().size());
		assertEquals(DSItemType.BOX, read.getPageItem("box").getItemType());
		assertNotNull(((DSItemBitmap) read.getPageItem("bitmap")).bitmap);
		assertEquals(2.5, read.getPageScale(), 0);
		assertTrue(read.write(path("b.xml")));
		assertEquals(FileUtils.ReadToStringList(path("a.xml")), FileUtils.ReadToStringList(path("b.xml")));
	}

	@Test
	public void readKeepsThePageWhenTheFileHoldsNoLabel() {
		// The page keeps the item added here and its default 48 mm width through all three failed
		// reads.
		page.addPageItemText("留下");
		FileUtils.SaveToFile("<other/>", path("other.xml"));
		// The three cases are a file that does not exist, well-formed XML that holds no label, and
		// text that does not parse.
		FileUtils.SaveToFile("not xml <", path("broken.xml"));
		assertFalse(page.read(path("missing.xml")));
		assertFalse(page.read(path("other.xml")));
		assertFalse(page.read(path("broken.xml")));
		assertEquals(1, page.getPageItems().size());
		assertEquals(48, page.getPageSizeMmw(), 0);
	}

	@Test
	public void itemsArePlacedInMmAndTurnedByTheirDirection() {
		page.setPageSize(48, 30, 254, 254, 2);
		DSItemBox box = new DSItemBox(context);
		page.addView(box);
		box.setItemPosition(3, 4);
		box.setBoxWidth(10);
		box.setBoxHeight(5);
		box.setDirection(1);
		// Exact measure specs make the page measure and lay out its children, so the box gets real
		// bounds.
		page.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, 1000, 1000);
		// 254 dpi at scale 2: 20 pixels a mm.
		assertEquals(60, box.getLeft());
		assertEquals(80, box.getTop());
		// The box is 10 × 5 mm, which is 200 × 100 pixels. Direction 1 swaps the sides, giving 100
		// pixels wide and 200 high.
		assertEquals(100, box.getWidth());
		assertEquals(200, box.getHeight());
	}

	@Test
	public void codesThatCannotHoldTheirTextTakeNoRoom() {
		DSItemBarcode barcode = new DSItemBarcode(context);
		// A new barcode's default text can be encoded, so it has a width; Chinese text cannot be,
		// so the width drops to 0.
		assertTrue(barcode.contentWidth() > 0);
		barcode.setText("中文");
		assertEquals(0, barcode.contentWidth(), 0);
		DSItemQrcode qrcode = new DSItemQrcode(context);
		qrcode.setVersion(1);
		// Version 1 has 21 modules, here 4 dots each, at 203 dots per inch: 84 dots, about 10.51
		// mm.
		assertEquals(21 * 4 * 25.4 / 203, qrcode.contentWidth(), 1e-9);
		qrcode.setText("这段文字放不进版本一的二维码里面");
		assertEquals(0, qrcode.contentWidth(), 0);
	}
}
