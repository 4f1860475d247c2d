/*
 * Plain JUnit checks, with no Android runtime, that IoCtrl packs command buffers with fields at
 * fixed offsets and reads the same layouts back.
 */
package com.belsato.own.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The command layouts the app packs for the camera and reads back from it. */
public class IoCtrlTest {

    @Test
    public void loginRequestPutsPasswordLengthAndTokenAtTheirOffsets() {
        // Expected layout: password in bytes 0–63, its length at byte 64, and the token
        // little-endian at bytes 68–71, 72 bytes in all.
        byte[] buf = IoCtrl.SLOGINReq.createBuff("pw12".getBytes(), (byte) 4, 0x01020304);
        assertEquals(72, buf.length);
        assertEquals("pw12", IoCtrl.getString4(java.util.Arrays.copyOf(buf, 64)));
        assertEquals(4, buf[64]);
        assertEquals(0x01020304, DataTransUtil.byteArrayToInt_Little(buf, 68));
    }

    @Test
    public void timeDayAndWifiApReadBackWhatWasPacked() {
        IoCtrl.STimeDay day = new IoCtrl.STimeDay(1700000000000L); // 2023-11-14 22:13:20 UTC
        // Round trip: pack the date with getBytes, then parse it again with the byte constructor.
        IoCtrl.STimeDay back = new IoCtrl.STimeDay(IoCtrl.STimeDay.getBytes(day));
        assertEquals(2023, back.year);
        assertEquals(11, back.month);
        assertEquals(14, back.day);
        assertEquals(22, back.hour);
        assertEquals(20, back.second);

        // The buffer is sized by getTotalSize; ssid starts at offset 0, enctype sits at byte 33
        // and signal at byte 34.
        byte[] raw = new byte[IoCtrl.SWifiAp.getTotalSize()];
        System.arraycopy("Home".getBytes(), 0, raw, 0, 4);
        raw[33] = 4;
        raw[34] = 90;
        IoCtrl.SWifiAp ap = new IoCtrl.SWifiAp(raw);
        assertArrayEquals("Home".getBytes(), java.util.Arrays.copyOf(ap.ssid, 4));
        assertEquals(4, ap.enctype);
        assertEquals(90, ap.signal);
    }

    @Test
    public void fieldWithoutATerminatorAndHighBytesReadAsText() {
        // A field with no zero terminator is read in full.
        assertEquals("HomeWiFi", IoCtrl.getString4("HomeWiFi".getBytes()));
        // A high byte such as 0xE4 becomes U+00E4, and reading stops at the zero.
        assertEquals("M\u00e4x", IoCtrl.getString2(new byte[]{'M', (byte) 0xE4, 'x', 0}));
    }
}
