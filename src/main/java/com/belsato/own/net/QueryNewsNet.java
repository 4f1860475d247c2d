/*
 * Builds and starts a POST request for one page of push messages, filtered by time and device,
 * with the user's ID encrypted.
 */
package com.belsato.own.net;

import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.md.net.NewsArray;
import com.belsato.own.net.base.BasePostNet;
import com.belsato.own.net.base.OneResponse;
import com.belsato.own.net.httputil.AESUtil;

public final class QueryNewsNet extends BasePostNet<NewsArray> {

    public QueryNewsNet(int page, String time, String did, OneResponse<NewsArray> list) {
        super(Power.Url.PUSH_MESSAGE, NewsArray.class, list, list);
        // The page number becomes text, for example 2 becomes "2"; the user ID goes through
        // AESUtil.encryptDataweb first.
        contents = new String[]{AESUtil.encryptDataweb(String.valueOf(OWN.own().getUserID())), String.valueOf(page), time, did};
        params = new String[]{"userId", "page", "time", "did"};
        onBegin();
    }
}
