/*
 * Shows and edits the settings of one networked camera host. It takes the device id, name and type
 * from the launch extras and looks the device record up in DeviceRegistry. On every resume it asks
 * the device for its name, motion detection, record mode, volumes and dual light mode. Changes
 * picked in dialogs go out as CMD_Head commands through the shared IpCamManager, and onConnect and
 * onCmdIn repost every callback to cmdHandler, so replies update fields, lists and labels on the
 * main thread. The push switch and push sound go to a web service through HttpTask, and its
 * replies come back on httpHandler, which first obtains a mapping id when none is stored. Device
 * actions run only after ensureConnected returns true, and a LoadingDialog held in the dialog
 * field covers each request until a reply handler dismisses it.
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.InputDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.adapter.OptionPickerDialog;
import com.belsato.hapseemate.adapter.PasswordChangeDialog;
import com.belsato.hapseemate.adapter.SoundPickerDialog;
import com.belsato.hapseemate.device.ApiResponse;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.util.ByteUtil;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.util.ToastUtil;
import com.belsato.hapseemate.db.DeviceStore;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.own.md.old.MoreServiceDetailBean;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kyleduo.switchbutton.SwitchButton;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for all setting rows. It is also the IpCamInterFace callback target
 * while the screen is resumed: onResume registers it and onPause removes it.
 */
public class HostSetting00Activity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {
    /**
     * Set to 1 in onCreate and back to 0 in onDestroy, so it shows whether an instance of this
     * screen currently exists.
     */
    public static int active = 0;
    /**
     * Static copies of the launch extras, shared by all instances and kept after the screen
     * closes; onCreate overwrites them only when extras are present.
     */
    public static String hostName;
    public static String deviceId;
    public static String devType;
    /**
     * Motion enable flag as last read from the device in case 807. The motion picker sends this
     * flag unchanged together with the newly picked sensitivity.
     */
    public static boolean motionEnabled = false;
    /**
     * Becomes true once a rename reply echoes the pending name. Nothing in this class resets it,
     * and being static it outlives the instance.
     */
    private static boolean nameChanged = false;
    private RelativeLayout wifiLayout;
    private RelativeLayout resetLayout;
    private RelativeLayout openWifiLayout;
    private TextView pushSoundText;
    private RelativeLayout timeLayout;
    private TextView titleText;
    private EditText hostNameEdit;
    private ImageButton hostNameButton;
    private TextView pwdText;
    private TextView soundPickerText;
    private TextView formatText;
    private TextView rebootText;
    private SwitchButton visibleSwitch;
    private RelativeLayout sysInfoLayout;
    private RelativeLayout motionLayout;
    private RelativeLayout speakerLayout;
    private RelativeLayout miceLayout;
    private RelativeLayout dualLightLayout;
    private RelativeLayout recorldLayout;
    private TextView motionText;
    private TextView micVolumeText;
    private TextView speakerVolumeText;
    private TextView dualLightText;
    private TextView recordText;
    /**
     * Option lists for the pickers. For motion, record and dual light, an item's position is the
     * value the picker sends, so the order built in initData must stay fixed; the volume lists map
     * position to percent instead.
     */
    private List<MoreServiceDetailBean> motionList = new ArrayList<MoreServiceDetailBean>();
    private List<MoreServiceDetailBean> recodeList = new ArrayList<MoreServiceDetailBean>();
    private List<MoreServiceDetailBean> miceList = new ArrayList<MoreServiceDetailBean>();
    private List<MoreServiceDetailBean> speakerList = new ArrayList<MoreServiceDetailBean>();
    private List<MoreServiceDetailBean> dualLightList = new ArrayList<MoreServiceDetailBean>();
    /**
     * The single loading dialog in flight. Every request assigns a new one, and reply handlers
     * dismiss it and set it to null, so only the latest request's dialog is tracked.
     */
    private LoadingDialog dialog = null;
    private IpCamManager camManager = null;
    /**
     * Motion, record and dual light selections hold list indexes. Mic and speaker selections hold
     * the percent itself (1..100), which is why the volume pickers compare them against 100 - pos.
     */
    private int soundSelected = 0;
    private int motionSelected = 0;
    private int recordSelected = 0;
    private int miceSelected = 0;
    private int speakerSelected = 0;
    private int dualLightSelected = 0;
    /**
     * Motion enable flag at the last send or read. A motion pick is skipped only when both the
     * index and the enable flag still equal these last values.
     */
    private boolean isMotionTurnOn = false;
    /**
     * Label texts are staged here when a set request is sent; they reach the screen only in the
     * matching success reply.
     */
    private String motionText_str;
    private String recodeText_str;
    private String miceText_str;
    private String speakerText_str;
    private String dualLightText_str;
    private DeviceInfo device;
    /**
     * currentName is the name the rename button compares against. pendingName is the name sent in
     * the last rename request, cut to fit 32 UTF-8 bytes, and case 1108 compares the echoed name
     * with it.
     */
    private String currentName;
    private String pendingName;
    /**
     * Password pair of the last change request; newPassword is written to the device record and
     * the database only when case 819 reports success.
     */
    private String oldPassword;
    private String newPassword;
    private String soundName;
    /**
     * Tells httpHandler case 2 which update to chain after a mapping reply: 0 re-sends the push
     * switch, 1 re-sends the push sound.
     */
    private int flg_edit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_setting00_activity);
        // Keeps the screen on while it is open, and keeps the soft keyboard hidden at start even
        // though the name field can take focus.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        active = 1;
        Bundle b = this.getIntent().getExtras();
        // Without extras the static fields keep their values from an earlier launch, and deviceId
        // is used as it stands for the registry lookup.
        if (b != null) {
            hostName = b.getString("hostName");
            deviceId = b.getString("_did");
            devType = b.getString("dev_type");
        }
        // This device record is held for the whole screen. ensureConnected and the command
        // builders read its connectState, password, channel, did and hostType.
        device = DeviceRegistry.getDevice(deviceId);
        initViews();
        camManager = IpCamManager.getInstance();
        // When no manager instance is available, only a toast is shown and the screen stays open.
        if (camManager == null) {
            ToastUtil.show(this, getString(R.string.init_fail));
            return;
        }
    }

    /**
     * Binds the views and wires each clickable row to onClick. It also restores the push switch
     * and sound name from SharedPrefs and builds the option lists the pickers read.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.host_setting_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // The navigation icon closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HostSetting00Activity.this.finish();
            }
        });
        hostNameEdit = (EditText) findViewById(R.id.et_host_name);
        hostNameButton = (ImageButton) findViewById(R.id.ibtn_setting_host_name);
        visibleSwitch = (SwitchButton) findViewById(R.id.st_vilibale);

        pwdText = (TextView) findViewById(R.id.tv_host_pwd_setting);
        soundPickerText = (TextView) findViewById(R.id.tv_host_tuisong_shengying);
        formatText = (TextView) findViewById(R.id.tv_host_geshihua);
        rebootText = (TextView) findViewById(R.id.tv_host_reboot);
        timeLayout = (RelativeLayout) findViewById(R.id.rl_host_time_setting);
        hostNameButton.setOnClickListener(this);
        pwdText.setOnClickListener(this);
        soundPickerText.setOnClickListener(this);
        formatText.setOnClickListener(this);
        rebootText.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        // The value stored under did+"_switch" is the ispush value the server last accepted: 0
        // shows the switch checked, anything else unchecked. Example: stored 0 gives checked;
        // toggling it off gives pushSwitch 0 and ispush 1, and on success 1 is stored, so the next
        // start shows it unchecked.
        pushSwitch = SharedPrefs.getInt(this, deviceId + "_switch");
        if (pushSwitch == 0) {
            visibleSwitch.setChecked(true);
        } else {
            visibleSwitch.setChecked(false);
        }
        // setChecked above runs before this listener is attached, so restoring the saved state
        // sends no request.
        visibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to 1 and unchecked to 0; setPushEnabled inverts this for the ispush
                // parameter.
                pushSwitch = isChecked ? 1 : 0;
                setPushEnabled(pushSwitch);
            }
        });
        sysInfoLayout = (RelativeLayout) findViewById(R.id.rl_sys_info);
        sysInfoLayout.setOnClickListener(this);
        // The launch name is the baseline for the same-name check in renameDevice.
        currentName = hostName;
        hostNameEdit.setText(hostName);
        hostNameEdit.setSelection(hostName.length());

        pushSoundText = (TextView) findViewById(R.id.tv_pushsoud);
        motionText = (TextView) findViewById(R.id.tv_motion);
        micVolumeText = (TextView) findViewById(R.id.tv_mic);
        speakerVolumeText = (TextView) findViewById(R.id.tv_loadsperker);
        dualLightText = (TextView) findViewById(R.id.tv_dual_light);
        recordText = (TextView) findViewById(R.id.tv_recode);

        // The default sound name depends on whether the device type is "C1"; a name saved under
        // did+"_soundname" takes precedence.
        String defName = "C1".equals(devType) ? "doorbell" : "alarmsound";
        soundName = SharedPrefs.getString(this, deviceId + "_soundname", defName);
        pushSoundText.setText(soundName);
        // initData must run before any picker can open, because it fills the motion, record and
        // dual light lists.
        initData();

        // Builds 100 entries per volume list in descending order, so index 0 is 100% and index 99
        // is 1%, and a picked pos means 100 - pos percent. Each list gets its own bean objects, so
        // their check marks stay independent.
        for (int i = 100; i > 0; i--) {
            MoreServiceDetailBean item = new MoreServiceDetailBean();
            item.setDes(i + "%");
            item.setIsCheck(false);
            MoreServiceDetailBean b = new MoreServiceDetailBean();
            b.setDes(i + "%");
            b.setIsCheck(false);
            miceList.add(item);
            speakerList.add(b);
        }

        motionLayout = (RelativeLayout) findViewById(R.id.rl_host_motion_setting);
        motionLayout.setOnClickListener(this);
        speakerLayout = (RelativeLayout) findViewById(R.id.rl_host_loudsperker_setting);
        speakerLayout.setOnClickListener(this);
        miceLayout = (RelativeLayout) findViewById(R.id.rl_host_mic_setting);
        miceLayout.setOnClickListener(this);
        dualLightLayout = (RelativeLayout) findViewById(R.id.rl_host_dual_light_setting);
        dualLightLayout.setOnClickListener(this);
        resetLayout = (RelativeLayout) findViewById(R.id.rl_reset);
        resetLayout.setOnClickListener(this);
        recorldLayout = (RelativeLayout) findViewById(R.id.rl_host_recode_mode);
        recorldLayout.setOnClickListener(this);
        wifiLayout = (RelativeLayout) findViewById(R.id.rl_host_wifi_setting);
        wifiLayout.setOnClickListener(this);
        openWifiLayout = (RelativeLayout) findViewById(R.id.rl_open_wifi);
        openWifiLayout.setOnClickListener(this);
    }

    /**
     * Fills the three fixed pickers, whose list positions are the values sent. Dual light sends
     * pos + 1 (1..3), record sends pos (0 or 1), and motion sends pos * 25 as sensitivity (0, 25,
     * 50, 75). Reply handlers map device values back through the same positions or by matching
     * these labels.
     */
    private void initData() {
        MoreServiceDetailBean dualLightClose = new MoreServiceDetailBean();
        dualLightClose.setDes(getString(R.string.host_setting_dual_ir));
        dualLightClose.setIsCheck(false);
        MoreServiceDetailBean dualLightOpen = new MoreServiceDetailBean();
        dualLightOpen.setDes(getString(R.string.host_setting_dual_full_color));
        dualLightOpen.setIsCheck(false);
        MoreServiceDetailBean dualLightAuto = new MoreServiceDetailBean();
        dualLightAuto.setDes(getString(R.string.host_setting_dual_smart_color));
        dualLightAuto.setIsCheck(false);

        dualLightList.add(dualLightClose);
        dualLightList.add(dualLightOpen);
        dualLightList.add(dualLightAuto);


        // Record index 0 is the close label and 1 the all-time label, matching the two values case
        // 787 decodes.
        MoreServiceDetailBean recodeClose = new MoreServiceDetailBean();
        recodeClose.setDes(getString(R.string.host_setting_close));
        recodeClose.setIsCheck(false);
        MoreServiceDetailBean recodeAuto = new MoreServiceDetailBean();
        recodeAuto.setDes(getString(R.string.recode_setting_all_time));
        recodeAuto.setIsCheck(false);
        recodeList.add(recodeClose);
        recodeList.add(recodeAuto);
        // Motion indexes 0..3 become sensitivities 0, 25, 50 and 75 when sent; case 807 maps a
        // reported sensitivity back to an index by range.
        MoreServiceDetailBean motionClose = new MoreServiceDetailBean();
        motionClose.setDes(getString(R.string.host_setting_close));
        motionClose.setIsCheck(false);
        MoreServiceDetailBean motionLow = new MoreServiceDetailBean();
        motionLow.setDes(getString(R.string.host_setting_low));
        motionLow.setIsCheck(false);
        MoreServiceDetailBean motionMidden = new MoreServiceDetailBean();
        motionMidden.setDes(getString(R.string.host_setting_midui));
        motionMidden.setIsCheck(false);
        MoreServiceDetailBean motionHeight = new MoreServiceDetailBean();
        motionHeight.setDes(getString(R.string.host_setting_hight));
        motionHeight.setIsCheck(false);
        motionList.add(motionClose);
        motionList.add(motionLow);
        motionList.add(motionMidden);
        motionList.add(motionHeight);
    }

    /**
     * Dispatches each row click by view id. Device commands pass ensureConnected inside their
     * callbacks, while navigation rows start activities with no connection check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sys_info:
                // The system info screen gets the device's hostType as dev_type, not the devType
                // extra.
                Intent i1 = new Intent(this, SystemInfoActivity.class);
                i1.putExtra("_did", deviceId);
                i1.putExtra("dev_type", device.hostType);
                startActivity(i1);
                break;
            case R.id.ibtn_setting_host_name:
                // renameDevice reads the edit box text at click time and does all checks itself.
                renameDevice(hostNameEdit.getText().toString());
                break;
            case R.id.tv_host_pwd_setting:
                final PasswordChangeDialog pwdDialog = new PasswordChangeDialog();
                pwdDialog.show(HostSetting00Activity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pwdDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // changePassword returns false only on failed input checks, which keeps
                        // the dialog open for correction. Once the inputs pass, the dialog closes
                        // even if the device was not connected.
                        boolean success = changePassword(pwdDialog.getOldPassword(), pwdDialog.getNewPassword(), pwdDialog.getConfirmPassword());
                        if (!success) {
                            return;
                        }
                        pwdDialog.dismiss();
                    }
                });
                break;
            case R.id.tv_host_geshihua:
                // Format, reboot and reset each send their command only after the confirm button;
                // cancel just closes the dialog.
                final ConfirmDialog dialog1 = new ConfirmDialog();
                dialog1.show(HostSetting00Activity.this
                        , HostSetting00Activity.this.getText(R.string.dialog_hint).toString()
                        , HostSetting00Activity.this.getString(R.string.host_setting_formate_tip)
                        , HostSetting00Activity.this.getText(R.string.cancel).toString()
                        , HostSetting00Activity.this.getText(R.string.ok).toString()
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                            }
                        }
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                                formatStorage();
                            }
                        });
                break;
            case R.id.tv_host_reboot:
                final ConfirmDialog dialog2 = new ConfirmDialog();
                dialog2.show(HostSetting00Activity.this
                        , HostSetting00Activity.this.getText(R.string.dialog_hint).toString()
                        , HostSetting00Activity.this.getString(R.string.host_setting_reboot_tip)
                        , HostSetting00Activity.this.getText(R.string.cancel).toString()
                        , HostSetting00Activity.this.getText(R.string.ok).toString()
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog2.dismiss();
                            }
                        }
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog2.dismiss();
                                rebootDevice();
                            }
                        });
                break;
            case R.id.rl_reset:
                final ConfirmDialog dialog3 = new ConfirmDialog();
                dialog3.show(HostSetting00Activity.this
                        , HostSetting00Activity.this.getText(R.string.dialog_hint).toString()
                        , HostSetting00Activity.this.getString(R.string.host_setting_reset)
                        , HostSetting00Activity.this.getText(R.string.cancel).toString()
                        , HostSetting00Activity.this.getText(R.string.ok).toString()
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog3.dismiss();
                            }
                        }
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog3.dismiss();
                                resetDevice();
                            }
                        });


                break;
            case R.id.rl_host_motion_setting:
                OptionPickerDialog pickerDialog = new OptionPickerDialog() {
                    @Override
                    public void onOptionPicked(MoreServiceDetailBean item, int pos) {
                        // The connection check runs when an option is picked, not when the picker
                        // opens, so the picker can be shown while the device is offline.
                        if (ensureConnected(HostSetting00Activity.this, device)) {
                            // Skips the request when neither the level nor the enable flag differs
                            // from the last sent or read values; no loading dialog appears then.
                            if (pos == motionSelected && motionEnabled == isMotionTurnOn) {
                                return;
                            }
                            dialog = new LoadingDialog(HostSetting00Activity.this, getString(R.string.dialog_loading), false);
                            dialog.show();
                            motionText_str = item.getDes();
                            // Selection and staged label change before the reply arrives. The
                            // label reaches the screen only on success in case 805, but
                            // motionSelected keeps the new index either way.
                            motionSelected = pos;
                            isMotionTurnOn = motionEnabled;
                            // Sensitivity is pos * 25: Close 0, Low 25, Middle 50, High 75. The
                            // enable flag is the one the device reported, so choosing Close sends
                            // the current enable state together with sensitivity 0.
                            byte[] content = AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(motionEnabled ? 1 : 0, pos * 25);
                            // set motion detection
                            CMD_Head cmd_set = new CMD_Head(deviceId, 0, 804, content);
                            camManager.sendCmd(cmd_set);
                            // Marks only the picked entry as checked, matched by label text.
                            for (MoreServiceDetailBean c : motionList) {
                                if (c.getDes().equals(item.getDes())) {
                                    c.setIsCheck(true);
                                } else {
                                    c.setIsCheck(false);
                                }
                            }
                        }
                    }
                };
                // The picker opens at the current index, which case 807 keeps in step with the
                // device.
                pickerDialog.setCurindex(motionSelected, 0);
                pickerDialog.showDialog(HostSetting00Activity.this, motionList, 2);
                break;
            case R.id.rl_host_loudsperker_setting:
                OptionPickerDialog pickerDialog2 = new OptionPickerDialog() {
                    @Override
                    public void onOptionPicked(MoreServiceDetailBean item, int pos) {
                        if (ensureConnected(HostSetting00Activity.this, device)) {
                            // speakerSelected holds a percent, so it is compared with 100 - pos.
                            // For example, pos 20 means 80% and is skipped when the speaker is
                            // already at 80.
                            if (speakerSelected == (100 - pos)) {
                                return;
                            }
                            dialog = new LoadingDialog(HostSetting00Activity.this, getString(R.string.dialog_loading), false);
                            dialog.show();
                            speakerText_str = item.getDes();
                            speakerSelected = 100 - pos;
                            // The speaker level goes in the second slot with -1 in the mic slot;
                            // the mic picker uses the mirror layout. Both pickers send command
                            // 33050, and case 33051 shows both staged volume labels on success.
                            byte[] content = AVIOCTRLDEFs.SMsgAVIoctrlSetVolumeReq.parseContent(-1, 100 - pos);
                            // set volume
                            CMD_Head cmd_set = new CMD_Head(deviceId, 0, 33050, content);
                            camManager.sendCmd(cmd_set);
                            for (MoreServiceDetailBean c : speakerList) {
                                if (c.getDes().equals(item.getDes())) {
                                    c.setIsCheck(true);
                                } else {
                                    c.setIsCheck(false);
                                }
                            }
                        }
                    }
                };
                // Passes the stored percent, not a list index, to setCurindex with flag 1, in the
                // same way as the mic picker.
                pickerDialog2.setCurindex(speakerSelected, 1);
                pickerDialog2.showDialog(HostSetting00Activity.this, speakerList, 4);
                break;
            case R.id.rl_host_mic_setting:
                OptionPickerDialog pickerDialog3 = new OptionPickerDialog() {
                    @Override
                    public void onOptionPicked(MoreServiceDetailBean item, int pos) {
                        if (ensureConnected(HostSetting00Activity.this, device)) {
                            // Same percent comparison as the speaker picker, applied to
                            // miceSelected.
                            if (miceSelected == (100 - pos)) {
                                return;
                            }
                            dialog = new LoadingDialog(HostSetting00Activity.this, getString(R.string.dialog_loading), false);
                            dialog.show();
                            miceText_str = item.getDes();
                            miceSelected = 100 - pos;
                            // Mic level in the first slot, -1 in the speaker slot.
                            byte[] content = AVIOCTRLDEFs.SMsgAVIoctrlSetVolumeReq.parseContent(100 - pos, -1);
                            // set volume
                            CMD_Head cmd_set = new CMD_Head(deviceId, 0, 33050, content);
                            camManager.sendCmd(cmd_set);
                            for (MoreServiceDetailBean c : miceList) {
                                if (c.getDes().equals(item.getDes())) {
                                    c.setIsCheck(true);
                                } else {
                                    c.setIsCheck(false);
                                }
                            }
                        }
                    }
                };
                pickerDialog3.setCurindex(miceSelected, 1);
                pickerDialog3.showDialog(HostSetting00Activity.this, miceList, 5);
                break;
            // The default branch sits before later cases. Java matches cases by value, so the dual
            // light, record, sound and navigation ids below are still handled.
            default:
                break;
            case R.id.rl_host_dual_light_setting:
                OptionPickerDialog pickerDialog6 = new OptionPickerDialog() {
                    @Override
                    public void onOptionPicked(MoreServiceDetailBean item, int pos) {
                        if (ensureConnected(HostSetting00Activity.this, device)) {
                            // Dual light indexes 0..2 are compared directly with the last
                            // selection.
                            if (pos == dualLightSelected) {
                                return;
                            }
                            dialog = new LoadingDialog(HostSetting00Activity.this, getString(R.string.dialog_loading), false);
                            dialog.show();
                            dualLightText_str = item.getDes();
                            dualLightSelected = pos;
                            // Modes are sent numbered from 1, so index 0..2 goes out as 1..3, and
                            // case 33125 subtracts 1 again when reading.
                            byte[] content = CommandCodec.LightCommand.build(pos + 1);
                            // set dual light mode
                            CMD_Head cmd_set = new CMD_Head(deviceId, 0, 33126, content);
                            camManager.sendCmd(cmd_set);
                            for (MoreServiceDetailBean c : dualLightList) {
                                if (c.getDes().equals(item.getDes())) {
                                    c.setIsCheck(true);
                                } else {
                                    c.setIsCheck(false);
                                }
                            }
                        }
                    }
                };
                pickerDialog6.setCurindex(dualLightSelected, 0);
                pickerDialog6.showDialog(HostSetting00Activity.this, dualLightList, 6);
                break;
            case R.id.rl_host_recode_mode:
                OptionPickerDialog pickerDialog5 = new OptionPickerDialog() {
                    @Override
                    public void onOptionPicked(MoreServiceDetailBean item, int pos) {
                        if (ensureConnected(HostSetting00Activity.this, device)) {
                            // Record mode 0 or 1 is sent as is, together with the device's
                            // channel.
                            if (recordSelected == pos) {
                                return;
                            }
                            dialog = new LoadingDialog(HostSetting00Activity.this, getString(R.string.dialog_loading), false);
                            dialog.show();
                            recodeText_str = item.getDes();
                            byte[] content = AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(device.channel, pos);
                            // set record mode
                            CMD_Head cmd_set = new CMD_Head(deviceId, 0, 784, content);
                            camManager.sendCmd(cmd_set);
                            // recordSelected changes after the command is queued, but still before
                            // any reply can be handled, because replies are reposted to the main
                            // thread.
                            recordSelected = pos;
                            for (MoreServiceDetailBean c : recodeList) {
                                if (c.getDes().equals(item.getDes())) {
                                    c.setIsCheck(true);
                                } else {
                                    c.setIsCheck(false);
                                }
                            }
                        }
                    }
                };
                pickerDialog5.setCurindex(recordSelected, 0);
                pickerDialog5.showDialog(this, recodeList, 3);
                break;
            case R.id.tv_host_tuisong_shengying:
                // The sound picker reports the chosen name and its index; the index is saved only
                // when the server accepts the name, in httpHandler case 1.
                new SoundPickerDialog() {
                    @Override
                    public void onSoundPicked(String soundStr, int i) {
                        soundSelected = i;
                        setPushSound(soundStr);
                    }
                }.show(this, soundName);
                break;
            case R.id.rl_host_wifi_setting:
                // The Wi-Fi setting screen receives only the device id.
                Intent i2 = new Intent(this, WifiSettingActivity.class);
                i2.putExtra("_did", deviceId);
                startActivity(i2);
                break;
            case R.id.rl_host_time_setting:
                // The time zone screen gets the id and the device's hostType in a Bundle.
                Bundle b = new Bundle();
                b.putString("_did", deviceId);
                b.putString("dev_type", device.hostType);
                Intent intent = new Intent(this, TimeZoomSettingActivity.class);
                intent.putExtras(b);
                startActivity(intent);
                break;
            case R.id.rl_open_wifi:
                // Opens with no extras.
                Intent i3 = new Intent(this, OpenWifiActivity.class);
                startActivity(i3);
                break;
        }
    }

    /**
     * Sends the chosen push sound to the push service. With a mapping id saved under did+"_m" it
     * posts the sound directly, and the reply arrives in httpHandler case 1. Without one it first
     * requests a mapping (case 2) with flg_edit 1, so the sound update is chained once the id
     * comes back.
     */
    private void setPushSound(String soundStr) {
        // soundName is set before the request. Case 1 shows it on the label only on success, and
        // case 2 reads it when it sends the chained update.
        soundName = soundStr;
        dialog = new LoadingDialog(this, getString(R.string.dialog_setting), false);
        dialog.show();
        String mid = SharedPrefs.getString(this, deviceId + "_m", "");
        if (!"".equals(mid)) {
            Map<String, String> parMap = new HashMap<String, String>();
            parMap.put("mid", mid);
            parMap.put("soundname", soundStr);
            Map<String, String> url = new HashMap<String, String>();
            url.put("url", "http://push.service.example/icp/updatesound.html");
            new HttpTask(httpHandler, 1).execute(url, parMap);
        } else {
            flg_edit = 1;
            String token = SharedPrefs.getString(this, "gcm_token", "");
            // Without a stored push token no mapping can be requested, so the method returns after
            // the toast.
            if (token == null || "".equals(token)) {
                ToastUtil.show(this, "token error");
                return;
            }
            // os comes from preferences here, whereas setPushEnabled derives it from the token.
            String os = SharedPrefs.getString(this, "os", "");
            Map<String, String> parMap = new HashMap<String, String>();
            parMap.put("pkgname", getPackageName());
            parMap.put("token", token);
            parMap.put("imei", CommonUtil.getImei(this));
            parMap.put("os", os);
            parMap.put("did", deviceId);
            parMap.put("lang", DensityUtils.getLanguage(this));
            parMap.put("devtype", devType);
            Map<String, String> url = new HashMap<String, String>();
            url.put("url", "https://push.service.example/icp/mapping.html");
            new HttpTask(httpHandler, 2).execute(url, parMap);
        }
    }

    /**
     * Uses the same two paths as setPushSound, with flg_edit 0 and httpHandler case 0 for the
     * direct update.
     */
    private void setPushEnabled(int pushSwitch) {
        dialog = new LoadingDialog(this, getString(R.string.dialog_setting), false);
        dialog.show();
        String mid = SharedPrefs.getString(this, deviceId + "_m", "");
        if (!"".equals(mid)) {
            Map<String, String> parMap = new HashMap<String, String>();
            parMap.put("mid", mid);
            // ispush is the inverse of the argument: pushSwitch 1 (checked) sends 0, and
            // pushSwitch 0 sends 1.
            parMap.put("ispush", String.valueOf(pushSwitch == 0 ? 1 : 0));
            Map<String, String> url = new HashMap<String, String>();
            url.put("url", "http://push.service.example/icp/updatepush.html");
            new HttpTask(httpHandler, 0).execute(url, parMap);
        } else {
            flg_edit = 0;
            String token = SharedPrefs.getString(this, "gcm_token", "");
            if (token == null || "".equals(token)) {
                ToastUtil.show(this, "token error");
                return;
            }
            // os is "3" when the token contains '@' and "1" otherwise.
            String os = token.contains("@") ? "3" : "1";
            Map<String, String> parMap = new HashMap<String, String>();
            parMap.put("pkgname", getPackageName());
            parMap.put("token", token);
            parMap.put("imei", CommonUtil.getImei(this));
            parMap.put("os", os);
            parMap.put("did", deviceId);
            parMap.put("lang", DensityUtils.getLanguage(this));
            parMap.put("devtype", devType);
            Map<String, String> url = new HashMap<String, String>();
            url.put("url", "https://push.service.example/icp/mapping.html");
            new HttpTask(httpHandler, 2).execute(url, parMap);
        }
    }

    /**
     * Last value from the switch listener. httpHandler reads it to re-send the push update after a
     * mapping reply and to store the accepted value.
     */
    int pushSwitch = 0;
    /**
     * Receives HttpTask results keyed by the what code given to each task: 2 for the mapping
     * request, 0 for the push switch update and 1 for the sound update. It is created with the
     * activity on the main thread, so it may touch views.
     */
    Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // A mapping reply must parse as a flat map of strings with status "0" and both
                    // mid and did present. On success the loading dialog stays open, because the
                    // chained request's reply closes it.
                    Object layout2 = msg.obj;

                    if (layout2 != null) {
                        Log.i("HJHJHJ", "00---add_mapping_object = " + layout2.toString() + "----flg_edit = " + flg_edit);
                        Gson gson = new Gson();
                        Map<String, String> resp = gson.fromJson(layout2.toString(), new TypeToken<Map<String, String>>() {
                        }.getType());
                        if (resp != null && resp.containsKey("status")) {
                            if ("0".equals(resp.get("status"))) {
                                if (resp.containsKey("mid") && resp.containsKey("did")) {
                                    String mid = resp.get("mid");
                                    String did = resp.get("did");
                                    // mid is stored under the did the server returned, the same
                                    // key both setters read, so later changes skip the mapping
                                    // step.
                                    SharedPrefs.putString(HostSetting00Activity.this, did + "_m", mid);

                                    // flg_edit says which setter asked for the mapping; the
                                    // chained update's reply then arrives as case 0 or case 1, and
                                    // that case closes the dialog.
                                    if (flg_edit == 0) {
                                        Map<String, String> parMap2 = new HashMap<String, String>();
                                        parMap2.put("mid", mid);
                                        parMap2.put("ispush", String.valueOf(pushSwitch == 0 ? 1 : 0));
                                        Map<String, String> url2 = new HashMap<String, String>();
                                        url2.put("url", "http://push.service.example/icp/updatepush.html");
                                        new HttpTask(httpHandler, 0).execute(url2, parMap2);
                                    } else if (flg_edit == 1) {
                                        Map<String, String> parMap3 = new HashMap<String, String>();
                                        parMap3.put("mid", mid);
                                        parMap3.put("soundname", soundName);
                                        Map<String, String> url3 = new HashMap<String, String>();
                                        url3.put("url", "http://push.service.example/icp/updatesound.html");
                                        new HttpTask(httpHandler, 1).execute(url3, parMap3);
                                    }
                                } else {
                                    // A status of 0 without both mid and did counts as failure:
                                    // the dialog closes and the server's result text is shown.
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                    ToastUtil.show(HostSetting00Activity.this, resp.get("result"));
                                }
                            } else {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                ToastUtil.show(HostSetting00Activity.this, resp.get("result"));
                            }
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            ToastUtil.show(HostSetting00Activity.this, getString(R.string.sys_err));
                        }
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.sys_err));
                    }
                    break;
                // Push switch reply: the dialog closes first whatever the outcome, and parse
                // errors are only printed.
                case 0:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    Object layout0 = msg.obj;

                    if (layout0 != null) {
                        try {
                            JSONObject object = new JSONObject(layout0.toString());
                            if (object.has("status")) {
                                String status = object.getString("status");
                                if (status != null) {
                                    if ("0".equals(status)) {
                                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_success));
                                        // Stores the ispush value that was sent, which initViews
                                        // reads back: 1 shows the switch unchecked and 0 checked.
                                        SharedPrefs.putInt(HostSetting00Activity.this, deviceId + "_switch", pushSwitch == 0 ? 1 : 0);
                                    }else{
                                        // On failure the switch keeps its toggled position; only
                                        // the reply's error text is shown.
                                        ToastUtil.show(HostSetting00Activity.this, object.getString("error"));
                                    }
                                }else{
                                    ToastUtil.show(HostSetting00Activity.this, object.getString("error"));
                                }
                            }else{
                                ToastUtil.show(HostSetting00Activity.this, object.getString("error"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Sound reply: on status 0 the label shows the new name and the picker index is
                // saved under did+"_soundIndex"; a non-zero status shows a generic failure toast.
                case 1:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    Object layout1 = msg.obj;

                    if (layout1 != null) {
                        try {
                            JSONObject object = new JSONObject(layout1.toString());
                            if (object.has("status")) {
                                String status = object.getString("status");
                                if (status != null) {
                                    if ("0".equals(status)) {
                                        pushSoundText.setText(soundName);
                                        SharedPrefs.putInt(HostSetting00Activity.this, deviceId + "_soundIndex",soundSelected);
                                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_success));
                                    } else {
                                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                                    }
                                }else{
                                    ToastUtil.show(HostSetting00Activity.this, object.getString("error"));
                                }
                            }else{
                                ToastUtil.show(HostSetting00Activity.this, object.getString("error"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Counts the initial query replies that may close the loading dialog. It starts at 1, and
     * cases 837 and 807 decrement it, so the first of those replies brings it to 0 and later ones
     * drive it negative without dismissing again. Case 33125 only reads it.
     */
    private int getMsgCount = 1;

    /**
     * Handles connection events (what = ret_Connect from onConnect, with no data) and device
     * replies (what = the reply's ioCtrlType from onCmdIn, data under "resp"). Both kinds share
     * one switch, so they share one set of case values. The handler runs on the main thread, so
     * each case updates views directly.
     */
    private Handler cmdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            byte[] data = b.getByteArray("resp");
            String did = b.getString("did");
            // The device is found by the event's id, so connection state is tracked for any
            // registered device, not only this screen's. Events for unknown ids are dropped.
            DeviceInfo device = DeviceRegistry.getDevice(did);
            if (device == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // Connect code 1 sets state 1, which ensureConnected answers with a wait
                    // toast.
                    device.connectState = 1;
                    break;
                case 2:
                    // For P2P type 1 the link alone is not enough. The state stays 1 and login
                    // command 16 with the encoded password is sent, and its reply in case 16 sets
                    // state 2 or 3. Other types become state 2 at once.
                    if (camManager.getP2PTypeByID(did) == 1) {
                        device.connectState = 1;
                        CMD_Head cmdHead = new CMD_Head(did, 0, 16, ToastUtil.CmdAuth.encode(device.password.getBytes()));
                        camManager.sendCmd(cmdHead);
                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                    } else {
                        // Only this screen's device closes the dialog and shows a toast; other
                        // devices just get their state updated.
                        if (did.equals(deviceId) && dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                            ToastUtil.show(HostSetting00Activity.this, getString(R.string.connstus_connected));
                        }
                        device.connectState = 2;
                    }
                    break;
                case 3:
                    // Code 3 sets state 3, which makes ensureConnected ask for a new password; the
                    // toast appears for any device.
                    device.connectState = 3;
                    ToastUtil.show(HostSetting00Activity.this, getString(R.string.connstus_wrong_password));
                    break;
                case 0:
                    if (did.equals(deviceId)) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                            ToastUtil.show(HostSetting00Activity.this, getString(R.string.connstus_disconnect));
                        }
                    }
                    // State 0 makes ensureConnected offer a full reconnect.
                    device.connectState = 0;
                    break;
                // device login result
                case 16:
                    // Login reply: an int of 0 at offset 0 means accepted and sets state 2, and
                    // any other value sets state 3.
                    int ret = ByteUtil.readInt(data, 0);
                    if (ret == 0) {
                        device.connectState = 2;
                        if (did.equals(deviceId)) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                                ToastUtil.show(HostSetting00Activity.this, getString(R.string.connstus_connected));
                            }
                        }
                    } else {
                        device.connectState = 3;
                        if (did.equals(deviceId)) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                                ToastUtil.show(HostSetting00Activity.this, getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                    break;
                // wifi list
                case 837:

                    // Decrements the shared reply counter described at getMsgCount.
                    getMsgCount--;
                    if (getMsgCount == 0 && dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    // Copies one SWifiAp-sized block only when the reply is at least that long;
                    // shorter or null data leaves the buffer zeroed.
                    byte[] apsBytes = new byte[AVIOCTRLDEFs.SWifiAp.getTotalSize()];
                    if (data != null && data.length >= apsBytes.length) {
                        System.arraycopy(data, 0, apsBytes, 0, apsBytes.length);
                    }

                    break;
                // current volume
                case 33049:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Mic volume is the int at offset 0 and speaker volume the int at offset 4,
                    // and both are stored as percents. A value outside 1..100 matches no list
                    // label, so no entry is checked.
                    int MicVolume = ByteUtil.readInt(data, 0);
                    int SpeakerVolume = ByteUtil.readInt(data, 4);
                    miceText_str = Integer.toString(MicVolume) + "%";
                    speakerText_str = Integer.toString(SpeakerVolume) + "%";
                    miceSelected = MicVolume;
                    speakerSelected = SpeakerVolume;
                    for (MoreServiceDetailBean c : miceList) {
                        if (c.getDes().equals(miceText_str)) {
                            c.setIsCheck(true);
                        } else {
                            c.setIsCheck(false);
                        }
                    }
                    for (MoreServiceDetailBean c : speakerList) {
                        if (c.getDes().equals(speakerText_str)) {
                            c.setIsCheck(true);
                        } else {
                            c.setIsCheck(false);
                        }
                    }
                    micVolumeText.setText(miceText_str);
                    speakerVolumeText.setText(speakerText_str);
                    break;
                // set volume result
                case 33051:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // A zero result shows both staged volume labels, because the mic and speaker
                    // requests share this reply.
                    int volume_ret = ByteUtil.readInt(data, 0);
                    if (volume_ret == 0) {
                        micVolumeText.setText(miceText_str);
                        speakerVolumeText.setText(speakerText_str);
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                //format
                case 897:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // The format result is the single byte at index 4. A reply of 4 bytes or fewer
                    // counts as -1, which shows the failure toast.
                    int result = (data != null && data.length > 4) ? data[4] : -1;
                    if (result == 0) {
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_formateing_success));
                    } else {
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_formateing_fail));
                    }
                    break;
                // Both reply types share this handling: an int of 0 at offset 0 is success.
                case 33043:
                case 33045: {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    int ret1 = ByteUtil.readInt(data, 0);
                    if (ret1 == 0) {
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                    }
                }
                break;
                // current motion detection
                case 807: {
                    getMsgCount--;
                    if (getMsgCount == 0 && dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // The enable flag is the int at offset 0, with 1 meaning enabled, and
                    // sensitivity is the int at offset 4. Both the static flag and isMotionTurnOn
                    // take the flag, so a later pick at the same index is skipped.
                    int isEnable = ByteUtil.readInt(data, 0);
                    motionEnabled = isEnable == 1;
                    isMotionTurnOn = motionEnabled;
                    int sensitivity = ByteUtil.readInt(data, 4);
                    // Maps sensitivity back to a picker index by range: 0 gives 0, 1..25 gives 1,
                    // 26..50 gives 2, and anything else, including values below 0, gives 3. For
                    // example, 40 gives index 2, and 75, the value High sends, gives 3.
                    if (sensitivity == 0) {
                        motionText_str = getString(R.string.host_setting_close);
                        motionSelected = 0;
                    } else if (sensitivity > 0 && sensitivity <= 25) {
                        motionText_str = getString(R.string.host_setting_low);
                        motionSelected = 1;
                    } else if (sensitivity > 25 && sensitivity <= 50) {
                        motionText_str = getString(R.string.host_setting_midui);
                        motionSelected = 2;
                    } else {
                        motionSelected = 3;
                        motionText_str = getString(R.string.host_setting_hight);
                    }
                    // Checks the entry whose label matches, so the labels in motionList must equal
                    // these strings.
                    for (MoreServiceDetailBean c : motionList) {
                        if (c.getDes().equals(motionText_str)) {
                            c.setIsCheck(true);
                        } else {
                            c.setIsCheck(false);
                        }
                    }
                    motionText.setText(motionText_str);
                    break;
                }
                // set motion detection result
                case 805: {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    int motion_ret = ByteUtil.readInt(data, 0);
                    if (motion_ret == 0) {
                        motionText.setText(motionText_str);
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                }
                // change password result
                case 819:

                    // The device field here is this screen's device, not the local looked up by
                    // did. On success the new password replaces the stored one in that record,
                    // used for later reconnects, and in DeviceStore under d_pwd.
                    if (ByteUtil.readInt(data, 0) == 0) {
                        HostSetting00Activity.this.device.password = newPassword;
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_success));
                        DeviceStore.getInstance(HostSetting00Activity.this).update(HostSetting00Activity.this.device.dbId, "d_pwd", newPassword);

                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                // set record mode result
                case 785: {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    int recode_ret = ByteUtil.readInt(data, 0);
                    if (recode_ret == 0) {
                        recordText.setText(recodeText_str);
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                }
                // current record mode
                case 787: {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // The mode is the int at offset 4. Values other than 0 and 1 keep the previous
                    // label text but still set recordSelected to the raw value.
                    int recode_mode = ByteUtil.readInt(data, 4);
                    if (recode_mode == 0) {
                        recodeText_str = getString(R.string.host_setting_close);
                    } else if (recode_mode == 1) {
                        recodeText_str = getString(R.string.recode_setting_all_time);
                    }
                    recordSelected = recode_mode;
                    for (MoreServiceDetailBean c : recodeList) {
                        if (c.getDes().equals(recodeText_str)) {
                            c.setIsCheck(true);
                        } else {
                            c.setIsCheck(false);
                        }
                    }
                    recordText.setText(recodeText_str);
                    break;
                }
                // current device name
                case 1106: {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // The echoed name goes into the edit box, the database and the device record.
                    // currentName is not changed, so the same-name check still compares with the
                    // launch name.
                    String retrun_name = ToastUtil.bytesToString(data);
                    hostNameEdit.setText(retrun_name);
                    Log.i("aaaa", "dev name:" + retrun_name);
                    DeviceStore.getInstance(HostSetting00Activity.this).update(HostSetting00Activity.this.device.dbId, "d_name", retrun_name);
                    HostSetting00Activity.this.device.name = retrun_name;
                    break;
                }
                // rename result
                case 1108:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Success is judged by comparing the echoed name with pendingName, which
                    // renameDevice already cut to the 32-byte limit, so a shortened name still
                    // matches.
                    String name = ToastUtil.bytesToString(data);
                    Log.i("aaaa", "retrun_name:" + name);
                    if (name.equals(pendingName)) {
                        nameChanged = true;
                        DeviceStore.getInstance(HostSetting00Activity.this).update(HostSetting00Activity.this.device.dbId, "d_name", pendingName);
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_success));
                        HostSetting00Activity.this.device.name = pendingName;
                    } else {
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                // reboot result
                case 32773:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // On a zero result this screen's P2P session is closed with disConnect.
                    if (ByteUtil.readInt(data, 0) == 0) {
                        camManager.disConnect(HostSetting00Activity.this.device.did);
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_reboot_success));
                    } else {
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_reboot_fail));
                    }
                    break;
                // current dual light mode
                case 33125:
                    // This case reads getMsgCount without decrementing it, so it closes the dialog
                    // only after 837 or 807 has brought the counter to 0.
                    if (getMsgCount == 0 && dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    int light = ByteUtil.readInt(data, 0);
                    // Modes 1..3 map to list index light - 1 and make the row visible; any other
                    // value leaves the row and the selection untouched. Check marks on the other
                    // entries are not cleared here.
                    if (light > 0 && light <= dualLightList.size()) {
                        dualLightLayout.setVisibility(View.VISIBLE);
                        dualLightText_str = dualLightList.get(light - 1).getDes();
                        dualLightList.get(light - 1).setIsCheck(true);
                        dualLightText.setText(dualLightText_str);
                        dualLightSelected = light - 1;
                    }
                    break;
                // set dual light result
                case 33127:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (ByteUtil.readInt(data, 0) == 0) {
                        dualLightText.setText(dualLightText_str);
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                    }
                    break;
            }
        }
    };

    /**
     * Handles JSON replies posted with what 1 or 2. Both paths close the loading dialog first, and
     * any parse exception is caught and printed.
     */
    private Handler platformHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1: {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        Object obj = msg.obj;
                        if (obj != null) {
                            JSONObject object = new JSONObject(obj.toString());
                            if (object.has("status")) {
                                String status = object.getString("status");
                                // On status 0 the edit box text becomes both the device name and
                                // currentName. The break leaves the switch and skips the error
                                // toast.
                                if (status != null && "0".equals(status)) {
                                    ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_success));
                                    device.name = hostNameEdit.getText().toString();
                                    currentName = hostNameEdit.getText().toString();
                                    break;
                                }
                                ToastUtil.show(HostSetting00Activity.this, object.getString("error"));
                            }
                            // A reply with no status only closes the dialog.
                            break;
                        }
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.sys_err));
                        break;
                    }
                    case 2: {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        Object obj = msg.obj;
                        if (obj != null) {
                            // Parsed with Gson into ApiResponse<String>. Status 0 and each of -1
                            // to -4 choose their own message, and any other status shows nothing.
                            ApiResponse<String> response = new Gson().fromJson(obj.toString(), new TypeToken<ApiResponse<String>>() {
                            }.getType());
                            String status = response.getStatus();
                            if ("0".equals(status)) {
                                ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_success));
                                break;
                            }
                            if ("-1".equals(status)) {
                                ToastUtil.show(HostSetting00Activity.this, getString(R.string.platform_error));
                                break;
                            }
                            if ("-2".equals(status)) {
                                ToastUtil.show(HostSetting00Activity.this, getString(R.string.device_password_invalid));
                                break;
                            }
                            if ("-3".equals(status)) {
                                ToastUtil.show(HostSetting00Activity.this, getString(R.string.the_token_overdue_invalid));
                                break;
                            }
                            if ("-4".equals(status)) {
                                ToastUtil.show(HostSetting00Activity.this, getString(R.string.not_login));
                            }
                            break;
                        }
                        ToastUtil.show(HostSetting00Activity.this, getString(R.string.sys_err));
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the new name as command 1107 after checking the connection, empty text and equality
     * with currentName; the echoed name comes back in case 1108.
     */
    private void renameDevice(String newName) {
        if (ensureConnected(this, device)) {
            // The empty and same-name checks run only when connected. Otherwise ensureConnected
            // may open its own dialog, and the reconnect toast is shown as well.
            if (TextUtils.isEmpty(newName)) {
                ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_name_empt));
                return;
            }
            if (newName.equals(currentName)) {
                ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_name_same));
                return;
            }
            dialog = new LoadingDialog(this, getString(R.string.dialog_loading), false);
            dialog.show();
            try {
                pendingName = newName;
                // The request carries a fixed 32-byte name field, left zero after the copied
                // bytes.
                byte[] name = new byte[32];
                byte[] mTmp = pendingName.getBytes("utf-8");
                // the request holds at most 32 bytes of name
                int len = Math.min(mTmp.length, name.length);
                // Steps back while the byte at the cut is a UTF-8 continuation byte (10xxxxxx), so
                // no character is split. Example: eleven 3-byte characters make 33 bytes; len
                // starts at 32, bytes 32 and 31 are continuations and byte 30 starts a character,
                // so 30 bytes, ten characters, are copied.
                while (len > 0 && len < mTmp.length && (mTmp[len] & 0xC0) == 0x80) {
                    len--;
                }
                System.arraycopy(mTmp, 0, name, 0, len);
                // pendingName is rebuilt from the kept bytes, so case 1108 compares against
                // exactly what was sent.
                pendingName = new String(name, 0, len, "utf-8");
                byte[] content = AVIOCTRLDEFs.SNeoCamRenameReq.parseContent(name);
                CMD_Head cmd_set = new CMD_Head(deviceId, 0, 1107, content);
                camManager.sendCmd(cmd_set);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_dev_reconnect));
        }
    }

    /**
     * Sends command 33044 with argument 0 after the connection check. resetDevice sends the same
     * command with 1; only the dialog text differs locally.
     */
    private void rebootDevice() {
        if (ensureConnected(this, device)) {
            dialog = new LoadingDialog(this, getString(R.string.host_setting_rebooting), false);
            dialog.show();
            byte[] content = AVIOCTRLDEFs.SMsgAVIoctrlSetResetReq.parseContent(0);
            CMD_Head cmd_set = new CMD_Head(deviceId, 0, 33044, content);
            camManager.sendCmd(cmd_set);
        }
    }

    /**
     * Same command as rebootDevice, with argument 1.
     */
    private void resetDevice() {
        if (ensureConnected(this, device)) {
            dialog = new LoadingDialog(this, getString(R.string.host_setting_reseting), false);
            dialog.show();
            byte[] content = AVIOCTRLDEFs.SMsgAVIoctrlSetResetReq.parseContent(1);
            CMD_Head cmd_set = new CMD_Head(deviceId, 0, 33044, content);
            camManager.sendCmd(cmd_set);
        }
    }

    /**
     * Sends format command 896 with argument 0; case 897 reads the result byte and closes the
     * dialog.
     */
    private void formatStorage() {
        if (ensureConnected(this, device)) {
            dialog = new LoadingDialog(this, getString(R.string.host_setting_formateing), false);
            dialog.show();
            byte[] content = AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0);
            CMD_Head cmd_set = new CMD_Head(deviceId, 0, 896, content);
            camManager.sendCmd(cmd_set);
        }
    }

    /**
     * Checks the inputs in order and returns false with a toast at the first failure. The old
     * password must be non-empty and, trimmed, equal the stored device password; the new one must
     * be non-empty and equal the confirmation; and it must differ from the trimmed old one.
     * Otherwise it returns true whether or not the command was sent.
     */
    private boolean changePassword(String oldPassword, String newPassword, String comfirmPassword) {
        if (TextUtils.isEmpty(oldPassword) || !oldPassword.trim().equals(device.password)) {
            ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_old_pwd_err));
            return false;
        }

        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_old_pwd_empt));
            return false;
        }

        if (TextUtils.isEmpty(comfirmPassword) || !newPassword.equals(comfirmPassword)) {
            ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_comfirm_err));
            return false;
        }
        if (oldPassword.trim().equals(comfirmPassword) || oldPassword.trim().equals(newPassword)) {
            ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_setting_new_old_same));
            return false;
        }
        if (ensureConnected(this, device)) {
            dialog = new LoadingDialog(this, getString(R.string.dialog_loading), false);
            dialog.show();
            // The pair is kept in fields because case 819 stores newPassword only after the device
            // replies with success.
            this.newPassword = newPassword;
            this.oldPassword = oldPassword;
            byte[] content = AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(this.oldPassword, this.newPassword);
            CMD_Head cmd_set = new CMD_Head(deviceId, 0, 818, content);
            camManager.sendCmd(cmd_set);
        } else {
            ToastUtil.show(HostSetting00Activity.this, getString(R.string.host_dev_reconnect));
        }
        return true;
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> devs) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only the active flag; the other statics keep their values.
        active = 0;
    }

    /**
     * Registers this activity for device callbacks, then queries name, motion detection, record
     * mode, volumes and dual light mode. The answers arrive in cmdHandler under the cases marked
     * current name, motion, record, volume and dual light. This runs on every return to the
     * screen, so values are read again after sub-screens close.
     */
    @Override
    protected void onResume() {
        super.onResume();
        camManager.setIpCamInterFace(this);
        byte[] content = AVIOCTRLDEFs.SMsgAVIoctrlGetCameraNameReq.parseContent();
        CMD_Head cmd_write_dev_name = new CMD_Head(deviceId, 0, 1105, content);
        camManager.sendCmd(cmd_write_dev_name);

        // The motion and record queries carry device.channel; the name and volume queries take no
        // arguments.
        byte[] content2 = AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(device.channel);
        CMD_Head cmd_move = new CMD_Head(deviceId, 0, 806, content2);
        camManager.sendCmd(cmd_move);

        byte[] content3 = AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(device.channel);
        CMD_Head cmd_recode = new CMD_Head(deviceId, 0, 786, content3);
        camManager.sendCmd(cmd_recode);

        byte[] content4 = AVIOCTRLDEFs.SMsgAVIoctrlGetVolumeReq.parseContent();
        CMD_Head cmd_mice = new CMD_Head(deviceId, 0, 33048, content4);
        camManager.sendCmd(cmd_mice);

        // The dual light query is built with StatusCommand.build(0); the row becomes visible only
        // when case 33125 receives a mode from 1 to 3.
        byte[] content6 = CommandCodec.StatusCommand.build(0);
        CMD_Head cmd_read = new CMD_Head(deviceId, 0, 33124, content6);
        camManager.sendCmd(cmd_read);

    }

    /**
     * Reposts connection events to cmdHandler with what set to ret_Connect and a null payload, so
     * they are handled on the main thread; cases 0 to 3 read no data.
     */
    @Override
    public void onConnect(P2p_Action_Response response) {
        if (response != null) {
            String did = response.did;
            Bundle b = new Bundle();
            b.putString("did", did);
            b.putByteArray("resp", null);
            Message msg = cmdHandler.obtainMessage();
            msg.what = response.ret_Connect;
            msg.setData(b);
            cmdHandler.sendMessage(msg);
        }
    }

    /**
     * Reposts each device reply to cmdHandler. Only the first ioCtrlType entry selects the case,
     * and the raw bytes travel in the Bundle under "resp" with the id under "did".
     */
    @Override
    public void onCmdIn(P2p_Action_Response response) {
        if (response != null) {
            Ret_Cmd cmdIn = response.ret_CmdIn;
            byte[] resp = cmdIn.data;
            int[] ioCtrlType = cmdIn.ioCtrlType;
            String did = response.did;
            Bundle b = new Bundle();
            b.putString("did", did);
            b.putByteArray("resp", resp);
            Message msg = cmdHandler.obtainMessage();
            msg.what = ioCtrlType[0];
            msg.setData(b);
            cmdHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response response) {

    }

    @Override
    public void onVideo(P2p_Action_Response response) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so this listener is attached only while the
        // screen is in front.
        camManager.removeIpCamInterFace(this);
    }

    /**
     * Returns true only for connection state 2. State 1 shows a wait toast, state 3 asks for a new
     * password and state 0 offers a reconnect; any other value returns false silently. In each
     * non-2 case the caller's action is dropped and must be repeated once the state changes.
     */
    public boolean ensureConnected(Context ctx, DeviceInfo d) {
        if (d.connectState == 2) {
            return true;
        }

        if (d.connectState == 1) {
            ToastUtil.show(ctx, ctx.getString(R.string.connstus_connecting));
            return false;
        } else if (d.connectState == 3) {
            // Inside this branch and its listeners, this local dialog shadows the activity's
            // loading dialog field.
            final InputDialog dialog = new InputDialog();
            dialog.show(ctx, getString(R.string.host_input_correct_pwd)
                    , getString(R.string.cancel)
                    , getString(R.string.ok)
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // State becomes 1 before the retry, so later actions get the wait
                            // toast until a connect or login reply arrives. Type "A1" retries only
                            // login command 16 with the new password, and type "00" drops and
                            // reopens the connection. Other types just keep the new password and
                            // state 1.
                            d.connectState = 1;
                            d.password = dialog.getInput();
                            if ("A1".equals(d.hostType)) {
                                CMD_Head cmdHead = new CMD_Head(d.did, 0, 16, ToastUtil.CmdAuth.encode(d.password.getBytes()));
                                camManager.sendCmd(cmdHead);
                            }else if ("00".equals(d.hostType)) {
                                camManager.disConnect(d.did);
                                camManager.connect(d.did, d.password);
                            }

                        }
                    });

            return false;
        } else if (d.connectState == 0) {

            // The reconnect confirm runs disConnect, initP2PApi and connect in that order with the
            // stored password; the outcome arrives through onConnect.
            final ConfirmDialog dialog = new ConfirmDialog();
            dialog.show(ctx
                    , ctx.getText(R.string.dialog_hint).toString()
                    , ctx.getString(R.string.check_host_state_tip)
                    , ctx.getText(R.string.cancel).toString()
                    , ctx.getText(R.string.ok).toString()
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            camManager.disConnect(d.did);
                            camManager.initP2PApi(d.did);
                            camManager.connect(d.did, d.password);
                        }
                    });
            return false;
        }
        // Reached for any state other than 0 to 3.
        return false;
    }
}
