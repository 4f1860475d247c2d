/*
 * Builds and starts a POST request for a cloud timestamp list, sending the stored token with the
 * device, date and stream index supplied by the caller.
 */
package com.belsato.own.net;

import com.belsato.own.app.Power;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.net.CloudMonthTsBean;
import com.belsato.own.net.base.BasePostNet;
import com.belsato.own.net.base.OneResponse;

public final class CloudMonthTsNet extends BasePostNet<CloudMonthTsBean> {

    public CloudMonthTsNet(String did, String dsIndex, String date, OneResponse<CloudMonthTsBean> response) {
        super(Power.Url.API_CLOUD_TS_LIST_INFO, CloudMonthTsBean.class, response, null);
        // The token falls back to an empty string when PreferBox holds none; the other three
        // values are passed through unchanged.
        contents = new String[]{PreferBox.getString("token", ""), did, date, dsIndex};
        params = new String[]{"token", "did", "date", "dsIndex"};
        onBegin();
    }
}
