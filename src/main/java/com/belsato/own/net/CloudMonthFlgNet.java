/*
 * Builds and starts a POST request for a month's cloud flag data, sending the stored token, the
 * user's ID, the device, the month and the stream index.
 */
package com.belsato.own.net;

import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.net.CloudMonthFlgBean;
import com.belsato.own.net.base.BasePostNet;
import com.belsato.own.net.base.OneResponse;

public final class CloudMonthFlgNet extends BasePostNet<CloudMonthFlgBean> {

    public CloudMonthFlgNet(String did, String dsIndex, String date, OneResponse<CloudMonthFlgBean> response) {
        super(Power.Url.API_CLOUD_MONTH_FLG_INFO, CloudMonthFlgBean.class, response, null);
        contents = new String[]{PreferBox.getString("token", ""), String.valueOf(OWN.own().getUserID()), did, date, dsIndex};
        // The caller's date goes out under the name "ym", and the user ID is sent as plain text
        // here rather than encrypted.
        params = new String[]{"token", "user_id", "did", "ym", "dsIndex"};
        onBegin();
    }
}
