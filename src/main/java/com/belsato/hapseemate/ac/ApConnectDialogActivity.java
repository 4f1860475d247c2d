/*
 * Shows a two-button confirmation screen that ApConncetActivity raises after a network change
 * while it is in the background. The static isstart flag is true from onCreate until onDestroy,
 * which lets that page avoid opening a second copy. The static type, set by the caller beforehand,
 * picks the page the confirm button opens. Cancel only finishes; confirm starts the chosen page
 * and then finishes.
 */
package com.belsato.hapseemate.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;

/**
 *
 * 配网确认对话框，确认后打开对应的配网页面
 *
 */
public class ApConnectDialogActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * 取消按钮
     */
    private TextView tv_left;
    /**
     * 确认按钮
     */
    private TextView tv_right;
    /**
     * 是否正在执行页面
     */
    public static boolean isstart=false;
    /**
     * 确认后打开的页面，1 为 ConnectActivity，其它为 ApConncetActivity
     */
    public static int type=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_connect_dialog);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tv_left=(TextView)findViewById(R.id.tv_left);
        tv_right=(TextView)findViewById(R.id.tv_right);
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        // Cleared again in onDestroy, so a later network change can open the dialog once this one
        // is gone.
        isstart=true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                if(type == 1){
                    startActivity(new Intent(this,ConnectActivity.class));
                }else{
                    startActivity(new Intent(this,ApConncetActivity.class));
                }
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isstart=false;
    }
}
