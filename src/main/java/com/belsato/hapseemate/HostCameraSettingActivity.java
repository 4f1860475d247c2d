/*
 * Lets the user rename one camera channel and change its password, sending each change as a
 * command through the shared IpCamManager and reporting the device's reply. onResume registers the
 * activity as the manager's listener and onPause removes it, so replies reach it only while it is
 * in front. onConnect and onCmdIn pack the device id and payload into a Bundle and post it to
 * messageHandler, whose switch mixes connection results (0 to 3) with command types in msg.what.
 * Every send first passes checkDeviceState, which lets a command through only when the device
 * status is 2 and otherwise prompts to reconnect or re-enter the password. The status lives on the
 * DeviceInfo held by DeviceRegistry, so other screens reading that registry see the same value.
 */
package com.belsato.hapseemate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.adapter.InputDialog;
import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.PasswordChangeDialog;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.PrefUtil;
import com.belsato.hapseemate.util.protocol.ChannelEntry;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HostCameraSettingActivity extends AppCompatActivity implements
		OnClickListener, IpCamInterFace {

	public static int settingType;
	private TextView titleView, pwdSettingView;
	private RelativeLayout wifiSettingLayout;
	private ImageButton nameButton;
	private EditText nameEdit;
	/**
	 * deviceId, camPwd, camName and channel come from the launching intent; camPwd is what
	 * changePassword checks the entered old password against.
	 */
	private String deviceId, camPwd;
	DeviceInfo device;
	/**
	 * Shared by every send and reply: a send shows one, the matching reply branch dismisses it and
	 * resets it to null, and case 0 creates one only when it is null.
	 */
	private LoadingDialog loadingDialog = null;
	private IpCamManager camManager = null;
	/**
	 * Kept after saveCamName so the 1106 branch can store the same text on the device's channel
	 * list.
	 */
	private String newName;
	private String camName;
	/**
	 * Defaults to 0 when the intent has no "ch" extra; it goes into both command payloads and
	 * picks the ChannelEntry to rename.
	 */
	private int channel = 0;
	private String[] levels = { "0", "25", "75", "100" };
	private List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
	private int camPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.host_camera_setting_activity);

		Intent intent = getIntent();
		if (intent != null) {
			camName = intent.getStringExtra("name");
			camPwd = intent.getStringExtra("pwd");
			deviceId = intent.getStringExtra("did");
			channel = intent.getIntExtra("ch", 0);
		}
		device = DeviceRegistry.getDevice(deviceId);
		initViews();
		camManager = IpCamManager.getInstance();
		// Returning here leaves camManager null; onResume and onPause skip it then.
		if (camManager == null) {
			ToastUtil.show(this, getString(R.string.init_fail));
			return;
		}

	}

	private void initViews() {

		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		titleView.setText(R.string.cam_setting_title);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HostCameraSettingActivity.this.finish();
			}
		});

		nameEdit = (EditText) this.findViewById(R.id.et_s_camera_name);
		pwdSettingView = (TextView) this.findViewById(R.id.tv_cam_pwd_setting);
		wifiSettingLayout = (RelativeLayout) this
				.findViewById(R.id.rl_cam_wifi_setting);
		nameButton = (ImageButton) this.findViewById(R.id.ibtn_setting_cam_name);
		pwdSettingView.setOnClickListener(this);
		wifiSettingLayout.setOnClickListener(this);
		nameButton.setOnClickListener(this);
		// Prefills the editor with the name from the intent, so saving unchanged text resends the
		// current name.
		nameEdit.setText(camName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cam_pwd_setting:
			final PasswordChangeDialog passwordDialog = new PasswordChangeDialog();
			passwordDialog.show(this, new OnClickListener() {
				@Override
				public void onClick(View view) {
					passwordDialog.dismiss();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The values are validated and sent before the dialog closes; an invalid entry
					// still closes it and leaves only a toast.
					changePassword(passwordDialog.getOldPassword(), passwordDialog.getNewPassword(),
							passwordDialog.getConfirmPassword());
					passwordDialog.dismiss();
				}
			});
			break;

		case R.id.ibtn_setting_cam_name:
			saveCamName();

			break;

		case R.id.rl_cam_wifi_setting:
			ToastUtil.show(this, "正在开发");
			break;
		default:
			break;
		}
	}

	private void saveCamName() {
		// TextUtils.isEmpty only rejects zero length, so whitespace-only text passes and is sent.
		newName = nameEdit.getText().toString();
		if (TextUtils.isEmpty(newName)) {
			ToastUtil.show(this, getString(R.string.nick_name_empt));
			return;
		}
		// Only a connected device (status 2) gets the command; other states open a prompt, and the
		// user must tap save again afterwards.
		if (checkDeviceState(this, device)) {
			loadingDialog = new LoadingDialog(this,
					getString(R.string.dialog_loading), false);
			loadingDialog.show();
			try {
				// The name is encoded as UTF-8 and packed with the channel into the payload for
				// command type 1105.
				byte[] data = ToastUtil.ChannelNameCmd.build(channel, newName.getBytes("utf-8"));
				CMD_Head head = new CMD_Head(deviceId, 0, 1105, data);
				camManager.sendCmd(head);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private void changePassword(String oldPwd, String newPwd, String comfirmPwd) {
		// The old password is compared trimmed against camPwd; a null or blank value fails with
		// the same message.
		if ((oldPwd == null) || (oldPwd.trim().equals(""))
				|| (!oldPwd.trim().equals(camPwd))) {
			ToastUtil.show(this, getString(R.string.host_setting_old_pwd_err));
			return;
		}
		if ((newPwd == null) || (newPwd.trim().equals(""))) {
			ToastUtil.show(this, getString(R.string.host_setting_old_pwd_empt));
			return;
		}
		// The confirmation is compared untrimmed, so "abc " and "abc" do not match here.
		if ((comfirmPwd == null) || (comfirmPwd.trim().equals(""))
				|| (!newPwd.equals(comfirmPwd))) {
			ToastUtil.show(this, getString(R.string.host_setting_comfirm_err));
			return;
		}

		// Example: camPwd "abc" with old "abc" and new and confirm "abc" passes the earlier checks
		// but stops here, since the new password must differ from the old.
		if ((oldPwd.trim().equals(comfirmPwd))
				|| (oldPwd.trim().equals(newPwd))) {
			ToastUtil.show(this, getString(R.string.host_setting_new_old_same));
			return;
		}

		if (checkDeviceState(this, device)) {
			loadingDialog = new LoadingDialog(this,
					getString(R.string.dialog_loading), false);
			loadingDialog.show();
			try {
				// newPwd is sent untrimmed in UTF-8 as command type 1281; camPwd is left unchanged
				// here and in the 1282 branch.
				byte[] data = ToastUtil.PasswordCmd.build(channel,
						newPwd.getBytes("UTF-8"));
				CMD_Head head = new CMD_Head(deviceId, 0, 1281, data);
				camManager.sendCmd(head);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// camManager is null only when getInstance returned null in onCreate; registering here
		// rather than in onCreate restores the listener after every pause.
		if (camManager != null) {
			camManager.setIpCamInterFace(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camManager != null) {
			camManager.removeIpCamInterFace(this);
		}
	}

	@Override
	public void onCmdOut(P2p_Action_Response response) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish is called and the event still goes on to super, which handles back as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCmdIn(P2p_Action_Response response) {
		if (response == null) {
			return;
		}
		// ioCtrlType[0] becomes msg.what, so command replies share one switch with the connection
		// codes posted by onConnect.
		Ret_Cmd cmd = response.ret_CmdIn;

		byte[] resp = cmd.data;

		int[] cmdType = cmd.ioCtrlType;
		String did = response.did;

		Bundle mbundle = new Bundle();
		mbundle.putString("did", did);
		mbundle.putByteArray("resp", resp);

		// Posting to messageHandler moves the dialog and toast work onto the main thread that
		// created the handler, whichever thread delivers this callback.
		Message msg = messageHandler.obtainMessage();
		msg.what = cmdType[0];
		msg.setData(mbundle);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onConnect(P2p_Action_Response response) {
		if (response == null) {
			return;
		}

		String did = response.did;
		Bundle mbundle = new Bundle();
		mbundle.putString("did", did);
		// Connection branches 0 to 3 never read resp, so null is enough here.
		mbundle.putByteArray("resp", null);

		Message msg = messageHandler.obtainMessage();
		msg.what = response.ret_Connect;
		msg.setData(mbundle);
		messageHandler.sendMessage(msg);
	}

	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] resp = bundle.getByteArray("resp");
			String did = bundle.getString("did");
			// Events for a device missing from DeviceRegistry are dropped; the rest update that
			// device's status even when it is not the one shown, while the dialog is touched only
			// for deviceId.
			DeviceInfo fd = DeviceRegistry.getDevice(did);
			if (fd == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// Creates the connecting dialog only when none is open, so repeated 0 events do
				// not stack dialogs.
				if ((did.equals(deviceId)) && (loadingDialog == null)) {
					loadingDialog = new LoadingDialog(
							HostCameraSettingActivity.this,
							getString(R.string.dev_is_connectiong), true, 0);
					loadingDialog.show();
				}
				fd.status = 0;
				break;
			case 1:
				fd.status = 1;
				break;
			case 2:
				// A "00" device is fully connected at this point; an "A1" device still needs a
				// login, so it is marked connecting and sent command 16 with its stored password,
				// whose reply lands in case 16.
				if ("00".equals(fd.type)) {
					if ((did.equals(deviceId)) && (loadingDialog != null)) {
						loadingDialog.dismiss();
						loadingDialog = null;
						ToastUtil.show(HostCameraSettingActivity.this,
								getString(R.string.connstus_connected));
					}
					fd.status = 2;
				} else if ("A1".equals(fd.type)) {
					fd.status = 1;
					CMD_Head head = new CMD_Head(did, 0, 16,
							ToastUtil.CmdAuth.build(fd.password
									.getBytes()));
					camManager.sendCmd(head);
				}
				break;
			case 3:
				fd.status = 3;
				ToastUtil.show(HostCameraSettingActivity.this,
						getString(R.string.connstus_wrong_password));
				break;
			case 16:
				// Success needs at least 4 bytes whose first int is 0; a short or null reply
				// counts as a wrong password and sets status 3.
				if (hasBytes(resp, 4) && ByteUtil.bytesToInt(resp, 0) == 0) {
					fd.status = 2;
					if ((did.equals(deviceId)) && (loadingDialog != null)) {
						loadingDialog.dismiss();
						loadingDialog = null;
						ToastUtil.show(HostCameraSettingActivity.this,
								getString(R.string.connstus_connected));
					}
				} else {
					fd.status = 3;
					if ((did.equals(deviceId)) && (loadingDialog != null)) {
						loadingDialog.dismiss();
						loadingDialog = null;
						ToastUtil.show(HostCameraSettingActivity.this,
								getString(R.string.connstus_wrong_password));
					}
				}
				break;
			case 1174:
				// loadingDialog is dereferenced without a null check here, and in 1176.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if (!hasBytes(resp, 4)) {
					break;
				}
				// The first int of the reply is saved to preferences under the key as written.
				camPosition = ByteUtil.bytesToInt(resp, 0);
				PrefUtil.putInt(HostCameraSettingActivity.this,
						"cam_postion_zhence", camPosition);

				break;
			case 1176:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if (hasBytes(resp, 4) && ByteUtil.bytesToInt(resp, 0) == 0) {

					ToastUtil.show(HostCameraSettingActivity.this,
							getString(R.string.host_setting_success));

				} else {
					ToastUtil.show(HostCameraSettingActivity.this,
							getString(R.string.host_setting_fail));
				}
				break;
			case 1106:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if (hasBytes(resp, 4) && ByteUtil.bytesToInt(resp, 0) == 0) {
					// The new name is copied onto every ChannelEntry with the matching channel
					// number, so the in-memory device list shows it without reloading.
					List<ChannelEntry> list = device.getChannels();
					for (int i = 0; i < list.size(); i++) {
						ChannelEntry channelEntry = list.get(i);
						if (channelEntry.channel == channel) {
							try {
								channelEntry.name = newName
										.getBytes("utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
					ToastUtil.show(HostCameraSettingActivity.this,
							getString(R.string.host_setting_success));
				} else {
					ToastUtil.show(HostCameraSettingActivity.this,
							getString(R.string.host_setting_fail));
				}
				break;

			case 1168:
				byte[] au = new byte[32];
				byte[] ar = new byte[32];
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}

				// Requires 67 bytes: two 32-byte fields at offsets 0 and 32, then one byte each at
				// 64, 65 and 66.
				if (!hasBytes(resp, 67)) {
					break;
				}
				ByteUtil.bytesToInt(resp, 0);
				System.arraycopy(resp, 0, au, 0, au.length);
				System.arraycopy(resp, 32, ar, 0, ar.length);
				byte year = resp[64];
				byte month = resp[65];
				byte day = resp[66];

				break;

			case 1282:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if (hasBytes(resp, 4) && ByteUtil.bytesToInt(resp, 0) == 0) {
					ToastUtil.show(HostCameraSettingActivity.this,
							getString(R.string.host_setting_success));
				} else {
					ToastUtil.show(HostCameraSettingActivity.this,
							getString(R.string.host_setting_fail));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Guards every fixed-offset read; for example a 3-byte reply checked against length 4 returns
	 * false.
	 */
	private static boolean hasBytes(byte[] data, int length) {
		return data != null && data.length >= length;
	}

	// status 2: connected, 1: connecting, 3: wrong password
	public boolean checkDeviceState(Context context, final DeviceInfo device) {
		// Only status 2 returns true; every other branch returns false after at most showing a
		// prompt, so the caller never sends on those paths.
		if (device.status == 2) {
			return true;
		} else if (device.status == 1) {
			ToastUtil.show(context,
					context.getString(R.string.connstus_connecting));
			return false;
		} else if (device.status == 3) {
			// Status 3 asks for a new password: an "A1" device retries login with command 16 on
			// the existing link, a "00" device is disconnected and reconnected with it, and the
			// status is set to 1 until a reply arrives.
			final InputDialog inputDialog = new InputDialog();
			inputDialog.show(context,
					getString(R.string.host_input_correct_pwd),
					getString(R.string.cancel), getString(R.string.ok),
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							inputDialog.dismiss();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View view) {
							inputDialog.dismiss();
							device.status = 1;
							device.password = inputDialog.getInput();
							if ("A1".equals(device.type)) {
								CMD_Head head = new CMD_Head(
										device.did, 0, 16,
										ToastUtil.CmdAuth
												.build(device.password
														.getBytes()));
								camManager.sendCmd(head);
							} else if ("00".equals(device.type)) {
								camManager
										.disConnect(device.did);
								camManager.connect(
										device.did,
										device.password);
							}
						}
					});
			return false;
		} else if (device.status == 0) {
			// Status 0 offers a fresh connection, initializing the P2P API for this device before
			// connecting with its stored password.
			final ConfirmDialog dialog = new ConfirmDialog();
			dialog.show(context, context.getText(R.string.dialog_hint).toString(),
					context.getString(R.string.check_host_state_tip), context
							.getText(R.string.cancel).toString(), context
							.getText(R.string.ok).toString(),
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							camManager.disConnect(device.did);
							camManager.initP2PApi(device.did);
							camManager.connect(device.did,
									device.password);
						}
					});
			return false;
		} else {
			return false;
		}
	}

	@Override
	public void onLanSearch(ArrayList<LanSearchData> searchResultList) {
	}

	@Override
	public void onVideo(P2p_Action_Response response) {
	}
}
