/*
 * Builds and starts a POST request to the alarm endpoint, sending the platform tag, the mid and
 * the push flag, with a charset that depends on the camera.
 */
package com.belsato.own.net;

import com.belsato.own.app.Power;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.Base;
import com.belsato.own.net.base.BasePostNet;
import com.belsato.own.net.base.OneResponse;

public final class AlarmNet extends BasePostNet<Base> {

    public AlarmNet(CameraMate mate, String mid, int isPush, OneResponse<Base> response) {
        super(Power.Url.ALARM_MOB, Base.class, response, response);
        // Picks UTF-8 when the camera's isMobPush flag is set and GB2312 otherwise.
        charset = mate.isMobPush ? "UTF-8" : "GB2312";
        contents = new String[]{"ANDROID", mid, String.valueOf(isPush)};
        params = new String[]{"platform", "mid", "ispush"};
        onBegin();
    }
}
