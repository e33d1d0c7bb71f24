/*
 * Shows the available print templates as a list, each row a map holding an icon, a name, a
 * description and the activity class it opens. Tapping a row starts that class, saves the tapped
 * position in private preferences and finishes the list. When the static bAutoStartTemplate flag
 * is set before creation, onCreate clears it and simulates a tap on the saved position (0 if none
 * was saved), so the last used template reopens without user input.
 */
package com.lvrenyang.ticket;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lvrenyang.labelprinter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityTemplateList extends Activity {
	
	/**
	 * Set by other activities just before they start this one; onCreate reads it and resets it, so
	 * it triggers at most one automatic open.
	 */
	public static boolean bAutoStartTemplate = false;
	
    private List<Map<String, Object>> listDataTemplates;
    private ListView listViewTemplates;
    private SimpleAdapter listAdapterTemplates;
    
    /**
     * The preference file and key that keep the last tapped row position between launches.
     */
    private static final String PREFERENCE_NAME  = "ActivityTemplateList";
    private static final String PREFERENCE_TEMPLATE_INDEX = "TemplateIndex";
    
    /**
     * Row map keys; the first three are bound to the row views in the order given to the adapter,
     * while the activity class key is never displayed.
     */
    private static final String MAPITEM_TEMPLATE_ICON 			= "MAPITEM_TEMPLATE_ICON";
    private static final String MAPITEM_TEMPLATE_NAME 			= "MAPITEM_TEMPLATE_NAME";
    private static final String MAPITEM_TEMPLATE_COMMENT 		= "MAPITEM_TEMPLATE_COMMENT";
    private static final String MAPITEM_TEMPLATE_ACTIVITYCLASS	= "MAPITEM_TEMPLATE_ACTIVITYCLASS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.labelactivity_templatelist);
		
        // list　取得
		listViewTemplates	= findViewById(R.id.listViewTemplates);	

        // template list 生成
		listDataTemplates = new ArrayList<Map<String, Object>>();
		
		// Rows are added in a fixed order, and the saved index refers to that order, so reordering
		// or removing rows changes which template a saved index opens.
		Map<String, Object> mapTemplate = null;
		
		mapTemplate = new HashMap<String,Object>();
		mapTemplate.put(MAPITEM_TEMPLATE_ICON,			    	R.drawable.chengzhongdan);
		mapTemplate.put(MAPITEM_TEMPLATE_NAME,			    	"地磅单");
		mapTemplate.put(MAPITEM_TEMPLATE_COMMENT,			   	"该模板适用于老板打印地磅单");
		mapTemplate.put(MAPITEM_TEMPLATE_ACTIVITYCLASS,		   	ActivityTicket01.class);
		listDataTemplates.add(mapTemplate);
		
		mapTemplate = new HashMap<String,Object>();
		mapTemplate.put(MAPITEM_TEMPLATE_ICON,			    	R.drawable.jiagebiaoqian);
		mapTemplate.put(MAPITEM_TEMPLATE_NAME,			    	"价格标签");
		mapTemplate.put(MAPITEM_TEMPLATE_COMMENT,			   	"该模板适用于打印商品价格标签");
		mapTemplate.put(MAPITEM_TEMPLATE_ACTIVITYCLASS,		   	ActivityLabel01.class);
		listDataTemplates.add(mapTemplate);
		
		// template list data 取得
		listAdapterTemplates= new SimpleAdapter(
			this,
			listDataTemplates,
			R.layout.list_item_template,
			new String[] { MAPITEM_TEMPLATE_ICON, MAPITEM_TEMPLATE_NAME, MAPITEM_TEMPLATE_COMMENT },
			new int[] { R.id.ivListItemTemplateThumb, R.id.tvListItemTemplateName, R.id.tvListItemTemplateComment });
		
		// template list data 関連づけ
		listViewTemplates.setAdapter(listAdapterTemplates);
		
		// template list click時の処理
		listViewTemplates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				
				// Returns the same map object added above, so the cast and the class lookup hold.
				Map<String,Object> mapTemplate = (Map<String, Object>) adapterView.getItemAtPosition(position);
				// Activityのインスタンスをインテントにして開始
	            ActivityTemplateList.this.startActivity(
	    		   new Intent
	    		    (
	    		     ActivityTemplateList.this,
	    		     (Class<?>) mapTemplate.get(MAPITEM_TEMPLATE_ACTIVITYCLASS)
	    		    )
	    		);
	            SharedPreferences shared = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
	            // commit() writes synchronously, so the index is stored before this activity
	            // finishes.
	            shared.edit().putInt(PREFERENCE_TEMPLATE_INDEX, position).commit();
	            // 自身は終了
	            ActivityTemplateList.this.finish();
	        }
		});
		
		// The flag is cleared before the click, so a later normal launch of this list shows it
		// instead of jumping to a template.
		if (bAutoStartTemplate){
			bAutoStartTemplate = false;
			SharedPreferences shared = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
	        int nTemplateIndex = shared.getInt(PREFERENCE_TEMPLATE_INDEX, 0);
	        
	        // getView builds a throwaway row with no parent; performItemClick calls the listener
	        // above, so the automatic path also saves the index again and finishes this list.
	        listViewTemplates.performItemClick(
				listAdapterTemplates.getView(nTemplateIndex, null, null),
				nTemplateIndex,
				listAdapterTemplates.getItemId(nTemplateIndex)
	        );
		}
	}
}
