package com.belsato.hapseemate.prefs;

/**
 * Settings the older screens keep while the app runs: video quality and whether the user is
 * signed in.
 */
public final class AppSettings {

    private static boolean hdQuality;
    private static boolean loggedIn;

    private AppSettings() {
    }

    public static boolean isHdQuality() {
        return hdQuality;
    }

    public static void setHdQuality(boolean hd) {
        hdQuality = hd;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean in) {
        loggedIn = in;
    }

    /** Back to the defaults: standard quality, signed out. */
    public static void reset() {
        hdQuality = false;
        loggedIn = false;
    }
}
