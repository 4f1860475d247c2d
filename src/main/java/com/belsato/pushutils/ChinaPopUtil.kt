/*
 * Checks whether the app may draw over other apps and, if it may not, offers a dialog that opens a
 * permission settings screen. checkPopActivity picks a branch from Build.BRAND and runs that
 * brand's reflective or content-provider check, then the platform overlay check. Any failed check
 * calls showGoToSettingDialog. The dialog's confirm button calls startPermission, which launches a
 * brand-specific settings activity and falls back to the standard overlay screen if that launch
 * throws. The shared dialog and nowCancel fields keep at most one dialog open and stop further
 * prompts once the user cancels.
 */
package com.belsato.pushutils

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.dialog.old.DialogMesg
import com.belsato.own.box.LogBox

object ChinaPopUtil {

    /**
     * Non-null while a dialog is showing. Both button handlers reset it to null, so a later check
     * can prompt again.
     */
    private var dialog: DialogMesg? = null
    /**
     * Set to true by the cancel button and never reset in this object, so no further dialog
     * appears for the rest of the process.
     */
    private var nowCancel: Boolean = false

    /**
     * Returns after the first failed check, so each call asks for at most one dialog. The first
     * branch matches any brand that ends with its text, ignoring case. The other branches need an
     * exact case-insensitive match. A brand with no branch of its own goes straight to the
     * platform overlay check.
     */
    fun checkPopActivity(context: Context) {
        val brand = Build.BRAND
        if (brand.endsWith("HUAWEI", true)) {
            if (!checkHuaWei(context)) {
                showGoToSettingDialog(context)
                return
            }
            // Passing the brand check does not skip this one: both checks must pass before the
            // method returns quietly.
            if (!Settings.canDrawOverlays(context)) {
                showGoToSettingDialog(context)
                return
            }
        } else if (brand.equals("Xiaomi", ignoreCase = true) || brand.equals("Redmi", ignoreCase = true)) {
            if (!checkXiaoMi(context)) {
                showGoToSettingDialog(context)
                return
            }
            if (!Settings.canDrawOverlays(context)) {
                showGoToSettingDialog(context)
                return
            }
        } else if (brand.equals("VIVO", ignoreCase = true)) {
            if (!checkVivo(context)) {
                showGoToSettingDialog(context)
                return
            }
            if (!Settings.canDrawOverlays(context)) {
                showGoToSettingDialog(context)
                return
            }
        } else {
            if (!Settings.canDrawOverlays(context)) {
                showGoToSettingDialog(context)
                return
            }
        }
    }

    /**
     * 开始权限设置
     */
    private fun startPermission(context: Context) {
        // Each brand test returns after launching, so exactly one screen is requested per call.
        // This method tests more brands than checkPopActivity does, and any unmatched brand falls
        // through to the standard overlay settings intent.
        val brand = Build.BRAND
        if (brand.endsWith("HUAWEI", true)) {
            startHuaWeiPermission(context)
            return
        }
        if (brand.equals("HONOR", true)) {
            startHonorPermission(context)
            return
        }
        if (brand.equals("Xiaomi", true) || brand.equals("Redmi", true)) {
            startXiaoMiPermission(context)
            return
        }
        if (brand.equals("VIVO", true)) {
            startVivoPermission(context)
            return
        }
        if (brand.equals("OPPO", true)) {
            startOppoPermission(context)
            return
        }
        if (brand.equals("Meizu", true)) {
            startMeizuPermission(context)
            return
        }
        startDefaultPermission(context)
    }

    /**
     * 显示去设置弹窗
     */
    private fun showGoToSettingDialog(context: Context) {
        // A dialog that is already showing, or an earlier cancel, makes this call a no-op, so
        // repeated checks never stack dialogs.
        if (dialog != null) return
        if (nowCancel) return
        dialog = DialogMesg()
        dialog?.showDialog(
            context, context.getString(R.string.dialog_hint),
            context.getString(R.string.alert_windows_hint),
            context.getString(com.renrotor.sdk.R.string.cancel),
            context.getString(R.string.ac_push_tip_next),
            {
                // Marks the cancel so that later checks stay quiet.
                nowCancel = true
                dialog?.dismissDialog()
                dialog = null
            }
        ) {
            // Confirm leaves nowCancel false, so if the permission is still missing afterwards,
            // the next check can show a fresh dialog.
            dialog?.dismissDialog()
            startPermission(context)
            dialog = null
        }
    }

    /**
     * 检查华为悬浮窗权限
     */
    private fun checkHuaWei(context: Context): Boolean {
        // Loads a vendor class by reflection and calls its op check with the app-ops service, a
        // fixed integer, the process uid and the package name. A result of 0, the app-ops allowed
        // mode, counts as granted. Any exception, such as the class not being present, returns
        // false and leads to the dialog.
        try {
            val ops = context.getSystemService(Context.APP_OPS_SERVICE)
            val c = Class.forName("com.huawei.android.app.AppOpsManagerEx")
            val m = c.getDeclaredMethod("checkHwOpNoThrow", AppOpsManager::class.java, Int::class.java, Int::class.java, String::class.java)
            val result = m.invoke(c.newInstance(), ops, 100000, Process.myUid(), context.packageName)
            return result == 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 华为悬浮窗权限设置
     */
    private fun startHuaWeiPermission(context: Context) {
        // Launches an explicit component in a system app and adds FLAG_ACTIVITY_NEW_TASK, which
        // starting from a non-activity context requires. If the component does not exist,
        // startActivity throws and the standard overlay screen opens instead.
        try {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("packageName", context.packageName)
            val comp = ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")
            intent.component = comp
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            startDefaultPermission(context)
        }
    }

    /**
     * 检查小米悬浮窗权限
     */
    private fun checkXiaoMi(context: Context): Boolean {
        // Finds the public checkOpNoThrow(int, int, String) on the app-ops service's runtime class
        // and calls it for this uid and package. A result of 0 means allowed. A missing method or
        // any invocation error returns false.
        try {
            val ops = context.getSystemService(Context.APP_OPS_SERVICE)
            val c: Class<*> = ops.javaClass
            val m = c.getMethod("checkOpNoThrow", Int::class.java, Int::class.java, String::class.java)
            return m.invoke(ops, 10021, Process.myUid(), context.packageName) == 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 小米悬浮窗权限设置
     */
    private fun startXiaoMiPermission(context: Context) {
        try {
            // Uses both a custom action and an explicit component, so the launch succeeds only if
            // that activity exists and accepts the intent. Otherwise the catch falls back to the
            // default screen.
            val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
            localIntent.putExtra("extra_pkgname", context.packageName)
            localIntent.component = ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
            context.startActivity(localIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            startDefaultPermission(context)
        }
    }

    /**
     * 检查VIVO后台弹出界面权限
     */
    private fun checkVivo(context: Context): Boolean {
        // Queries a vendor content provider for this package's row and treats a currentstate of 0
        // as allowed. A null cursor, an empty result or any exception all return false.
        val uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity")
        val selection = "pkgname = ?"
        val selectionArgs = arrayOf<String?>(context.packageName)
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, null, selection, selectionArgs, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // If the column is absent, getColumnIndex returns -1 and getInt throws. The
                    // catch then turns that into a false result.
                    val currentMode = cursor.getInt(cursor.getColumnIndex("currentstate"))
                    cursor.close()
                    LogBox.e("currentMode:$currentMode")
                    return currentMode == 0
                }
                cursor.close()
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on every path, including after an exception, so the cursor is closed even when
            // the query or the read fails.
            cursor?.close()
        }
        return false
    }

    /**
     * vivo悬浮窗权限设置
     */
    private fun startVivoPermission(context: Context) {
        // Follows the same pattern as the other launchers: an explicit component, a packageName
        // extra, and startDefaultPermission if anything throws.
        try {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("packageName", context.packageName)
            val comp = ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity")
            intent.component = comp
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            startDefaultPermission(context)
        }
    }

    /**
     * OPPO悬浮窗权限设置
     */
    private fun startOppoPermission(context: Context) {
        try {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("packageName", context.packageName)
            val comp = ComponentName("com.coloros.securitypermission", "com.coloros.securitypermission.permission.PermissionAppPermissionActivity")
            intent.component = comp
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            startDefaultPermission(context)
        }
    }

    /**
     * HONOR悬浮窗权限设置
     */
    private fun startHonorPermission(context: Context) {
        try {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("packageName", context.packageName)
            val comp = ComponentName("com.hihonor.systemmanager", "com.hihonor.securitycenter.permission.ui.activity.MainActivity")
            intent.component = comp
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            startDefaultPermission(context)
        }
    }

    /**
     * Meizu悬浮窗权限设置
     */
    private fun startMeizuPermission(context: Context) {
        try {
            // Sets both an action and an explicit component, so the activity must exist and accept
            // this action.
            val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("packageName", context.packageName)
            val comp = ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity")
            intent.component = comp
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            startDefaultPermission(context)
        }
    }

    /**
     * commonWay
     */
    private fun startDefaultPermission(context: Context) {
        // The last fallback for every launcher. The package: URI opens the standard overlay
        // permission screen scoped to this app. A failure here is only logged, so the user sees no
        // screen at all.
        try {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
