/*
 * Builds a plain Dialog from the top_dialog layout, placed at the top of the screen with a
 * transparent, undimmed background, while touches outside it pass through to the windows behind.
 */
package com.belsato.hapseemate.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.belsato.hapseemate.R;

public class TopNotifyDialog extends Dialog {
    private Context context;
    private RelativeLayout rlTop;

    public TopNotifyDialog(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Plain assignment, so this replaces every flag already on the window with
        // FLAG_NOT_TOUCH_MODAL alone.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 设置添加对话框后，其他View還是能兼容性操作到
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = 300;
        lp.gravity = Gravity.TOP;

        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This call overrides the width and height set above, leaving the window full width and as
        // tall as its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setDimAmount(0f); // 改Dialog背後的背景色

        setContentView(R.layout.top_dialog);
        rlTop = findViewById(R.id.rl_dialog);

        setCancelable(true);
    }

    /**
     * Applies sticky immersive mode to the given view: the navigation bar hides and the layout
     * stays stable while system bars appear and disappear.
     */
    public void hideSystemUI(View view) {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        view.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 设置顶部显示
     */
    private void setDialogTheme() {
        getWindow().setGravity(Gravity.TOP);
    }
}
