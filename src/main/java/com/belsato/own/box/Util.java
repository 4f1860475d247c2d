package com.belsato.own.box;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.Settings;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belsato.hapseemate.ac.GGGGBuyWeb;
import com.belsato.hapseemate.ac.ForceAC;
import com.belsato.hapseemate.ac.LoginAC;
import com.belsato.own.app.OWN;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.db.Mapping;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.Base;
import com.belsato.own.md.net.Force;
import com.belsato.own.md.net.MidBag;
import com.belsato.own.md.net.UnMap;
import com.belsato.own.net.ForceNet;
import com.belsato.own.net.base.OneResponse;
import com.belsato.pushutils.PushManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * App-wide helpers of the account and the start: the session flags, loading the device list,
 * the forced-update screen and logging out.
 */
public class Util {
    /** Cloud storage access keys, fetched per session. */
    public static String ak = "";
    public static String sk = "";
    public static String securitytoken = "";
    /** Device whose cloud plan is being paid (read back by the pay result page). */
    public static String wxpaydid = "";
    /** A token was fetched by a login in this process. */
    public static boolean isgettoken = false;
    /** The main screen was reached from the login form (not from a stored token). */
    public static boolean isfromlogin = false;

    /**
     * Free memory in MB.
     */
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem / (1024 * 1024);
    }

    /**
     * Reloads the saved devices into OWN's camera list.
     */
    public static void onInitDatas() {
        OWN.own().getCameras().clear();
        OWN.own().getCameras().addAll(Device.onList());
    }

    /**
     * Opens the forced-update screen: type 1 asks to update, type 2 shows the repair notice. The
     * calling screen closes; ForceAC goes back to the splash when the server lifts the force.
     */
    public static void onForce(Context context, int type) {
        Intent intent = new Intent(context, ForceAC.class);
        intent.putExtra("bundle_default_force_type", type);
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).finish();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Asks the server whether this version must update (when the network comes up) and keeps
     * the answer in "p_force" as ForceAC does: 3 repair, 2 update, 1 none, 0 unknown. A forced
     * answer opens ForceAC at once.
     */
    public static void onControl(final Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        new ForceNet(activity, new OneResponse<Force>() {
            @Override
            public void onResponse(Force result) {
                if (!"200".equals(result.status)) {
                    return;
                }
                int ver = result.ver == null ? 0 : result.ver;
                if (ver < 1 || ver > 3) {
                    ver = 0;
                }
                PreferBox.putInt("p_force", ver);
                if (ver == 3 && !StringBox.isBlank(result.massage)) {
                    PreferBox.putString("p_force_msg", result.massage);
                }
                if (!activity.isFinishing() && (ver == 2 || ver == 3)) {
                    onForce(activity, ver - 1);
                }
            }
        });
    }

    /**
     * A random id for a notification and its PendingIntent.
     */
    public static int getRoundCode() {
        return new Random().nextInt(Integer.MAX_VALUE);
    }

    /**
     * Ends the session: the token is dropped (the account and password stay for the form), the
     * device list is emptied and the login screen replaces every open screen.
     */
    public static void logout(Activity activity) {
        endSession(activity, false);
    }

    /**
     * As logout, after the account was deleted: nothing of it stays, and the login screen first
     * shows the deletion result.
     */
    public static void logoutForDelete(Activity activity) {
        PreferBox.putString("user_phone", "");
        PreferBox.putString("user_email", "");
        PreferBox.putString("user_pwd", "");
        PreferBox.putString("user_id", "0");
        endSession(activity, true);
    }

    private static void endSession(Activity activity, boolean deleted) {
        PreferBox.putString("token", "");
        PreferBox.putString("login_out", "2");
        isgettoken = false;
        isfromlogin = false;
        PushManager.deleteAlias();
        OWN.own().getCameras().clear();
        OWN.own().setCamera(null);
        Intent intent = new Intent(activity, LoginAC.class);
        intent.putExtra("delete", deleted);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Opens the 4G data-plan page of a SIM card (iccid) at url; without an iccid the page shows
     * the account's own purchase link.
     */
    public static void GBuy(Activity activity, String iccid, String url) {
        Intent intent = new Intent(activity, GGGGBuyWeb.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Opens the WeChat mini program appletId at path (the data-plan shop); nothing happens when
     * WeChat is not installed.
     */
    public static void onApplet(Activity activity, String path, String appletId) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appletId;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    /**
     * The album's root folder: one folder per camera (named by its did) with image/ and video/
     * inside. Null when there is no external storage.
     */
    public static String getPhoneRootPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            return null;
        }
        return dir.getPath() + "/HapSeeMate/";
    }

    /**
     * The album's second root, in the shared DCIM folder, read from Android 10 on.
     */
    public static String getPhoneRootPathforblowP() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/HapSeeMate/";
    }

    /**
     * A small picture of a saved video's first frames, or null when the file cannot be read.
     */
    public static Bitmap getVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /** The album folder of a camera's videos: {@code <root>/<did>/video/}, made when missing; null without storage. */
    public static String getVideoPathByDid(Context context, String did) {
        return albumDir(context, did, "/video/");
    }

    /** The album folder of a camera's pictures: {@code <root>/<did>/image/}, made when missing; null without storage. */
    public static String getImagePathByDid(Context context, String did) {
        return albumDir(context, did, "/image/");
    }

    /** The folder of a camera's list snapshot (deleted with the camera). */
    public static String getImagePathByDid2(Context context, String did) {
        return getImagePathByDid3(context, did);
    }

    /** The folder of a camera's list snapshot, kept out of the album: made when missing. */
    public static String getImagePathByDid3(Context context, String did) {
        File dir = new File(context.getFilesDir(), "snapshot/" + did + "/");
        return dir.isDirectory() || dir.mkdirs() ? dir.getPath() + "/" : null;
    }

    private static String albumDir(Context context, String did, String kind) {
        String root = getPhoneRootPath(context);
        if (root == null) {
            return null;
        }
        File dir = new File(root + did + kind);
        return dir.isDirectory() || dir.mkdirs() ? dir.getPath() + "/" : null;
    }

    /** Saves a picture into the album; a high-quality save keeps every pixel, else it is compressed. */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String name, boolean high, Context context) {
        return save(bitmap, dir, name, high ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, high ? 100 : 80);
    }

    public static boolean saveBitmap3(Bitmap bitmap, String dir, String name) {
        return save(bitmap, dir, name, Bitmap.CompressFormat.PNG, 100);
    }

    private static boolean save(Bitmap bitmap, String dir, String name, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || dir == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            LogBox.e("saveBitmap: " + e);
            return false;
        }
    }

    /** Deletes a folder and all it holds. */
    public static void deleteDir(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f.getPath());
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }

    /** True when a device name holds a character the camera's name field does not take. */
    public static boolean isSpecialChar(String text) {
        return Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\"\\\\]").matcher(text).find();
    }

    /** An image above a text view's text. */
    public static void setTextViewTopImage(Context context, TextView view, int resId) {
        Drawable d = ContextCompat.getDrawable(context, resId);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        view.setCompoundDrawables(null, d, null, null);
    }

    /** An image right of a text view's text. */
    public static void setTextViewRightImage(Context context, TextView view, int resId) {
        Drawable d = ContextCompat.getDrawable(context, resId);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        view.setCompoundDrawables(null, null, d, null);
    }

    /**
     * The country picker's tables: "shown code-code sent to the server-Chinese name", and the same
     * codes with their English names at the same index.
     */
    public static final String[] countrys = {"+86-86-中国", "+852-852-中国香港", "+853-853-中国澳门",
            "+886-886-中国台湾", "+1-1-美国", "+1-1-加拿大", "+44-44-英国", "+33-33-法国", "+49-49-德国",
            "+39-39-意大利", "+34-34-西班牙", "+7-7-俄罗斯", "+81-81-日本", "+82-82-韩国", "+65-65-新加坡",
            "+60-60-马来西亚", "+66-66-泰国", "+84-84-越南", "+63-63-菲律宾", "+62-62-印度尼西亚",
            "+91-91-印度", "+61-61-澳大利亚", "+64-64-新西兰", "+55-55-巴西", "+52-52-墨西哥",
            "+971-971-阿联酋", "+966-966-沙特阿拉伯", "+90-90-土耳其", "+27-27-南非", "+20-20-埃及"};
    public static final String[] countrys_en = {"+86-86", "+852-852", "+853-853", "+886-886", "+1-1",
            "+1-1", "+44-44", "+33-33", "+49-49", "+39-39", "+34-34", "+7-7", "+81-81", "+82-82", "+65-65",
            "+60-60", "+66-66", "+84-84", "+63-63", "+62-62", "+91-91", "+61-61", "+64-64", "+55-55",
            "+52-52", "+971-971", "+966-966", "+90-90", "+27-27", "+20-20"};
    public static final String[] countrysen = {"China", "Hong Kong, China", "Macao, China", "Taiwan, China",
            "United States", "Canada", "United Kingdom", "France", "Germany", "Italy", "Spain", "Russia",
            "Japan", "South Korea", "Singapore", "Malaysia", "Thailand", "Vietnam", "Philippines",
            "Indonesia", "India", "Australia", "New Zealand", "Brazil", "Mexico", "United Arab Emirates",
            "Saudi Arabia", "Turkey", "South Africa", "Egypt"};

    /**
     * The id the push server knows this phone by (the device's Android id).
     */
    public static String getPhoneIMEINew(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Answer of a push sync: the server's mappings are saved and the sync is marked done.
     */
    public static class SyncEvent extends OneResponse<MidBag> {
        private final CameraMate camera;
        private final boolean isMobPush;

        public SyncEvent(CameraMate camera, boolean isMobPush) {
            this.camera = camera;
            this.isMobPush = isMobPush;
        }

        @Override
        public void onResponse(MidBag result) {
            if ("200".equals(result.status)) {
                result.onSave(camera, isMobPush);
                PreferBox.putBoolean("p_mapping_ok", true);
            }
        }
    }

    /**
     * Answer of an unmapping: the server dropped it, so the local row goes too.
     */
    public static class UnMappingEvent extends OneResponse<UnMap> {
        private final Mapping map;

        public UnMappingEvent(Mapping map) {
            this.map = map;
        }

        @Override
        public void onResponse(UnMap result) {
            if ("200".equals(result.status)) {
                Mapping.onDelete(map);
                Mapping.onTaskDelete(map);
            }
        }
    }

    /**
     * Answer of dropping every mapping of one push type: the local rows of that type go too.
     */
    public static class DelMappingsEvent extends OneResponse<Base> {
        private final boolean isMobPush;

        public DelMappingsEvent(boolean isMobPush) {
            this.isMobPush = isMobPush;
        }

        @Override
        public void onResponse(Base result) {
            if ("200".equals(result.status)) {
                Mapping.onTypeDelete(isMobPush);
            }
        }
    }
}
