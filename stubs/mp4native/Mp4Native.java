// Stand-in for the native recording/audio-codec libraries MP4Util loads (CameraShooting, faac, convertmp4; not available): G.711 A-law done for real, the "MP4" file gets the raw video stream.
package mp4native;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Recording writes the received H.264/H.265 frames one after the other (an Annex-B stream that
 * players read), without an MP4 container and without the audio.
 */
public final class Mp4Native {
    private static OutputStream recording;

    private Mp4Native() {
    }

    public static void loadLibrary(String name) {
    }

    /** 1 when the file is open */
    public static synchronized int initMp4Encoder(String path, int width, int height, int audioRate, int is265) {
        closeMp4Encoder();
        try {
            recording = new FileOutputStream(path);
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    public static synchronized void closeMp4Encoder() {
        if (recording != null) {
            try {
                recording.close();
            } catch (IOException ignored) {
            }
            recording = null;
        }
    }

    public static synchronized int mp4VEncode(byte[] in, int len, int timestamp) {
        if (recording == null) {
            return -1;
        }
        try {
            recording.write(in, 0, len);
            return len;
        } catch (IOException e) {
            return -1;
        }
    }

    public static int mp4AEncode(byte[] in, int len, int timestamp) {
        return recording == null ? -1 : 0;
    }

    /** A-law bytes (alaw, alawLen) to 16-bit little-endian PCM in pcm; returns the PCM byte count. */
    public static int decodeG711A(byte[] pcm, int pcmLen, byte[] alaw, int alawLen) {
        int n = Math.min(alawLen, pcmLen / 2);
        for (int i = 0; i < n; i++) {
            int a = (alaw[i] ^ 0x55) & 0xff;
            int t = (a & 0x0f) << 4;
            int seg = (a & 0x70) >> 4;
            if (seg == 0) {
                t += 8;
            } else {
                t += 0x108;
                t <<= seg - 1;
            }
            short s = (short) ((a & 0x80) != 0 ? t : -t);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return n * 2;
    }

    /** 16-bit little-endian PCM (pcm, pcmLen) to A-law in alaw; returns the A-law byte count. */
    public static int encodeG711A(byte[] alaw, int alawLen, byte[] pcm, int pcmLen) {
        int n = Math.min(alawLen, pcmLen / 2);
        for (int i = 0; i < n; i++) {
            int s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            int mask = s >= 0 ? 0xd5 : 0x55;
            s = s >= 0 ? s : -s - 1;
            int seg = 0;
            for (int end = 0xff; seg < 8 && s > end; end = (end << 1) | 1) {
                seg++;
            }
            int a = seg >= 8 ? 0x7f : (seg << 4) | ((seg < 2 ? s >> 4 : s >> (seg + 3)) & 0x0f);
            alaw[i] = (byte) (a ^ mask);
        }
        return n;
    }

    /** The picture size is not read from the stream here. */
    public static int getWidthHeight(byte[] pak, int[] width, int[] height, int len) {
        return -1;
    }
}
