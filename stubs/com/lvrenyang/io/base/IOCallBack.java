/*
 * Stand-in for the printer SDK's link callback (com.lvrenyang.io), which can't be had here:
 * written from the app's own calls, with only the members that it calls.
 */
package com.lvrenyang.io.base;

/**
 * Told when a link opens, fails to open, or closes. It may be called off the UI thread.
 */
public interface IOCallBack {
	void OnOpen();

	void OnOpenFailed();

	void OnClose();
}
