/*
 * Stand-in for the printer SDK's ESC/POS command set (com.lvrenyang.io), which can't be had
 * here: written from the app's own calls, with only the members that it calls.
 */
package com.lvrenyang.io;

import com.lvrenyang.io.base.BTIO;

import java.nio.charset.Charset;

public class Pos {
	private BTIO io;

	public void Set(BTIO io) {
		this.io = io;
	}

	public BTIO GetIO() {
		return io;
	}

	/** ESC @ */
	public void POS_Reset() {
		write(0x1B, 0x40);
	}

	/** ESC 3 n: line spacing in dots. */
	public void POS_SetLineHeight(int nHeight) {
		write(0x1B, 0x33, nHeight);
	}

	/** ESC a n: 0 left, 1 centre, 2 right. */
	public void POS_S_Align(int align) {
		write(0x1B, 0x61, align);
	}

	/** LF */
	public void POS_FeedLine() {
		write(0x0A);
	}

	/**
	 * Prints text at nOrgx dots from the left margin (ESC $), its size counted from 0 (GS !: 0 is
	 * normal, 1 double), in font nFontType (ESC M), bold with style bit 0x08 (ESC E) and
	 * underlined with bit 0x80 (ESC -). The text goes out as GBK.
	 */
	public void POS_TextOut(String pszString, int nLan, int nOrgx, int nWidthTimes, int nHeightTimes,
			int nFontType, int nFontStyle) {
		write(0x1B, 0x24, nOrgx & 0xFF, (nOrgx >> 8) & 0xFF);
		write(0x1D, 0x21, ((nWidthTimes & 0x07) << 4) | (nHeightTimes & 0x07));
		write(0x1B, 0x4D, nFontType);
		write(0x1B, 0x45, (nFontStyle & 0x08) != 0 ? 1 : 0);
		write(0x1B, 0x2D, (nFontStyle & 0x80) != 0 ? 1 : 0);
		byte[] data = pszString.getBytes(Charset.forName("GBK"));
		io.Write(data, 0, data.length);
	}

	/**
	 * Sends the real-time status request (DLE EOT 1) and waits up to timeout ms for its one-byte
	 * reply, up to nTries times. True, with status[0] set, when a reply came.
	 */
	public boolean POS_QueryStatus(byte[] status, int timeout, int nTries) {
		for (int i = 0; i < nTries; i++) {
			write(0x10, 0x04, 0x01);
			if (io.Read(status, 0, 1, timeout) == 1)
				return true;
		}
		return false;
	}

	private void write(int... command) {
		byte[] data = new byte[command.length];
		for (int i = 0; i < command.length; i++)
			data[i] = (byte) command[i];
		io.Write(data, 0, data.length);
	}
}
