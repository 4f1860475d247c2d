package com.belsato.hapseemate.commutil;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Where the older screens save pictures (generate: a folder under the phone's Pictures, made when
 * missing) and unique names for what they create (newId: a time stamp plus a counter).
 */
public final class IdGenerator {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private IdGenerator() {
    }

    public static String generate() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HapSeeMate");
        folder.mkdirs();
        return folder.getPath();
    }

    public static String newId() {
        String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return stamp + (COUNTER.incrementAndGet() % 1000);
    }
}
