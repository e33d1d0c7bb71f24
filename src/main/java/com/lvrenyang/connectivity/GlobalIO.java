package com.lvrenyang.connectivity;

import com.lvrenyang.io.Pos;
import com.lvrenyang.io.base.BTIO;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one Bluetooth link that every screen shares: the port, the printer commands that work over
 * it, and the single thread on which connecting and printing run.
 */
public class GlobalIO {
	public static final BTIO bt = new BTIO();
	public static final Pos pos = new Pos();
	public static final ExecutorService es = Executors.newSingleThreadExecutor();

	static {
		pos.Set(bt);
	}
}
