/*
 * Builds and starts a POST request to the cloud delete endpoint, sending the stored token together
 * with the recording's timestamp, device, date and stream index.
 */
package com.belsato.own.net;

import com.belsato.own.app.Power;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.net.Base;
import com.belsato.own.net.base.BasePostNet;
import com.belsato.own.net.base.OneResponse;

public final class CloudDeleteNet extends BasePostNet<Base> {

    public CloudDeleteNet(String did, String dsIndex, String date, String ts, OneResponse<Base> response) {
        super(Power.Url.API_CLOUD_DEL, Base.class, response, null);
        // The token comes from PreferBox under key "token" and is sent as an empty string if none
        // is stored; the values here follow params, not the constructor's argument order.
        contents = new String[]{PreferBox.getString("token", ""), ts, did, date, dsIndex};
        params = new String[]{"token", "ts", "did", "date", "dsIndex"};
        onBegin();
    }
}
