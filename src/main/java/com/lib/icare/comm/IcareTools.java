/*
 * Holds a static flag that callers read through isEffective, and a check entry point taking an
 * activity, license key, asset name and callback.
 */
package com.lib.icare.comm;

import android.app.Activity;

public class IcareTools {


    private static boolean isEffective;

    public static boolean isEffective() {
        return isEffective;
    }

    public static void check(final Activity activity, final String licenseKey, final String licenseAsset, final IcareToolsInterface licenseCallback) {
    }


}
