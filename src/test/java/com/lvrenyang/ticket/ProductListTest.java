/*
 * Robolectric tests of the product list on the price-label screen. They cover the five products
 * seeded on first launch and the list file kept between launches, search filtering, and filling
 * the label from a tapped row. They also cover add, edit and delete, the fallback when the checked
 * row is gone, and export to and import from text files. Each test starts a new screen, and
 * restart builds another one so the test can see what was saved.
 */
package com.lvrenyang.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lvrenyang.Dialogs;
import com.lvrenyang.label.DSItemText;
import com.lvrenyang.label.DSLabelView;
import com.lvrenyang.labelprinter.R;
import com.lvrenyang.utils.FileUtils;
import com.lvrenyang.utils.SerializeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The price label's product list. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {
	/**
	 * The list file, export file and import file all live in this folder on the shadow external
	 * storage.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "LabelPrinter/ActivityLabel01");
	private ActivityLabel01 activity = Robolectric.buildActivity(ActivityLabel01.class).setup().get();

	private ListView list() {
		return (ListView) activity.findViewById(R.id.listViewProductions);
	}

	/** The products listed, as "name place price". */
	private String listed() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list().getCount(); i++) {
			Map<?, ?> product = (Map<?, ?>) list().getItemAtPosition(i);
			sb.append(product.get("MAPITEM_PRODUCTION_NAME")).append(' ').append(product.get("MAPITEM_PRODUCTION_PLACE"))
					.append(' ').append(product.get("MAPITEM_PRODUCTION_PRICE")).append(';');
		}
		return sb.toString();
	}

	/**
	 * These are the five default products, in list order.
	 */
	private static final String SEED = "中华 上海 45;玉溪 云南 23;红塔山 云南 10;黄鹤楼 湖北 19;芙蓉王 湖南 25;";

	private void restart() {
		activity = Robolectric.buildActivity(ActivityLabel01.class).setup().get();
	}

	/**
	 * The values fill the dialog's first fields in order, and any later fields keep their
	 * contents.
	 */
	private void fill(String... values) {
		List<EditText> fields = Dialogs.views(EditText.class);
		for (int i = 0; i < values.length; i++)
			fields.get(i).setText(values[i]);
		Dialogs.ok();
	}

	@Test
	public void firstLaunchSeedsTheListAndLaterLaunchesReadTheSavedOne() {
		assertEquals(SEED, listed());
		assertTrue(new File(folder, "Productions.xml").exists());

		Map<String, Object> product = new HashMap<String, Object>();
		product.put("MAPITEM_PRODUCTION_NAME", "利群");
		product.put("MAPITEM_PRODUCTION_PLACE", "浙江");
		product.put("MAPITEM_PRODUCTION_PRICE", "18");
		product.put("MAPITEM_PRODUCTION_INFO", "利群 浙江 18");
		// Productions.xml holds a Java-serialized list of product maps, so writing one here
		// replaces what the next launch reads.
		SerializeUtils.write(new ArrayList<Object>(Arrays.asList(product)), new File(folder, "Productions.xml").toString());
		restart();
		assertEquals("利群 浙江 18;", listed());
	}

	@Test
	public void searchFiltersTheList() {
		EditText search = (EditText) activity.findViewById(R.id.editTextSearchProductions);
		search.setText("云南");
		assertEquals("玉溪 云南 23;红塔山 云南 10;", listed());
		// A search of only whitespace does not filter, and the full list comes back.
		search.setText(" ");
		assertEquals(SEED, listed());
	}

	@Test
	public void tappingAProductFillsTheLabel() {
		list().performItemClick(null, 2, 2);
		// Running the posted main-thread work lets the label lay itself out again, so the name
		// item has a width for its new text.
		shadowOf(Looper.getMainLooper()).idle();
		DSLabelView label = (DSLabelView) ((RelativeLayout) activity.findViewById(R.id.layoutLabel)).getChildAt(0);
		DSItemText name = (DSItemText) label.getPageItem("itemProductionNameContent");
		assertEquals("红塔山", name.getText());
		assertTrue(name.getWidth() > 0);
		assertEquals("云南", ((DSItemText) label.getPageItem("itemProductionPlaceContent")).getText());
		assertEquals("10", ((DSItemText) label.getPageItem("itemProductionPriceContent")).getText());
	}

	@Test
	public void addEditAndDeleteAreKept() {
		activity.findViewById(R.id.btnAddProduction).performClick();
		fill("利群", "浙江", "18");
		list().performItemClick(null, 1, 1);
		activity.findViewById(R.id.btnEditProduction).performClick();
		assertEquals("玉溪", Dialogs.views(EditText.class).get(0).getText().toString());
		fill("玉溪", "云南", "24");
		list().performItemClick(null, 0, 0);
		activity.findViewById(R.id.btnDeleteProduction).performClick();
		// The added product is appended at the end, row 1 has its price changed to 24, and row 0,
		// 中华, is gone.
		String expected = "玉溪 云南 24;红塔山 云南 10;黄鹤楼 湖北 19;芙蓉王 湖南 25;利群 浙江 18;";
		assertEquals(expected, listed());
		restart();
		assertEquals(expected, listed());
	}

	@Test
	public void aCheckedRowNoLongerShownFallsBackToTheFirst() {
		// The first delete removes row 4. Row 4 then no longer exists, so the second delete falls
		// back to row 0 and removes 中华.
		list().performItemClick(null, 4, 4);
		activity.findViewById(R.id.btnDeleteProduction).performClick();
		activity.findViewById(R.id.btnDeleteProduction).performClick();
		assertEquals("玉溪 云南 23;红塔山 云南 10;黄鹤楼 湖北 19;", listed());
	}

	@Test
	public void exportWritesTheListAndImportReplacesIt() throws Exception {
		activity.findViewById(R.id.btnExportData).performClick();
		// The export writes one "name place price" line per product, in list order.
		assertEquals(Arrays.asList(SEED.split(";")), FileUtils.ReadToStringList(new File(folder, "export.txt").toString()));

		File file = new File(folder, "import.txt");
		// Only lines of exactly three fields become products, so the blank, two-field and
		// four-field lines are dropped and the rest replace the whole list.
		FileUtils.SaveToFile("利群 浙江 18\n\n两个 字段\n南京 江苏 12 多余\n南京 江苏 12\n", file.toString());
		activity.findViewById(R.id.btnImportData).performClick();
		// Import starts a file chooser for a result, and this result returns the file's Uri as if
		// the user had picked it.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals("利群 浙江 18;南京 江苏 12;", listed());

		// A file that can't be read leaves the list as it was and says so.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(folder, "missing.txt"))));
		// The failed import leaves both the shown list and the saved list as they were, which the
		// restart confirms.
		assertEquals("Import Failed", ShadowToast.getTextOfLatestToast());
		restart();
		assertEquals("利群 浙江 18;南京 江苏 12;", listed());
	}
}
