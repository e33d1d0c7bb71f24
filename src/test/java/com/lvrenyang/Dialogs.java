package com.lvrenyang;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Fills in and confirms the dialog an activity showed last. */
public class Dialogs {

	/** The views of this type in the latest dialog's form, in order. */
	public static <T extends View> List<T> views(Class<T> type) {
		List<T> views = new ArrayList<T>();
		ViewGroup form = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		for (int i = 0; i < form.getChildCount(); i++) {
			if (type.isInstance(form.getChildAt(i)))
				views.add(type.cast(form.getChildAt(i)));
		}
		return views;
	}

	public static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
