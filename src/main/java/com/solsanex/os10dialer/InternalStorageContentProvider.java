/*
 * Content provider whose only working operation is openFile: any URI it receives, whatever its
 * path, maps to the same temp_photo.jpg in the app's private files directory, opened read-write
 * and created if absent. The query, getType, insert, delete and update methods do nothing and
 * return null or 0.
 */
package com.solsanex.os10dialer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands a camera app read-write access to temp_photo.jpg in this app's files folder. Used as the
 * capture target when external storage is not mounted.
 */
public class InternalStorageContentProvider extends ContentProvider {
	/**
	 * Base URI given as the capture target; openFile ignores the path, so any URI under this
	 * authority reaches the same file.
	 */
	public static final Uri internalStorageUri = Uri.parse("content://com.solsanex.os10dialer.internalstorage/");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The mode argument is ignored; every open gets read-write with create.
		File photoFile = new File(getContext().getFilesDir(), "temp_photo.jpg");
		return ParcelFileDescriptor.open(photoFile,
				ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
