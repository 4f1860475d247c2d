/*
 * Holds app-wide state in static fields and gives the older screens thin helpers over Android for
 * preferences, per-device folders, JPEG and gallery saving, icons on text views and window flags.
 * init must run before getContext has a context. The other helpers take a context or activity as
 * an argument. Many public methods only forward to one worker (getValue, saveValue, folder,
 * setCompound, updateStatusBar), so a change to that worker reaches all of its aliases.
 */
package com.belsato.hapseemate.commutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import com.belsato.hapseemate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared state and helpers of the older screens: the signed-in user, the stored values
 * (in the "comm" preferences file, the one PreferBox uses), the folders for snapshots, records and photos,
 * icons on text views and window modes.
 */
public final class CommonUtil {

    private static final String PREF_FILE = "comm";
    /**
     * Starts at 1, and getAndIncrement hands out 1, 2, 3 ... with no two callers getting the same
     * id, even across threads. After Integer.MAX_VALUE it wraps to negative values.
     */
    private static final AtomicInteger NOTIFICATION_ID = new AtomicInteger(1);

    /**
     * Session values shared by every screen through these static fields. Each starts as "", so
     * readers see "" rather than null until something assigns them.
     */
    public static String userId = "";
    public static String userName = "";
    public static String phone = "";
    public static String email = "";
    public static String password = "";
    public static String nickname = "";
    public static String avatar = "";
    public static String gender = "";
    public static String ip = "";
    public static String latitude = "";
    public static String longitude = "";
    public static String currentUserId = "";
    public static String imageName = "";
    public static String meizuAppId = "";
    public static String meizuAppKey = "";
    /**
     * Both limits start at 9, and any screen can reassign them for all later readers.
     */
    public static int maxSelectCount = 9;
    public static int maxPhotoCount = 9;
    /** Notification sounds a device can be given, by index. */
    public static int[] soundFiles = {R.raw.inform, R.raw.calling_start};

    private static Context appContext;

    private CommonUtil() {
    }

    public static void init(Context context) {
        // Keeps the application context rather than the passed screen, so this static reference
        // does not hold an activity alive after it closes.
        appContext = context.getApplicationContext();
    }

    /** The application, once init has run. */
    public static Context getContext() {
        return appContext;
    }

    // ---- icons on text views

    private static void setCompound(Context context, TextView view, int resId, boolean top) {
        Drawable d = context.getResources().getDrawable(resId);
        // setCompoundDrawables draws a drawable only inside its bounds, which start empty, so
        // without this setBounds the icon would not show.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        if (top) {
            // Each call replaces all four positions, so the left and bottom icons are cleared,
            // along with whichever of top or right was not chosen.
            view.setCompoundDrawables(null, d, null, null);
        } else {
            view.setCompoundDrawables(null, null, d, null);
        }
    }

    /**
     * setIcon, setDrawable, setTopIcon, setTextIcon and setTextDrawable all place the icon above
     * the text. Only setDrawableRight puts it at the right end.
     */
    public static void setIcon(Context context, TextView view, int resId) {
        setCompound(context, view, resId, true);
    }

    public static void setDrawable(Context context, TextView view, int resId) {
        setCompound(context, view, resId, true);
    }

    public static void setTopIcon(Context context, TextView view, int resId) {
        setCompound(context, view, resId, true);
    }

    public static void setTextIcon(Context context, TextView view, int resId) {
        setCompound(context, view, resId, true);
    }

    public static void setTextDrawable(Context context, TextView view, int resId) {
        setCompound(context, view, resId, true);
    }

    public static void setDrawableRight(Context context, TextView view, int resId) {
        setCompound(context, view, resId, false);
    }

    // ---- stored values

    public static String getValue(Context context, String key) {
        // A key that was never written gives "". A key stored with a non-string value makes
        // getString throw ClassCastException.
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static String getPreference(Context context, String key) {
        return getValue(context, key);
    }

    public static String getPrefValue(Context context, String key) {
        return getValue(context, key);
    }

    public static String getStoredValue(Context context, String key) {
        return getValue(context, key);
    }

    public static String readPref(Context context, String key) {
        return getValue(context, key);
    }

    public static String getString(Context context, String key) {
        return getValue(context, key);
    }

    public static void saveValue(Context context, String key, String value) {
        // commit writes to disk before returning, so the calling thread waits for the write. The
        // boolean that commit returns is dropped.
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void saveString(Context context, String key, String value) {
        saveValue(context, key, value);
    }

    // ---- folders and files

    private static String folder(Context context, String did, String kind) {
        // The app's own Pictures folder on external storage. getExternalFilesDir returns null when
        // that storage is unavailable, and then the internal files folder is used.
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = context.getFilesDir();
        }
        // A null did becomes "", which gives base + "/snapshot". With did "CAM1" and kind "record"
        // the result is <base>/CAM1/record/, and the trailing slash lets callers append a file
        // name directly.
        File dir = new File(base, (did == null ? "" : did) + "/" + kind);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static String getSnapshotPath(Context context, String did) {
        return folder(context, did, "snapshot");
    }

    public static String getSavePath(Context context, String did) {
        // Snapshots, saved pictures and photos share one folder, and records and videos share
        // another.
        return getSnapshotPath(context, did);
    }

    public static String getPhotoPath(Context context, String did) {
        return getSnapshotPath(context, did);
    }

    public static String getRecordPath(Context context, String did) {
        return folder(context, did, "record");
    }

    public static String getVideoFolder(Context context, String did) {
        return getRecordPath(context, did);
    }

    public static boolean saveBitmap(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null) {
            return false;
        }
        File folder = new File(dir);
        folder.mkdirs();
        // An existing file with that name is overwritten. try-with-resources closes the stream on
        // every path.
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            // The image is written as JPEG at quality 90. Both a false result from compress and
            // any exception give false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        }
    }

    /** Saves a picture into the phone's gallery. */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        // insertImage returns the new entry's URI as a string, or null when the insert fails. The
        // title is a fresh id from IdGenerator.newId.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                IdGenerator.newId(), null);
        return url != null;
    }

    public static Bitmap getVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    // ---- device and window

    public static String getImei(Context context) {
        // Returns Settings.Secure.ANDROID_ID, with null turned into "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Free memory in MB, which sizes the video buffers. */
    public static long getFrameSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is in bytes, and dividing by 1,048,576 truncates to whole MB: 1,610,612,736
        // bytes give 1536.
        return info.availMem / (1024 * 1024);
    }

    public static void setFullScreen(Activity activity, boolean full) {
        if (full) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setupWindow(Activity activity, boolean keepScreenOn) {
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Full screen in landscape, status bar back in portrait. */
    public static void updateStatusBar(Activity activity) {
        // Any orientation other than landscape, including undefined, clears full screen.
        setFullScreen(activity, activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static void updateLayout(Activity activity) {
        updateStatusBar(activity);
    }

    public static void refreshDisplay(Activity activity) {
        updateStatusBar(activity);
    }

    public static void applyOrientation(Activity activity) {
        updateStatusBar(activity);
    }

    public static boolean isNumeric(String s) {
        // matches needs the whole string, and \d matches only 0-9 by default. So "42" is true
        // while "", "-1" and "4.2" are false, and a digit string too long for an int still passes.
        return s != null && s.matches("\\d+");
    }

    public static int nextNotificationId() {
        return NOTIFICATION_ID.getAndIncrement();
    }
}
