/*
 * Wraps one MediaCodec encoder that turns camera Bitmaps into coded video buffers. init tries HEVC
 * and then AVC, each set up for semi-planar YUV 4:2:0 input at 10 frames per second with a key
 * frame every second, and keeps the first one that configures; when neither does, notSupport is
 * set. startEnCode must follow a successful init before bitmapToH265 yields anything, and
 * stopEnCode stops and releases the codec so init can run again. Each bitmapToH265 call scales one
 * picture, converts it to NV12 and queues it, then drains every output buffer ready at that
 * moment.
 */
package com.belsato.video;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes the phone camera's pictures for a video call: H.265 where the phone has an encoder,
 * else H.264, else isNotSupport(). Each buffer handed back ends with one tag byte: 1 for a key
 * frame, 0 otherwise.
 */
public class H265Encode {
    /**
     * Frame rate given to the encoder; with KEY_I_FRAME_INTERVAL set to 1 this asks for a key
     * frame about every 10 frames.
     */
    private static final int FPS = 10;
    private MediaCodec codec;
    private boolean h265;
    private boolean notSupport;
    private boolean started;
    private int width;
    private int height;

    /**
     * Returns false only after both codec types failed to create or configure. width and height
     * are stored either way and become the size that bitmapToH265 scales to.
     */
    public boolean init(int width, int height) {
        this.width = width;
        this.height = height;
        for (String mime : new String[]{MediaFormat.MIMETYPE_VIDEO_HEVC, MediaFormat.MIMETYPE_VIDEO_AVC}) {
            try {
                MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                // Bit rate grows with the picture: 640 × 480 gives 614400 bits per second.
                format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 2);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, FPS);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                MediaCodec c = MediaCodec.createEncoderByType(mime);
                // A codec that was created but rejected the format is released before the
                // exception moves the loop on to the next type, so a failed attempt keeps no
                // encoder.
                try {
                    c.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                } catch (RuntimeException e) {
                    c.release();
                    throw e;
                }
                codec = c;
                h265 = MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mime);
                notSupport = false;
                return true;
            } catch (Exception e) {
                // try the next codec
            }
        }
        notSupport = true;
        return false;
    }

    public void startEnCode() {
        if (codec != null && !started) {
            codec.start();
            started = true;
        }
    }

    public void stopEnCode() {
        if (codec != null) {
            try {
                if (started) {
                    codec.stop();
                }
                codec.release();
            } catch (Exception ignored) {
            }
            codec = null;
            started = false;
        }
    }

    public boolean isInit() {
        // True once init has picked a codec or given up. After stopEnCode clears codec this is
        // false again, unless the last init failed.
        return codec != null || notSupport;
    }

    public boolean isNotSupport() {
        return notSupport;
    }

    public boolean isH265() {
        return h265;
    }

    /**
     * Encodes one picture (scaled to the encoder's size); timeStamp in milliseconds.
     */
    public List<byte[]> bitmapToH265(Bitmap bitmap, long timeStamp) {
        List<byte[]> out = new ArrayList<>();
        // Returns an empty list, not null, before startEnCode or after stopEnCode.
        if (codec == null || !started) {
            return out;
        }
        try {
            // Waits up to 10 ms, since the timeout is in microseconds. If no input buffer is free
            // the picture is dropped, but output that is already ready is still drained.
            int in = codec.dequeueInputBuffer(10000);
            if (in >= 0) {
                byte[] nv12 = toNV12(Bitmap.createScaledBitmap(bitmap, width, height, false));
                ByteBuffer buffer = codec.getInputBuffer(in);
                buffer.clear();
                buffer.put(nv12, 0, Math.min(nv12.length, buffer.remaining()));
                // The presentation time is taken in microseconds, so a timeStamp of 1500 ms is
                // queued as 1500000.
                codec.queueInputBuffer(in, 0, nv12.length, timeStamp * 1000, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int index = codec.dequeueOutputBuffer(info, 10000);
            // The first dequeue waits 10 ms and the later ones wait zero, so the loop stops as
            // soon as no buffer is ready. Negative results such as format-changed markers also end
            // it.
            while (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                // One byte longer than the payload so the tag byte can go last: a 2000-byte key
                // frame comes back as 2001 bytes ending in 1.
                byte[] frame = new byte[info.size + 1];
                data.position(info.offset);
                data.get(frame, 0, info.size);
                frame[info.size] = (byte) ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? 1 : 0);
                out.add(frame);
                codec.releaseOutputBuffer(index, false);
                index = codec.dequeueOutputBuffer(info, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /** ARGB to NV12: the Y plane, then U and V interleaved at half size. */
    private static byte[] toNV12(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] yuv = new byte[w * h * 3 / 2];
        int uv = w * h;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Integer BT.601 limited-range luma. White (255, 255, 255) gives (56100 + 128) >>
                // 8 = 219, plus 16 = 235; black gives 16.
                yuv[j * w + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from the top-left pixel of each 2 × 2 block. The bound check
                // stops the writes when odd sizes leave fewer bytes than the blocks need: a 3 × 3
                // picture has room for 4 chroma bytes but 4 blocks would write 8.
                if (j % 2 == 0 && i % 2 == 0 && uv + 1 < yuv.length) {
                    yuv[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
