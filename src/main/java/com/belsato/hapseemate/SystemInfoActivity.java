/*
 * Shows a device's system information and lets the user start a firmware upgrade over a P2P camera
 * control channel. onCreate checks the connection and sends command 816. The library callbacks
 * onConnect and onCmdIn wrap each event into a Message on ipcHandler, keyed by the connection code
 * or by the reply's first ioCtrlType. ipcHandler then parses the binary replies into the text
 * views. A version check follows a reply, either through HostConfigSender answering on uiHandler
 * with what=1 or through an HTTP fetch on a worker thread; both set upToDate, which decides
 * whether tapping the version row offers an upgrade.
 */
package com.belsato.hapseemate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.adapter.InputDialog;
import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.ProgressDialog;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.net.HostConfigSender;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives camera library callbacks as IpCamInterFace and handles the version row tap as its own
 * click listener.
 */
public class SystemInfoActivity extends AppCompatActivity implements
		View.OnClickListener, IpCamInterFace {

	private TextView titleView;
	/**
	 * Body of the upgrade confirm dialog; it starts as a fixed resource string and is replaced by
	 * the decoded note when the uiHandler version check reports an update.
	 */
	private String upgradeNote;
	private String upgradeLink, latestVersion;
	private TextView modeText, vendorText, versionText, totalSizeText, availableSizeText,
			temperatureText, nvrVersionText;
	/**
	 * Shared by the info request, the upgrade request and the connection flows; every path that
	 * dismisses it also nulls it, so a non-null value means a request is still waiting.
	 */
	private LoadingDialog loadingDialog = null;
	private String deviceId,deviceType;
	private ProgressDialog progressView;
	private IpCamManager camManager = null;
	/**
	 * Gates progress updates in uiHandler; it turns false once what=3 arrives, so later what=2
	 * progress messages are ignored.
	 */
	public boolean visible = true;
	private RelativeLayout versionLayout;
	private Thread updateThread;
	/**
	 * Written from the HTTP worker thread in the 817 branch and read on the UI thread in onClick,
	 * hence volatile; false means the version row offers an upgrade, and it starts false before
	 * any check finishes.
	 */
	private volatile boolean upToDate = false;
	private LoadingDialog updatingDialog;
	/**
	 * Looked up once from the registry by the "_did" extra; ipcHandler updates its connectState as
	 * connection events arrive.
	 */
	private DeviceInfo deviceInfo;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_info);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Both extras come from the launching Intent; deviceType is tested for "C1" separately
		// from deviceInfo.hostType in the connect logic.
		deviceId = getIntent().getStringExtra("_did");
		deviceType=getIntent().getStringExtra("dev_type");
		deviceInfo = DeviceRegistry.find(deviceId);
		camManager = IpCamManager.getInstance();
		// If the library singleton is unavailable, the activity stays open, but initViews is
		// skipped and no request is sent.
		if (camManager == null) {
			ToastUtil.show(this, getString(R.string.init_fail));
			return;
		}
		initViews();
		upgradeNote = getString(R.string.dev_upgrade_note);
		// The info request is sent only when the device is fully connected (state 2); other states
		// show a toast or a dialog instead.
		if (ensureConnected(this, deviceInfo)) {
			loadingDialog = new LoadingDialog(this,
					getString(R.string.dialog_loading), false);
			loadingDialog.show();
			// Command 816 carries the library's device-info request body; the loading dialog stays
			// up until a later ipcHandler branch, such as 817, dismisses it.
			byte[] content = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq
					.parseContent();
			CMD_Head cmd = new CMD_Head(deviceId, 0,
					816, content);
			camManager.sendCmd(cmd);
		}
	}

	private void initViews() {
		modeText = (TextView) findViewById(R.id.tv_mode);
		vendorText = (TextView) findViewById(R.id.tv_vendor);
		versionText = (TextView) findViewById(R.id.tv_version);
		totalSizeText = (TextView) findViewById(R.id.tv_total_size);
		temperatureText = (TextView) findViewById(R.id.tv_temperature);
		availableSizeText = (TextView) findViewById(R.id.tv_avilible_size);
		nvrVersionText = (TextView) findViewById(R.id.tv_nvr_version);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.sys_info);
		// The toolbar's own title is blanked, so only tv_title's text shows.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		versionLayout = (RelativeLayout) findViewById(R.id.rl_version);
		// Only the version row is wired to this activity's onClick.
		versionLayout.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (camManager != null) {
			camManager.setIpCamInterFace(this);
		}
	}

	@Override
	public void onConnect(P2p_Action_Response ArrayList) {
		if (ArrayList != null) {
			String did = ArrayList.did;
			Bundle bundle = new Bundle();
			bundle.putString("did", did);
			bundle.putByteArray("resp", null);
			// Posting through the handler moves the work onto the main thread, where views may be
			// touched, whatever thread the library calls from.
			Message msg = ipcHandler.obtainMessage();
			msg.what = ArrayList.ret_Connect;
			msg.setData(bundle);
			ipcHandler.sendMessage(msg);
		}
	}
	@Override
	public void onCmdIn(P2p_Action_Response ArrayList) {
		if (ArrayList != null) {
			Ret_Cmd ret_cmd = ArrayList.ret_CmdIn;
			byte[] data = ret_cmd.data;
			int[] ioCtrlType = ret_cmd.ioCtrlType;
			String did = ArrayList.did;
			Bundle bundle = new Bundle();
			bundle.putString("did", did);
			bundle.putByteArray("resp", data);
			Message msg = ipcHandler.obtainMessage();
			msg.what = ioCtrlType[0];
			msg.setData(bundle);
			ipcHandler.sendMessage(msg);
		}
	}

	@Override
	public void onCmdOut(P2p_Action_Response ArrayList) {

	}

	@Override
	public void onLanSearch(ArrayList<LanSearchData> lanSearchArrayList) {
	}

	@Override
	public void onVideo(P2p_Action_Response ArrayList) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camManager != null) {
			camManager.removeIpCamInterFace(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch ((v).getId()) {
		case R.id.rl_version:
			// While no check has confirmed the latest version, a confirm dialog shows upgradeNote
			// before the upgrade request is sent.
			if (!upToDate) {
				final ConfirmDialog dialog = new ConfirmDialog();
				dialog.show(SystemInfoActivity.this,
						getString(R.string.sys_info_nvr_updata),
						upgradeNote,
						getText(R.string.cancel).toString(),
						getText(R.string.ok).toString(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The connection is checked again at confirm time, since its state
								// may have changed while the dialog was open.
								if (ensureConnected(SystemInfoActivity.this,deviceInfo)) {
									loadingDialog = new LoadingDialog(
									SystemInfoActivity.this,
									getString(R.string.dialog_loading), false);
									loadingDialog.show();
									// Command 33046 with argument 0 requests the upgrade;
									// ipcHandler's 33047 branch dismisses this loading dialog and
									// reports success or failure from the reply's first int.
									byte[] content = AVIOCTRLDEFs.SMsgAVIoctrlUpgradeReq
											.parseContent(0);
									CMD_Head cmd = new CMD_Head(deviceId, 0,
											33046, content);
									camManager.sendCmd(cmd);
								}
								dialog.dismiss();
							}
						});
			} else {
				ToastUtil.show(SystemInfoActivity.this,
						getString(R.string.sys_info_new));
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Returns true only for connectState 2. State 1 shows a connecting toast, state 3 asks for a
	 * new password, state 0 offers to reconnect, and any other value returns false with no
	 * feedback.
	 */
	public boolean ensureConnected(final Context context,
			final DeviceInfo deviceInfo) {
		if (deviceInfo.connectState == 2) {
			return true;
		} else if (deviceInfo.connectState == 1) {
			ToastUtil.show(
					context,
					context.getString(R.string.connstus_connecting));
			return false;
		} else if (deviceInfo.connectState == 3) {
			final InputDialog dialog = new InputDialog();
			dialog.show(context, getString(R.string.host_input_correct_pwd),
					getString(R.string.cancel),getString(R.string.ok),new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Marks the device as connecting before the retry, so a second tap
							// sees state 1 and only gets the toast.
							deviceInfo.connectState = 1;
							deviceInfo.password = dialog
									.getInput();
							// A1 hosts keep the session and re-authenticate with command 16. B1
							// hosts, or a C1 screen type, drop and reopen the connection with the
							// new password. Other host types only change state to 1.
							if ("A1".equals(deviceInfo.hostType)) {
								CMD_Head cmd = new CMD_Head(
										deviceInfo.did, 0,
										16,
										ToastUtil.CmdAuth.encode(deviceInfo.password
												.getBytes()));
								camManager.sendCmd(cmd);
							} else if ("B1".equals(deviceInfo.hostType)||"C1".equals(deviceType)) {
								camManager.disConnect(deviceInfo.did);
								camManager.connect(
										deviceInfo.did,
										deviceInfo.password);
							}
						}
					});
			return false;
		} else if (deviceInfo.connectState == 0) {
			final ConfirmDialog dialog = new ConfirmDialog();
			dialog.show(context, context.getText(R.string.dialog_hint)
							.toString(),
					context.getString(R.string.check_host_state_tip),
					context.getText(R.string.cancel).toString(),
					context.getText(R.string.ok).toString(),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Runs disconnect, P2P init and connect in that sequence, using the
							// stored password.
							camManager.disConnect(deviceInfo.did);
							camManager.initP2PApi(deviceInfo.did);
							camManager.connect(deviceInfo.did,
									deviceInfo.password);
						}
					});
			return false;
		}
		return false;
	}
	/**
	 * Handles the HostConfigSender result (what=1) and update progress messages 2 to 6; it is
	 * created with the activity on the main thread, so its code may touch views.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					Object content = msg.obj;
					if (content != null) {
						try {
							// Expects a JSON object with string fields "status" and "result";
							// "yes" also needs "note", "link" and "version". A parse error is only
							// printed, and any other result leaves upToDate unchanged.
							JSONObject jsb = new JSONObject(content.toString());
							Log.i("aaaa", "" + content.toString());
							String info = (String) jsb.get("status");
							String result = (String) jsb.get("result");
							if ("no".equals(result)) {// 当前是最新版本
								upToDate = true;
							} else if ("yes".equals(result)) {// 当前需要升级
								upToDate = false;
								nvrVersionText
										.setText(R.string.have_new_version);
								upgradeNote = (String) jsb.get("note");
								// The note is decoded through SharedPrefs.decodeText before it
								// becomes the confirm dialog body.
								upgradeNote = SharedPrefs
										.decodeText(upgradeNote);
								upgradeLink = (String) jsb.get("link");
								latestVersion = (String) jsb.get("version");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case 2:
					if (visible) {
						progressView.setProgress(msg.arg1);
					}
					break;
				case 3:
					upToDate = true;
					File tempFile = (File) msg.obj;
					if (visible) {
						progressView.setMax(1);
						progressView
								.setMessage(getString(R.string.sys_info_update));
						// Interrupts and drops the worker thread, then clears visible so later
						// progress messages are skipped.
						updateThread.interrupt();
						updateThread = null;
						visible = false;
						nvrVersionText.setText(R.string.sys_info_new);
					}
					break;
				case 4:
					progressView.dismiss();
					ToastUtil.show(SystemInfoActivity.this,
							getString(R.string.sys_info_update_fail));
					break;
				case 5:
					progressView.dismiss();
					updatingDialog = new LoadingDialog(SystemInfoActivity.this,
							getString(R.string.sys_info_updateing), false, 120);
					updatingDialog.show();
					break;
				case 6:
					// Unlike what=2, this progress update ignores visible.
					progressView.setProgress(msg.arg1);
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Looks up the device named in each message, not just this screen's device, so connection
	 * state is kept for any device; messages for unknown ids are dropped.
	 */
	private Handler ipcHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			final Bundle bundle = msg.getData();
			final byte[] resp = bundle.getByteArray("resp");
			final String did = bundle.getString("did");
			final DeviceInfo deviceInfo = DeviceRegistry.find(did);
			if(deviceInfo==null){
				return;
			}
			switch (msg.what) {
			// On disconnect, the toast shows only if this screen's device still had a request
			// waiting; the state becomes 0 in every case.
			case 0:
				if (did.equals(deviceId)) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
						ToastUtil
								.show(SystemInfoActivity.this,
										getString(R.string.connstus_disconnect));
					}
				}
				deviceInfo.connectState = 0;
				break;
			case 1:
				deviceInfo.connectState = 1;
				break;
			case 2:
				// On connect, B1 hosts and C1 types are connected at once. "03" and A1 hosts stay
				// in connecting until the password check (command 16) answers in case 16.
				if ("B1".equals(deviceInfo.hostType)||"C1".equals(deviceType)) {
					if (did.equals(deviceId)) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
							ToastUtil
									.show(SystemInfoActivity.this,
											getString(R.string.connstus_connected));
						}
					}
					deviceInfo.connectState = 2;
				} else if ("03".equals(deviceInfo.hostType) || "A1".equals(deviceInfo.hostType)) {
					// The saved password is encoded by ToastUtil.CmdAuth and sent as command 16.
					deviceInfo.connectState = 1;
					CMD_Head authReq = new CMD_Head(
							did,
							0,
							16,
							ToastUtil.CmdAuth.encode(deviceInfo.password.getBytes()));
					camManager.sendCmd(authReq);
				}
				break;
			case 3:
				// State 3 makes the next ensureConnected call open the password dialog.
				deviceInfo.connectState = 3;
				ToastUtil.show(
						SystemInfoActivity.this,
						getString(R.string.connstus_wrong_password));
				break;
			case 9: {
				// Expects a fixed 92-byte layout: mode 0–15, vendor 16–31, version 32–63, two
				// reserved words 64–71, a disk word at 72, total at 76, available at 80, and 8
				// extra bytes 84–91. Shorter replies are ignored.
				if (resp == null || resp.length < 92) {
					break;
				}
				byte[] modeBytes = new byte[16];
				byte[] vendorBytes = new byte[16];
				byte[] versionBytes = new byte[32];
				byte[] reservedBytes1 = new byte[4];
				byte[] reservedBytes2 = new byte[4];
				byte[] diskBytes = new byte[4];
				byte[] totalBytes = new byte[4];
				byte[] availableBytes = new byte[4];
				byte[] extraBytes = new byte[8];
				System.arraycopy(resp, 0, modeBytes, 0, 16);
				System.arraycopy(resp, 16, vendorBytes, 0, 16);
				System.arraycopy(resp, 32, versionBytes, 0, 32);
				System.arraycopy(resp, 64, reservedBytes1, 0, 4);
				System.arraycopy(resp, 68, reservedBytes2, 0, 4);
				System.arraycopy(resp, 72, diskBytes, 0, 4);
				System.arraycopy(resp, 76, totalBytes, 0, 4);
				System.arraycopy(resp, 80, availableBytes, 0, 4);
				System.arraycopy(resp, 84, extraBytes, 0, 8);
				modeText.setText(ToastUtil.bytesToString(modeBytes));
				vendorText.setText(ToastUtil.bytesToString(vendorBytes));
				versionText.setText(ToastUtil.bytesToString(versionBytes));
				// A zero disk word shows the sys_no_yingpan text in both size fields; otherwise
				// the raw ints get a "G" suffix, for example 500 shows "500G".
				if (ByteUtil.readInt(diskBytes) == 0) {
					totalSizeText.setText(R.string.sys_no_yingpan);
					availableSizeText.setText(R.string.sys_no_yingpan);
				} else {
					totalSizeText.setText(ByteUtil.readInt(totalBytes) + "G");
					availableSizeText.setText(ByteUtil.readInt(availableBytes) + "G");
				}
				// 查询是否有新版本，结果交给 uiHandler 的 what=1 处理
				HostConfigSender.requestVersion(SystemInfoActivity.this, "2",
						ToastUtil.bytesToString(versionBytes), uiHandler, 1);
				break;
			}
			case 16:
				// First int 0 means accepted (state 2), and anything else means rejected (state
				// 3); a reply shorter than 4 bytes leaves the state at 1.
				if (resp == null || resp.length < 4) {
					break;
				}
				if (ByteUtil.readIntAt(resp, 0) == 0) {
					deviceInfo.connectState = 2;
					if (did.equals(deviceId) && loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
						ToastUtil.show(SystemInfoActivity.this,
								getString(R.string.connstus_connected));
					}
				} else {
					deviceInfo.connectState = 3;
					if (did.equals(deviceId) && loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
						ToastUtil.show(SystemInfoActivity.this,
								getString(R.string.connstus_wrong_password));
					}
				}
				break;
			case 817:
				// Dismissed before the length check, so even a short reply clears the loading
				// dialog.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if (resp == null || resp.length < 56) {
					break;
				}
				// Expects a 56-byte layout: mode 0–15, vendor 16–31, a version int at 32, a
				// reserved word at 36, total at 40, available at 44, then 8 bytes at 48 whose
				// first six hold the shorts v1, v2 and v3.
				byte[] mode_c = new byte[16];
				byte[] vendor_c = new byte[16];
				byte[] version_c = new byte[4];
				byte[] reserved_c = new byte[4]; // 暂时用不到
				byte[] total_c = new byte[4];
				byte[] availible_c = new byte[4];
				byte[] temp_c = new byte[8];
				System.arraycopy(resp, 0, mode_c, 0, 16);
				System.arraycopy(resp, 16, vendor_c, 0, 16);
				System.arraycopy(resp, 32, version_c, 0, 4);
				System.arraycopy(resp, 36, reserved_c, 0, 4);
				System.arraycopy(resp, 40, total_c, 0, 4);
				System.arraycopy(resp, 44, availible_c, 0, 4);
				System.arraycopy(resp, 48, temp_c, 0, 8);

				modeText.setText(ToastUtil.bytesToString(mode_c));
				vendorText.setText(ToastUtil.bytesToString(vendor_c));
				String versions = Integer.toString(ByteUtil.readInt(version_c));
				short v1 = ByteUtil.readShort(Arrays.copyOfRange(temp_c, 0, 2), 0);
				short v2 = ByteUtil.readShort(Arrays.copyOfRange(temp_c, 2, 4), 0);
				short v3 = ByteUtil.readShort(Arrays.copyOfRange(temp_c, 4, 6), 0);
				int v4=ByteUtil.readInt(version_c);
				Log.i("aaaa", "v1:"+v1+"--v2:"+v2+"--v3:"+v3+"--v4:"+v4);
				versionText.setText("V" + v1 + "." + v2 + "." + v3 + "."
						+ versions);

				String s = "http://firmware.example/avsversion/GKW/Chip";// /0043/AvsVersion.html

				int total = ByteUtil.readInt(total_c);
				if (total == 0) {
					totalSizeText.setText(R.string.sys_no_yingpan);
					availableSizeText.setText(R.string.sys_no_yingpan);
				} else {
					// Sizes are divided by 1024 and shown with two decimals, for example 2048
					// shows "2.00G" and 1536 shows "1.50G".
					DecimalFormat df = new DecimalFormat("0.00");
					totalSizeText.setText(df.format(total / 1024.0f) + "G");
					availableSizeText.setText(df.format(ByteUtil
							.readInt(availible_c)
							/ 1024.0f)
							+ "G");
				}

				// v1 is left-padded to four characters, for example 43 becomes "0043", and placed
				// between the base address and "/AvsVersion.html"; four or more characters stay as
				// they are.
				String short_versions = Integer.toString(v1);
				if (short_versions.length() == 1) {
					short_versions = "000" + Integer.toString(v1);
				} else if (short_versions.length() == 2) {
					short_versions = "00" + Integer.toString(v1);
				} else if (short_versions.length() == 3) {
					short_versions = "0" + Integer.toString(v1);
				}
				final String url = s + short_versions + "/AvsVersion.html";

				if (url.length() > 0) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The network fetch runs off the UI thread. The text after the first
							// "-" is split on dots, and parts [2] and [3] are compared with v3 and
							// v4. Four or more parts are required, and a non-numeric part counts as
							// up to date.
							String newVersion = HttpUtil.get(url, null);
							Log.i("aaaa", "newversion:" + newVersion);
							if (newVersion != null && newVersion.length() > 0
									&& newVersion.contains("-")) {
								String ns = newVersion.split("-")[1];
								String[] re = ns.split("\\.");
								boolean newer;
								try {
									newer = re.length > 3 && (Integer.parseInt(re[2]) > v3 || (Integer.parseInt(re[2]) == v3 && Integer.parseInt(re[3]) > v4));
								} catch (NumberFormatException e) {
									newer = false;
								}
								// The view change is posted with runOnUiThread because this code
								// runs on the worker thread.
								if (newer) {// 新版本大
									upToDate = false;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											nvrVersionText.setText(R.string.have_new_version);
										}
									});
								} else {// 当前是最新版本
									upToDate = true;
								}
							} else {
								upToDate = true;
							}
						}
					}).start();
				} else {
					upToDate = true;
				}
				break;
			case 33047:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}

				if (resp == null || resp.length < 4) {
					break;
				}
				// First int 0 shows the success toast, and any other value the failure toast; a
				// reply shorter than 4 bytes shows nothing, though the dialog is already closed.
				if (ByteUtil.readIntAt(resp, 0) == 0) {
					ToastUtil.show(
							SystemInfoActivity.this,
							getText(R.string.host_setting_success).toString());
				} else {
					ToastUtil.show(SystemInfoActivity.this,
							getText(R.string.host_setting_fail).toString());
				}
				break;
			case 33041:
				if (resp == null || resp.length < 8) {
					break;
				}
				// Reads two ints, the maximum at offset 0 and the current at offset 4. Both are
				// stored on the device record, but only the current one is displayed, for example
				// 45 shows "45℃".
				int temp_maxtemp = ByteUtil.readIntAt(resp, 0);
				int temp_curtemp = ByteUtil.readIntAt(resp, 4);
				deviceInfo.maxTemp = temp_maxtemp;
				deviceInfo.curTemp = temp_curtemp;
				temperatureText.setText(deviceInfo.curTemp + "℃");
			}
			super.handleMessage(msg);
		}
	};
}
