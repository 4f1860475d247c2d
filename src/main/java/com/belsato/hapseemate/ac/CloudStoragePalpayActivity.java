/*
 * Shows a cloud-storage pay page for one camera in a WebView and lets that page call back into the
 * app through a JavaScript bridge registered as "webkit". onCreate reads the device id and page
 * address from the intent, looks the camera record up and finishes at once if it is unknown;
 * onResume loads the page the first time. Bridge calls update the camera record's cloud fields,
 * send device commands through IpCamManager, or report the payment result and close the screen.
 * IpCamManager callbacks become Handler messages keyed by type, and for low-power cameras a
 * self-reposting keep-alive runnable runs while the connection is up.
 */
package com.belsato.hapseemate.ac;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.old.CustomWebView;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.box.AppUtil;
import com.belsato.own.box.CommUtil;
import com.belsato.own.box.DataTransUtil;
import com.belsato.own.box.DeviceConnectUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.QuickstartPreferences;
import com.belsato.own.box.ThreadManager;
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.net.httputil.AESUtil;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class CloudStoragePalpayActivity extends AppCompatActivity implements IpCamInterFace {
	private CustomWebView mWebView;
	private String did = null;
	private String deviceType;
	/**
	 * Starts as the intent's page address and is overwritten each time shouldOverrideUrlLoading
	 * follows an http link.
	 */
	private String loadUrl = null;
	/** The pay page this activity was opened with; loadUrl moves on with each link followed. */
	private String payUrl = null;
	/**
	 * Written on the UI thread in onPageStarted and read by the JavaScript bridge methods, which
	 * WebView calls on a different thread, so it is volatile.
	 */
	private volatile boolean pageFromPayHost = false;
	/**
	 * Shared by onResume, the bridge and the page client; null means no dialog is showing, and
	 * onPageFinished dismisses it and sets it back to null.
	 */
	private ProgressDialogMesg progress_dialog = null;
	private IpCamManager manager = null;

	CameraMate bean = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_storage);
		ImmersionBar.with(this)
				.fitsSystemWindows(true)
				.statusBarColorInt(Color.parseColor("#2abda0")) // 浅色状态栏
				.navigationBarColorInt(Color.BLACK)
				.autoDarkModeEnable(true)
				.init();

		Intent intent = getIntent();
		if (intent != null) {
			did = intent.getStringExtra("did");
			deviceType = intent.getStringExtra("deviceType");
			loadUrl = intent.getStringExtra("palpay_url");
			payUrl = loadUrl;
		}
		// An unknown device ends the screen here, before the manager, bridge and web view are set
		// up.
		bean = OWN.own().getHost(did);
		if (bean == null) {
			finish();
			return;
		}
		Util.wxpaydid = did;
		manager = IpCamManager.getInstance();
		// This activity receives connect and command callbacks from the shared manager until
		// onDestroy removes it.
		manager.setIpCamInterFace(this);
		TitleView titleView = (TitleView) findViewById(R.id.acCloudStorageTitle);
		titleView.onData(R.string.cloud_storage_title, true, true);
		titleView.onBack(v->back());
		titleView.onClose(this);
		mWebView = (CustomWebView) findViewById(R.id.web_pay);
		// Page scripts reach JsObject as window.webkit; its methods can be called while any page
		// is loaded, so each checks pageFromPayHost first.
		mWebView.addJavascriptInterface(new JsObject(), "webkit");
		WebSettings settings = mWebView.getSettings();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(false);
		mWebView.setVerticalScrollbarOverlay(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		// Reads the token and encodes the encrypted device id, then only logs loadUrl; the address
		// loaded stays the one from the intent.
		createUrl();
		// For low-power cameras the connect result arrives in onConnect and reaches handler case
		// 2, which starts the keep-alive chain.
		if (DeviceUtil.isLowPowerCamera(bean)) {
			manager.setconnectmodel(bean.did, 126);
			manager.connect(bean.did, bean.pw);
		}
	}

	private void createUrl() {
		String token = PreferBox.getString("token", "");
		String did2 = CommUtil.encode(AESUtil.encryptDataweb(did));
		Log.i("url", "----gp 云存储地址:" + loadUrl);
	}

	@SuppressWarnings("AccessStaticViaInstance")
	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
		// getUrl is null only before the first load, so later resumes keep the current page
		// instead of reloading it.
		if (mWebView.getUrl() == null) {
			if (progress_dialog == null) {
				progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), true);
				progress_dialog.show();
			}
			mWebView.loadUrl(loadUrl);
		}
		// isBackground is set only by the delayed check in onPause, so this reconnect happens once
		// per return from the background.
		if (bean != null && DeviceUtil.isLowPowerCamera(bean) && isBackground) {
			isBackground = false;
			// The connect call runs on the thread pool rather than the UI thread.
			ThreadManager.getThreadPollProxy().execute(new Runnable() {
				@Override
				public void run() {
					manager.connect(bean.did, bean.pw);
				}
			});
			// If the record still holds online value 2 from before, any current dialog is replaced
			// by a new loading dialog, which handler case 2 or the next finished page dismisses.
			if (bean.online == 2) {
				if (progress_dialog != null) {
					progress_dialog.dismiss();
				}
				progress_dialog = new ProgressDialogMesg(this, 1, getText(R.string.dialog_loading).toString(), true);
				progress_dialog.show();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
		if (DeviceUtil.isLowPowerCamera(bean)) {
			if (handler != null) {
				// Waits five seconds and disconnects only if the whole app is then in the
				// background; a pause that leaves the app in front keeps the connection and the
				// keep-alive chain.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (AppUtil.isBackground(getApplicationContext())) {
							isBackground = true;
							handler.removeCallbacks(keepAliveRun);
							DeviceConnectUtil.keepDisConnect(manager, bean);
						}
					}
				}, 5000);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			mWebView.removeAllViews();
			// Throwable is caught so a failing destroy cannot crash teardown.
			try {
				mWebView.destroy();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			mWebView = null;
		}
		if (DeviceUtil.isLowPowerCamera(bean)) {
			if (handler != null && keepAliveRun != null) {
				// Stops the keep-alive chain so it no longer reposts itself after the screen is
				// gone.
				handler.removeCallbacks(keepAliveRun);
			}
		}
		// manager is still null when onCreate finished early for an unknown device
		if (manager != null) {
			manager.removeIpCamInterFace(this);
		}
	}

	@SuppressWarnings("unused")
	private void back() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onCmdIn(P2p_Action_Response resp) {
		// Only the first io-control type is used as the message type; the payload and device id
		// travel in a Bundle, and handler looks the record up again by that id.
		if (resp != null) {
			LogBox.v("-----云存储页面onCmdIn");
			Ret_Cmd ret_CmdIn = resp.ret_CmdIn;
			byte[] buff = ret_CmdIn.data;
			int[] types = ret_CmdIn.ioCtrlType;
			String did = resp.did;
			Bundle bundle = new Bundle();
			bundle.putString("did", did);
			bundle.putByteArray("resp", buff);
			Message msg = handler.obtainMessage();
			msg.what = types[0];
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onCmdOut(P2p_Action_Response resp) {

	}

	@Override
	public void onConnect(P2p_Action_Response resp) {
		// The connect status code becomes the message type with no payload; handler reacts only to
		// status 2.
		if (resp != null) {
			LogBox.v("-----云存储页面onConnect");
			String did = resp.did;
			Bundle bundle = new Bundle();
			bundle.putString("did", did);
			bundle.putByteArray("resp", null);
			Message msg = handler.obtainMessage();
			msg.what = resp.ret_Connect;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onVideo(P2p_Action_Response resp) {
	}

	@Override
	public void onLanSearch(ArrayList<LanSearchData> arrayList) {

	}

	public class JsObject {
		@SuppressWarnings("IfCanBeSwitch")
		@JavascriptInterface
		public void changeSuit(String did, String state, String ctype) {
			// Each bridge method returns early unless the page now loading has the same scheme
			// and host as the pay page, so the sites it links or redirects to (the payment
			// provider's among them) cannot trigger these calls.
			if (!pageFromPayHost) {
				return;
			}
			LogBox.v("-----h5 调用changeSuit,did:" + did + ",state:" + state + ",ctype:" + ctype);
			// The device id arrives URL-encoded and encrypted, so it is decoded first and then
			// decrypted. Example: state "1" builds a switch-on body and any other number a
			// switch-off body; a non-numeric state makes parseInt throw.
			String did2 = CommUtil.decode(did);
			String did3 = AESUtil.decryptDataweb(did2);
			LogBox.v("---解密网关:" + did3);
			if (bean != null) {
				if (ctype.equals("0")) {//设置云存储
					LogBox.v("---更新状态:" + did3 + ",当前状态:" + bean.online);
					int state3 = Integer.parseInt(state);
					bean.cloudSwitch = state3;
					if (bean.online == 2) {
						LogBox.v("---发送开关指令," + state3);
						byte[] body;
						if (state3 == 1) {
							body = IoCtrl.UserSetCloudRecordSwitchReq.parseContent(1);
						} else {
							body = IoCtrl.UserSetCloudRecordSwitchReq.parseContent(0);
						}
						CMD_Head head = new CMD_Head(did3, 0, 0x9923, body);
						boolean result = manager.sendCmd(head);
						LogBox.v("---发送开关指令,结果:" + result);

					}
				}
				// The host list is refreshed whenever the record exists, whatever ctype is.
				QuickstartPreferences.getInstance().refreshhostlist();
			}
		}

		@JavascriptInterface
		public void onError(int errCode) {
			if (!pageFromPayHost) {
				return;
			}
			Log.i("CamApp", "onError:" + errCode);
			// Posting the event and showing the dialog happen on the UI thread, because bridge
			// methods run on another thread; confirming the dialog logs the user out.
			runOnUiThread(() -> {
				EventBusBox.getDefault(CloudStoragePalpayActivity.this).post(new Opera.CameraDisConnect());
				DialogSingleButtonMesg dialog = DialogSingleButtonMesg.createDialogConfig();
				dialog.showDialog(CloudStoragePalpayActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismissDialog();
						Util.logout(CloudStoragePalpayActivity.this);
					}
				});
			});
		}

		@JavascriptInterface
		public void getSuitOk() {
			if (!pageFromPayHost) {
				return;
			}
			Log.i("CamApp", "-----H5调用getSuitOk");
			// Asks the device for its cloud status using the activity's own did, then marks the
			// local record as switched on with status "0" before asking the camera list to
			// refresh.
			byte[] body = AVIOCTRLDEFs.SMsgIoctrlGetCloudStatusReq.createBuff(0, 0);
			CMD_Head head = new CMD_Head(did, 0, 33144, body);
			IpCamManager.getInstance().sendCmd(head);
			if (bean != null) {
				bean.cloudSwitch = 1;
				bean.cloudstatus = "0";
			}
			EventBusBox.getDefault(CloudStoragePalpayActivity.this).post(new Opera.CameraListRefresh());
		}

		@JavascriptInterface
		public void paypalNative(String url) {
			if (!pageFromPayHost) {
				return;
			}
			LogBox.v("-----h5 调用paypalNative：" + url);
			// The url is only logged; this shows a loading dialog if none is showing and sets
			// isLoadPay.
			runOnUiThread(()->{
				LogBox.v("-----重新加载url：" + url);
				if (progress_dialog == null) {
					progress_dialog = new ProgressDialogMesg(CloudStoragePalpayActivity.this, getString(R.string.dialog_loading), true, 20);
					progress_dialog.show();
				}
				isLoadPay = true;
			});
		}

		@JavascriptInterface
		public void paypalSusNative(String result) {
			if (!pageFromPayHost) {
				return;
			}
			LogBox.v("-----h5 调用paypalSusNative：" + result);
			runOnUiThread(()->{
				// "0" counts as success, "1" as cancellation and any other value as failure; every
				// branch then clears isLoadPay, refreshes the camera list and closes the screen.
				switch (result) {
					case "0": {
						isPayfail = false;
						//支付成功
						IoCtrl.showMesg(CloudStoragePalpayActivity.this, getString(R.string.payment_success));
						break;
					}
					case "1": {
						isPayfail = true;
						//支付取消
						IoCtrl.showMesg(CloudStoragePalpayActivity.this, getString(R.string.for_cancellation));
						break;
					}
					default: {
						isPayfail = true;
						//支付失败
						IoCtrl.showMesg(CloudStoragePalpayActivity.this, getString(R.string.payment_failure));
						break;
					}
				}
				isLoadPay = false;
				EventBusBox.getDefault(CloudStoragePalpayActivity.this).post(new Opera.CameraListRefresh());
				finish();
			});
		}
	}

	/**
	 * isLoadPay and isPayfail are written only from the bridge's UI-thread runnables; isBackground
	 * is written by the delayed runnable in onPause and read in onResume.
	 */
	boolean isLoadPay = false;
	boolean isPayfail = false;
	private boolean isBackground = false;

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Recomputed at every page start, redirects included, so the flag follows the page now
			// loading rather than the first one.
			pageFromPayHost = CloudStorageActivity.isSameHost(url, payUrl);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (progress_dialog != null) {
				progress_dialog.dismiss();
				progress_dialog = null;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// http and https links load in this same WebView and are recorded in loadUrl; any
			// other scheme returns true without loading, so the WebView does not navigate to it.
			if (url.startsWith("http") || url.startsWith("https")) {
				LogBox.v("-----CloudStoragePalpayActivity shouldOverrideUrlLoading url:" + url);
				loadUrl = url;
				view.loadUrl(url);
				return true;
			}else{
				return true;
			}
		}
	}

	/**
	 * Seconds sent to the device in each keep-alive request; the repeat delay is (60 - 5) * 1000 =
	 * 55000 ms, five seconds shorter than the value sent.
	 */
	private final int ALIVE_VALUE = 60;
	/**
	 * Built without a Looper, so it handles messages on the thread that created the activity;
	 * onCmdIn and onConnect post to it.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			byte[] dataAr = bundle.getByteArray("resp");
			String did = bundle.getString("did");
			// The local record shadows the field and is looked up from the message's did, so a
			// message for a device no longer known is dropped.
			CameraMate bean = OWN.own().getHost(did);
			if (bean == null) {
				return;
			}
			switch (msg.what) {
				case 2:{ // connection established
					if (DeviceUtil.isLowPowerCamera(bean)) {
						LogBox.v("---云存储连接成功");
						bean.online = 2;
					} else {
						bean.online = 1;
					}
					if (DeviceUtil.isLowPowerCamera(bean)) {
						// Removing before posting keeps a single keep-alive chain even when a
						// connect is reported more than once.
						handler.removeCallbacks(keepAliveRun);
						handler.post(keepAliveRun);
						if (progress_dialog != null) {
							progress_dialog.dismiss();
							progress_dialog = null;
						}
					}
					break;
				}
				case 16:{ // keep-alive response
					// Reads the first four payload bytes as a little-endian int; 0 puts the record
					// back to online value 2.
					int result = DataTransUtil.byteArrayToInt_Little(dataAr, 0);
					if (result == 0) {
						bean.online = 2;
					}
					break;
				}
				case 39204:{ // cloud record switch response
					LogBox.v("---设置云存储开关回调:");
					if (dataAr != null) {
						int result2 = DataTransUtil.byteArrayToInt_Little(dataAr, 0);
						LogBox.v("---设置云存储开关回调:" + result2);
						if (result2 == 0) {
							IoCtrl.showMesg(CloudStoragePalpayActivity.this, getString(R.string.host_setting_success));
						}
					}
					break;
				}
			}
		}
	};

	/**
	 * Sends one request and reposts itself every 55 s until onPause's background check, onDestroy
	 * or a new connect removes it.
	 */
	Runnable keepAliveRun = new Runnable() {
		@Override
		public void run() {
			LogBox.v("-----云存储界面，下发60s保活指令");
			manager.sendCmd(CMDUtil.deviceKeepAliveReq(bean.did, ALIVE_VALUE));
			handler.postDelayed(this, (ALIVE_VALUE - 5) * 1000);
		}
	};
}
