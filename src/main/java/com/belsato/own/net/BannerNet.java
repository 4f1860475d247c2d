/*
 * Builds and starts a POST request for banner data, sending only the platform tag and passing the
 * same response object as both handler arguments.
 */
package com.belsato.own.net;

import com.belsato.own.app.Power;
import com.belsato.own.md.net.BannerArray;
import com.belsato.own.net.base.BasePostNet;
import com.belsato.own.net.base.OneResponse;

public final class BannerNet extends BasePostNet<BannerArray> {

    public BannerNet(OneResponse<BannerArray> response) {
        super(Power.Url.API_BANNER_URL, BannerArray.class, response, response);
        contents = new String[]{"ANDROID"};
        params = new String[]{"platform"};
        onBegin();
    }
}
