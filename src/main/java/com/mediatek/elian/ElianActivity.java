/*
 * Activity that sends Wi-Fi credentials to a device through the native Elian library. onCreate
 * loads the library, creates the ElianNative object and pre-fills the SSID from the phone's
 * current connection. Pressing start checks both fields, initialises and starts the smart
 * connection, and shows a searching dialog. onDestroy stops the connection only if that dialog was
 * created. Skip opens NetActivity, and an OK result from it is passed back to this activity's
 * caller before this screen closes.
 */
package com.mediatek.elian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.NetActivity;
import com.belsato.hapseemate.ui.dialog.old.DialogMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;

/**
 * 一键配网
 */
public class ElianActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate and fetched again on each refresh tap.
     */
    private WifiManager mWifiManager;
    private ElianNative elian;
    private EditText wifi_ssid;
    private EditText wifi_pwd;
    private ImageView wifi_config_anni;
    private ImageView iv_rf;
    private TextView tv_start_config;
    private TextView tv_skip;
    private TextView tv_title;

    /**
     * Stays null until start is pressed with valid input; onDestroy uses it as the sign that a
     * connection was started.
     */
    private ProgressDialogMesg dialogMesg;

    /**
     * 获取当前本地apk的版本
     *
     */
    public String getVersion() {
        // Returns the installed versionName, or the literal text "null" if the package lookup
        // throws.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "null";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elian);

        TitleView mTitle = findViewById(R.id.acElianTitle);
        mTitle.onData(R.string.setup_WiFi);
        mTitle.onBack((Activity) this);

        // load & set lib
        ElianNative.LoadLib();
        // LoadLib runs first so the native code is loaded before this object or its version
        // getters are used.
        elian = new ElianNative();

        // Get the control
        wifi_ssid = (EditText)findViewById(R.id.wifi_ssid);
        wifi_pwd = (EditText)findViewById(R.id.wifi_pwd);
        wifi_config_anni = (ImageView)findViewById(R.id.wifi_config_anni);
        iv_rf=(ImageView)findViewById(R.id.iv_rf);
        tv_start_config=findViewById(R.id.start_config);
        tv_skip=findViewById(R.id.skip);



        tv_start_config.setOnClickListener(this);
        tv_skip.setOnClickListener(this);

        // The SSID is pre-filled only when Wi-Fi is on; otherwise the user types it.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(mWifiManager.isWifiEnabled())
        {
            String ssid = mWifiManager.getConnectionInfo().getSSID();
            int len = ssid.length();
            // An empty SSID returns from onCreate here, which also skips the version log at the
            // end.
            if(len == 0)
                return;
            // The platform reports UTF-8 SSIDs wrapped in double quotes, which are stripped:
            // "Home" in quotes has length 6, and substring(1, 5) gives Home.
            if(ssid.startsWith("\"") && ssid.endsWith("\""))
                ssid = ssid.substring(1, len-1);
            wifi_ssid.setText(ssid);
        }


        Log.i("NorthwindCam", "libVersion:" + elian.GetLibVersion() + ", protocolVersion:" + elian.GetProtoVersion());
    }

    // Stop smart connection
    View.OnClickListener  stopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // call the API
            elian.StopSmartConnection();
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; only start_config and skip get this listener in
        // onCreate.
        switch (v.getId()){
            case R.id.rl_parent:
                //点击父布局隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //关闭软键盘，参1代表当前输入的窗口的Token，参2通常填入的是一个整型常量，它为针对软键盘的一些附加功能标志，通常情况下设置为0即可。
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
                break;
            case R.id.start_config:
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //关闭软键盘，参1代表当前输入的窗口的Token，参2通常填入的是一个整型常量，它为针对软键盘的一些附加功能标志，通常情况下设置为0即可。
                imm1.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
                // Both fields are read again at press time, so the values sent are whatever the
                // user has edited.
                String wifiSsid = ((EditText)findViewById(R.id.wifi_ssid)).getText().toString();
                String wifiPwd = ((EditText)findViewById(R.id.wifi_pwd)).getText().toString();
                // An empty SSID shows a hint dialog whose two buttons only dismiss it, and returns
                // without starting the connection.
                if(wifiSsid.length() == 0){
                    DialogMesg dmesg = new DialogMesg();
                    dmesg.showDialog(ElianActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.wifi_is_null).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dmesg.dismissDialog();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dmesg.dismissDialog();
                                }
                            });
                    return;
                }
                // The same check applies to the password, so an empty password never reaches the
                // native call.
                if(wifiPwd.length() == 0){
                    DialogMesg dmesg = new DialogMesg();
                    dmesg.showDialog(ElianActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.pwd_is_null).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dmesg.dismissDialog();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dmesg.dismissDialog();
                                }
                            });
                    return;
                }
                // Initialisation runs before each start, on every press of the button.
                elian.InitSmartConnection(null, 1, 1);
                // 参数说明:
                // 参数1: wifi名称
                // 参数2: wifi密码
                elian.StartSmartConnection(wifiSsid, wifiPwd, "0");

                // A new dialog is created on every press, replacing the reference that onDestroy
                // checks.
                dialogMesg = new ProgressDialogMesg(this,getString(R.string.dialog_searching),false);
               dialogMesg.show();
                break;
            //跳过配网
            case R.id.skip:
                // Request code 1 is what onActivityResult matches to relay NetActivity's result.
                Intent intent=new Intent(ElianActivity.this,NetActivity.class);
                startActivityForResult(intent,1);
                break;
            case R.id.iv_rf:
                //点击刷新
                mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if(mWifiManager.isWifiEnabled())
                {
                    String ssid = mWifiManager.getConnectionInfo().getSSID();
                    int len = ssid.length();
                    if(len == 0)
                        return;
                    if(ssid.startsWith("\"") && ssid.endsWith("\""))
                        ssid = ssid.substring(1, len-1);
                    wifi_ssid.setText(ssid);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only an OK result is relayed: its extras are copied into a new intent, returned
                // to this activity's caller, and the screen finishes. Any other result leaves the
                // user on this screen.
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras(); //data为B中回传的Intent
                    Intent intent = new Intent();
                    intent.putExtras(b); //将data中的信息留给A
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The stop call is made only if start was pressed, because dialogMesg is set only there.
        if (dialogMesg != null) {
            elian.StopSmartConnection();
        }
        super.onDestroy();
    }
}
