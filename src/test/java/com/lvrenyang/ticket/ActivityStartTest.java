package com.lvrenyang.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start as Android runs it: the splash, the template list, and the template it reopens.
 * The README's start command runs this class; it prints each screen as it comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {

	private static String screen(Activity activity) {
		System.out.println("screen: " + activity.getClass().getSimpleName());
		return activity.getClass().getSimpleName();
	}

	/** Launches the app and follows each screen that the one before it starts. */
	private static String launch() {
		Activity activity = Robolectric.buildActivity(ActivityStart.class).setup().get();
		StringBuilder screens = new StringBuilder(screen(activity));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			assertTrue(activity.isFinishing());
			Class<? extends Activity> type = ActivityStart.class;
			try {
				type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			activity = Robolectric.buildActivity(type, next).setup().get();
			screens.append(" > ").append(screen(activity));
		}
		return screens.toString();
	}

	@Test
	public void startOpensTheTicketFirst() {
		assertEquals("ActivityStart > ActivityTemplateList > ActivityTicket01", launch());
	}

	@Test
	public void startReopensTheLastUsedTemplate() {
		RuntimeEnvironment.getApplication().getSharedPreferences("ActivityTemplateList", 0).edit()
				.putInt("TemplateIndex", 1).commit();
		assertEquals("ActivityStart > ActivityTemplateList > ActivityLabel01", launch());
	}
}
