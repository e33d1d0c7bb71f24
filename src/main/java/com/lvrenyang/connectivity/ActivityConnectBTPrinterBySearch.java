/*
 * Lists the Bluetooth devices that discovery reports, one row per address, and connects the shared
 * GlobalIO port to the one tapped. The receiver is registered before discovery starts, and each
 * new device is added to listDevices, the list the SimpleAdapter shows. A tap cancels discovery
 * and runs the blocking Open on GlobalIO's single worker thread. The result is then posted back
 * through handler, so the toast and finish happen on the UI thread, and only a successful open
 * closes the screen.
 */
package com.lvrenyang.connectivity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lvrenyang.labelprinter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches for Bluetooth devices and lists each one found once. A tap stops the search and opens
 * the shared GlobalIO link to that device; the screen closes once the link is open.
 */
public class ActivityConnectBTPrinterBySearch extends Activity {
	private static final String MAPITEM_DEVICE_NAME = "MAPITEM_DEVICE_NAME";
	private static final String MAPITEM_DEVICE_ADDRESS = "MAPITEM_DEVICE_ADDRESS";

	/**
	 * The adapter reads this same list, so rows are added here in place and then announced with
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> listDevices = new ArrayList<Map<String, Object>>();
	private SimpleAdapter listAdapterDevices;
	private BluetoothAdapter adapter;
	/**
	 * It is made while the activity is built on the main thread, so runnables posted to it run
	 * there.
	 */
	private Handler handler = new Handler();

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device == null)
				return;
			// Discovery can report a device more than once, and a match on address drops the
			// repeat.
			for (Map<String, Object> map : listDevices) {
				if (device.getAddress().equals(map.get(MAPITEM_DEVICE_ADDRESS)))
					return;
			}
			Map<String, Object> mapDevice = new HashMap<String, Object>();
			mapDevice.put(MAPITEM_DEVICE_NAME, device.getName());
			mapDevice.put(MAPITEM_DEVICE_ADDRESS, device.getAddress());
			listDevices.add(mapDevice);
			listAdapterDevices.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connectbtprinterbysearch);

		ListView listViewDevices = findViewById(R.id.listViewBTDevices);
		listAdapterDevices = new SimpleAdapter(this, listDevices, android.R.layout.simple_list_item_2,
				new String[] { MAPITEM_DEVICE_NAME, MAPITEM_DEVICE_ADDRESS },
				new int[] { android.R.id.text1, android.R.id.text2 });
		listViewDevices.setAdapter(listAdapterDevices);
		listViewDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String address = (String) listDevices.get(position).get(MAPITEM_DEVICE_ADDRESS);
				// Discovery is heavy on the radio and slows a connection, so it stops before Open.
				adapter.cancelDiscovery();
				// Open blocks, so it runs on the shared single-thread executor, after any job
				// already queued there, and not on the UI thread.
				GlobalIO.es.submit(new Runnable() {
					public void run() {
						final boolean opened = GlobalIO.bt.Open(address);
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), opened ? "连接成功" : "连接失败",
										Toast.LENGTH_SHORT).show();
								// A failed open leaves the list up for another try.
								if (opened)
									finish();
							}
						});
					}
				});
			}
		});

		registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.cancelDiscovery();
		unregisterReceiver(receiver);
	}
}
