/*
 * Queries the media store for images through a LoaderManager and turns the returned rows into a
 * list of VideoMate entries, one per bucket display name as judged by VideoMate's equality, which
 * it hands to a caller-supplied callback. getPhotoDirs registers a loader with the activity's
 * loader manager. The framework then calls onCreateLoader to build a PhotoDirectoryLoader, and
 * calls onLoadFinished with the cursor, where the rows are read and the list is delivered.
 */
package com.belsato.own.box;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.belsato.own.md.mate.VideoMate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MediaStoreHelper {

    /**
     * Loader id passed to initLoader; any later call with the same id reaches the loader already
     * registered under it rather than a new one.
     */
    public static final int INDEX_ALL_PHOTOS = 0;

    public static void getPhotoDirs(FragmentActivity activity, Bundle args, PhotosResultCallback resultCallback) {
        // When a loader already exists under this id, initLoader keeps it and swaps in these
        // callbacks, so a finished cursor can be delivered again without a new query.
        activity.getSupportLoaderManager().initLoader(INDEX_ALL_PHOTOS, args, new PhotoDirLoaderCallbacks(activity, resultCallback));
    }

    /**
     * 用于从媒体库查询照片目录的LoaderCallbacks
     */
    static class PhotoDirLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Held weakly so this callbacks object, which the loader manager keeps, does not hold the
         * activity in memory.
         */
        private final WeakReference<Context> context;
        private final PhotosResultCallback resultCallback;

        public PhotoDirLoaderCallbacks(Context context, PhotosResultCallback resultCallback) {
            this.context = new WeakReference<>(context);
            this.resultCallback = resultCallback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new PhotoDirectoryLoader(context.get(), false);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor ends here without calling the callback at all, unlike a cursor with no
            // rows, which still delivers an empty list.
            if (data == null) {
                return;
            }

            ArrayList<VideoMate> allPhotosDirs = new ArrayList<>();
            int columnIdIndex;
            int columnBucketIdIndex;
            int columnBucketDisplayNameIndex;
            int columnDataIndex;
            while (data.moveToNext()) {
                columnIdIndex = data.getColumnIndexOrThrow(Images.ImageColumns._ID);
                int imageId = data.getInt(columnIdIndex);

                columnBucketIdIndex = data.getColumnIndexOrThrow(Images.ImageColumns.BUCKET_ID);
                String bucketId = data.getString(columnBucketIdIndex);

                columnBucketDisplayNameIndex = data.getColumnIndexOrThrow(Images.ImageColumns.BUCKET_DISPLAY_NAME);
                String bucketName = data.getString(columnBucketDisplayNameIndex);

                columnDataIndex = data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                String path = data.getString(columnDataIndex);

                // Only the name is set before the contains check, so whether a row counts as a
                // repeat rests on VideoMate's equals over that state.
                VideoMate photoDirectory = new VideoMate();
                photoDirectory.setName(bucketName);

                if (!allPhotosDirs.contains(photoDirectory)) {
                    // The first row seen for a bucket supplies the path and the 0 flag; later
                    // matching rows are dropped unchanged.
                    photoDirectory.setPath(path);
                    photoDirectory.setIsCheckOrVisi(0);
                    allPhotosDirs.add(photoDirectory);
                }
            }

            // A null callback means the built list is simply discarded.
            if (resultCallback != null) {
                resultCallback.onResultCallback(allPhotosDirs);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) { }
    }

    public interface PhotosResultCallback {
        void onResultCallback(ArrayList<VideoMate> dirs);
    }
}
