package com.belsato.own.box;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belsato.own.md.mate.Push;

/**
 * Reads the push payload that an opened notification hands to the launched screen as extras
 * (the same keys as the push data). Without a payload every field of the Push stays null.
 */
public class PlayloadDelegate {

    public Push playload(Activity activity, Intent intent) {
        Push push = new Push();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return push;
        }
        push.did = extras.getString("did");
        push.mesg_type = extras.getString("mesg_type");
        push.dev_type = extras.getString("dev_type");
        push.devType = extras.getString("devType");
        push.dsIndex = extras.getString("dsIndex");
        push.dsindex = extras.getString("dsindex");
        push.sound = extras.getString("sound");
        String devName = extras.getString("devName");
        push.devName = devName == null ? null : CommUtil.decode(devName);
        String name = extras.getString("dev_name");
        // "dev_name" is preferred; a blank one falls back to "devName". Names arrive URL-encoded.
        push.dev_name = StringBox.isBlank(name) ? push.devName : CommUtil.decode(name);
        return push;
    }
}
