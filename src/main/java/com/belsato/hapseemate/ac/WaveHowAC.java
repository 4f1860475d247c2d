/*
 * First step of the device-adding wizard: it shows a guide screen, carries the "add_type" extra (0
 * if absent) on to WifiAC, and closes itself when WifiAC reports a result that ends the flow.
 */
package com.belsato.hapseemate.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.other.TitleView;

/**************
 设备连接向导
 **************/

public class WaveHowAC extends AppCompatActivity {

    int addType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_wave_how);

        addType = getIntent().getIntExtra("add_type",0);

        TitleView titleView = findViewById(R.id.acWaveHowTitle);
        titleView.onData(R.string.ac_wave_how_title);
        titleView.onBack(this);

        findViewById(R.id.acWaveHowNext).setOnClickListener(v -> openWifiSetup(v));
    }

    /**
     * Uses request code 1, so onActivityResult only reacts to results coming back from this WifiAC
     * launch.
     */
    private void openWifiSetup(View v) {
        Intent i = new Intent(WaveHowAC.this, WifiAC.class);
        i.putExtra("add_type",addType);
        startActivityForResult(i,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode -1 is Activity.RESULT_OK. On -1 or 99 the result and its data are passed up
        // to this screen's caller and the wizard unwinds; any other result leaves this screen
        // open.
        if(requestCode == 1 && (resultCode == -1 || resultCode == 99)){
            setResult(resultCode,data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
