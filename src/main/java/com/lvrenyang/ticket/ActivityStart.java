/*
 * Shows a startup screen, switches Bluetooth on when the device has an adapter, reads a last known
 * location, and after one second opens the template list with its auto-start flag set, then closes
 * itself. If the adapter is off and enable() returns false, the activity finishes at once and
 * nothing is scheduled, so the template list never opens. onCreate discards the location that
 * getLocation returns.
 */
package com.lvrenyang.ticket;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.lvrenyang.labelprinter.R;

import java.util.List;

/**
 * ここに啓動画面を実装します
 *
 */
public class ActivityStart extends Activity {
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_start);
		    
	    //===================================================================
		// STEP 1:							{{BLUETOOTH START
		//===================================================================
		// 1. ローカルのBluetooth adapterの取得
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null){	
			// 2. Bluetoothのenable mode
			if (!(adapter.isEnabled())){
				// A false return from enable() ends this screen early, before the delayed start of
				// the template list is posted.
				if (!adapter.enable()){
					finish();
					return;
				}
			}
		}	 
		//===================================================================
		// 						BLUETOOTH END }}
		//===================================================================
			
		//===================================================================
		// STEP 2:							{{GPS START
		//===================================================================
		// 1. location managerの取得（locationサービス）
		getLocation();		
		//===================================================================
		// 						GPS END }}
		//===================================================================
	    final Handler handler = new Handler();
	    final Runnable r = new Runnable(){		
			@Override
			public void run() {
				// Set before ActivityTemplateList is created so that its onCreate reopens the last
				// chosen template; the list resets the flag itself.
				ActivityTemplateList.bAutoStartTemplate = true;
				// STEP 3: 次のActivityを開く
				Intent intent = new Intent(ActivityStart.this,ActivityTemplateList.class);
				startActivity(intent);
				finish();			
			}	    	
	    };
		// Runs r once, 1000 ms later, on the thread that created this handler.
		handler.postDelayed(r, 1000);
	}
	  	
	/**
	 * Only providers that are currently enabled are considered.
	 */
	private Location getLocation() {
		Location location = null;
		
		// 1. location managerの取得（locationサービス）
		LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);  

		// 2. につながる位置情報のプラバイダーを取得
		List<String> names = lm.getProviders(true);
		// GPS is preferred over the network provider; when neither is enabled, or the chosen one
		// has no fix, null is returned.
		if (names.contains(LocationManager.GPS_PROVIDER)){	// GPS
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}else if (names.contains(LocationManager.NETWORK_PROVIDER)){	// AGPS
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
		}
			
		return location;
	}
			
			
}
