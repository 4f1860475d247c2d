/*
 * Sends the app's package key and version name to the force endpoint as a POST request. The
 * version name is cached in OWN so the package lookup runs only while it is unknown. If it can't
 * be found, the constructor returns before onBegin and the request never starts.
 */
package com.belsato.own.net;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.md.net.Force;
import com.belsato.own.net.base.BasePostNet;
import com.belsato.own.net.base.OneResponse;

public final class ForceNet extends BasePostNet<Force> {

    public ForceNet(Activity activity, OneResponse<Force> response) {
        super(Power.Url.FORCE, Force.class, response, response);
        // Reads versionName from the package manager once; later instances reuse the cached value.
        if (OWN.own().version == null) {
            try {
                PackageManager manager = activity.getPackageManager();
                PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
                OWN.own().version = info.versionName;
            } catch (Exception e) {
                // Any lookup failure leaves the version null so the check below stops the request.
                OWN.own().version = null;
            }
        }
        if (OWN.own().version == null) return;
        charset = "UTF-8";
        contents = new String[]{"ANDROID", "com.belsato.hapseemate", OWN.own().version};
        params = new String[]{"platform", "appkey", "appVer"};
        onBegin();
    }
}
