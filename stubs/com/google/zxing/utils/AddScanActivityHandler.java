// Stand-in for the QR scanner module's scan handler (com.google.zxing.utils): decodes preview frames with ZXing core on a worker thread and hands a result to the activity's handleDecode(Result).
package com.google.zxing.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class AddScanActivityHandler extends Handler {
    /** decodeMode bit: one-dimensional bar codes */
    public static final int BARCODE_MODE = 0x100;
    /** decodeMode bit: QR codes */
    public static final int QRCODE_MODE = 0x200;

    private static final int FRAME = 1;
    private static final int DECODED = 2;
    private static final int NOT_FOUND = 3;

    private final Activity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread = new HandlerThread("qr-decode");
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running = true;

    public AddScanActivityHandler(Activity activity, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        List<BarcodeFormat> formats = new ArrayList<>();
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        }
        // With neither mode bit set, only QR codes are read; with only BARCODE_MODE, QR is left
        // out.
        if ((decodeMode & QRCODE_MODE) != 0 || formats.isEmpty()) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this::decode);
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, FRAME);
    }

    /** Runs on the decode thread: the frame is turned to portrait, cut to the crop rect and read. */
    private boolean decode(Message message) {
        byte[] data = (byte[]) message.obj;
        int width = message.arg1;
        int height = message.arg2;
        byte[] portrait = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                portrait[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Rect crop = cropRect();
        Rect frame = new Rect(0, 0, height, width);
        if (crop == null || crop.isEmpty() || !frame.contains(crop)) {
            crop = frame;
        }
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(portrait, height, width,
                    crop.left, crop.top, crop.width(), crop.height(), false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // nothing readable in this frame
        } finally {
            reader.reset();
        }
        Message reply = result != null ? obtainMessage(DECODED, result) : obtainMessage(NOT_FOUND);
        reply.sendToTarget();
        return true;
    }

    private Rect cropRect() {
        try {
            // The crop comes from a public no-argument getCropRect() found by reflection; if the
            // activity has none, or its rect is empty or outside the rotated frame, the whole
            // frame is decoded.
            return (Rect) activity.getClass().getMethod("getCropRect").invoke(activity);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == DECODED) {
            running = false;
            try {
                // handleDecode(Result) is also found by reflection, so an activity without it only
                // gets a log warning, and scanning stops because running is already false.
                activity.getClass().getMethod("handleDecode", Result.class).invoke(activity, message.obj);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                Log.w("AddScanActivityHandler", "no handleDecode(Result) on " + activity, e);
            }
        } else if (message.what == NOT_FOUND) {
            cameraManager.requestPreviewFrame(decodeHandler, FRAME);
        }
    }

    public void quitSynchronously() {
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODED);
        removeMessages(NOT_FOUND);
    }
}
