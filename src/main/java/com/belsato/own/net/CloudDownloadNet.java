/*
 * Builds and starts a POST request to the cloud download endpoint, sending the stored token and
 * the caller's timestamp, device, date, stream index and tslt values.
 */
package com.belsato.own.net;

import com.belsato.own.app.Power;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.net.CloudDownloadBean;
import com.belsato.own.net.base.BasePostNet;
import com.belsato.own.net.base.OneResponse;

public final class CloudDownloadNet extends BasePostNet<CloudDownloadBean> {

    public CloudDownloadNet(String did, String dsIndex, String date, String ts, String tslt, OneResponse<CloudDownloadBean> response) {
        super(Power.Url.API_CLOUD_DOWN, CloudDownloadBean.class, response, null);
        // Each value sits at the same position as its name in params, so tslt pairs with "tslt"; a
        // missing stored token is sent as "".
        contents = new String[]{PreferBox.getString("token", ""), ts, did, date, dsIndex, tslt};
        params = new String[]{"token", "ts", "did", "date", "dsIndex", "tslt"};
        onBegin();
    }
}
