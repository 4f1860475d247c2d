/*
 * Shows Wi-Fi connection requirements and picks one of two texts by device kind. The deviceType
 * and did extras go to DeviceUtil.isLowPowerCamera, and a true result selects the low-power text.
 */
package com.belsato.hapseemate.ac;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.box.DeviceUtil;
import com.gyf.immersionbar.ImmersionBar;

public class WifiConfigTipDetailActivity extends AppCompatActivity {
    TextView tvContent;
    String deviceType,did;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config_tip_detail);
        // Missing keys default to deviceType "03" and an empty did.
        deviceType = getIntent().getExtras().getString("deviceType", "03");
        did  = getIntent().getExtras().getString("did","");

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();

        initToolBar();
        tvContent = (TextView)findViewById(R.id.tv_wifi_content);
        if(DeviceUtil.isLowPowerCamera(did,deviceType)){
            tvContent.setText(getString(R.string.wifi_keep_demands_content));
        }else{
            tvContent.setText(getString(R.string.wifi_demands_content));
        }
    }

    /**
     * Sets the Wi-Fi connect title and wires the back action to this activity.
     */
    private void initToolBar() {
        TitleView title = (TitleView) findViewById(R.id.acWifiConfigTipDetailTitle);
        title.onData(R.string.wifi_connect);
        title.onBack(this);
    }
}
