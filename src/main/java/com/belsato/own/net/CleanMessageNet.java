/*
 * Builds and starts a POST request that sends the signed-in user's ID and a set of message IDs to
 * the push-message clean endpoint.
 */
package com.belsato.own.net;

import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.md.net.BaseReceive;
import com.belsato.own.net.base.BasePostNet;
import com.belsato.own.net.base.OneResponse;
import com.belsato.own.net.httputil.AESUtil;

public final class CleanMessageNet extends BasePostNet<BaseReceive> {

    public CleanMessageNet(String ids, OneResponse<BaseReceive> list) {
        super(Power.Url.PUSH_MESSAGE_CLEAN, BaseReceive.class, list, null);
        // The user ID is turned into text and passed through AESUtil.encryptDataweb, while ids is
        // sent exactly as given.
        contents = new String[]{AESUtil.encryptDataweb(String.valueOf(OWN.own().getUserID())), ids};
        params = new String[]{"userId", "ids"};
        onBegin();
    }
}
