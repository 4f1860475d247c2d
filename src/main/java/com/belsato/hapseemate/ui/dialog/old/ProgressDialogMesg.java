/*
 * A loading dialog that shows an optional message and a seconds countdown, and closes itself when
 * the countdown reaches zero. onCreate lays out the view and applies the system UI mode. When
 * loadingTime is positive, it also posts the first tick to the inner Handler, which lowers the
 * number in tv_time once a second and dismisses at zero. dismiss and setOnDismissListener both
 * clear pending ticks, so the countdown stops with the dialog. Back-key cancelling follows flg,
 * while outside touches never cancel.
 */
package com.belsato.hapseemate.ui.dialog.old;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belsato.hapseemate.R;

/**
 *
  正在加载时的提示框
 */
public class ProgressDialogMesg extends ProgressDialog {
    private String massage;
    private final Context ctx;
    private boolean flg;
    /**
     * Countdown start in seconds: 13 unless a constructor passes another value. Zero or less
     * disables both the countdown and the auto-close.
     */
    private int loadingTime = 13;
    private TextView tv_time;
    /**
     * System UI mode: 1 shows the system bars and 2 hides them immersively. Any other value,
     * including 0 from the constructors without a mode, leaves them unchanged.
     */
    private int mode;

    public ProgressDialogMesg(Context context) {
        super(context, R.style.LodingDialog);
        ctx = context;
    }

    public ProgressDialogMesg(Context context, int mode, String message, boolean flg) {
        super(context, R.style.LodingDialog);
        ctx = context;
        massage = message;
        this.flg = flg;
        loadingTime = 13;
        this.mode = mode;
    }

    public ProgressDialogMesg(Context context, int mode, String message, boolean flg, int loadingTime) {
        super(context, R.style.LodingDialog);
        ctx = context;
        massage = message;
        this.flg = flg;
        this.loadingTime = loadingTime;
        this.mode = mode;
    }

    public ProgressDialogMesg(Context context, String message, boolean flg) {
        super(context, R.style.LodingDialog);
        ctx = context;
        massage = message;
        this.flg = flg;
        loadingTime = 13;
    }

    public ProgressDialogMesg(Context context, String message, boolean flg, int loadingTime) {
        super(context, R.style.LodingDialog);
        ctx = context;
        massage = message;
        this.flg = flg;
        this.loadingTime = loadingTime;
    }

    public ProgressDialogMesg(Context context, boolean flg) {
        super(context, R.style.LodingDialog);
        ctx = context;
        this.flg = flg;
        loadingTime = 13;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progressdialog_mesg);
        getWindow().setGravity(Gravity.CENTER);
        View decorView = getWindow().getDecorView();
        switch (mode) {
            case 1:
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                break;
            case 2:
                // 沉浸式全屏，隐藏状态栏和导航栏
                int uiOption = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(uiOption);
                break;
        }
        setCancelable(flg);
        setCanceledOnTouchOutside(false);
        TextView mesg = (TextView) this.findViewById(R.id.tv_loading_mesg);
        tv_time = findViewById(R.id.tv_loading_time);
        // Example: loadingTime 3 shows 3, the immediate first tick shows 2, later ticks show 1 and
        // 0 a second apart, and the tick after 0 dismisses, about three seconds after creation.
        if (loadingTime > 0) {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(String.valueOf(loadingTime));
            handler.sendMessage(handler.obtainMessage(0));
        } else {
            // No ticks are posted, so the dialog stays until it is dismissed.
            tv_time.setVisibility(View.GONE);
            tv_time.setText("0");
        }

        if (massage != null && !"".equals(massage)) {
            mesg.setVisibility(View.VISIBLE);
            mesg.setText(massage);
        } else {
            // INVISIBLE rather than GONE keeps the message's space in the layout.
            mesg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // Only a showing dialog is dismissed and has its ticks removed; a failing window dismissal
        // is logged instead of thrown.
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                //异常未处理，避免crash。
            }
            handler.removeMessages(0);
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // Setting a listener also drops pending ticks, so calling this after the dialog is shown
        // stops the countdown and the auto-close.
        handler.removeMessages(0);
    }

    // 每秒倒计时一次，到 0 时关闭对话框
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (tv_time != null) {
                int time = Integer.parseInt(tv_time.getText().toString());
                if (time > 0) {
                    time--;
                    tv_time.setText(String.valueOf(time));
                    handler.sendMessageDelayed(handler.obtainMessage(0), 1000);
                } else {
                    try {
                        if (ProgressDialogMesg.this.isShowing()) {
                            ProgressDialogMesg.this.dismiss();
                            handler.removeMessages(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

}
