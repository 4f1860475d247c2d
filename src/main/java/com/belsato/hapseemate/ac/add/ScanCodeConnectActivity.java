/*
 * Runs the QR-code screen used to add or share cameras: a ZXing camera preview (CameraManager plus
 * AddScanActivityHandler) delivers decoded text to handleDecode, and a gallery image is decoded
 * off the main thread by QrCodeAsyncTask. Both paths strip spaces and route the text by `from` to
 * onWave (17-character id check), addMode (payload parsing that launches a setup activity with a
 * request code) or onOther (returns the raw text). Setup results come back through
 * onActivityResult into devCodeDo, which registers a CameraMate in the global camera list,
 * prepares its P2P API, connects and finishes with a result. A shared-device code is decrypted,
 * posted by shareByQRCode, and completed in mHandler, which reads the `did` field set just before
 * the post. The camera driver opens only once both the camera permission and the preview surface
 * exist, from whichever of surfaceCreated or onRequestPermissionsResult happens second.
 */
package com.belsato.hapseemate.ac.add;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.bean.Base_P2P_Api_Data;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.HelpAndFeedback;
import com.belsato.hapseemate.ui.dialog.old.DialogMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.app.Power;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.PushTools;
import com.belsato.own.box.StringBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.db.DeviceType;
import com.belsato.own.md.db.Mapping;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.net.Dev;
import com.belsato.own.md.net.ToMap;
import com.belsato.own.md.old.GsonResultBean;
import com.belsato.own.net.MappingNet;
import com.belsato.own.net.UnMappingNet;
import com.belsato.own.net.base.OneResponse;
import com.belsato.own.net.httputil.AESUtil;
import com.belsato.own.net.httputil.HttpSyncPostUtil;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.google.zxing.activity.GGGGUtil;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.decode.QRCodeParseUtils;
import com.google.zxing.utils.AddScanActivityHandler;
import com.google.zxing.utils.InactivityTimer;
import com.gyf.immersionbar.ImmersionBar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*==========================================================================*
 * $类名:    ScanCodeConnectActivity
 * 
 * $描述:    二维码扫描
 * 
 *==========================================================================*/
@SuppressWarnings("rawtypes")
@SuppressLint("SourceLockedOrientationActivity")
public class ScanCodeConnectActivity extends AppCompatActivity implements SurfaceHolder.Callback,
		OnClickListener {

	private static final String TAG = ScanCodeConnectActivity.class.getSimpleName();
	/**
	 * Request code for the gallery image picker started in onPermission and handled in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE = 100;
	/**
	 * Request code for the runtime camera permission; onRequestPermissionsResult opens the camera
	 * only when this code comes back granted.
	 */
	private static final int CAMERA_REQUEST_CODE = 0x00007887;
	private SurfaceView scanPreview = null;
	private CameraManager cameraManager;
	private RelativeLayout scanContainer;
	private RelativeLayout scanCropView;
	private ImageView scanLine;
	private AddScanActivityHandler handler;
	/**
	 * True between surfaceCreated and surfaceDestroyed; used so the camera opens once per surface,
	 * and so a late permission grant knows a surface is already available.
	 */
	private boolean isHasSurface;
	private ToggleButton capture_flashlight;
	private boolean isFlashlightOpen;
	private InactivityTimer inactivityTimer;
	private TextView text_tile;
	private TextView tv_qrcode_notice;
	/**
	 * Device type string passed to setup activities; onCreate seeds it from the second DeviceType
	 * row or "01", and addMode overwrites it per scanned code.
	 */
	private String deviceType;

	private String photoPath;

	/* 区块变量 */
	/** 扫描区块参数 */
	private Rect mCropRect;
	/**
	 * Scan mode from the launching intent (FROM_NET by default); it selects which handler receives
	 * decoded text in handleDecode and QrCodeAsyncTask.
	 */
	private int from;
	/**
	 * When true the title shows the QR-code text and the add-camera notice is hidden.
	 */
	private boolean sharedev;

	/** 请求分享二维码 */
	private final static int req_qrcode_share = 1;

	/** 发送返回码 */
	public final static int FROM_NET = 0;
	/**
	 * FROM_WAVE routes decoded text to onWave; FROM_ADDMODE routes it to addMode; any other value,
	 * including FROM_NET, routes it to onOther.
	 */
	public final static int FROM_WAVE = 1;
	public final static int FROM_ADDMODE = 2;

	/**
	 * Progress dialog shown while a picked image is decoded or a share request is in flight;
	 * stopProgress and the async task both dismiss it and set it to null.
	 */
	private ProgressDialogMesg progress_dialog;
	private IpCamManager m_IpCamManager;
	/**
	 * Camera built from a decrypted share code in devCodeDo; mHandler completes it (database row,
	 * share id, connection) when the server accepts the share.
	 */
	private CameraMate sharehost;

	/**
	 * Request codes for child setup activities launched by addMode; devCodeDo matches on them to
	 * decide how the returned bundle is applied.
	 */
	private static final int ap_add = 111;
	private static final int line_add = 333;
	private static final int ai_add = 222;
	private static final int gggg_add = 999;

	/**
	 * Decodes a QR code from an image file on a background thread and feeds the text into the same
	 * mode routing as a live scan. The activity is held weakly so a pending decode does not keep a
	 * finished activity alive; onPostExecute does nothing if it is gone.
	 */
	private static class QrCodeAsyncTask extends AsyncTask<String,Integer,String> {
		private final WeakReference<Activity> mWeakReference;
		private final String path;

		public QrCodeAsyncTask(Activity activity, String path) {
			this.mWeakReference = new WeakReference<>(activity);
			this.path = path;
		}

		@Override
		protected String doInBackground(String... strings) {
			return QRCodeParseUtils.syncDecodeQRCode(mWeakReference.get(),path);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LogBox.v("识别二维码图片结果 - " + result);
			Log.e("hw", "识别二维码图片结果 ->"+result);
			ScanCodeConnectActivity activity = ((ScanCodeConnectActivity)mWeakReference.get());
			if (activity != null) {
				if (activity.progress_dialog != null) {
					activity.progress_dialog.dismiss();
					activity.progress_dialog = null;
				}
				// A null result means no code was found in the image; the progress dialog is
				// already dismissed, so only the message is shown.
				if (result == null) {
					IoCtrl.showMesg(activity,activity.getString(R.string.device_qrcode_invalid));
					return;
				}
				// Spaces are stripped exactly as in handleDecode, so gallery and camera scans
				// produce identical strings for the mode handlers.
				String res = result.replace(" ", "");
				switch (activity.from) {
					case ScanCodeConnectActivity.FROM_WAVE:
						activity.onWave(res);
						break;
					case FROM_ADDMODE:
						activity.addMode(res);
						break;
					default:
						activity.onOther(res);
						break;
				}
			}
		}
	}

	/**
	 * Receives the reply to shareByQRCode: msg.obj is the response body, or null on a network
	 * failure. Status "0" completes the share; "-3", "-8", "-6" and "-5" each dismiss the progress
	 * dialog and show a dialog.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == req_qrcode_share) {
				Object obj = msg.obj;
				if (obj == null) {
					stopProgress();
					IoCtrl.showMesg(ScanCodeConnectActivity.this,getString(R.string.net_work_err));
					return;
				}

				Log.i("BelsaTo", "obj = " + obj.toString());
				// The body is parsed as a result bean whose data is an Integer; that integer
				// becomes the camera's shareDeviceId on success.
				GsonResultBean result = new Gson().fromJson(obj.toString(), new TypeToken<GsonResultBean<Integer>>(){}.getType());
				if (result == null) {
					stopProgress();
					IoCtrl.showMesg(ScanCodeConnectActivity.this,getString(R.string.sys_err));
					return;
				}

				if ("0".equals(result.getStatus())) {
					// Push mapping is registered only for non-AP cameras; MappingEvent handles the
					// server reply asynchronously after this activity may have finished.
					if (!sharehost.isApMode) {
						new MappingNet(ScanCodeConnectActivity.this,sharehost,new MappingEvent(ScanCodeConnectActivity.this,sharehost));
					}


					// `did` here is the activity field set in devCodeDo's shared-code branch
					// before shareByQRCode ran, not sharehost.did, although both come from the
					// same decoded Dev.
					PreferBox.putInt(did + "recordduration", 3);
					PreferBox.putInt(did + "_switch", 1);
					PreferBox.putInt(did + "_soundIndex", 0);
					// The row is stored as shared, and isShareDevice is set to true in memory
					// after Device.onAdd. The returned long row id is cast to int.
					long l = Device.onAdd(sharehost.did,
							sharehost.pw,
							sharehost.isMobPush,
							deviceType,
							"IPC",
							sharehost.access,
							true, sharehost.masterAccount);
					// The long row id from the database insert is narrowed to int for the
					// in-memory camera id.
					sharehost.id = 	(int)l;
					sharehost.shareDeviceId = (int) result.getData();
					sharehost.isShareDevice = true;


					// The camera is added to the global list before its P2P API is initialised and
					// connected, so listeners already see it when the connection starts.
					OWN.own().getCameras().add(sharehost);
					IpCamManager mCamera = IpCamManager.getInstance();
					sharehost.setPlatForm("ppcs");
					Base_P2P_Api_Data base_p2p_api_data = new Base_P2P_Api_Data();
					base_p2p_api_data.setDevType(sharehost.dev_type);
					mCamera.initP2PApi(did, base_p2p_api_data);
					// The connect model is chosen by device type before connect is called; the
					// order matters because connect uses whatever model was set for this did.
					if (GGGGUtil.isGGGGType(sharehost.dev_type)) {
						mCamera.setconnectmodel(sharehost.did, 94);
					} else if (DeviceUtil.isLowPowerCamera(sharehost)) {//lowpower
						mCamera.setconnectmodel(sharehost.did, 126);
					}
					mCamera.connect(did, sharehost.pw);


					stopProgress();
					IoCtrl.showMesg(ScanCodeConnectActivity.this,getString(R.string.add_success));
					Bundle bundle = new Bundle();
					bundle.putString("did",did);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					// The result code is 0 and the extras carry only "did"; the caller reads the
					// new camera from the global list.
					setResult(0, intent);
					finish();


				} else if ("-3".equals(result.getStatus())) {
					stopProgress();
					EventBusBox.getDefault(ScanCodeConnectActivity.this).post(new Opera.CameraDisConnect());
					final DialogSingleButtonMesg notice = DialogSingleButtonMesg.createDialogConfig();
					notice.showDialog(ScanCodeConnectActivity.this,
							getString(R.string.dialog_hint),
							getString(R.string.the_token_overdue_invalid),
							getString(R.string.ok),
							v -> {
								notice.dismissDialog();
								Util.logout(ScanCodeConnectActivity.this);
							});
				} else if ("-8".equals(result.getStatus())) {
					stopProgress();
					final DialogSingleButtonMesg notice = DialogSingleButtonMesg.createDialogConfig();
					notice.showDialog(ScanCodeConnectActivity.this,getString(R.string.dialog_hint),
							getString(R.string.share_max_notice),
							getString(R.string.recode_setting_off),
							v -> notice.dismissDialog());
				} else if ("-6".equals(result.getStatus())) {
					stopProgress();
					final DialogSingleButtonMesg notice = DialogSingleButtonMesg.createDialogConfig();
					notice.showDialog(ScanCodeConnectActivity.this,getString(R.string.dialog_hint),
							getString(R.string.device_qrcode_expired),
							getString(R.string.recode_setting_off),
							v -> notice.dismissDialog());
				}else if("-5".equals(result.getStatus())){
					stopProgress();
					final DialogSingleButtonMesg notice = DialogSingleButtonMesg.createDialogConfig();
					notice.showDialog(ScanCodeConnectActivity.this,getString(R.string.dialog_hint),
							getString(R.string.device_qrcode_invalid),
							getString(R.string.recode_setting_off),
							v -> notice.dismissDialog());
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the preview is running so scanning is not interrupted by the
		// display timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_add_scan);

		ImmersionBar.with(ScanCodeConnectActivity.this)
				.fitsSystemWindows(true)
				.statusBarColorInt(Color.BLACK)
				.navigationBarColorInt(Color.BLACK)
				.autoDarkModeEnable(true)
				.init();

		m_IpCamManager = IpCamManager.getInstance();

		this.isHasSurface = false;
		// Missing extras default to FROM_NET (raw text returned to the caller) and to a non-shared
		// title.
		this.from = getIntent().getIntExtra("from", FROM_NET);
		this.sharedev = getIntent().getBooleanExtra("sharedev", false);

		scanPreview = findViewById(R.id.capture_preview);
		scanContainer = findViewById(R.id.capture_container);
		scanCropView = findViewById(R.id.capture_crop_view);
		scanLine = findViewById(R.id.capture_scan_line);

		inactivityTimer = new InactivityTimer(this);

		// The scan line slides from the top of its parent to 90% of the parent height in 3.5
		// seconds and restarts indefinitely (repeat count -1).
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.9f);
		animation.setDuration(3500);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.RESTART);
		scanLine.startAnimation(animation);

		capture_flashlight = findViewById(R.id.capture_flashlight);
		capture_flashlight.setOnClickListener(this);
		findViewById(R.id.capture_scan_photo).setOnClickListener(this);
		tv_qrcode_notice = findViewById(R.id.tv_qrcode_notice);
		text_tile = findViewById(R.id.text_tile);

		if (this.sharedev) {
			text_tile.setText(getString(R.string.qr_code));
			tv_qrcode_notice.setVisibility(View.GONE);
		} else {
			text_tile.setText(getString(R.string.add_camera));
			tv_qrcode_notice.setVisibility(View.VISIBLE);
		}




		// The default device type is taken from the second DeviceType entry when at least two
		// exist; with zero or one entry, or a null type, it falls back to "01".
		List<DeviceType> typelist = DeviceType.onList();
		if (typelist!=null&&typelist.size()>1){
			deviceType =  typelist.get(1).getDevType();
		}
		if (deviceType ==null){
			deviceType ="01";
		}

		findViewById(R.id.back_im).setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.text_help).setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent help = new Intent(getBaseContext(), HelpAndFeedback.class);
				startActivity(help);
			}
		});

		switch (this.from) {
		case FROM_WAVE:
			tv_qrcode_notice.setText(getString(R.string.capture_scan));
			break;
		}


		// Only prepares the CameraManager or requests permission; the driver itself opens later
		// when a surface exists.
		initPermission();




	}


	/**
	 * 相册读写权限
	 */
    boolean hasRequestPermission;
	/**
	 * Opens the image picker for decoding a code from the gallery. On the first call a missing
	 * storage permission (media images on Android 13 and later) is requested and the method
	 * returns; the code-203 grant calls back here. Because hasRequestPermission is then true,
	 * later calls skip the check and open the picker even if the permission was denied.
	 */
	private void onPermission(){

		if (!hasRequestPermission) {
			ArrayList<String> deniedPermissionList = new ArrayList<>();//单个申请权限列表
			ArrayList<String> denyMessage = new ArrayList<>();//所有拒绝权限

			String permission;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				permission = Manifest.permission.READ_MEDIA_IMAGES;
			} else {
				permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			}

			//读写权限
			if (addPermission(deniedPermissionList, permission)){
				denyMessage.add("write External Storage");
			}
			if (deniedPermissionList.size() > 0){
                Object[] deniedPermissions = deniedPermissionList.toArray();
                // Only one permission is ever collected, so the request array has exactly one
                // entry.
                String[] permissions = new String[1];
                int code = 203;
                permissions[0] = deniedPermissions[0].toString();
                ActivityCompat.requestPermissions(this,permissions,code);
                hasRequestPermission = true;
                return;
            }

		}


		// ACTION_PICK with an image type, wrapped in a chooser; the result comes back under
		// REQUEST_CODE.
		Intent innerIntent = new Intent(Intent.ACTION_PICK);
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
		startActivityForResult(wrapperIntent, REQUEST_CODE);
	}

	/**
	 * Returns true and appends the permission to the list when it is not yet granted, false when
	 * it is already granted.
	 */
	private Boolean addPermission(ArrayList<String> permissionsList, String permission) {
		if(ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
			permissionsList.add(permission);
			return true;
		}
		return false;
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The callback is re-added on every resume so surfaceCreated fires again after onPause
		// removed it.
		this.scanPreview.getHolder().addCallback(this);
		inactivityTimer.onResume();
	}


	/**
	 * With the camera permission missing it requests it and returns; onRequestPermissionsResult
	 * then creates the CameraManager. Otherwise it creates it immediately.
	 */
	private void initPermission(){

		// auth camera
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new
					String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
			return;
		}
		initCamera();

	}

	/**
	 * Creates the CameraManager without opening the driver; clearing the handler makes
	 * initCamera(SurfaceHolder) build a fresh decode handler when it opens.
	 */
	private void initCamera(){
		cameraManager = new CameraManager(getApplication());
		handler = null;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first entry is checked. A granted storage request (code 203) opens the picker;
		// any other result that is not a granted camera request finishes the activity.
		if (requestCode == 203) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onPermission();
			}
		} else if (permissions.length > 0 && grantResults.length > 0
				&& permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == CAMERA_REQUEST_CODE){
			initCamera();
			// surfaceCreated skips opening when permission is missing, so if the surface already
			// exists the driver must be opened here instead.
			if (isHasSurface) {
				initCamera(scanPreview.getHolder());
			}
		}else {
			finish();
		}
	}

	/**
	 * Works in two stages: the switch handles share results and the gallery picker, then any
	 * RESULT_OK (-1), or -200 from the gggg_add activity, is passed to devCodeDo. onWave launches
	 * its activity with request code 1, the same value as req_qrcode_share, so its RESULT_OK is
	 * forwarded to this activity's caller.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case req_qrcode_share:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			break;
		case REQUEST_CODE:
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			// A successful pick with no data intent returns early, skipping devCodeDo as well.
			if (data == null) {
				return;
			}
			photoPath = null;
			try {
				ContentResolver resolver = getContentResolver();
				String[] cursors = new String[]{MediaStore.Images.ImageColumns.DATA};
				Uri originalUri = data.getData(); // 获得用户选择图片的URI
				if (originalUri != null) {
					// Queries the DATA column of the picked URI; a null cursor makes the URI path
					// be used directly, and any exception leaves photoPath null.
					Cursor cursor = resolver.query(originalUri, cursors, null, null, null);
					if (cursor == null) {
						// 若游标为null 说明已经是绝对路径
						photoPath = originalUri.getPath();
					} else {
						try {
							cursor.moveToFirst();
							photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
						} finally {
							cursor.close();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A resolved path shows the progress dialog and starts the background decode;
			// QrCodeAsyncTask dismisses the dialog when it finishes.
			if (photoPath != null) {
				progress_dialog = new ProgressDialogMesg(this,
						getString(R.string.ac_capture_progress), true);
				progress_dialog.show();
				Log.e("hw", "识别二维码图片地址 ->" + photoPath);
				new QrCodeAsyncTask(this,photoPath).execute();
			} else {
				Log.e("hw", "识别二维码图片地址为Null ");
				IoCtrl.showMesg(this,getString(R.string.device_qrcode_invalid));
			}
			break;

		default:
			break;
		}


		if (resultCode == -1 || (requestCode == gggg_add && resultCode == -200)) {//RESULT_OK

			devCodeDo(requestCode, resultCode, data);
		}
	}

	/**
	 * Applies the result of a setup activity, chosen by request code. In most branches an
	 * already-known did only gets its P2P API ensured and a reconnect when online is 3, while an
	 * unknown did gets a new CameraMate added to the global list, initialised and connected.
	 * Successful branches post a camera-list refresh, set result 100 with "isAp" added to the
	 * returned intent, and finish.
	 */
	private void devCodeDo(int requestCode, int resultCode, Intent data) {
		if (requestCode == line_add) {
			if (resultCode == -1) {
				LogBox.v( "-----收到有线反馈");
				Bundle bundle;
				bundle = data.getExtras();
				if (bundle != null) {
					String name = bundle.getString("dev_name");
					String did = bundle.getString("did");
					String pwd = bundle.getString("dev_pwd");
					String devtype1 = bundle.getString("type");
					// The database id arrives as a long and is narrowed to int to build the
					// CameraMate.
					int _id = (int) bundle.getLong("db_id");
					if (!TextUtils.isEmpty(did)) {
						PreferBox.putInt(did+"_switch",1);//默认开启推送
						CameraMate host = OWN.own().getHost(did);
						if (null != host) {//本地已经有数据了
							if(m_IpCamManager.getP2pApi(did)==null) {
								Base_P2P_Api_Data base_p2p_api_data = new Base_P2P_Api_Data();
								base_p2p_api_data.setDevType(devtype1);
								m_IpCamManager.initP2PApi(did, base_p2p_api_data);
							}
							if (host.online == 3) {
								m_IpCamManager.connect(host.did, host.pw);
							}
						} else {
							host = new CameraMate(_id, name, did, pwd,devtype1);
							OWN.own().getCameras().add(host);

							host.setPlatForm("ppcs");
							if(m_IpCamManager.getP2pApi(did)==null) {
								Base_P2P_Api_Data base_p2p_api_data = new Base_P2P_Api_Data();
								base_p2p_api_data.setDevType(devtype1);
								m_IpCamManager.initP2PApi(did, base_p2p_api_data);
								m_IpCamManager.connect(did, pwd);
							}
						}
						host.isResetFlag = true;
						data.putExtra("isAp", false);
						EventBusBox.getDefault(ScanCodeConnectActivity.this).post(new Opera.CameraAdapterRefresh(null));
						setResult(100, data);
					}
				}

				// The activity finishes on RESULT_OK even when the returned bundle is null, in
				// which case no result is set.
				finish();
			}
		}else if (requestCode == ai_add) {
			if (resultCode == -1) {
				LogBox.v( "-----收到声波、二维码反馈");
				Bundle bundle;
				bundle = data.getExtras();
				if (bundle != null) {
					String name = bundle.getString("dev_name");
					String did = bundle.getString("did");
					String pwd = bundle.getString("dev_pwd");
					String devtype1 = bundle.getString("type");
					int _id = (int) bundle.getLong("db_id");
					String remoteid=bundle.getString("remoteid","-1");
					int shareId=bundle.getInt("shareId",0);
					String suitState=bundle.getString("suitState","");
					String bucketName=bundle.getString("bucketName","");
					String cloudswitchstr=bundle.getString("cloudswitch","-2");
					CameraMate host = OWN.own().getHost(did);
					if (null != host) {//本地已经有数据了
						if(m_IpCamManager.getP2pApi(did)==null) {
							Base_P2P_Api_Data base_p2p_api_data = new Base_P2P_Api_Data();
							base_p2p_api_data.setDevType(devtype1);
							m_IpCamManager.initP2PApi(did, base_p2p_api_data);
						}
						if (host.online == 3) {
							m_IpCamManager.connect(host.did, host.pw);
						}
						// A known camera whose id is 99999999 takes the real database id; the
						// "olddevlist" preference is then rewritten by createJson3 from the
						// cameras that still carry that id.
						if(host.id==99999999) {
							host.id = _id;
							String delreaddevstr = createJson3();
							Log.i("BelsaTo", "delreaddevstr:"+delreaddevstr);
							PreferBox.putString("olddevlist",delreaddevstr);
						}
					} else {
						host = new CameraMate(_id, name, did, pwd,devtype1);
						PreferBox.putInt(did+"_switch",1);//默认开启推送
						OWN.own().getCameras().add(host);
						host.setPlatForm("ppcs");
						if(m_IpCamManager.getP2pApi(did)==null) {
							Base_P2P_Api_Data base_p2p_api_data = new Base_P2P_Api_Data();
							base_p2p_api_data.setDevType(devtype1);
							m_IpCamManager.initP2PApi(did, base_p2p_api_data);
						}

						m_IpCamManager.connect(did, pwd);
					}
					host.remoteId=remoteid;
					host.cloudstatus=suitState;
					host.shareDeviceId=shareId;
					host.bucketName=bucketName;
					host.isResetFlag = true;
					// The default "-2" is parsed as well; only an empty string leaves cloudSwitch
					// unchanged.
					if (cloudswitchstr.length()>0)host.cloudSwitch= Integer.parseInt(cloudswitchstr);
					data.putExtra("isAp", false);
					EventBusBox.getDefault(ScanCodeConnectActivity.this).post(new Opera.CameraAdapterRefresh(null));
					setResult(100, data);
				}

				finish();
			}
		}else if (requestCode == ap_add) {
			if (resultCode == -1) {
				LogBox.v( "-----收到AP反馈");
				Bundle bundle;
				bundle = data.getExtras();
				if (bundle != null) {
					String name = bundle.getString("dev_name");
					String did = bundle.getString("did");
					String pwd = bundle.getString("dev_pwd");
					String devtype1 = bundle.getString("type");
					int _id = (int) bundle.getLong("db_id");
					CameraMate host = OWN.own().getHost(did);
					if (null != host) {//本地已经有数据了
						if (host.online == 3) {
							m_IpCamManager.connect(host.did, host.pw);
						}
						host.isResetFlag = true;
					} else {

						host = new CameraMate(_id, name, did, pwd,devtype1);
						OWN.own().getCameras().add(host);
						host.isResetFlag = true;
						Base_P2P_Api_Data base_p2p_api_data = new Base_P2P_Api_Data();
						base_p2p_api_data.setDevType(devtype1);
						m_IpCamManager.initP2PApi(did, base_p2p_api_data);
						m_IpCamManager.connect(did, pwd);
						PreferBox.putInt(did+"_switch",1);//默认开启推送
					}
					host.setPlatForm("ppcs");
					data.putExtra("isAp", false);
					EventBusBox.getDefault(ScanCodeConnectActivity.this).post(new Opera.CameraAdapterRefresh(null));
					setResult(100, data);
				}

				finish();
			}else {
				setResult(100, data);
			}
		}else if (requestCode == 3) {
			if (resultCode == -1) {
				LogBox.v( "-----收到直连反馈");
				Bundle bundle;
				bundle = data.getExtras();
				if (bundle != null) {
					String name = bundle.getString("dev_name");
					String did = bundle.getString("did");
					String pwd = bundle.getString("dev_pwd");
					String devtype1 = bundle.getString("type");
					int _id = (int) bundle.getLong("db_id");
					CameraMate host = OWN.own().getHost(did);
					if (null != host) {//本地已经有数据了
						if (host.online == 3) {
							m_IpCamManager.connect(host.did, host.pw);
						}
					} else {
						host = new CameraMate(_id, name, did, pwd,devtype1);
						OWN.own().getCameras().add(host);
						Base_P2P_Api_Data base_p2p_api_data = new Base_P2P_Api_Data();
						base_p2p_api_data.setDevType(devtype1);
						m_IpCamManager.initP2PApi(did, base_p2p_api_data);
						m_IpCamManager.connect(did, pwd);
					}
					host.setPlatForm("ppcs");
					host.isApMode = true;
					host.isShareDevice = false;
					data.putExtra("isAp", true);
				}

				setResult(100, data);
				finish();
			}
		} else if (requestCode == 4) {
			if (resultCode == -1 && data != null) {
				String decstr = data.getStringExtra("RESULT");
				LogBox.e("RESULT:" + decstr);
				String res = AESUtil.decryptData(decstr);
				if (res.length() > 0) {
					Log.i("BelsaTo", "decstr = " + res);
					try {
						Dev dev = JSON.parseObject(res, Dev.class);
						if (dev != null) {
							// Sets the field that mHandler reads when the share succeeds, so it
							// must be assigned before shareByQRCode.
							did = dev.did;

							for (CameraMate mate : OWN.own().getCameras()) {
								if (did.equalsIgnoreCase(mate.did)) {
									IoCtrl.showMesg(this,getString(R.string.is_added));
									return;
								}
							}

							progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), true);
							progress_dialog.show();
							sharehost = new CameraMate(
									0,
									dev.name,
									dev.did,
									dev.pwd,
									"05");
							sharehost.access = dev.access;
							// masterId must be numeric; a parse failure lands in the catch below
							// and shows the invalid-code message.
							sharehost.shareMasterId = Integer.parseInt(dev.masterId);
							shareByQRCode(dev.masterId,
									dev.did,
									dev.deviceId,
									dev.access,
									dev.time,
									dev.sign);

						} else {
							IoCtrl.showMesg(this,getString(R.string.device_qrcode_invalid));
						}
					} catch (Exception e) {
						e.printStackTrace();
						IoCtrl.showMesg(this,getString(R.string.device_qrcode_invalid));
					}
				} else  IoCtrl.showMesg(this,getString(R.string.device_qrcode_invalid));

			}
		}else if (requestCode == gggg_add) {
			if (resultCode == -1) {
				LogBox.v( "-----收到声波、二维码反馈");
				Bundle bundle;
				bundle = data.getExtras();
				if (bundle != null) {
					String name = bundle.getString("dev_name");
					String did = bundle.getString("did");
					String pwd = bundle.getString("dev_pwd");
					String devtype1 = bundle.getString("type");
					int _id = (int) bundle.getLong("db_id");
					String remoteid=bundle.getString("remoteid","-1");
					int shareId=bundle.getInt("shareId",0);
					String suitState=bundle.getString("suitState","");
					String bucketName=bundle.getString("bucketName","");
					String cloudswitchstr=bundle.getString("cloudswitch","-2");
					CameraMate host = OWN.own().getHost(did);
					if (null != host) {//本地已经有数据了
						if(m_IpCamManager.getP2pApi(did)==null) {
							Base_P2P_Api_Data base_p2p_api_data = new Base_P2P_Api_Data();
							base_p2p_api_data.setDevType(devtype1);
							m_IpCamManager.initP2PApi(did, base_p2p_api_data);
						}

						if (host.online == 3) {
							m_IpCamManager.connect(host.did, host.pw);
						}
						if(host.id==99999999) {
							host.id = _id;
							String delreaddevstr = createJson3();
							Log.i("BelsaTo", "delreaddevstr:"+delreaddevstr);
							PreferBox.putString("olddevlist",delreaddevstr);
						}
					} else {
						host = new CameraMate(_id, name, did, pwd,devtype1);
						PreferBox.putInt(did+"_switch",1);//默认开启推送
						OWN.own().getCameras().add(host);
						host.setPlatForm("ppcs");
						if(m_IpCamManager.getP2pApi(did)==null){
							Base_P2P_Api_Data base_p2p_api_data = new Base_P2P_Api_Data();
							base_p2p_api_data.setDevType(devtype1);
							m_IpCamManager.initP2PApi(did, base_p2p_api_data);
						}
						m_IpCamManager.connect(did, pwd);

					}

					host.remoteId=remoteid;
					host.cloudstatus=suitState;
					host.shareDeviceId=shareId;
					host.bucketName=bucketName;
					host.isResetFlag = true;
					if (cloudswitchstr.length()>0)host.cloudSwitch= Integer.parseInt(cloudswitchstr);
					data.putExtra("isAp", false);
					setResult(100, data);
					EventBusBox.getDefault(ScanCodeConnectActivity.this).post(new Opera.CameraAdapterRefresh(null));
				}
				finish();
			}
			if (resultCode == -200) {

				finish();
			}
		}
	}

	/**
	 * Serialises did, password and name of every listed camera whose id still equals 99999999 into
	 * a JSON array. Example: with two such cameras, after the caller gives one its real id, the
	 * array holds one entry. A JSONException yields an empty string.
	 */
	private String createJson3()
	{
		try {
			JSONArray repeat_jsonitemArray = new JSONArray();
			for (CameraMate mate : OWN.own().getCameras()) {

				if (mate.id==99999999) {
					JSONObject item = new JSONObject();
					item.put("did", mate.did);
					item.put("pwd", mate.pw);
					item.put("name", mate.name);
					repeat_jsonitemArray.put(item);
				}
			}


			return repeat_jsonitemArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Written by devCodeDo's shared-code branch and read by mHandler; a separate value from the
	 * `did` locals in devCodeDo's other branches.
	 */
	private String did;

	/**
	 * Posts the share-code fields with the stored login token to the share endpoint;
	 * HttpSyncPostUtil is given mHandler and req_qrcode_share, the what value mHandler checks.
	 * Numbers are sent as decimal strings.
	 */
	private void shareByQRCode(String masterId, String did, String deviceId, int access, long time, String sign) {
		Map<String, String> params = new HashMap<>();
		params.put("token", PreferBox.getString("token", ""));
		params.put("masterId", masterId);
		params.put("did", did);
		params.put("deviceId", deviceId);
		params.put("access", String.valueOf(access));
		params.put("time", String.valueOf(time));
		params.put("sign", sign);

		Map<String, String> infos = new HashMap<>();
		infos.put("url", Power.Url.API_DEV_SHARE_BY_QRCODE_URL);

		new HttpSyncPostUtil(mHandler, req_qrcode_share).execute(infos, params);
	}

	/**
	 * Safe to call repeatedly: it dismisses only when a dialog exists and then clears the
	 * reference.
	 */
	private void stopProgress() {
		if (progress_dialog != null) {
			progress_dialog.dismiss();
			progress_dialog = null;
		}
	}

	@Override
	protected void onPause() {
		// The decode handler is stopped before the driver closes so no decode runs against a
		// closed camera.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		// Flash state and toggle colour are reset so the button matches the closed camera on
		// resume.
		isFlashlightOpen = false;
		capture_flashlight.setChecked(false);
		capture_flashlight.setTextColor(getResources().getColor(R.color.white));
		if (cameraManager != null)
			cameraManager.closeDriver();
		// The callback is removed only when no surface exists; otherwise it stays registered to
		// receive surfaceDestroyed.
		if (!isHasSurface) {
			scanPreview.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A null holder is only logged; with permission granted, initCamera(holder) then throws
		// IllegalStateException.
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		LogBox.e( "已经初始化...holder。。。。。。。");
		// The flag makes repeated surfaceCreated calls open the camera only once; without
		// permission the open waits for onRequestPermissionsResult.
		if (!isHasSurface) {

			LogBox.e( "已经初始化...holder");
			isHasSurface = true;
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				initCamera(holder);
			}

		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogBox.e( "已经初始化...surfaceDestroyed。。。。。。。");
		isHasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LogBox.e( "已经初始化...surfaceChanged。。。。。。。");
	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		// The flash toggle flips isFlashlightOpen and the torch together, white text for off and
		// accent for on; the photo button goes through the storage-permission check before the
		// picker.
		int id = v.getId();
		if (id == R.id.capture_flashlight) {
			if (isFlashlightOpen) {
				cameraManager.setTorch(false);
				isFlashlightOpen = false;

				capture_flashlight.setTextColor(getResources().getColor(R.color.white));
			} else {
				cameraManager.setTorch(true);
				isFlashlightOpen = true;
				capture_flashlight.setTextColor(getResources().getColor(R.color.accent));
			}
		} else if (id == R.id.capture_scan_photo) {
			onPermission();
		}
	}

	/** 通过handler更新ui */
	public void handleDecode(final Result result) {
		inactivityTimer.onActivity();

		Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(200);
		}

		isFlashlightOpen = false;
		cameraManager.setTorch(false);
		capture_flashlight.setTextColor(getResources().getColor(R.color.white));
		capture_flashlight.setChecked(false);

		String res = String.valueOf(result).replace(" ", "");
		switch (this.from) {
		case FROM_WAVE:
			onWave(res);
			break;
		case FROM_ADDMODE:
			addMode(res);
			break;
		default:
			onOther(res);
			break;
		}
	}

	/**
	 * Returns the text to the caller as RESULT_OK with a "RESULT" extra and finishes.
	 */
	private void onOther(String res) {
		Bundle bundle = new Bundle();
		bundle.putString("RESULT", res);

		Intent intent = new Intent();
		intent.putExtras(bundle);

		setResult(RESULT_OK, intent);
		finish();
	}

	/** 声波配网处理 */
	private void onWave(String res) {
		if (res.length() == 17) {
			byte[] b = res.getBytes();
			byte ch;

			for (int i = 0; i < b.length; i++) {
				ch = b[i];
				if (i == 4 || i == 11) {
					if (ch != '-') {
						DialogSingleButtonMesg notice = DialogSingleButtonMesg.createDialogConfig();
						notice.showDialog(this,
								getText(R.string.dialog_hint).toString(),
								getText(R.string.wifi_did_invalid).toString(),
								getText(R.string.recode_setting_off).toString(),
								v -> notice.dismissDialog());
						return;
					}
				} else {
					if (ch < '0' || ch > '9') {
						if (ch < 'A' || ch > 'Z') {
							DialogSingleButtonMesg notice = DialogSingleButtonMesg.createDialogConfig();
							notice.showDialog(this,
									getText(R.string.dialog_hint).toString(),
									getText(R.string.wifi_did_invalid).toString(),
									getText(R.string.recode_setting_off).toString(),
									v -> notice.dismissDialog());
							return;
						}
					}
				}
			}

			Bundle bundle = new Bundle();
			bundle.putString("_did", res);
			Intent intent = new Intent(this, AddProcessStepsActivity.class);
			intent.putExtras(bundle);
			intent.putExtra("TitleType", 1);
			startActivityForResult(intent, 1);
		}else {
			DialogSingleButtonMesg notice = DialogSingleButtonMesg.createDialogConfig();
			notice.showDialog(this,
					getText(R.string.dialog_hint).toString(),
					getText(R.string.wifi_did_avalible).toString(),
					getText(R.string.recode_setting_off).toString(),
					v -> notice.dismissDialog());
		}
	}

	/**
	 * Exposes the decode handler; it is null until the driver opens and again after onPause.
	 */
	public Handler getHandler() {
		return handler;
	}

	/** 获取相机对象 */
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * Opens the driver on the given surface, creates the decode handler if absent, then computes
	 * the crop rectangle, which needs the camera resolution and so must follow openDriver. An
	 * already-open camera returns early; IO or runtime failures show the camera-error dialog.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (cameraManager.isOpen()) {
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			if (handler == null) {
				handler = new AddScanActivityHandler(this, cameraManager, 768);
			}
			initCrop();
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			displayFrameworkBugMessageAndExit();
		}
	}

	/** 提示Dialog */
	private void displayFrameworkBugMessageAndExit() {
		DialogMesg dialogMesg = new DialogMesg();
		dialogMesg.showDialog(
				this,
				getText(R.string.dialog_hint).toString(),
				"相机打开出错\n如果您的手机系统是Android 6.0或以上，\n" + "请检查是否允许了该APP可调用相机的权限。",
				getText(R.string.cancel).toString(),
				getText(R.string.ok).toString(),
				v -> dialogMesg.dismissDialog(),
				v -> {
					dialogMesg.dismissDialog();
					finish();
				});
	}

	/**
	 * Crop rectangle in camera-frame coordinates; null until initCrop has run after the first
	 * successful open.
	 */
	public Rect getCropRect() {
		return mCropRect;
	}

	/**
	 * 初始化截取的矩形区域
	 */
	private void initCrop() {
		int cameraWidth = cameraManager.getCameraResolution().y;
		int cameraHeight = cameraManager.getCameraResolution().x;

		/** 获取布局中扫描框的位置信息 */
		int[] location = new int[2];
		scanCropView.getLocationInWindow(location);

		int cropLeft = location[0];
		// The window location includes the status bar, so its height is subtracted to get a
		// position relative to the container.
		int cropTop = location[1] - getStatusBarHeight();

		int cropWidth = scanCropView.getWidth();
		int cropHeight = scanCropView.getHeight();

		/** 获取布局容器的宽高 */
		int containerWidth = scanContainer.getWidth();
		int containerHeight = scanContainer.getHeight();

		/** 计算最终截取的矩形的左上角顶点x坐标 */
		int x = cropLeft * cameraWidth / containerWidth;
		/** 计算最终截取的矩形的左上角顶点y坐标 */
		int y = cropTop * cameraHeight / containerHeight;

		/** 计算最终截取的矩形的宽度 */
		int width = cropWidth * cameraWidth / containerWidth;
		/** 计算最终截取的矩形的高度 */
		int height = cropHeight * cameraHeight / containerHeight;

		/** 生成最终的截取的矩形 */
		mCropRect = new Rect(x, y, width + x, height + y);
	}

	/**
	 * Reads the status bar height through reflection on the platform's internal dimension class;
	 * any failure returns 0, so the crop top then equals the raw window position.
	 */
	private int getStatusBarHeight() {
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			return getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Turns a scanned add-mode code into a setup screen. Text that decrypts to something non-empty
	 * is returned unchanged through onOther. Text containing "CID=" is split on '&' into three
	 * key=value parts for id, password and type. Other text goes to AP setup if it contains
	 * "MATE", otherwise to ai_add with type "09". Empty text shows an error and restarts the
	 * preview.
	 */
	private void addMode(String data) {

		try {
			data = data.trim();

			try {
				LogBox.e("data:"+data);
				String decstr = AESUtil.decryptData(data);
				if (!TextUtils.isEmpty(decstr)){

					onOther(data);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!TextUtils.isEmpty(data)) {
				if (data.contains("CID=")){
					String id = "";
					String ps_w = "";
					String type = "";
					// Values are read by position, not by key, and kept only when the part splits
					// into exactly two non-empty halves. Example: "CID=AB12&pw=k9&t=14" gives id
					// "AB12", password "k9", type "14"; "pw=a=b" splits into three pieces, so the
					// password stays empty. Fewer than three parts throw and reach the outer
					// catch, which shows the invalid-code message.
					String[] dataArr = data.split("&");
					if (!TextUtils.isEmpty(dataArr[0])){
						String[] arr =dataArr[0].split("=");
						if (arr != null && arr.length == 2  &&
								!TextUtils.isEmpty(arr[0])&&!TextUtils.isEmpty(arr[1]))
							id = arr[1];
					}

					if (!TextUtils.isEmpty(dataArr[1])){
						String[] arr = dataArr[1].split("=");
						if (arr != null && arr.length == 2  &&
								!TextUtils.isEmpty(arr[0])&&!TextUtils.isEmpty(arr[1]))
							ps_w =  arr[1];
					}
					if (!TextUtils.isEmpty(dataArr[2])){
						String[] arr =dataArr[2].split("=");
						if (arr != null && arr.length == 2   &&!TextUtils.isEmpty(arr[0])&&!TextUtils.isEmpty(arr[1]))
							type =  arr[1];
					}
					// Only this path forwards the parsed id and password; it uses NetActivity with
					// request code gggg_add.
					if (GGGGUtil.isGGGGType(type)) {
						Intent intent = new Intent(this, com.belsato.hapseemate.ac.NetActivity.class);
								deviceType = type;
						intent.putExtra("did", id);
						intent.putExtra("pwd", ps_w);
						intent.putExtra("deviceType", deviceType);
						startActivityForResult(intent, gggg_add);
						return;
					}

					// Ids without "MATE" and a type other than "14" go through ai_add, keeping the
					// scanned type for low-power cameras and forcing "09" otherwise; the rest go
					// to AP setup with the scanned type.
					if (!id.contains("MATE") && (TextUtils.isEmpty(type) || !"14".equals(type))) {

						if (DeviceUtil.isLowPowerCamera(id, type)) {
							Intent intent = new Intent(this, AddProcessStepsActivity.class);
							deviceType =  type;
							intent.putExtra("deviceType", deviceType);
							intent.putExtra("add_type", 1);
							intent.putExtra("TitleType", 1);
							startActivityForResult(intent, ai_add);
						} else {
							Intent intent = new Intent(this, AddProcessStepsActivity.class);
							deviceType = "09";
							intent.putExtra("deviceType", "09");
							intent.putExtra("add_type", 1);
							intent.putExtra("TitleType", 1);
							startActivityForResult(intent, ai_add);
						}
					} else {
						Intent intent = new Intent(this, AddProcessStepsActivity.class);
						deviceType = type;
						intent.putExtra("deviceType", type);
						intent.putExtra("TitleType", 0);
						startActivityForResult(intent, ap_add);
					}
				}else {
					if (data.contains("MATE")) {
						Intent intent = new Intent(this, AddProcessStepsActivity.class);
						deviceType = "01";
						intent.putExtra("deviceType", "01");
						intent.putExtra("TitleType", 0);
						startActivityForResult(intent, ap_add);
					} else {
						// Both outcomes launch the same ai_add intent with type "09".
						if (DeviceUtil.isLowPowerCamera(data,null)) {
							Intent intent = new Intent(this, AddProcessStepsActivity.class);
							deviceType = "09";
							intent.putExtra("deviceType", "09");
							intent.putExtra("add_type", 1);
							intent.putExtra("TitleType", 1);
							startActivityForResult(intent, ai_add);
						} else {
							Intent intent = new Intent(this, AddProcessStepsActivity.class);
							deviceType = "09";
							intent.putExtra("deviceType", "09");
							intent.putExtra("add_type", 1);
							intent.putExtra("TitleType", 1);
							startActivityForResult(intent, ai_add);
						}

					}
				}
			} else {
				IoCtrl.showMesg(getApplicationContext(),getString(R.string.device_qrcode_invalid));
				// A fresh CameraManager is created and the preview reopens at once if a surface
				// exists, or through surfaceCreated once the callback fires.
				cameraManager = new CameraManager(getApplication());
				if (isHasSurface) {
					initCamera(scanPreview.getHolder());
				} else {
					scanPreview.getHolder().addCallback(this);
				}
				inactivityTimer.onResume();

				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			IoCtrl.showMesg(getApplicationContext(),getString(R.string.device_qrcode_invalid));
		}
	}


	/**
	 * Handles the server reply to the push-mapping request made after a successful share.
	 * Push-enabled cameras treat "200" as success and show `message` on failure; others treat "0"
	 * as success and show `result`. On success every stored mapping for the did that differs from
	 * the returned mid is marked deleted, saved and unbound, and then the new mid is saved.
	 */
	public class MappingEvent extends OneResponse<ToMap> {
		private final Activity ac;
		private final CameraMate mate;

		public MappingEvent(Activity ac, CameraMate mate) {
			this.ac = ac;
			this.mate = mate;
		}

		@Override
		public void onResponse(ToMap res) {
			if (mate.isMobPush) {
				if ("200".equals(res.status)) {
					if (!StringBox.isBlank(res.mid)) {
						for (Mapping mapping : Mapping.onDeviceList(mate.did)) {
							if (!res.mid.equals(mapping.getMapping())) {
								mapping.setDelete(true);
								mapping.save();
								//解绑
								new UnMappingNet(mapping);
							}
						}
						Mapping.onSave(mate.did, res.mid, true);
						// The push switch preference is overwritten only when the server returns
						// ispush; otherwise the value set when the share completed stays.
						if(res.ispush!=null) {
							PreferBox.putInt(mate.did + "_switch", res.ispush);
						}
					}
					if (!StringBox.isBlank(res.alias)) {
						PushTools.setAlias(res.alias);
					}
				} else {
					if (!ac.isDestroyed()) {
						IoCtrl.showMesg(ScanCodeConnectActivity.this,res.message);
					}
				}
			} else {
				if ("0".equals(res.status)) {
					if (!StringBox.isBlank(res.mid)) {
						for (Mapping mapping : Mapping.onDeviceList(mate.did)) {
							if (!res.mid.equals(mapping.getMapping())) {
								mapping.setDelete(true);
								mapping.save();
								//解绑
								new UnMappingNet(mapping);
							}
						}
						Mapping.onSave(mate.did, res.mid, false);
					}
				} else {
					if (!ac.isDestroyed()) {
						IoCtrl.showMesg(ScanCodeConnectActivity.this,res.result);
					}
				}
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Messages are suppressed once the activity that started the mapping is destroyed,
			// since the reply can arrive after finish.
			if (!ac.isDestroyed()) {
				IoCtrl.showMesg(ScanCodeConnectActivity.this,getString(R.string.sys_err));
			}
		}
	}
}
