/*
 * Robolectric tests of the price-label designer screen. They cover its default twelve-item label
 * scaled to fit, the zoom buttons, selecting and editing items through dialogs, and the paper-size
 * dialog. They also cover saving, opening and deleting label files on external storage, and
 * printing to a FakePrinter over the shadow Bluetooth link. Each test builds a new screen, fills
 * the latest dialog through Dialogs and presses OK. After each test it closes the shared static
 * link so the next test starts unlinked.
 */
package com.lvrenyang.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lvrenyang.Dialogs;
import com.lvrenyang.FakePrinter;
import com.lvrenyang.connectivity.GlobalIO;
import com.lvrenyang.label.DSItemBarcode;
import com.lvrenyang.label.DSItemLine;
import com.lvrenyang.label.DSItemText;
import com.lvrenyang.label.DSItemView;
import com.lvrenyang.label.DSLabelView;
import com.lvrenyang.labelprinter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

/** The price label's designer. */
@RunWith(RobolectricTestRunner.class)
public class LabelDesignerTest {
	/**
	 * setup() takes the screen through create, start and resume, so the label is laid out and has
	 * a width before any test reads it.
	 */
	private ActivityController<ActivityLabel01> screen = Robolectric.buildActivity(ActivityLabel01.class).setup();
	private ActivityLabel01 activity = screen.get();

	@After
	public void closeLink() {
		// GlobalIO.bt is static and would otherwise stay open into the next test.
		GlobalIO.bt.Close();
	}

	private DSLabelView label() {
		// The designer places the label view as the first child of this layout.
		return (DSLabelView) ((RelativeLayout) activity.findViewById(R.id.layoutLabel)).getChildAt(0);
	}

	private DSItemView item(String name) {
		return label().getPageItem(name);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private boolean editing() {
		// The item bar is visible exactly while an item is selected, as the tap test checks in
		// both directions.
		return activity.findViewById(R.id.layoutItem).getVisibility() == View.VISIBLE;
	}

	/**
	 * The dialog's first two fields are the paper's width and height in mm.
	 */
	private void paperSize(String mmw, String mmh) {
		click(R.id.linearLayoutFilePaperSet);
		Dialogs.views(EditText.class).get(0).setText(mmw);
		Dialogs.views(EditText.class).get(1).setText(mmh);
		Dialogs.ok();
	}

	/**
	 * The save dialog's only field needed here is the file name.
	 */
	private void save(String name) {
		click(R.id.linearLayoutFileSave);
		Dialogs.views(EditText.class).get(0).setText(name);
		Dialogs.ok();
	}

	/** Opens the file dialog and gives its list, with the position of this label in it. */
	private int open(String name, ListView[] list) {
		click(R.id.linearLayoutFileOpen);
		list[0] = Dialogs.views(ListView.class).get(0);
		for (int i = 0; i < list[0].getCount(); i++) {
			if (name.equals(((Map<?, ?>) list[0].getItemAtPosition(i)).get("Label")))
				return i;
		}
		return -1;
	}

	/** The scale at which the paper fits the view. */
	private double fitScale() {
		DSLabelView label = label();
		// Paper size in printer dots at 203 dots per inch: 48 × 30 mm gives about 383.6 × 239.8
		// dots.
		double dotsW = label.getPageSizeMmw() * 203 / 25.4, dotsH = label.getPageSizeMmh() * 203 / 25.4;
		// If the view is relatively narrower than the paper, the width sets the scale; otherwise
		// the height does. For example, an 800 × 400 view has aspect 2, which is not below 1.6, so
		// the scale is 400 / 239.8 ≈ 1.668.
		return (double) label.getWidth() / label.getHeight() < dotsW / dotsH ? label.getWidth() / dotsW
				: label.getHeight() / dotsH;
	}

	@Test
	public void defaultLabelShowsItsTwelveItemsFitted() {
		TreeSet<String> names = new TreeSet<String>();
		for (DSItemView item : label().getPageItems())
			names.add(item.getItemName());
		assertEquals(new TreeSet<String>(Arrays.asList("itemTitle", "itemHints", "itemProductionNameLabel",
				"itemProductionNameContent", "itemProductionNameContentUnderline", "itemProductionPlaceLabel",
				"itemProductionPlaceContent", "itemProductionPlaceContentUnderline", "itemProductionPriceSeparator",
				"itemProductionPriceLabel", "itemProductionPriceContent", "itemProductionPriceUnit")), names);
		assertEquals(48, label().getPageSizeMmw(), 0);
		assertEquals(30, label().getPageSizeMmh(), 0);
		assertEquals("1.1.4", label().getPageVersion());
		assertTrue(label().getWidth() > 0);
		assertEquals(fitScale(), label().getPageScale(), 1e-9);
	}

	@Test
	public void zoomScalesThePage() {
		double fit = label().getPageScale();
		click(R.id.btnZoomIn);
		// Zoom in multiplies the scale by 1.2 and zoom out by 0.8. These are not inverses, so
		// after both the scale is fit × 0.96. The fit button restores the exact fit scale.
		assertEquals(fit * 1.2, label().getPageScale(), 1e-9);
		click(R.id.btnZoomOut);
		assertEquals(fit * 1.2 * 0.8, label().getPageScale(), 1e-9);
		click(R.id.btnZoomFit);
		assertEquals(fit, label().getPageScale(), 1e-9);
	}

	@Test
	public void tapSelectsAnItemToEditDeleteOrHide() {
		DSItemText title = (DSItemText) item("itemTitle");
		DSItemView hints = item("itemHints");
		title.performClick();
		assertTrue(title.isChecked() && editing());
		// Tapping another item moves the selection; tapping the selected item again clears it and
		// hides the item bar.
		hints.performClick();
		assertTrue(hints.isChecked() && !title.isChecked() && editing());
		hints.performClick();
		assertFalse(hints.isChecked() || editing());

		title.performClick();
		click(R.id.btnItemEdit);
		// For a text item, the first field is its text and the second its size.
		Dialogs.views(EditText.class).get(0).setText("新标题");
		Dialogs.views(EditText.class).get(1).setText("48");
		Dialogs.ok();
		assertEquals("新标题", title.getText());
		assertEquals(48, title.getTextSize(), 0);
		click(R.id.btnLayoutHide);
		assertFalse(title.isChecked() || editing());

		DSItemLine underline = (DSItemLine) item("itemProductionNameContentUnderline");
		underline.performClick();
		click(R.id.btnItemEdit);
		Dialogs.views(EditText.class).get(0).setText("30");
		// For a line, the first field is its length, and position 6 in its second spinner gives
		// the 90-degree turn asserted below.
		Dialogs.views(Spinner.class).get(1).setSelection(6);
		Dialogs.ok();
		assertEquals(30, underline.getLineLength(), 0);
		assertEquals(90, underline.getDegree(), 0);

		// Delete acts on the underline that is still selected, taking the label from 12 items to
		// 11.
		click(R.id.btnItemDelete);
		assertEquals(11, label().getPageItems().size());
		assertNull(item("itemProductionNameContentUnderline"));
		assertFalse(editing());
	}

	@Test
	public void paperSizeDialogChangesOnlyForPositiveNumbers() {
		paperSize("60", "40");
		assertEquals(60, label().getPageSizeMmw(), 0);
		assertEquals(40, label().getPageSizeMmh(), 0);
		assertEquals(fitScale(), label().getPageScale(), 1e-9);
		paperSize("0", "50");
		paperSize("abc", "50");
		assertEquals(60, label().getPageSizeMmw(), 0);
		assertEquals(40, label().getPageSizeMmh(), 0);
	}

	@Test
	public void savedLabelsOpenAndTheLastSavedReopens() {
		// a.xml keeps the default title and b.xml has the changed one, so opening a.xml must bring
		// back "卷烟标签价".
		File labels = new File(Environment.getExternalStorageDirectory(), "LabelPrinter/ActivityLabel01/Labels");
		save("a.xml");
		((DSItemText) item("itemTitle")).setText("改过");
		save("b.xml");
		assertTrue(new File(labels, "a.xml").exists() && new File(labels, "b.xml").exists());

		ListView[] list = new ListView[1];
		int a = open("a.xml", list);
		list[0].performItemClick(null, a, a);
		assertEquals("卷烟标签价", ((DSItemText) item("itemTitle")).getText());

		a = open("a.xml", list);
		// A long press on a row deletes that file and its row, leaving only b.xml.
		list[0].getOnItemLongClickListener().onItemLongClick(list[0], null, a, a);
		assertFalse(new File(labels, "a.xml").exists());
		assertEquals(1, list[0].getCount());

		// A new screen reopens b.xml, the last label saved, with its changed title and all 12
		// items.
		activity = Robolectric.buildActivity(ActivityLabel01.class).setup().get();
		assertEquals("改过", ((DSItemText) item("itemTitle")).getText());
		assertEquals(12, label().getPageItems().size());
	}

	@Test
	public void labelSavedAfterDeletesReopensWithEveryItemTappable() {
		// The extra barcode makes 13 items, and the two deletes leave 11 in the saved file.
		DSItemBarcode barcode = new DSItemBarcode(activity);
		label().addView(barcode);
		for (String name : new String[] { "itemHints", "itemProductionPlaceContent" }) {
			item(name).performClick();
			click(R.id.btnItemDelete);
		}
		save("deleted.xml");

		activity = Robolectric.buildActivity(ActivityLabel01.class).setup().get();
		assertEquals(11, label().getPageItems().size());
		ListView products = (ListView) activity.findViewById(R.id.listViewProductions);
		// After the reopen, tapping product row 1 still fills the name and price items, so the
		// remaining text items kept their names.
		products.performItemClick(null, 1, 1);
		assertEquals("玉溪", ((DSItemText) item("itemProductionNameContent")).getText());
		assertEquals("23", ((DSItemText) item("itemProductionPriceContent")).getText());

		// The added barcode comes back last, at index 10, and must still be selectable and
		// editable.
		barcode = (DSItemBarcode) label().getPageItems().get(10);
		barcode.performClick();
		assertTrue(barcode.isChecked() && editing());
		click(R.id.btnItemEdit);
		Dialogs.views(EditText.class).get(0).setText("6901234567892");
		Dialogs.ok();
		assertEquals("6901234567892", barcode.getText());
	}

	@Test
	public void printFailsWhenThePrinterStopsAnsweringAfterTheLabel() throws Exception {
		// This printer answers only the first status request, the one before the label. The
		// request after the label goes unanswered, so the print fails.
		new FakePrinter(1);
		click(R.id.linearLayoutLink);
		FakePrinter.connect(shadowOf(activity).getNextStartedActivity());
		click(R.id.linearLayoutPrint);
		FakePrinter.settle();
		assertEquals("打印失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void printSendsTheRasterOfThePaper() throws Exception {
		FakePrinter printer = new FakePrinter(true);
		click(R.id.linearLayoutLink);
		FakePrinter.connect(shadowOf(activity).getNextStartedActivity());
		TextView link = (TextView) activity.findViewById(R.id.textViewLink);
		assertEquals("断开", link.getText().toString());

		paperSize("60", "40");
		click(R.id.linearLayoutPrint);
		FakePrinter.settle();
		assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
		byte[] sent = printer.received();
		byte[] raster = label().cmdBytes();
		// 60 x 40 mm at 203 dpi: 480 x 320 dots, 60 bytes a row.
		assertEquals(3 + 8 + 60 * 320 + 2 + 3, sent.length);
		// The header's width is 60 bytes (60, 0) and its height is 320 dots, written low byte
		// first as 64 + 1 × 256 (64, 1).
		assertEquals(Arrays.toString(new byte[] { 0x1D, 0x76, 0x30, 0, 60, 0, 64, 1 }),
				Arrays.toString(Arrays.copyOfRange(sent, 3, 11)));
		// cmdBytes() covers everything between the two status requests: the header, the raster and
		// the closing bytes.
		assertEquals(Arrays.toString(raster), Arrays.toString(Arrays.copyOfRange(sent, 3, sent.length - 3)));
		assertEquals(Arrays.toString(new byte[] { 0x1D, 0x0C, 0x10, 0x04, 0x01 }),
				Arrays.toString(Arrays.copyOfRange(sent, sent.length - 5, sent.length)));

		// A screen opened on top and closed again hands the link label back to this one.
		screen.pause();
		Robolectric.buildActivity(ActivityTicket01.class).setup().pause().stop().destroy();
		screen.resume();
		// Because the link label was handed back, this click disconnects the link and the label
		// returns to "连接".
		click(R.id.linearLayoutLink);
		FakePrinter.settle();
		assertEquals("连接", link.getText().toString());
	}
}
