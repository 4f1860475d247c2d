/*
 * Queries the external images table on a new background thread and builds one MediaItem per row.
 * The finished list is posted to the main Looper, so for each call the callback runs once, on the
 * main thread.
 */
package com.belsato.hapseemate.commutil;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.belsato.hapseemate.device.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's pictures (MediaStore), newest first, off the main thread; the list goes to
 * the callback on the main thread.
 */
public final class MediaLoader {

    public interface LoadCallback {
        void onLoaded(List<MediaItem> photos);
    }

    private MediaLoader() {
    }

    public static void load(final Context context, Bundle args, final LoadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MediaItem> photos = new ArrayList<>();
                String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_ADDED};
                try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                    // c is null when the provider returns no cursor. The loop then ends at once
                    // and an empty list is delivered.
                    while (c != null && c.moveToNext()) {
                        MediaItem item = new MediaItem();
                        item.setPath(c.getString(0));
                        item.setName(c.getString(1));
                        // DATE_ADDED is in seconds, and multiplying by 1000 gives milliseconds.
                        item.setTime(c.getLong(2) * 1000);
                        item.setType(1);
                        photos.add(item);
                    }
                } catch (RuntimeException e) {
                    // no access to the phone's pictures: the list stays empty
                }
                // A query that throws, such as a SecurityException without storage permission,
                // still reaches this post, carrying any items read before the failure.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(photos);
                    }
                });
            }
        }).start();
    }
}
