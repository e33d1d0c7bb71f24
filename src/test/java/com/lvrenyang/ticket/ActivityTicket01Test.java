package com.lvrenyang.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lvrenyang.FakePrinter;
import com.lvrenyang.connectivity.ActivityConnectBTPrinterBySearch;
import com.lvrenyang.connectivity.GlobalIO;
import com.lvrenyang.labelprinter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class ActivityTicket01Test {
	private ActivityController<ActivityTicket01> form = Robolectric.buildActivity(ActivityTicket01.class).setup();
	private ActivityTicket01 activity = form.get();

	@After
	public void closeLink() {
		GlobalIO.bt.Close();
	}

	private void connect() throws Exception {
		activity.findViewById(R.id.linearLayoutLink).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityConnectBTPrinterBySearch.class.getName(), search.getComponent().getClassName());
		FakePrinter.connect(search);
	}

	private String print() throws Exception {
		activity.findViewById(R.id.linearLayoutPrint).performClick();
		FakePrinter.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void linkButtonConnectsAndDisconnects() throws Exception {
		new FakePrinter(true);
		TextView link = (TextView) activity.findViewById(R.id.textViewLink);
		assertEquals("连接", link.getText().toString());
		connect();
		assertTrue(GlobalIO.bt.IsOpened());
		assertEquals("断开", link.getText().toString());
		// A screen opened on top and closed again hands the link label back to this form.
		form.pause();
		Robolectric.buildActivity(ActivityLabel01.class).setup().pause().stop().destroy();
		form.resume();
		activity.findViewById(R.id.linearLayoutLink).performClick();
		FakePrinter.settle();
		assertEquals("连接", link.getText().toString());
	}

	@Test
	public void printSendsTheTicket() throws Exception {
		FakePrinter printer = new FakePrinter(true);
		connect();
		((EditText) activity.findViewById(R.id.editTextTitle)).setText("地磅单");
		((EditText) activity.findViewById(R.id.editTextPlateNumber)).setText("京A12345");
		assertEquals("打印成功", print());

		String sent = new String(printer.received(), Charset.forName("GBK"));
		assertTrue(sent.startsWith("\u0010\u0004\u0001\u001b@\u001b3<\u001ba\u0001"));
		assertTrue(sent.contains("\u001d!\u0011\u001bM\u0000\u001bE\u0000\u001b-\u0000地磅单\r\n"));
		assertTrue(sent.contains("序号        0001\r\n"));
		assertTrue(sent.contains("车号     京A12345\r\n"));
		assertTrue(sent.endsWith("----------------\r\n\n\n\u0010\u0004\u0001"));
	}

	@Test
	public void printFailsWhenThePrinterDoesNotAnswer() throws Exception {
		FakePrinter printer = new FakePrinter(false);
		connect();
		assertEquals("打印失败", print());
		assertEquals("\u0010\u0004\u0001\u0010\u0004\u0001", new String(printer.received(), "ISO-8859-1"));
	}

	@Test
	public void printFailsWhenThePrinterStopsAnsweringAfterTheTicket() throws Exception {
		new FakePrinter(1);
		connect();
		assertEquals("打印失败", print());
	}

	@Test
	public void printNeedsALink() throws Exception {
		assertEquals("打印机未连接", print());
	}
}
