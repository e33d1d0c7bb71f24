package com.lvrenyang.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file path behind a Uri that a file picker returns.
 */
public class UriUtils {

	/**
	 * A file: Uri's path; for a content: Uri, the path of an external-storage document, else
	 * the _data column that its provider reports. Null when there is none.
	 */
	public String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
			return null;
		if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
			// A document id reads "primary:relative/path".
			String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
			if ("primary".equalsIgnoreCase(split[0]) && split.length == 2)
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					null, null, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
