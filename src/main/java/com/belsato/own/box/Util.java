package com.belsato.own.box;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import com.belsato.hapseemate.ac.GGGGBuyWeb;
import com.belsato.hapseemate.ac.ForceAC;
import com.belsato.hapseemate.ac.LoginAC;
import com.belsato.own.app.OWN;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.net.Force;
import com.belsato.own.net.ForceNet;
import com.belsato.own.net.base.OneResponse;
import com.belsato.pushutils.PushManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Random;

/**
 * App-wide helpers of the account and the start: the session flags, loading the device list,
 * the forced-update screen and logging out.
 */
public class Util {
    /** Cloud storage access keys, fetched per session. */
    public static String ak = "";
    public static String sk = "";
    public static String securitytoken = "";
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
}
