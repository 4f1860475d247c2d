/*
 * Appends raw stream bytes to one file per codec in the app's cache folder, through a single
 * shared instance. The first getInstance call fixes that folder, taken from the application
 * context.
 */
package com.ixrelor.ipcam.lib.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes received stream data to files in the app's cache folder, one file per codec.
 */
public class FileUtils {
    private static FileUtils instance;
    private final File dir;

    private FileUtils(Context context) {
        dir = context.getApplicationContext().getCacheDir();
    }

    public static synchronized FileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FileUtils(context);
        }
        return instance;
    }

    /**
     * Codec id 5 gives stream_5.h265; any other id, for example 4, gives stream_4.h264.
     */
    public File fileFor(int codecId) {
        return new File(dir, "stream_" + codecId + (codecId == 5 ? ".h265" : ".h264"));
    }

    /**
     * Opens the file in append mode on every call, so data adds to what is already there. An
     * IOException is printed and the data is dropped.
     */
    public synchronized void writeBytes(byte[] data, int codecId) {
        try (FileOutputStream out = new FileOutputStream(fileFor(codecId), true)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
