/*
 * Queries the external image store for id, bucket and path columns plus the date added, filtered
 * by MIME type.
 */
package com.belsato.own.box;

import android.content.Context;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import androidx.loader.content.CursorLoader;

/**
 * Loads the media store's images with their folder (bucket) columns, newest first; GIFs only
 * when showGif.
 */
public class PhotoDirectoryLoader extends CursorLoader {

    private static final String[] PROJECTION = {Images.Media._ID, Images.Media.BUCKET_ID,
            Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.DATA, Images.Media.DATE_ADDED};

    public PhotoDirectoryLoader(Context context, boolean showGif) {
        // The number of "?" placeholders always matches the number of arguments. Without GIFs the
        // selection is "mime_type=? or mime_type=?" with jpeg and png; with GIFs a third clause
        // and "image/gif" are added together.
        super(context, Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                Images.Media.MIME_TYPE + "=? or " + Images.Media.MIME_TYPE + "=?"
                        + (showGif ? " or " + Images.Media.MIME_TYPE + "=?" : ""),
                showGif ? new String[]{"image/jpeg", "image/png", "image/gif"} : new String[]{"image/jpeg", "image/png"},
                Images.Media.DATE_ADDED + " DESC");
    }
}
