package com.lvrenyang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lvrenyang.connectivity.ActivityConnectBTPrinterBySearch;
import com.lvrenyang.connectivity.GlobalIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The printer at the far end of the shadow Bluetooth socket: it keeps every byte the app sends
 * and replies to each status request (DLE EOT 1) with one status byte while it still answers.
 */
public class FakePrinter extends Thread {
	public static final String ADDRESS = "00:11:22:33:44:55";

	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final BluetoothSocket socket;
	private int answers;

	public FakePrinter(boolean answers) throws Exception {
		this(answers ? Integer.MAX_VALUE : 0);
	}

	/** A printer that answers only its first so many status requests. */
	public FakePrinter(int answers) throws Exception {
		this.answers = answers;
		socket = device().createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		setDaemon(true);
		start();
	}

	public static BluetoothDevice device() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(device).setName("Printer");
		return device;
	}

	@Override
	public void run() {
		try {
			InputStream sink = shadowOf(socket).getOutputStreamSink();
			OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
			int a = -1, b = -1, c;
			while ((c = sink.read()) >= 0) {
				synchronized (received) {
					received.write(c);
				}
				if (answers > 0 && a == 0x10 && b == 0x04 && c == 0x01) {
					answers--;
					feeder.write(0x12);
					feeder.flush();
				}
				a = b;
				b = c;
			}
		} catch (Exception e) {
			// the test is over
		}
	}

	public byte[] received() {
		synchronized (received) {
			return received.toByteArray();
		}
	}

	/** Waits for the shared link's thread to finish its work, then runs what it posted. */
	public static void settle() throws Exception {
		GlobalIO.es.submit(new Runnable() {
			public void run() {
			}
		}).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the search screen that this intent starts: the printer is found (twice, listed once)
	 * and tapped, and the screen closes on the open link.
	 */
	public static void connect(Intent search) throws Exception {
		Activity activity = Robolectric.buildActivity(ActivityConnectBTPrinterBySearch.class, search).setup().get();
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device());
		RuntimeEnvironment.getApplication().sendBroadcast(found);
		RuntimeEnvironment.getApplication().sendBroadcast(found);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(com.lvrenyang.labelprinter.R.id.listViewBTDevices);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		settle();
		assertEquals(true, activity.isFinishing());
	}
}
