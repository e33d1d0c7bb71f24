/*
 * Checks that UriUtils.getPath maps a file URI and an external-storage document URI to filesystem
 * paths, and returns null for a content URI whose provider is not known and for an http URI.
 */
package com.lvrenyang.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UriUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final UriUtils uriUtils = new UriUtils();

	@Test
	public void findsThePathBehindFileAndDocumentUris() {
		assertEquals("/sdcard/a.txt", uriUtils.getPath(context, Uri.parse("file:///sdcard/a.txt")));
		// Document id "primary:Download/a.txt" is expected to resolve below the external storage
		// directory, as the next assertion shows.
		Uri document = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/a.txt");
		assertEquals(Environment.getExternalStorageDirectory() + "/Download/a.txt", uriUtils.getPath(context, document));
		assertNull(uriUtils.getPath(context, Uri.parse("content://no.such.provider/1")));
		assertNull(uriUtils.getPath(context, Uri.parse("http://host/a.txt")));
	}
}
