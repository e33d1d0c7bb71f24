/*
 * Stand-in for the printer SDK's Bluetooth link (com.lvrenyang.io), which can't be had here:
 * written from the app's own calls, with only the members that it calls. It talks to the
 * printer over an RFCOMM socket (serial port profile) of the default BluetoothAdapter.
 */
package com.lvrenyang.io.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BTIO {
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothSocket socket;
	private InputStream is;
	private OutputStream os;
	private IOCallBack callBack;

	public void SetCallBack(IOCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Connects to the device with this address; an open link is closed first. Blocks until the
	 * socket is connected or has failed, so it is run off the UI thread.
	 */
	public boolean Open(String address) {
		Close();
		BluetoothSocket s = null;
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			adapter.cancelDiscovery();
			s = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
			s.connect();
			synchronized (this) {
				is = s.getInputStream();
				os = s.getOutputStream();
				socket = s;
			}
		} catch (Exception e) {
			if (s != null) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
			if (callBack != null)
				callBack.OnOpenFailed();
			return false;
		}
		if (callBack != null)
			callBack.OnOpen();
		return true;
	}

	public synchronized boolean IsOpened() {
		return socket != null;
	}

	public void Close() {
		synchronized (this) {
			if (socket == null)
				return;
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			socket = null;
			is = null;
			os = null;
		}
		if (callBack != null)
			callBack.OnClose();
	}

	/**
	 * Returns the count written, or -1 when the link is closed or the write failed.
	 */
	public int Write(byte[] buffer, int offset, int count) {
		OutputStream out;
		synchronized (this) {
			out = os;
		}
		if (out == null)
			return -1;
		try {
			out.write(buffer, offset, count);
			out.flush();
			return count;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Reads what has arrived, up to count bytes, waiting at most timeout ms; returns the count
	 * read.
	 */
	public int Read(byte[] buffer, int offset, int count, int timeout) {
		long end = System.currentTimeMillis() + timeout;
		int read = 0;
		while (read < count) {
			InputStream in;
			synchronized (this) {
				in = is;
			}
			if (in == null)
				break;
			try {
				int available = in.available();
				if (available > 0) {
					int n = in.read(buffer, offset + read, Math.min(available, count - read));
					if (n < 0)
						break;
					read += n;
					continue;
				}
			} catch (IOException e) {
				break;
			}
			if (System.currentTimeMillis() >= end)
				break;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		return read;
	}
}
