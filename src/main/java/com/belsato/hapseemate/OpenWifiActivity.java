/*
 * Lets the user enter a hotspot name and password, pick one of three mutually exclusive security
 * types, and switch a Wi-Fi access point on or off with one button. Checkbox taps record the
 * chosen type as cipherIndex. The button checks the input, calls enableHotspot with the opposite
 * of wifiOpen, and flips wifiOpen and the button label only when that call reports success.
 * enableHotspot builds a WifiConfiguration for the chosen type and calls WifiManager's
 * setWifiApEnabled through reflection.
 */
package com.belsato.hapseemate;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belsato.hapseemate.util.ToastUtil;

import java.lang.reflect.Method;

public class OpenWifiActivity extends AppCompatActivity implements View.OnClickListener {

	private EditText wifiNameInput;
	private EditText wifiPwdInput;
	private CheckBox noPwdCheckBox;
	private CheckBox wpaCheckBox;
	private CheckBox wpa2CheckBox;
	private Button openWifiButton;
	private WifiManager wifiManager;
	WifiCipher cipher;
	/**
	 * Stays -1 until a security checkbox is tapped, and enabling with -1 fails the check in
	 * enableHotspot; 0 is open, 1 is WPA and 2 is WPA2.
	 */
	private int cipherIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_wifi);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		initViews();
	}

	/**
	 * The assumed hotspot state, flipped only after a successful reflective call; it starts false
	 * whatever the device's actual state is.
	 */
	private boolean wifiOpen = false;

	private void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("打开wifi热点");
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.wifiNameInput = (EditText) findViewById(R.id.et_wifi_name);
		this.wifiPwdInput = (EditText) findViewById(R.id.et_wifi_pwd);
		this.noPwdCheckBox = (CheckBox) findViewById(R.id.cd_no_pwd);
		this.wpaCheckBox = (CheckBox) findViewById(R.id.cd_wpa);
		this.wpa2CheckBox = (CheckBox) findViewById(R.id.cd_wpa2);
		this.openWifiButton = (Button) findViewById(R.id.btn_open_wifi);
		this.openWifiButton.setOnClickListener(this);
		noPwdCheckBox.setOnClickListener(this);
		wpaCheckBox.setOnClickListener(this);
		wpa2CheckBox.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_open_wifi:
				String wifiName = wifiNameInput.getText().toString();
				String wifiPwd = wifiPwdInput.getText().toString();
				if (TextUtils.isEmpty(wifiName)) {
					ToastUtil.show(this, "wifi名字为空");
					break;
				}
				// An empty password still goes ahead when the open type is chosen; for any other
				// type it stops here, before enableHotspot could reject it.
				if (TextUtils.isEmpty(wifiPwd)) {
					ToastUtil.show(this, "wifi密码为空");
					if (cipherIndex != 0) {
						break;
					}
				}
				// A failed call leaves wifiOpen unchanged, so the next tap tries the same
				// direction again.
				if (!enableHotspot(!wifiOpen, wifiName, wifiPwd, cipherIndex)) {
					ToastUtil.show(this, "热点操作失败");
					break;
				}
				this.wifiOpen = !wifiOpen;
				// onClick already runs on the UI thread, so runOnUiThread runs this label update
				// immediately.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (wifiOpen) {
							openWifiButton.setText("关闭热点");
						} else {
							openWifiButton.setText("打开热点");
						}
					}
				});
				break;
			case R.id.cd_no_pwd:
				// Each box sets its index and unchecks the other two, so at most one box stays
				// checked.
				this.cipherIndex = 0;
				this.cipher = WifiCipher.WIFICIPHER_NOPASS;
				wpaCheckBox.setChecked(false);
				wpa2CheckBox.setChecked(false);
				break;
			case R.id.cd_wpa:
				this.cipherIndex = 1;
				this.cipher = WifiCipher.WIFICIPHER_WPA;
				noPwdCheckBox.setChecked(false);
				wpa2CheckBox.setChecked(false);
				break;
			case R.id.cd_wpa2:
				this.cipherIndex = 2;
				this.cipher = WifiCipher.WIFICIPHER_WPA2;
				noPwdCheckBox.setChecked(false);
				wpaCheckBox.setChecked(false);
				break;
		}
	}

	public enum WifiCipher {
		WIFICIPHER_NOPASS, WIFICIPHER_WPA, WIFICIPHER_WPA2
	}

	private boolean enableHotspot(boolean enable, String SSID, String Password, int securityType) {

		// Checked only when enabling: the type must be 0 to 2, and the WPA types need a password
		// of at least 8 characters, the WPA-PSK minimum. For example, a 7-character password with
		// type 1 returns false. Disabling skips this check and still builds a config from the
		// current input.
		if (enable && (securityType < 0 || securityType > 2
				|| (securityType != 0 && (Password == null || Password.length() < 8)))) {
			return false;
		}

		// Nothing here turns Wi-Fi back on when the hotspot is disabled.
		if (enable) {
			// 开启热点前先关闭WiFi
			wifiManager.setWifiEnabled(false);
		}

		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID = new String(SSID);
		wifiConfig.networkId = 1;
		// All bitsets are cleared so that only the flags of the chosen type below are set.
		wifiConfig.allowedAuthAlgorithms.clear();
		wifiConfig.allowedGroupCiphers.clear();
		wifiConfig.allowedKeyManagement.clear();
		wifiConfig.allowedPairwiseCiphers.clear();
		wifiConfig.allowedProtocols.clear();
		if (securityType == 0) { // WIFI_SECURITY_OPEN(无密码)
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfig.wepKeys[0] = "";
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConfig.wepTxKeyIndex = 0;
		} else if (securityType == 1) { // WPA
			// When enabling, the length is already guaranteed by the check at the top; when
			// disabling, a short password leaves preSharedKey unset.
			if (Password != null && Password.length() >= 8)
				wifiConfig.preSharedKey = Password;
			wifiConfig.hiddenSSID = false;
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			// WPA allows both TKIP and CCMP as group and pairwise ciphers.
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		} else if (securityType == 2) { // WPA2-PSK加密模式
			if (Password != null && Password.length() >= 8)
				wifiConfig.preSharedKey = Password;
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			// WPA2 allows both the WPA and RSN protocols, each with both ciphers.
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			// 4 为隐藏常量 KeyMgmt.WPA2_PSK
			wifiConfig.allowedKeyManagement.set(4);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		}

		Method method;
		try {
			// The method is looked up by name on the runtime WifiManager class. If it is absent or
			// the call throws, false is returned and the caller shows the failure toast.
			method = wifiManager.getClass().getMethod(
					"setWifiApEnabled", WifiConfiguration.class, boolean.class);
			// The result is the platform's own success flag, unboxed from Boolean.
			boolean apstatus = (Boolean) method.invoke(wifiManager, wifiConfig, enable);
			return apstatus;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
