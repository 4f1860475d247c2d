package com.belsato.hapseemate.ac;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

/**
 * The pairing QR code (extra SSID_PWD) shown across the screen so that the camera reads it more
 * easily; started from the QR pages with the small code's place and size. A tap closes it.
 */
public class QrCheckAC extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView qr = new ImageView(this);
        qr.setBackgroundColor(Color.WHITE);
        qr.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(qr);
        String content = getIntent().getStringExtra("SSID_PWD");
        int size = getResources().getDisplayMetrics().widthPixels;
        if (content != null && size > 0) {
            qr.setImageBitmap(QRCodeEncoder.syncEncodeQRCode(content, size, Color.BLACK));
        }
        qr.setOnClickListener(v -> {
            finish();
            overridePendingTransition(0, 0);
        });
    }
}
