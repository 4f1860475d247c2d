// Stand-in for the native echo-cancel/voice library (JNI library not available): passes audio through, detects voice by level, encodes text as tones.
package com.raltazo.echo;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public class EchoCancel {
    private static final int VOICE_LEVEL = 500;
    private static final int TONE_RATE = 16000;
    private static final int TONE_SAMPLES = 1600;

    public static int init(Context context) {
        return 0;
    }

    public static int init(Context context, String key, String path, int sampleRate) {
        return 0;
    }

    public static void setup(Context context) {
    }

    public static int setConfig(int level) {
        return 0;
    }

    public static int initFarns(int sampleRate) {
        return 0;
    }

    public static int destroyFarNS() {
        return 0;
    }

    public static int capture(byte[] far, int len) {
        return 0;
    }

    public static int process(byte[] in, int len, byte[] out) {
        System.arraycopy(in, 0, out, 0, Math.min(len, Math.min(in.length, out.length)));
        return 0;
    }

    public static int ns(byte[] in, int len, byte[] out, int level) {
        return process(in, len, out);
    }

    public static int farNS(byte[] in, int len, byte[] out, int level) {
        return process(in, len, out);
    }

    /**
     * 1 when the 16-bit PCM block has a sample louder than the voice level.
     */
    public static int vad(byte[] pcm, int len) {
        for (int i = 0; i + 1 < Math.min(len, pcm.length); i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            if (Math.abs(sample) > VOICE_LEVEL) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 16-bit PCM at 16 kHz: each byte of the text as two tones of 0.1 s, one per half byte; null for
     * empty text.
     */
    public static byte[] voiceEncode(String text, int len) {
        if (text == null || len <= 0) {
            return null;
        }
        byte[] bytes = text.substring(0, Math.min(len, text.length())).getBytes();
        byte[] pcm = new byte[bytes.length * 2 * TONE_SAMPLES * 2];
        int pos = 0;
        for (byte b : bytes) {
            for (int nibble : new int[]{(b >> 4) & 0x0f, b & 0x0f}) {
                double freq = 1000 + nibble * 200;
                for (int i = 0; i < TONE_SAMPLES; i++) {
                    short s = (short) (Math.sin(2 * Math.PI * freq * i / TONE_RATE) * 12000);
                    pcm[pos++] = (byte) s;
                    pcm[pos++] = (byte) (s >> 8);
                }
            }
        }
        return pcm;
    }

    public static void clearRecorder() {
    }

    public static void destroy() {
    }

    public static AudioTrack createAudioTrack(int sampleRate, int channel, int format, int bufferSize) {
        try {
            int min = AudioTrack.getMinBufferSize(sampleRate, channel, format);
            return new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channel, format, Math.max(min, bufferSize), AudioTrack.MODE_STREAM);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static AudioRecord createAudioRecorder(int sampleRate, int channel, int format, int bufferSize) {
        try {
            return new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channel, format, bufferSize);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void setplayertospeaker(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setSpeakerphoneOn(true);
        }
    }
}
