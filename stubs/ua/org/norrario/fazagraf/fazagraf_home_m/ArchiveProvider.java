/*
 * Stand-in for the external recording and archive app's content provider
 * (content://com.solvaig.telecardian.provider.Archive), which can't be had here. It keeps the
 * rows put into it in memory, serves them to queries by path, and notifies observers on insert.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveProvider extends ContentProvider {
	public static final String AUTHORITY = "com.solvaig.telecardian.provider.Archive";

	private final Map<String, List<ContentValues>> tables = new HashMap<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<ContentValues> rows = tables.get(uri.getPath());
		MatrixCursor cursor = new MatrixCursor(projection);
		if (rows != null) {
			for (ContentValues row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = row.get(projection[i]);
				cursor.addRow(values);
			}
		}
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>()).add(values);
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
