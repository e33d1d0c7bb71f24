/*
 * Runs a price-label screen: a DSLabelView canvas with a set of named text and line items, a
 * searchable product list whose name, place and price are copied into the label when a row is
 * tapped, and controls to save, open, resize, edit, delete items and print. Product rows are
 * string maps kept in totalProductions and written with SerializeUtils after each change.
 * listProductions is the filtered subset that the list adapter shows. The label comes from
 * initLabel, which either reloads a saved file whose version string matches or rebuilds the
 * default layout. Printing and the link button use the port objects shared through GlobalIO. While
 * resumed, this activity is the Bluetooth callback and posts connection changes and print results
 * to the main thread through its Handler.
 */
package com.lvrenyang.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lvrenyang.connectivity.ActivityConnectBTPrinterBySearch;
import com.lvrenyang.connectivity.GlobalIO;
import com.lvrenyang.io.Pos;
import com.lvrenyang.io.base.BTIO;
import com.lvrenyang.io.base.IOCallBack;
import com.lvrenyang.label.DSItemBarcode;
import com.lvrenyang.label.DSItemBitmap;
import com.lvrenyang.label.DSItemBox;
import com.lvrenyang.label.DSItemHardtext;
import com.lvrenyang.label.DSItemLine;
import com.lvrenyang.label.DSItemQrcode;
import com.lvrenyang.label.DSItemText;
import com.lvrenyang.label.DSItemType;
import com.lvrenyang.label.DSItemView;
import com.lvrenyang.label.DSLabelView;
import com.lvrenyang.labelprinter.R;
import com.lvrenyang.utils.FileUtils;
import com.lvrenyang.utils.SerializeUtils;
import com.lvrenyang.utils.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Implements OnClickListener so every button and panel registered in onCreate reaches the single
 * onClick switch. Implements IOCallBack so the shared Bluetooth port can report open and close
 * events, which arrive only while this instance is registered through bt.SetCallBack.
 */
public class ActivityLabel01 extends Activity implements OnClickListener, IOCallBack {
	/**
	 * Serves both as the SharedPreferences file name and as the last path segment of
	 * mainDirectory, so renaming it moves the storage folder and loses the remembered label path.
	 */
	private static final String PREFERENCE_NAME = "ActivityLabel01";
	/**
	 * Holds the full path of the most recently saved label file. onCreate reads it and hands it to
	 * initLabel, so the next start reopens that label.
	 */
	private static final String PREFERENCE_LAST_SAVED_LABEL = "LastSavedLabel";
	
	private Resources res;
	
	/**
	 * Request code for the import file picker. onActivityResult matches on it before reading the
	 * returned URI.
	 */
	private static final int RC_IMPORT = 1;
	private RelativeLayout layoutLabel;
	private Button btnZoomIn, btnZoomOut, btnZoomFit;
	private Button btnItemEdit, btnLayoutHide;
	private LinearLayout layoutItem;
	private LinearLayout llSwitchTemplate;
	private LinearLayout llLabelPaperSet, llLabelSave, llLabelOpen;
	private LinearLayout llLink;
	private LinearLayout llPrint;
	private Button btnAddProduction, btnEditProduction, btnDeleteProduction;
	private Button btnImportData, btnExportData;
	/**
	 * Built in onCreate under external storage. labelDirectory holds the saved label files that
	 * the open dialog lists, productionsPathName is the serialized catalog, and exportPathName
	 * receives the plain-text export.
	 */
	private String mainDirectory, labelDirectory, productionsPathName, exportPathName;
	
	private TextView tvLink;
	
	private ListView listViewProductions;
	private EditText editTextSearchProductions;
	/**
	 * Map keys shared by loadProductions, the add and edit dialogs, the adapter and the tap
	 * handler. Only the first three are bound to list views.
	 */
	private static final String MAPITEM_PRODUCTION_NAME = "MAPITEM_PRODUCTION_NAME";
	private static final String MAPITEM_PRODUCTION_PLACE = "MAPITEM_PRODUCTION_PLACE";
	private static final String MAPITEM_PRODUCTION_PRICE = "MAPITEM_PRODUCTION_PRICE";
	/**
	 * Holds the whole row text that filterProductions searches. It is never displayed, and it must
	 * be rewritten whenever any of the three fields changes.
	 */
	private static final String MAPITEM_PRODUCTION_INFO = "MAPITEM_PRODUCTION_INFO";
	/**
	 * The full catalog. onCreate replaces it with the deserialized list, and every add, edit,
	 * delete or import writes the whole list back to productionsPathName.
	 */
	private List<Map<String, Object>> totalProductions = new ArrayList<Map<String, Object>>();
	/**
	 * The adapter is bound to this exact list object, so filtering must clear and refill it in
	 * place rather than assign a new list. Its rows are the same map objects held in
	 * totalProductions, so editing one map changes both lists.
	 */
	private List<Map<String, Object>> listProductions = new ArrayList<Map<String, Object>>();
	private SimpleAdapter listAdapterProductions;
	
	/**
	 * References into the current label. initLabel sets them either by creating the default items
	 * or by looking them up by name in a loaded file. After a load they can be null for any item
	 * missing from the file.
	 */
	private DSItemText itemTitle;
	private DSItemText itemHints;
	private DSItemText itemProductionNameLabel, itemProductionNameContent;
	private DSItemText itemProductionPlaceLabel, itemProductionPlaceContent;
	private DSItemText itemProductionPriceLabel, itemProductionPriceContent, itemProductionPriceUnit;
	private DSItemLine itemProductionPriceSeparator;
	private DSItemLine itemProductionNameContentUnderline;
	private DSItemLine itemProductionPlaceContentUnderline;
	
    private DSLabelView mLabelView;
    
    /**
     * Copied from GlobalIO when the activity is constructed. A later reassignment of the GlobalIO
     * fields would not reach these references, although the objects themselves are shared with
     * other screens.
     */
    private BTIO bt = GlobalIO.bt;
	private Pos pos = GlobalIO.pos;
	private ExecutorService es = GlobalIO.es;
	/**
	 * Created on the thread that constructs the activity, the main thread, so the Runnables posted
	 * from port callbacks and the print task run where views may be touched.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.labelactivity_label01);
		
		res = getResources();
		
		layoutLabel = findViewById(R.id.layoutLabel);
		// The zoom-fit calculation divides by mLabelView's measured width and height, which are
		// zero until the first layout pass. It is therefore deferred to this listener.
		layoutLabel.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so the automatic fit happens only once and
				// does not rerun on every later layout change, such as list updates or dialog
				// changes.
				layoutLabel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				// btnZoomFit is assigned further down in onCreate. This callback runs only after
				// layout, so the field is set by the time it is clicked here.
				btnZoomFit.performClick();
			}
		});
		mLabelView = new DSLabelView(this);
		// The margins are in pixels and keep the canvas 20 px inside layoutLabel on every side.
		LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lParams.setMargins(20, 20, 20, 20);
		mLabelView.setLayoutParams(lParams);
        // The arguments are width and height, horizontal and vertical dpi, and scale, in the same
        // order the paper-size dialog passes them. The default branch of initLabel later replaces
        // this size with 48 x 30 at scale 1.
        mLabelView.setPageSize(48, 72, 203.0, 203.0, 10.0);
        layoutLabel.addView(mLabelView);
        
        btnZoomIn = findViewById(R.id.btnZoomIn);
        btnZoomOut = findViewById(R.id.btnZoomOut);
        btnZoomFit = findViewById(R.id.btnZoomFit);
        btnZoomIn.setOnClickListener(this);
        btnZoomOut.setOnClickListener(this);
        btnZoomFit.setOnClickListener(this);
        
        layoutItem = findViewById(R.id.layoutItem);
        btnItemEdit = findViewById(R.id.btnItemEdit);
        btnLayoutHide = findViewById(R.id.btnLayoutHide);
        btnItemEdit.setOnClickListener(this);
        btnLayoutHide.setOnClickListener(this);
        findViewById(R.id.btnItemDelete).setOnClickListener(this);
        
        llSwitchTemplate = findViewById(R.id.linearLayoutSwitchTemplate);
        llSwitchTemplate.setOnClickListener(this);
        llLabelPaperSet = findViewById(R.id.linearLayoutFilePaperSet);
		llLabelPaperSet.setOnClickListener(this);
		llLabelSave = findViewById(R.id.linearLayoutFileSave);
		llLabelSave.setOnClickListener(this);
		llLabelOpen = findViewById(R.id.linearLayoutFileOpen);
		llLabelOpen.setOnClickListener(this);
		
		llLink = findViewById(R.id.linearLayoutLink);
        llLink.setOnClickListener(this);
        
        llPrint = findViewById(R.id.linearLayoutPrint);
        llPrint.setOnClickListener(this);
        
        btnAddProduction = findViewById(R.id.btnAddProduction);
        btnAddProduction.setOnClickListener(this);
        btnEditProduction = findViewById(R.id.btnEditProduction);
        btnEditProduction.setOnClickListener(this);
        btnDeleteProduction = findViewById(R.id.btnDeleteProduction);
        btnDeleteProduction.setOnClickListener(this);
        btnImportData = findViewById(R.id.btnImportData);
        btnImportData.setOnClickListener(this);
        btnExportData = findViewById(R.id.btnExportData);
        btnExportData.setOnClickListener(this);
        
        tvLink = findViewById(R.id.textViewLink);
        
        editTextSearchProductions = findViewById(R.id.editTextSearchProductions);
        listViewProductions = findViewById(R.id.listViewProductions);
        // Single-choice mode lets getCheckedItemPosition report the row that the edit and delete
        // buttons act on.
        listViewProductions.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listViewProductions.setSelector(R.drawable.orange_color);
        // Shows only name, place and price. The INFO entry stays hidden and serves the search
        // filter.
        listAdapterProductions = new SimpleAdapter(this, listProductions,
				R.layout.list_item_production,
				new String[]{MAPITEM_PRODUCTION_NAME, MAPITEM_PRODUCTION_PLACE, MAPITEM_PRODUCTION_PRICE},
				new int[]{R.id.tvListItemProductionName, R.id.tvListItemProductionPlace, R.id.tvListItemProductionPrice});
        
        listViewProductions.setAdapter(listAdapterProductions);
        listViewProductions.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	@SuppressWarnings("unchecked")
				Map<String, Object> mapProduction = (Map<String, Object>)parent.getItemAtPosition(position);
            	String sProductionName = (String) mapProduction.get(MAPITEM_PRODUCTION_NAME);
            	String sProductionPlace = (String) mapProduction.get(MAPITEM_PRODUCTION_PLACE);
            	String sProductionPrice = (String) mapProduction.get(MAPITEM_PRODUCTION_PRICE);
            	
            	// Copies the tapped product's three fields into the content items the label holds,
            	// and lays each out again for its new text.
            	if (itemProductionNameContent != null) {
            		itemProductionNameContent.setText(sProductionName);
            		itemProductionNameContent.setOuterWidth(0);
            	}
            	if (itemProductionPlaceContent != null) {
            		itemProductionPlaceContent.setText(sProductionPlace);
            		itemProductionPlaceContent.setOuterWidth(0);
            	}
            	if (itemProductionPriceContent != null) {
            		itemProductionPriceContent.setText(sProductionPrice);
            		itemProductionPriceContent.setOuterWidth(0);
            	}
            }
        });
        
        // Results in <external storage>/LabelPrinter/ActivityLabel01. mkdirs creates Labels and
        // any missing parents in one call, and its result is not checked.
        mainDirectory = new File(Environment.getExternalStorageDirectory(),
				"LabelPrinter" + File.separator + PREFERENCE_NAME).toString();
		labelDirectory  = new File(mainDirectory, "Labels").toString();
		File directoryFile = new File(labelDirectory);
		if (!directoryFile.exists()) {
			directoryFile.mkdirs();
		}
		productionsPathName = new File(mainDirectory, "Productions.xml").toString();
		exportPathName = new File(mainDirectory, "export.txt").toString();
		
		// The unchecked cast assumes the file holds the list written by SerializeUtils.write. When
		// the read yields null, the catalog is seeded from the bundled production.txt asset and
		// written out at once, so later starts read the file instead of the asset. If the asset
		// cannot be read, the catalog stays an empty list and nothing is written.
		totalProductions = (List<Map<String, Object>>) SerializeUtils.read(productionsPathName);
		if (totalProductions == null) {
			totalProductions = new ArrayList<Map<String, Object>>();
			AssetManager mgr = res.getAssets();
			try {
				ArrayList<String> productions = FileUtils.ReadToStringList(mgr.open("production.txt"));
				loadProductions(productions, totalProductions);
				SerializeUtils.write(totalProductions, productionsPathName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		// The default is an empty path when no label was ever saved. initLabel then builds the
		// default template whenever the read does not succeed with a matching version.
		String lastSavedLabel = pref.getString(PREFERENCE_LAST_SAVED_LABEL, "");
		
        initLabel(lastSavedLabel);

		// Registered here as well as in onResume, so connection events are received from the
		// moment creation finishes.
		bt.SetCallBack(this);
		
		editTextSearchProductions.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke re-filters from the full catalog. The adapter is notified
				// afterwards because filterProductions mutates its list in place.
				filterProductions(s.toString());
				listAdapterProductions.notifyDataSetChanged();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// A null filter copies the whole catalog, giving the initial contents of the list.
		filterProductions(null);
		listAdapterProductions.notifyDataSetChanged();
	}
	
	/**
	 * Tap handler attached to every label item. It keeps the tapped item's current checked state,
	 * clears all other items, and shows the item panel only when that item ends up checked.
	 * Afterwards at most one item is checked, which the edit, delete and hide buttons rely on when
	 * they pick the first checked item.
	 */
	private OnClickListener onItemClick = new OnClickListener(){
		public void onClick(View v) {
			DSItemView itemView = (DSItemView)v;
        	// Read before the loop, because the loop also unchecks the tapped item when it is
        	// checked. Without saving it first, the item could never stay selected.
        	boolean isChecked = itemView.isChecked();
        	List<DSItemView> items = mLabelView.getPageItems();
        	for (DSItemView item : items) {
        		if (item.isChecked())
        			item.setChecked(false);
        	}
        	itemView.setChecked(isChecked);
        	layoutItem.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
		}
	};
	
	/**
	 * Rebuilds all label state from a file path. Callers are onCreate with the remembered path and
	 * the open dialog with a chosen file. It also resets every item field, so the product tap
	 * handler and the field references always refer to the items of the label now shown.
	 */
	private void initLabel(String labelPathName) {
		// Stored in the page by setPageVersion in the default branch and compared after each read.
		// A file carrying any other version string is ignored and replaced by the default layout,
		// so changing this value makes every earlier saved label open as the default template.
		String labelVersion = "1.1.4";
		// read runs before the version check. If it succeeds but the version differs, whatever it
		// loaded is discarded by clearPageItems in the default branch.
		if (mLabelView.read(labelPathName) && labelVersion.equals(mLabelView.getPageVersion())) {
			// Items are looked up by the names the default branch assigns with setItemName; one
			// deleted before saving stays null. Every item the label holds gets the tap handler.
			itemTitle = (DSItemText) mLabelView.getPageItem("itemTitle");
			itemProductionNameLabel = (DSItemText) mLabelView.getPageItem("itemProductionNameLabel");
			itemProductionNameContent = (DSItemText) mLabelView.getPageItem("itemProductionNameContent");
			itemProductionNameContentUnderline = (DSItemLine) mLabelView.getPageItem("itemProductionNameContentUnderline");
			itemProductionPlaceLabel = (DSItemText) mLabelView.getPageItem("itemProductionPlaceLabel");
			itemProductionPlaceContent = (DSItemText) mLabelView.getPageItem("itemProductionPlaceContent");
			itemProductionPlaceContentUnderline = (DSItemLine) mLabelView.getPageItem("itemProductionPlaceContentUnderline");
			itemHints = (DSItemText) mLabelView.getPageItem("itemHints");
			itemProductionPriceSeparator = (DSItemLine) mLabelView.getPageItem("itemProductionPriceSeparator");
			itemProductionPriceLabel = (DSItemText) mLabelView.getPageItem("itemProductionPriceLabel");
			itemProductionPriceContent = (DSItemText) mLabelView.getPageItem("itemProductionPriceContent");
			itemProductionPriceUnit = (DSItemText) mLabelView.getPageItem("itemProductionPriceUnit");
			
			// Handlers are not part of the saved file, so they are attached again after each read.
			// Without this, tapping a loaded item would not select it or show the edit panel.
			for (DSItemView item : mLabelView.getPageItems())
				item.setOnClickListener(onItemClick);
		} else {
			// Removes any items a failed or mismatched read, or the previous label, left behind,
			// so the default items are not stacked on top of them.
			mLabelView.clearPageItems();
			
			// Scale 1 here is then adjusted by the fit that the global-layout listener or the
			// paper-size dialog triggers.
			double paperWidth = 48, paperHeight = 30;
	        mLabelView.setPageSize(paperWidth, paperHeight, 203.0, 203.0, 1);
	        mLabelView.setPageVersion(labelVersion);
	        
	        // Layout in page coordinates: the title sits at the top-left (6, 1), the name and
	        // place captions at x 5 with their values at x 13, the hint line at (3, 20), and the
	        // price block starts at x 35 to the right of the separator at x 34.
	        itemTitle = mLabelView.addPageItemText("卷烟标签价");
	        itemTitle.setItemPosition(6, 1);
	        itemTitle.setTextSize(36);
	        itemTitle.setBold(true);
	        itemTitle.setOuterWidth(0);
	        itemTitle.setOnClickListener(onItemClick);
	        // The name given here is the key that the read branch passes to getPageItem, so the
	        // two strings must stay identical or the field is null after reload.
	        itemTitle.setItemName("itemTitle");
	        
	        itemProductionNameLabel = mLabelView.addPageItemText("品名");
	        itemProductionNameLabel.setItemPosition(5, 10);
	        itemProductionNameLabel.setOuterWidth(0);
	        itemProductionNameLabel.setOnClickListener(onItemClick);
	        itemProductionNameLabel.setItemName("itemProductionNameLabel");
	        
	        // Starts empty and skips setOuterWidth(0) here, unlike the captions. The product tap
	        // handler fills the text and makes that call.
	        itemProductionNameContent = mLabelView.addPageItemText("");
	        itemProductionNameContent.setItemPosition(13, 10);
	        itemProductionNameContent.setOnClickListener(onItemClick);
	        itemProductionNameContent.setItemName("itemProductionNameContent");
	        
	        itemProductionNameContentUnderline = mLabelView.addPageItemLine();
	        //品名下划线
	        itemProductionNameContentUnderline.setDegree(0);
	        itemProductionNameContentUnderline.setLineLength(20);
	        itemProductionNameContentUnderline.setLineWidth(0.5);
	        // Colour 1 is the same value the line dialog's colour spinner stores as a position, so
	        // it is preselected there when the user edits this line.
	        itemProductionNameContentUnderline.setLineColor(1);
	        itemProductionNameContentUnderline.setItemPosition(13, 13);
	        itemProductionNameContentUnderline.setOnClickListener(onItemClick);
	        itemProductionNameContentUnderline.setItemName("itemProductionNameContentUnderline");
	        	        
	        itemProductionPlaceLabel = mLabelView.addPageItemText("产地");
	        itemProductionPlaceLabel.setItemPosition(5, 15);
	        itemProductionPlaceLabel.setOuterWidth(0);
	        itemProductionPlaceLabel.setOnClickListener(onItemClick);
	        itemProductionPlaceLabel.setItemName("itemProductionPlaceLabel");
	        
	        itemProductionPlaceContent = mLabelView.addPageItemText("");
	        itemProductionPlaceContent.setItemPosition(13, 15);
	        itemProductionPlaceContent.setOnClickListener(onItemClick);
	        itemProductionPlaceContent.setItemName("itemProductionPlaceContent");
	        
	        itemProductionPlaceContentUnderline = mLabelView.addPageItemLine();
	        //产地下划线
	        itemProductionPlaceContentUnderline.setDegree(0);
	        itemProductionPlaceContentUnderline.setLineLength(20);
	        itemProductionPlaceContentUnderline.setLineWidth(0.5);
	        itemProductionPlaceContentUnderline.setLineColor(1);
	        itemProductionPlaceContentUnderline.setItemPosition(13, 18);
	        itemProductionPlaceContentUnderline.setOnClickListener(onItemClick);
	        itemProductionPlaceContentUnderline.setItemName("itemProductionPlaceContentUnderline");
	        
	        itemHints = mLabelView.addPageItemText("明码标价，恕不还价");
	        // Placed at y 20, below both underlines (13 and 18). It is stretched to 1.6 times its
	        // height with a larger bold font.
	        itemHints.setItemPosition(3, 20);
	        itemHints.setTextSize(27);
	        itemHints.setBold(true);
	        itemHints.setHeightScale(1.6);
	        itemHints.setOuterWidth(0);
	        itemHints.setOnClickListener(onItemClick);
	        itemHints.setItemName("itemHints");
	        
	        itemProductionPriceSeparator = mLabelView.addPageItemLine();
	        //右边的价格区和左边的品名产地由一条线分割
	        itemProductionPriceSeparator.setDegree(90);
	        itemProductionPriceSeparator.setLineLength(24);
	        itemProductionPriceSeparator.setLineWidth(0.5);
	        itemProductionPriceSeparator.setLineColor(1);
	        itemProductionPriceSeparator.setItemPosition(34, 3);
	        itemProductionPriceSeparator.setOnClickListener(onItemClick);
	        itemProductionPriceSeparator.setItemName("itemProductionPriceSeparator");
	        
	        itemProductionPriceLabel = mLabelView.addPageItemText("零售价格");
	        itemProductionPriceLabel.setItemPosition(35, 5);
	        itemProductionPriceLabel.setOuterWidth(0);
	        itemProductionPriceLabel.setOnClickListener(onItemClick);
	        itemProductionPriceLabel.setItemName("itemProductionPriceLabel");
	        
	        itemProductionPriceContent = mLabelView.addPageItemText("");
	        itemProductionPriceContent.setItemPosition(35,10);
	        // The largest text on the label. It receives the product price on tap, and the caption
	        // above it (y 5) and the unit below it (y 22) frame it.
	        itemProductionPriceContent.setTextSize(48);
	        itemProductionPriceContent.setBold(true);
	        itemProductionPriceContent.setOnClickListener(onItemClick);
	        itemProductionPriceContent.setItemName("itemProductionPriceContent");
	        
	        itemProductionPriceUnit = mLabelView.addPageItemText("元/包");
	        itemProductionPriceUnit.setItemPosition(37,22);
	        itemProductionPriceUnit.setOuterWidth(0);
	        itemProductionPriceUnit.setOnClickListener(onItemClick);
	        itemProductionPriceUnit.setItemName("itemProductionPriceUnit");
		}
	}
	
	/**
	 * Parses plain-text catalog lines, as read from the bundled asset or from an imported file.
	 * Each line is split on runs of whitespace and kept only when it yields exactly three tokens.
	 * For example, "A B 12.5" gives name A, place B, price 12.5, while "A B C 12.5" (four tokens)
	 * is skipped. A line with leading whitespace also gives an empty first token and is skipped.
	 * Accepted rows are appended to totals, so callers clear it first when replacing.
	 */
	private void loadProductions(ArrayList<String> productions, List<Map<String, Object>> totals) {
		for (String str : productions) {
			String[] strs = str.split("\\s+");
			if (strs == null || strs.length != 3)
				continue;
			Map<String, Object> mapProduction = new HashMap<String, Object>();
			mapProduction.put(MAPITEM_PRODUCTION_NAME, strs[0]);
			mapProduction.put(MAPITEM_PRODUCTION_PLACE, strs[1]);
			mapProduction.put(MAPITEM_PRODUCTION_PRICE, strs[2]);
			// The raw line is stored unchanged as the search text, including any tabs or extra
			// spaces, whereas rows created in the dialogs join their fields with single spaces.
			mapProduction.put(MAPITEM_PRODUCTION_INFO, str);
			totals.add(mapProduction);
		}
	}
	
	/**
	 * Produces the export text: one line per row with single spaces between name, place and price
	 * and a CRLF ending. This is the same three-token shape loadProductions accepts, so an export
	 * can be imported again. An empty catalog gives an empty string.
	 */
	private String productionsToString(List<Map<String, Object>> totals) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> mapProduction : totals) {
			sb.append(mapProduction.get(MAPITEM_PRODUCTION_NAME) + " " + 
					mapProduction.get(MAPITEM_PRODUCTION_PLACE) + " " + 
					mapProduction.get(MAPITEM_PRODUCTION_PRICE) + "\r\n");
		}
		return sb.toString();
	}
	
	/**
	 * Refills listProductions from totalProductions. Null or whitespace-only text shows every row.
	 * Otherwise the untrimmed text must occur as a case-sensitive substring of a row's INFO
	 * string; for example, typing "12" keeps any row whose name, place or price contains "12". The
	 * caller must notify the adapter afterwards.
	 */
	private void filterProductions(String text) {
		listProductions.clear();
		if (text == null || text.trim().length() == 0) {
			listProductions.addAll(totalProductions);
		} else {
			for (Map<String, Object> mapProduction : totalProductions) {
				String sProductionInfo = (String)mapProduction.get(MAPITEM_PRODUCTION_INFO);
				if (sProductionInfo.contains(text)) {
					listProductions.add(mapProduction);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The shared port outlives this screen, so it lets go of the screen until onResume.
		bt.SetCallBack(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bt.SetCallBack(this);
		if (bt.IsOpened()) {
			tvLink.setText("断开");
		}
		else {
			tvLink.setText("连接");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayoutSwitchTemplate: {
			// Starts the template list on top of this activity without finishing it, so returning
			// shows this screen with its state intact.
			startActivity(new Intent(this, ActivityTemplateList.class));
			break;
		}
		case R.id.linearLayoutFileOpen: {
			// list() returns null when the directory is missing or unreadable. In that case, or
			// when the directory is empty, no dialog is shown at all.
			String[] labelNames = new File(labelDirectory).list();
			if (labelNames != null && labelNames.length > 0) {
				final List<Map<String, Object>> listLabels = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < labelNames.length; ++i) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Label", labelNames[i]);
					listLabels.add(map);
				}

				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				ListView lvLabel = new ListView(this);
				lvLabel.setBackgroundColor(Color.GRAY);
				lvLabel.setSelector(R.drawable.orange_color);
				final SimpleAdapter adapterLabel = new SimpleAdapter(
						this,
						listLabels,
						R.layout.list_item_label,
						new String[] { "Label" },
						new int[] { R.id.tvListItemLabel }
						);
				lvLabel.setAdapter(adapterLabel);
				lvLabel.setSelection(0);
				layout.addView(lvLabel);
				
				// The shown dialog is kept in a final local so the row click handler can dismiss
				// it after loading.
				final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("打开标签")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(layout)
				.show();
				
				lvLabel.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Object item = adapterLabel.getItem(position);
						String label = (String) ((Map<?, ?>) item).get("Label");
						// Loads by full path but does not update the remembered-label preference,
						// so the next start still reopens the last label saved, not the last one
						// opened.
						initLabel(labelDirectory + File.separator + label);
						dialog.dismiss();
					}
				});

				// A long press deletes the file at once, with no confirmation, and removes its row
				// while the dialog stays open. Returning true consumes the press so the normal
				// click handler does not also load the deleted file.
				lvLabel.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						Object item = adapterLabel.getItem(position);
						listLabels.remove(item);
						adapterLabel.notifyDataSetChanged();

						String label = (String) ((Map<?, ?>) item).get("Label");
						File f = new File(labelDirectory + File.separator + label);
						f.delete();
						return true;
					}
				});
				
			}
			break;
		}
		case R.id.linearLayoutFileSave: {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
	        
			final EditText editInputText = new EditText(this);
			editInputText.setSingleLine();
			// The suggested name is prefilled on every save, so accepting it without editing
			// overwrites whatever is stored under that name according to mLabelView.write.
			editInputText.setText("Template1.xml");
			layout.addView(editInputText);
	        
			new AlertDialog.Builder(this)
			.setTitle(res.getString(R.string.please_input_filename))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(layout)
			.setPositiveButton(res.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = editInputText.getText().toString();
						// An empty name closes the dialog without saving anything or changing the
						// preference.
						if (text.length() > 0) {
							String labelPathName = labelDirectory + File.separator + text;
							mLabelView.write(labelPathName);
							
							SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
							// The path is remembered only after write is called, so onCreate
							// reopens this file next time. commit writes synchronously before the
							// toast appears.
							pref.edit().putString(PREFERENCE_LAST_SAVED_LABEL, labelPathName).commit();
							Toast.makeText(ActivityLabel01.this, "Saved To " + labelPathName, Toast.LENGTH_LONG).show();
						}
					}
				})
			.setNegativeButton(res.getString(R.string.cancel), null)
			.show();
			break;
		}
		case R.id.linearLayoutFilePaperSet: {
			LinearLayout layout = new LinearLayout(this);
	        layout.setOrientation(LinearLayout.VERTICAL);
	        
	        TextView tvPaperWidth = new TextView(this);
	        tvPaperWidth.setText(res.getString(R.string.paper_width_mm));
	        tvPaperWidth.setTextColor(Color.GREEN);
	        layout.addView(tvPaperWidth);
	        final EditText editPaperWidth = new EditText(this);
	        editPaperWidth.setSingleLine();
	        editPaperWidth.setInputType(InputType.TYPE_CLASS_NUMBER);
	        // Prefills with the current size at one decimal, for example 48.0 and 30.0 for the
	        // default template.
	        editPaperWidth.setText(String.format("%.1f", mLabelView.getPageSizeMmw()));
	        layout.addView(editPaperWidth);
	        
	        TextView tvPaperHeight = new TextView(this);
	        tvPaperHeight.setText(res.getString(R.string.paper_height_mm));
	        tvPaperHeight.setTextColor(Color.GREEN);
	        layout.addView(tvPaperHeight);
	        final EditText editPaperHeight = new EditText(this);
	        editPaperHeight.setSingleLine();
	        editPaperHeight.setInputType(InputType.TYPE_CLASS_NUMBER);
	        editPaperHeight.setText(String.format("%.1f", mLabelView.getPageSizeMmh()));
	        layout.addView(editPaperHeight);
	        
	        new AlertDialog.Builder(this)
	        		.setTitle(res.getString(R.string.please_input_paper_size))
	        		.setIcon(android.R.drawable.ic_dialog_info)
	        		.setView(layout)
	        		.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener(){
	        			@Override
	        			public void onClick(DialogInterface dialog, int which) {
	        				String sWidth = editPaperWidth.getText().toString();
	    	        		String sHeight = editPaperHeight.getText().toString();
	    	        		try {
	    	        			double mmw = Double.parseDouble(sWidth);
	    	        			double mmh = Double.parseDouble(sHeight);
	    	        			// Both values must parse and be positive. Otherwise the exception
	    	        			// is swallowed or the check fails, and the dialog closes with the
	    	        			// size unchanged. The dpi and scale are carried over from the
	    	        			// page, and the fit is rerun so the new proportions fill the view.
	    	        			if (mmw > 0 && mmh > 0) {
	    	        				mLabelView.setPageSize(mmw, mmh, 
	    	        						mLabelView.getPageDpiW(), mLabelView.getPageDpiH(), mLabelView.getPageScale());
	    	        				btnZoomFit.performClick();
	    	        			}
	    	        		} catch (Exception e) {}
	        			}
	        		})
	        		.setNegativeButton(res.getString(R.string.cancel), null)
	        		.show();
			break;
		}
		case R.id.btnZoomIn: {
			// Zoom in and zoom out are not inverse steps: 1.0 zoomed in once gives 1.2, and zoomed
			// out once after that gives 0.96. Repeated pairs therefore drift smaller, and the fit
			// button restores a known scale.
			mLabelView.setPageScale(mLabelView.getPageScale() * 1.2);
			break;
		}
		case R.id.btnZoomOut: {
			mLabelView.setPageScale(mLabelView.getPageScale() * 0.8);
			break;
		}
		case R.id.btnZoomFit: {
			// Compares the view's aspect ratio with the page's and fits along the side that limits
			// the page. For example, with a 600 x 800 view (0.75) and a 48 x 30 page (1.6), 0.75 <
			// 1.6, so the width is fitted. With a 1000 x 400 view (2.5), the height is fitted
			// instead. The double cast keeps the view ratio from being integer division.
			if ((double) mLabelView.getWidth() / mLabelView.getHeight() <  mLabelView.getPageSizeMmw() / mLabelView.getPageSizeMmh()) {
				mLabelView.setPageScaleToFitWidth();
			} else {
				mLabelView.setPageScaleToFitHeight();
			}
			break;
		}
		case R.id.btnItemEdit: {
			// Edits the first checked item. The tap handler leaves at most one checked, and with
			// none checked the button does nothing. Each type branch builds its own dialog, and
			// only its OK handler changes the item object directly; cancel leaves it untouched.
			DSItemView itemView = null;
			List<DSItemView> items = mLabelView.getPageItems();
        	for (DSItemView item : items) {
        		if (item.isChecked()) {
        			itemView = item;
        			break;
        		}
        	}

        	if (itemView == null) return;

        	if (itemView.getItemType() == DSItemType.HARDTEXT) {
        		final DSItemHardtext item = (DSItemHardtext)itemView;
        		LinearLayout layout = new LinearLayout(this);
        		layout.setOrientation(LinearLayout.VERTICAL);
        		final EditText editInputText = new EditText(this);
        		editInputText.setSingleLine();
        		editInputText.setText(item.getText());
        		layout.addView(editInputText);
        		final Spinner spDirection = new Spinner(this);
        		ArrayAdapter<String> adapterDirection = new ArrayAdapter<String>(this, 
        				android.R.layout.simple_spinner_item, res.getStringArray(R.array.arrayrotatedegree));
        		adapterDirection.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spDirection.setAdapter(adapterDirection);
        		// Spinner positions stand directly for direction values, so position 0 is
        		// direction 0 and the chosen position is stored back unchanged.
        		spDirection.setSelection(item.getDirection());
        		layout.addView(spDirection);
        		final Spinner spWidthScale = new Spinner(this);
        		ArrayAdapter<String> adapterWidthScale = new ArrayAdapter<String>(this, 
        				android.R.layout.simple_spinner_item, res.getStringArray(R.array.arraywidthscale));
        		adapterWidthScale.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spWidthScale.setAdapter(adapterWidthScale);
        		// Scales start at 1 while spinner positions start at 0, so the selection is scale
        		// minus 1 and the OK handler adds 1 back. For example, a width scale of 2 shows
        		// position 1.
        		spWidthScale.setSelection(item.getWidthScale() - 1);
        		layout.addView(spWidthScale);
        		final Spinner spHeightScale = new Spinner(this);
        		ArrayAdapter<String> adapterHeightScale = new ArrayAdapter<String>(this, 
        				android.R.layout.simple_spinner_item, res.getStringArray(R.array.arrayheightscale));
        		adapterHeightScale.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spHeightScale.setAdapter(adapterHeightScale);
        		spHeightScale.setSelection(item.getHeightScale() - 1);
        		layout.addView(spHeightScale);
        		new AlertDialog.Builder(this)
        		.setTitle(res.getString(R.string.please_input_text))
        		.setIcon(android.R.drawable.ic_dialog_info)
        		.setView(layout)
        		.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				String text = editInputText.getText().toString();
        				int nDirection = spDirection.getSelectedItemPosition();
        				int nWidthScale = spWidthScale.getSelectedItemPosition() + 1;
        				int nHeightScale = spHeightScale.getSelectedItemPosition() + 1;
        				// All four settings are applied together, and only when the text is not
        				// empty. An empty text discards the direction and scale choices as well.
        				if (text.length()>0){
        					item.setText(text);
        					item.setDirection(nDirection);
        					item.setWidthScale(nWidthScale);
        					item.setHeightScale(nHeightScale);
        				}
        			}
        		})
        		.setNegativeButton(res.getString(R.string.cancel), null)
        		.show();
        	} else if (itemView.getItemType() == DSItemType.TEXT) {
        		final DSItemText item = (DSItemText)itemView;
        		LinearLayout layout = new LinearLayout(this);
        		layout.setOrientation(LinearLayout.VERTICAL);
        		final EditText editInputText = new EditText(this);
        		editInputText.setSingleLine();
        		editInputText.setText(item.getText());
        		layout.addView(editInputText);
        		final Spinner spDirection = new Spinner(this);
        		ArrayAdapter<String> adapterDirection = new ArrayAdapter<String>(this, 
        				android.R.layout.simple_spinner_item, res.getStringArray(R.array.arrayrotatedegree));
        		adapterDirection.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spDirection.setAdapter(adapterDirection);
        		spDirection.setSelection(item.getDirection());
        		layout.addView(spDirection);
        		TextView tvInputFontSize = new TextView(this);
				tvInputFontSize.setText("请输入字体大小");
				tvInputFontSize.setTextColor(Color.GREEN);
				layout.addView(tvInputFontSize);
				final EditText editInputFontSize = new EditText(this);
				editInputFontSize.setSingleLine();
				// Text size and both scales are doubles or floats for this item type and are typed
				// freely rather than picked from spinners, so each is parsed separately on OK.
				editInputFontSize.setText(String.format("%.1f", item.getTextSize()));
				layout.addView(editInputFontSize);
				TextView tvInputWidthScale = new TextView(this);
				tvInputWidthScale.setText("请输入宽度放大倍数");
				tvInputWidthScale.setTextColor(Color.GREEN);
				layout.addView(tvInputWidthScale);
				final EditText editInputWidthScale = new EditText(this);
				editInputWidthScale.setSingleLine();
				editInputWidthScale.setText(String.format("%.1f", item.getWidthScale()));
				layout.addView(editInputWidthScale);
				TextView tvInputHeightScale = new TextView(this);
				tvInputHeightScale.setText("请输入高度放大倍数");
				tvInputHeightScale.setTextColor(Color.GREEN);
				layout.addView(tvInputHeightScale);
				final EditText editInputHeightScale = new EditText(this);
				editInputHeightScale.setSingleLine();
				editInputHeightScale.setText(String.format("%.1f", item.getHeightScale()));
				layout.addView(editInputHeightScale);
        		new AlertDialog.Builder(this)
        		.setTitle(res.getString(R.string.please_input_text))
        		.setIcon(android.R.drawable.ic_dialog_info)
        		.setView(layout)
        		.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				String text = editInputText.getText().toString();
        				// Unlike the other branches, each field is applied on its own: empty text
        				// keeps the old text, while direction is still applied. A value that fails
        				// to parse only skips that one setting.
        				if (text.length()>0) {
        					item.setText(text);
    					}
        				
        				int nDirection = spDirection.getSelectedItemPosition();
        				item.setDirection(nDirection);
        				
        				try {
        					double nWidthScale = Double.parseDouble(editInputWidthScale.getText().toString());
        					item.setWidthScale(nWidthScale);
        				} catch(Throwable tr) {
        					tr.printStackTrace();
        				}
        				
        				try {
        					double nHeightScale = Double.parseDouble(editInputHeightScale.getText().toString());
        					item.setHeightScale(nHeightScale);
        				} catch(Throwable tr) {
        					tr.printStackTrace();
        				}
        				
        				try {
        					float textSize = Float.parseFloat(editInputFontSize.getText().toString());
        					item.setTextSize(textSize);
        				} catch(Throwable tr) {
        					tr.printStackTrace();
        				}
        				
        				// Called after every change, just as the product tap handler does after
        				// setting new text, because size, scale or text may all have changed.
        				item.setOuterWidth(0);
        			}
        		})
        		.setNegativeButton(res.getString(R.string.cancel), null)
        		.show();
        	} else if (itemView.getItemType() == DSItemType.BARCODE) {
        		final DSItemBarcode item = (DSItemBarcode)itemView;
        		LinearLayout layout = new LinearLayout(this);
        		layout.setOrientation(LinearLayout.VERTICAL);
        		TextView tvInputText = new TextView(this);
    			tvInputText.setText(res.getString(R.string.please_input_text));
    			tvInputText.setTextColor(Color.GREEN);
    			layout.addView(tvInputText);
        		final EditText editInputText = new EditText(this);
        		editInputText.setSingleLine();
        		editInputText.setText(item.getText());
        		layout.addView(editInputText);
        		final Spinner spDirection = new Spinner(this);
        		ArrayAdapter<String> adapterDirection = new ArrayAdapter<String>(this, 
        				android.R.layout.simple_spinner_item, res.getStringArray(R.array.arrayrotatedegree));
        		adapterDirection.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spDirection.setAdapter(adapterDirection);
        		spDirection.setSelection(item.getDirection());
        		layout.addView(spDirection);
        		final Spinner spUnitWidth = new Spinner(this);
        		ArrayAdapter<String> adapterUnitWidth = new ArrayAdapter<String>(this, 
        				android.R.layout.simple_spinner_item, new String[]{"宽x1","宽x2","宽x3","宽x4"});
        		adapterUnitWidth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spUnitWidth.setAdapter(adapterUnitWidth);
        		spUnitWidth.setSelection(item.getUnitWidth() - 1);
        		layout.addView(spUnitWidth);
        		TextView tvInputHeight = new TextView(this);
    			tvInputHeight.setText(res.getString(R.string.please_input_barcode_height_mm));
    			tvInputHeight.setTextColor(Color.GREEN);
    			layout.addView(tvInputHeight);
        		final EditText editInputHeight = new EditText(this);
        		editInputHeight.setSingleLine();
        		editInputHeight.setText(String.format("%.1f",item.getBarcodeHeight()));
        		layout.addView(editInputHeight);
        		new AlertDialog.Builder(this)
        		.setTitle(res.getString(R.string.please_input))
        		.setIcon(android.R.drawable.ic_dialog_info)
        		.setView(layout)
        		.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				String text = editInputText.getText().toString();
        				int nDirection = spDirection.getSelectedItemPosition();
        				int nUnitWidth = spUnitWidth.getSelectedItemPosition() + 1;
        				String sHeight = editInputHeight.getText().toString();
        				try {
        					double mmBarcodeHeight = Double.parseDouble(sHeight);
        					// All-or-nothing: a non-numeric or non-positive height, or empty text,
        					// leaves every barcode setting unchanged. A parse failure is swallowed
        					// silently.
        					if (mmBarcodeHeight > 0 && text.length() > 0) {
        						item.setText(text);
        						item.setDirection(nDirection);
        						item.setUnitWidth(nUnitWidth);
        						item.setBarcodeHeight(mmBarcodeHeight);
        					}
            			} catch (Exception e) {}
        			}
        		})
        		.setNegativeButton(res.getString(R.string.cancel), null)
        		.show();
        	} else if (itemView.getItemType() == DSItemType.QRCODE) {
        		final DSItemQrcode item = (DSItemQrcode)itemView;
        		LinearLayout layout = new LinearLayout(this);
        		layout.setOrientation(LinearLayout.VERTICAL);
        		TextView tvInputText = new TextView(this);
    			tvInputText.setText(res.getString(R.string.please_input_text));
    			tvInputText.setTextColor(Color.GREEN);
    			layout.addView(tvInputText);
        		final EditText editInputText = new EditText(this);
        		editInputText.setSingleLine();
        		editInputText.setText(item.getText());
        		layout.addView(editInputText);
        		final Spinner spDirection = new Spinner(this);
        		ArrayAdapter<String> adapterDirection = new ArrayAdapter<String>(this, 
        				android.R.layout.simple_spinner_item, res.getStringArray(R.array.arrayrotatedegree));
        		adapterDirection.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spDirection.setAdapter(adapterDirection);
        		spDirection.setSelection(item.getDirection());
        		layout.addView(spDirection);
        		final Spinner spUnitWidth = new Spinner(this);
        		ArrayAdapter<String> adapterUnitWidth = new ArrayAdapter<String>(this, 
        				android.R.layout.simple_spinner_item, res.getStringArray(R.array.arrayqrcodewidthscale));
        		adapterUnitWidth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spUnitWidth.setAdapter(adapterUnitWidth);
        		spUnitWidth.setSelection(item.getUnitWidth() - 1);
        		layout.addView(spUnitWidth);
        		final Spinner spEcc = new Spinner(this);
        		ArrayAdapter<String> adapterEcc = new ArrayAdapter<String>(this,
        				android.R.layout.simple_spinner_item, res.getStringArray(R.array.errorcorrectionlevel));
        		adapterEcc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spEcc.setAdapter(adapterEcc);
        		// The error-correction level is offset by 1 like the unit width, but the version
        		// uses the spinner position unchanged, both when preselecting and when storing.
        		spEcc.setSelection(item.getEcc() - 1);
        		layout.addView(spEcc);
        		final Spinner spVersion = new Spinner(this);
        		ArrayAdapter<String> adapterVersion = new ArrayAdapter<String>(this,
        				android.R.layout.simple_spinner_item, res.getStringArray(R.array.arrayqrversion));
        		adapterVersion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spVersion.setAdapter(adapterVersion);
        		spVersion.setSelection(item.getVersion());
        		layout.addView(spVersion);
        		new AlertDialog.Builder(this)
        		.setTitle(res.getString(R.string.please_input))
        		.setIcon(android.R.drawable.ic_dialog_info)
        		.setView(layout)
        		.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				String text = editInputText.getText().toString();
        				int nDirection = spDirection.getSelectedItemPosition();
        				int nUnitWidth = spUnitWidth.getSelectedItemPosition() + 1;
        				int nEcc = spEcc.getSelectedItemPosition() + 1;
        				int nVersion = spVersion.getSelectedItemPosition();
        				try {
        					// All five QR settings are applied only when the text is not empty.
        					// The surrounding catch swallows any exception a setter throws.
        					if (text.length() > 0) {
        						item.setText(text);
        						item.setDirection(nDirection);
        						item.setUnitWidth(nUnitWidth);
        						item.setEcc(nEcc);
        						item.setVersion(nVersion);
        					}
            			} catch (Exception e) {}
        			}
        		})
        		.setNegativeButton(res.getString(R.string.cancel), null)
        		.show();
        	} else if (itemView.getItemType() == DSItemType.BITMAP) {
        		final DSItemBitmap item = (DSItemBitmap)itemView;
        		LinearLayout layout = new LinearLayout(this);
        		layout.setOrientation(LinearLayout.VERTICAL);
        		TextView tvInputWidth = new TextView(this);
    			tvInputWidth.setText(res.getString(R.string.please_input_picture_width_mm));
    			tvInputWidth.setTextColor(Color.GREEN);
    			layout.addView(tvInputWidth);
        		final EditText editInputWidth = new EditText(this);
        		editInputWidth.setSingleLine();
        		// The picture size is prefilled at one decimal from the current item. The two
        		// scale spinners follow the same minus-1 and plus-1 mapping as the other items.
        		editInputWidth.setText(String.format("%.1f",item.getImgWidth()));
        		layout.addView(editInputWidth);
        		TextView tvInputHeight = new TextView(this);
    			tvInputHeight.setText(res.getString(R.string.please_input_picture_height_mm));
    			tvInputHeight.setTextColor(Color.GREEN);
    			layout.addView(tvInputHeight);
        		final EditText editInputHeight = new EditText(this);
        		editInputHeight.setSingleLine();
        		editInputHeight.setText(String.format("%.1f",item.getImgHeight()));
        		layout.addView(editInputHeight);
        		final Spinner spDirection = new Spinner(this);
        		ArrayAdapter<String> adapterDirection = new ArrayAdapter<String>(this, 
        				android.R.layout.simple_spinner_item, res.getStringArray(R.array.arrayrotatedegree));
        		adapterDirection.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spDirection.setAdapter(adapterDirection);
        		spDirection.setSelection(item.getDirection());
        		layout.addView(spDirection);
        		final Spinner spWidthScale = new Spinner(this);
        		ArrayAdapter<String> adapterWidthScale = new ArrayAdapter<String>(this, 
        				android.R.layout.simple_spinner_item, res.getStringArray(R.array.arraywidthscale));
        		adapterWidthScale.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spWidthScale.setAdapter(adapterWidthScale);
        		spWidthScale.setSelection(item.getWidthScale() - 1);
        		layout.addView(spWidthScale);
        		final Spinner spHeightScale = new Spinner(this);
        		ArrayAdapter<String> adapterHeightScale = new ArrayAdapter<String>(this, 
        				android.R.layout.simple_spinner_item, res.getStringArray(R.array.arrayheightscale));
        		adapterHeightScale.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spHeightScale.setAdapter(adapterHeightScale);
        		spHeightScale.setSelection(item.getHeightScale() - 1);
        		layout.addView(spHeightScale);
        		new AlertDialog.Builder(this)
        		.setTitle(res.getString(R.string.please_input))
        		.setIcon(android.R.drawable.ic_dialog_info)
        		.setView(layout)
        		.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				int nDirection = spDirection.getSelectedItemPosition();
        				int nWidthScale = spWidthScale.getSelectedItemPosition() + 1;
        				int nHeightScale = spHeightScale.getSelectedItemPosition() + 1;
        				String sWidth = editInputWidth.getText().toString();
        				String sHeight = editInputHeight.getText().toString();
        				try {
        					double mmImgWidth = Double.parseDouble(sWidth);
        					double mmImgHeight = Double.parseDouble(sHeight);
        					// Only positive width and height commit the change, and then direction
        					// and both scales are committed with them. Otherwise nothing changes.
        					if (mmImgWidth > 0 && mmImgHeight > 0) {
        						item.setImgWidth(mmImgWidth);
        						item.setImgHeight(mmImgHeight);
        						item.setDirection(nDirection);
        						item.setWidthScale(nWidthScale);
        						item.setHeightScale(nHeightScale);
        					}
            			} catch (Exception e) {}
        			}
        		})
        		.setNegativeButton(res.getString(R.string.cancel), null)
        		.show();
        	} else if (itemView.getItemType() == DSItemType.LINE) {
        		final DSItemLine item = (DSItemLine)itemView;
        		LinearLayout layout = new LinearLayout(this);
        		layout.setOrientation(LinearLayout.VERTICAL);
        		TextView tvInputLineLength = new TextView(this);
        		tvInputLineLength.setText(res.getString(R.string.please_input_line_length_mm));
        		tvInputLineLength.setTextColor(Color.GREEN);
        		layout.addView(tvInputLineLength);
        		final EditText editInputLineLength = new EditText(this);
        		editInputLineLength.setSingleLine();
        		editInputLineLength.setText(String.format("%.1f",item.getLineLength()));
        		layout.addView(editInputLineLength);
        		TextView tvInputLineWidth = new TextView(this);
        		tvInputLineWidth.setText(res.getString(R.string.please_input_pen_width_mm));
        		tvInputLineWidth.setTextColor(Color.GREEN);
        		layout.addView(tvInputLineWidth);
        		final EditText editInputLineWidth = new EditText(this);
        		editInputLineWidth.setSingleLine();
        		editInputLineWidth.setText(String.format("%.1f",item.getLineWidth()));
        		layout.addView(editInputLineWidth);
        		TextView tvLineColor = new TextView(this);
        		tvLineColor.setText(res.getString(R.string.please_select_line_color));
        		tvLineColor.setTextColor(Color.GREEN);
        		layout.addView(tvLineColor);
        		final Spinner spLineColor = new Spinner(this);
        		ArrayAdapter<String> adapterLineColor = new ArrayAdapter<String>(this, 
        				android.R.layout.simple_spinner_item, res.getStringArray(R.array.arraylinecolor));
        		adapterLineColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spLineColor.setAdapter(adapterLineColor);
        		// The colour is stored as the spinner position itself, with no offset.
        		spLineColor.setSelection(item.getLineColor());
        		layout.addView(spLineColor);
        		TextView tvLineDegree = new TextView(this);
        		tvLineDegree.setText(res.getString(R.string.please_select_line_degree));
        		tvLineDegree.setTextColor(Color.GREEN);
        		layout.addView(tvLineDegree);
        		final Spinner spLineDegree = new Spinner(this);
        		ArrayAdapter<String> adapterLineDegree = new ArrayAdapter<String>(this, 
        				android.R.layout.simple_spinner_item, new String[]{"0","15","30","45","60","75","90","105","120","135","150","165"});
        		adapterLineDegree.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spLineDegree.setAdapter(adapterLineDegree);
        		// Angles come in 15-degree steps, so the position is the degree divided by 15 and
        		// truncated, and the OK handler multiplies back. For example, 90 selects position
        		// 6. A stored 100 also lands on position 6, so accepting the dialog saves 90.
        		spLineDegree.setSelection((int)(item.getDegree() / 15));
        		layout.addView(spLineDegree);
        		new AlertDialog.Builder(this)
        		.setTitle(res.getString(R.string.please_input))
        		.setIcon(android.R.drawable.ic_dialog_info)
        		.setView(layout)
        		.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				int nLineColor = spLineColor.getSelectedItemPosition();
        				int nLineDegree = spLineDegree.getSelectedItemPosition() * 15;
        				String sWidth = editInputLineWidth.getText().toString();
        				String sLength = editInputLineLength.getText().toString();
        				try {
        					double mmLineWidth = Double.parseDouble(sWidth);
        					double mmLineLength = Double.parseDouble(sLength);
        					// Length and pen width must both be positive for any change, including
        					// colour and angle, to be applied.
        					if (mmLineWidth > 0 && mmLineLength > 0) {
        						item.setLineColor(nLineColor);
        						item.setDegree(nLineDegree);
        						item.setLineLength(mmLineLength);
        						item.setLineWidth(mmLineWidth);
        					}
            			} catch (Exception e) {}
        			}
        		})
        		.setNegativeButton(res.getString(R.string.cancel), null)
        		.show();
        	} else if (itemView.getItemType() == DSItemType.BOX) {
        		final DSItemBox item = (DSItemBox)itemView;
        		LinearLayout layout = new LinearLayout(this);
        		layout.setOrientation(LinearLayout.VERTICAL);
        		TextView tvInputBoxWidth = new TextView(this);
        		tvInputBoxWidth.setText(res.getString(R.string.please_input_box_width_mm));
        		tvInputBoxWidth.setTextColor(Color.GREEN);
        		layout.addView(tvInputBoxWidth);
        		final EditText editInputBoxWidth = new EditText(this);
        		editInputBoxWidth.setSingleLine();
        		editInputBoxWidth.setText(String.format("%.1f",item.getBoxWidth()));
        		layout.addView(editInputBoxWidth);
        		TextView tvInputBoxHeight = new TextView(this);
        		tvInputBoxHeight.setText(res.getString(R.string.please_input_box_height_mm));
        		tvInputBoxHeight.setTextColor(Color.GREEN);
        		layout.addView(tvInputBoxHeight);
        		final EditText editInputBoxHeight = new EditText(this);
        		editInputBoxHeight.setSingleLine();
        		editInputBoxHeight.setText(String.format("%.1f",item.getBoxHeight()));
        		layout.addView(editInputBoxHeight);
        		TextView tvInputBorderWidth = new TextView(this);
        		tvInputBorderWidth.setText(res.getString(R.string.please_input_pen_width_mm));
        		tvInputBorderWidth.setTextColor(Color.GREEN);
        		layout.addView(tvInputBorderWidth);
        		final EditText editInputBorderWidth = new EditText(this);
        		editInputBorderWidth.setSingleLine();
        		editInputBorderWidth.setText(String.format("%.1f",item.getBorderWidth()));
        		layout.addView(editInputBorderWidth);
        		TextView tvLineColor = new TextView(this);
        		tvLineColor.setText(res.getString(R.string.please_select_line_color));
        		tvLineColor.setTextColor(Color.GREEN);
        		layout.addView(tvLineColor);
        		final Spinner spLineColor = new Spinner(this);
        		ArrayAdapter<String> adapterLineColor = new ArrayAdapter<String>(this, 
        				android.R.layout.simple_spinner_item, res.getStringArray(R.array.arraylinecolor));
        		adapterLineColor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spLineColor.setAdapter(adapterLineColor);
        		// The border colour uses the same colour list and raw position mapping as the line
        		// dialog.
        		spLineColor.setSelection(item.getBorderColor());
        		layout.addView(spLineColor);
        		new AlertDialog.Builder(this)
        		.setTitle(res.getString(R.string.please_input))
        		.setIcon(android.R.drawable.ic_dialog_info)
        		.setView(layout)
        		.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				int nLineColor = spLineColor.getSelectedItemPosition();
        				String sBoxWidth = editInputBoxWidth.getText().toString();
        				String sBoxHeight = editInputBoxHeight.getText().toString();
        				String sBorderWidth = editInputBorderWidth.getText().toString();
        				try {
        					double mmBoxWidth = Double.parseDouble(sBoxWidth);
        					double mmBoxHeight = Double.parseDouble(sBoxHeight);
        					double mmBorderWidth = Double.parseDouble(sBorderWidth);
        					// All three sizes must parse and be positive, otherwise the box keeps
        					// all four old values.
        					if (mmBoxWidth > 0 && mmBoxHeight > 0 && mmBorderWidth > 0) {
        						item.setBoxWidth(mmBoxWidth);
        						item.setBoxHeight(mmBoxHeight);
        						item.setBorderWidth(mmBorderWidth);
        						item.setBorderColor(nLineColor);
        					}
            			} catch (Exception e) {}
        			}
        		})
        		.setNegativeButton(res.getString(R.string.cancel), null)
        		.show();
        	}
			break;
		}
		case R.id.btnItemDelete: {
			List<DSItemView> items = mLabelView.getPageItems();
			// The loop stops right after deleting, so the list returned by getPageItems is never
			// iterated again after it has been changed, and only the first checked item is
			// removed.
			for (DSItemView item : items) {
				if (item.isChecked()) {
					mLabelView.deletePageItem(item);
					break;
				}
			}
			// The panel is hidden even when nothing was checked, so the buttons never stay visible
			// without a selection.
			layoutItem.setVisibility(View.INVISIBLE);
			break;
		}
		case R.id.btnLayoutHide: {
			// Unchecks the selected item and hides the panel without changing the label otherwise.
			List<DSItemView> items = mLabelView.getPageItems();
			for (DSItemView item : items) {
				if (item.isChecked()) {
					item.setChecked(false);
					break;
				}
			}
			layoutItem.setVisibility(View.INVISIBLE);
			break;
		}
		
		case R.id.linearLayoutLink: {
			// The same button toggles the link. When the port is open it closes it, and the
			// caption changes later through the OnClose callback. When it is closed it opens the
			// search screen, and onResume or OnOpen updates the caption afterwards.
			if (bt.IsOpened())
			{
				bt.Close();
			}else {
				startActivity(new Intent(this, ActivityConnectBTPrinterBySearch.class));
			}
			break;
		}
		case R.id.linearLayoutPrint: {
			// Checks pos's port, not bt directly. When it is not open, a toast appears and nothing
			// is built or sent.
			if (pos.GetIO().IsOpened()) {
				// The command bytes are built on the main thread before the task is queued, so the
				// print uses the label exactly as it was at the moment of the click, even if it is
				// edited while the task waits.
				final byte[] buf = mLabelView.cmdBytes();
				// The blocking status queries and the write run on the shared executor, so the UI
				// thread never waits on the printer.
				es.submit(new Runnable() {
					@Override
					public void run() {
						boolean result = false;
						byte[] status = new byte[1];
						// The label is sent only when the first status query succeeds, and it counts
						// as printed only if the printer still answers the second query after it.
						if(pos.POS_QueryStatus(status, 3000, 2))
						{
							pos.GetIO().Write(buf, 0, buf.length);
							result = pos.POS_QueryStatus(status, 3000, 2);
						}
						
						final boolean bPrintResult = result;
						
						// Toasts need the main thread, so the result is posted back through the
						// handler. The final copy is needed because the inner Runnable can only
						// capture final locals.
						handler.post(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), bPrintResult ? getResources().getString(R.string.printsucceed) : getResources().getString(R.string.printfailed), Toast.LENGTH_SHORT).show();
							}
						});
					}});
			}
			else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.printernotconnected), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
		case R.id.btnAddProduction : {
			// Builds an add dialog with three empty fields. Nothing is validated, so empty fields
			// produce a row with empty strings, and the search text is the three fields joined by
			// single spaces.
			if (totalProductions != null) {
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				TextView tvProductionName = new TextView(this);
				tvProductionName.setText("品名");
				tvProductionName.setTextColor(Color.GREEN);
				layout.addView(tvProductionName);
				final EditText editProductionName = new EditText(this);
				editProductionName.setSingleLine();
				editProductionName.setText("");
				layout.addView(editProductionName);
				TextView tvProductionPlace = new TextView(this);
				tvProductionPlace.setText("产地");
				tvProductionPlace.setTextColor(Color.GREEN);
				layout.addView(tvProductionPlace);
				final EditText editProductionPlace = new EditText(this);
				editProductionPlace.setSingleLine();
				editProductionPlace.setText("");
				layout.addView(editProductionPlace);
				TextView tvProductionPrice = new TextView(this);
				tvProductionPrice.setText("价格");
				tvProductionPrice.setTextColor(Color.GREEN);
				layout.addView(tvProductionPrice);
				final EditText editProductionPrice = new EditText(this);
				editProductionPrice.setSingleLine();
				editProductionPrice.setText("");
				layout.addView(editProductionPrice);
				
				new AlertDialog.Builder(this)
				.setTitle("添加数据")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(layout)
				.setPositiveButton("添加",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String sProductionName = editProductionName.getText().toString();
								String sProductionPlace = editProductionPlace.getText().toString();
								String sProductionPrice = editProductionPrice.getText().toString();
								Map<String, Object> mapProduction = new HashMap<String, Object>();
								mapProduction.put(MAPITEM_PRODUCTION_NAME, sProductionName);
								mapProduction.put(MAPITEM_PRODUCTION_PLACE, sProductionPlace);
								mapProduction.put(MAPITEM_PRODUCTION_PRICE, sProductionPrice);
								mapProduction.put(MAPITEM_PRODUCTION_INFO, sProductionName + " " + sProductionPlace + " " + sProductionPrice);
								// Appended to the full catalog and saved immediately. The list is
								// then rebuilt with the current search text, so the new row
								// appears only if it matches that search.
								totalProductions.add(mapProduction);
								SerializeUtils.write(totalProductions, productionsPathName);
								filterProductions(editTextSearchProductions.getText().toString());
								listAdapterProductions.notifyDataSetChanged();
							}
						}).setNegativeButton(res.getString(R.string.cancel), null)
						.show();
			}
			break;
		}
		
		case R.id.btnEditProduction: {
			if (listViewProductions.getCount() > 0) {
				// With no checked row, or one past the rows now shown, the first visible row is
				// used. The position refers to the filtered list, not the full one.
				int nProductionPosition = listViewProductions.getCheckedItemPosition();
				if (nProductionPosition < 0 || nProductionPosition >= listViewProductions.getCount()) {
					nProductionPosition = 0;
				}
				// The map fetched here is the same object held in totalProductions, so the puts in
				// the OK handler change the catalog entry directly without looking it up again.
				final Map<String, Object> mapProduction = (Map<String, Object>) listAdapterProductions.getItem(nProductionPosition);
				String sProductionName = (String) mapProduction.get(MAPITEM_PRODUCTION_NAME);
				String sProductionPlace = (String) mapProduction.get(MAPITEM_PRODUCTION_PLACE);
				String sProductionPrice = (String) mapProduction.get(MAPITEM_PRODUCTION_PRICE);
				
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				TextView tvProductionName = new TextView(this);
				tvProductionName.setText("品名");
				tvProductionName.setTextColor(Color.GREEN);
				layout.addView(tvProductionName);
				final EditText editProductionName = new EditText(this);
				editProductionName.setSingleLine();
				editProductionName.setText(sProductionName);
				layout.addView(editProductionName);
				TextView tvProductionPlace = new TextView(this);
				tvProductionPlace.setText("产地");
				tvProductionPlace.setTextColor(Color.GREEN);
				layout.addView(tvProductionPlace);
				final EditText editProductionPlace = new EditText(this);
				editProductionPlace.setSingleLine();
				editProductionPlace.setText(sProductionPlace);
				layout.addView(editProductionPlace);
				TextView tvProductionPrice = new TextView(this);
				tvProductionPrice.setText("价格");
				tvProductionPrice.setTextColor(Color.GREEN);
				layout.addView(tvProductionPrice);
				final EditText editProductionPrice = new EditText(this);
				editProductionPrice.setSingleLine();
				editProductionPrice.setText(sProductionPrice);
				layout.addView(editProductionPrice);
				
				new AlertDialog.Builder(this)
				.setTitle("编辑数据")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(layout)
				.setPositiveButton("修改",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String sProductionName = editProductionName.getText().toString();
								String sProductionPlace = editProductionPlace.getText().toString();
								String sProductionPrice = editProductionPrice.getText().toString();
								mapProduction.put(MAPITEM_PRODUCTION_NAME, sProductionName);
								mapProduction.put(MAPITEM_PRODUCTION_PLACE, sProductionPlace);
								mapProduction.put(MAPITEM_PRODUCTION_PRICE, sProductionPrice);
								// The search text is rebuilt from the new fields so later
								// filtering matches the edited values. The list is not refiltered,
								// so the row stays visible even if it no longer matches the
								// current search.
								mapProduction.put(MAPITEM_PRODUCTION_INFO, sProductionName + " " + sProductionPlace + " " + sProductionPrice);
								SerializeUtils.write(totalProductions, productionsPathName);
								listAdapterProductions.notifyDataSetChanged();
							}
						}).setNegativeButton(res.getString(R.string.cancel), null)
						.show();
			}
			break;
		}
		
		case R.id.btnDeleteProduction: {
			if (listViewProductions.getCount() > 0) {
				int nProductionPosition = listViewProductions.getCheckedItemPosition();
				if (nProductionPosition < 0 || nProductionPosition >= listViewProductions.getCount()) {
					nProductionPosition = 0;
				}
				// The row comes from the filtered list. remove(Object) on each list drops the
				// first map equal to it, and map equality compares contents, so the catalog loses
				// one entry with these exact values.
				Object item = listAdapterProductions.getItem(nProductionPosition);
				totalProductions.remove(item);
				SerializeUtils.write(totalProductions, productionsPathName);
				listProductions.remove(item);
				listAdapterProductions.notifyDataSetChanged();
			}
			break;
		}
		
		case R.id.btnImportData: {
			// Uses the system picker with any MIME type and only openable items. The result
			// arrives in onActivityResult under RC_IMPORT.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);

			try {
				startActivityForResult(
						Intent.createChooser(
								intent,
								res.getText(R.string.selectutf8textfiletoimport)),
						RC_IMPORT);
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(this, "Please install a File Manager.",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.btnExportData: {
			// Exports the whole catalog, not just the filtered rows, and overwrites exportPathName
			// each time.
			String sAll = productionsToString(totalProductions);
			FileUtils.SaveToFile(sAll, exportPathName);
			Toast.makeText(this, "Saved To " + exportPathName, Toast.LENGTH_LONG).show();
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RC_IMPORT: {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				UriUtils uriUtils = new UriUtils();
		        String path = uriUtils.getPath(this, uri);
		        try {
			        // The file is read before the catalog is cleared, so a read failure leaves the
			        // old catalog intact. Once reading succeeds, the import replaces every
			        // existing row with the file's valid three-token lines and saves the result.
			        ArrayList<String> productions = FileUtils.ReadToStringList(path);
					totalProductions.clear();
					loadProductions(productions, totalProductions);
					SerializeUtils.write(totalProductions, productionsPathName);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "Import Failed", Toast.LENGTH_LONG).show();
				}
		        // The list is reset to the whole catalog even if the search box still holds text,
		        // so the visible rows do not follow the search field until it is edited again.
		        filterProductions(null);
				listAdapterProductions.notifyDataSetChanged();
			}
			break;
		}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void OnOpen() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				tvLink.setText("断开");
			}});
	}

	@Override
	public void OnOpenFailed() {
	}

	@Override
	public void OnClose() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				tvLink.setText("连接");
			}});
	}
}
