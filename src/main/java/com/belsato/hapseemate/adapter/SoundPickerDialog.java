package com.belsato.hapseemate.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Arrays;

/**
 * Picks the sound of a device's push notices ("alarmsound" or "doorbell"); onSoundPicked(name,
 * index) gets the one picked.
 */
public abstract class SoundPickerDialog {

    static final String[] SOUNDS = {"alarmsound", "doorbell"};

    public abstract void onSoundPicked(String sound, int index);

    /** Shows the sounds with the current one marked. */
    public void show(Context context, String current) {
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(SOUNDS, Arrays.asList(SOUNDS).indexOf(current), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onSoundPicked(SOUNDS[which], which);
                    }
                }).show();
    }
}
