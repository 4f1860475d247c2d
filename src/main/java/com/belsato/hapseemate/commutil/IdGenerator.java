package com.belsato.hapseemate.commutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unique names for files and folders the older screens create (a time stamp plus a counter).
 */
public final class IdGenerator {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private IdGenerator() {
    }

    public static String generate() {
        String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return stamp + (COUNTER.incrementAndGet() % 1000);
    }

    public static String newId() {
        return generate();
    }
}
