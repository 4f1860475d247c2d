/*
 * Switches the device-wide audio mode and the speakerphone routing through the system
 * AudioManager, with one static helper per setting. Each helper looks up the service itself, logs
 * the change, and does nothing when the service is unavailable. The mode setters and the
 * speakerphone setters are independent of each other, so a caller combines them, for example
 * communication mode followed by speakerphone on.
 */
package com.belsato.own.box;

import android.content.Context;
import android.media.AudioManager;

/**
 * @Description: 音频设置
 */
public class AudioManagerUtil {

    /**
     * 设置为默认模式
     */
    public static void setNormalModel (Context context){
        // A null service makes the call a silent no-op. Every helper in this class repeats the
        // same guard.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            LogBox.e("----媒体模式,默认模式->设置");
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

    }

    /**
     * 设置为铃声模式
     */
    public static void setRingtoneModel(Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            LogBox.e("----媒体模式,铃声模式->设置");
            audioManager.setMode(AudioManager.MODE_RINGTONE);
        }

    }

    /**
     * 设置为通话模式
     */
    public static void setInCommunicationModel (Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            LogBox.e("----媒体模式,通话模式->设置");
            // MODE_IN_COMMUNICATION is the audio mode for two-way voice over IP rather than a
            // cellular call.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * 设置为打开外放模式
     */
    public static void setSpeakerphoneModel (Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            LogBox.e("----媒体模式,打开外放模式->设置");
            // Only changes the speaker routing. The current audio mode is left as it was.
            audioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * 设置为关闭外放模式
     */
    public static void closeSpeakerphoneModel (Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            LogBox.e("----媒体模式,关闭外放模式->设置");
            audioManager.setSpeakerphoneOn(false);
        }
    }

}
