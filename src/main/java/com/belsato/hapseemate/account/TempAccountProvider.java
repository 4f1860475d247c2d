/*
 * A content provider that keeps no data: queries and inserts return null, deletes and updates
 * report zero rows, and getType gives an empty string. Its CONTENT_URI is the one the sync adapter
 * in TempSyncService tells observers about.
 */
package com.belsato.hapseemate.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 本地驱动(虚拟出一个供读写的数据源)
 */
public class TempAccountProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.raltazo.ihomecare.provider/data");


    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; there is nothing to open or prepare
        // first.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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

    @Override
    public String getType(Uri uri) {
        return new String();
    }
}
