/*
 * Builds and starts a POST request to the user delete endpoint, sending a fixed platform value,
 * the user's ID and the stored token.
 */
package com.belsato.own.net;

import com.android.volley.Response;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.net.Base;
import com.belsato.own.net.base.BasePostNet;

public final class DeleteNet extends BasePostNet<Base> {

    /**
     * Takes a plain Volley listener rather than a OneResponse, and passes null as the second
     * handler.
     */
    public DeleteNet(Response.Listener<Base> listener) {
        super(Power.Url.API_USER_DELETE, Base.class, listener, null);
        contents = new String[]{"admin", String.valueOf(OWN.own().getUserID()), PreferBox.getString("token", "")};
        params = new String[]{"platform", "id", "token"};
        onBegin();
    }
}
