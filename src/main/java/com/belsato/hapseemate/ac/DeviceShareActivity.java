/*
 * Lists the accounts a camera is shared with, and lets the owner add shares, remove them or change
 * their access, all through HTTP form posts, while keeping low-power cameras awake over the P2P
 * link. Each server call goes through HttpSyncPostUtil with one of the four req_ codes.
 * InnerHandler switches on that code to parse the JSON status and update shared_user_list, the two
 * counters and the adapter. IpCamManager P2P callbacks are filtered to this activity's DID and
 * passed to a second handler, which restarts the keep-alive loop. onResume reloads the list every
 * time, so it relies on onCreate having read the extras and built the views; the pending-user
 * fields and the access field carry state from a click to its server response.
 */
package com.belsato.hapseemate.ac;

import android.content.Intent;
import android.graphics.Color;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.DialogDeviceShareMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.hapseemate.ui.dialog.old.DialogStringListMesg;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.app.Power;
import com.belsato.own.box.AppUtil;
import com.belsato.own.box.DeviceConnectUtil;
import com.belsato.own.box.DeviceUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.StringBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.db.Mapping;
import com.belsato.own.md.dto.UserDto;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.md.old.GsonResultBean;
import com.belsato.own.md.old.MoreServiceDetailBean;
import com.belsato.own.net.UnMappingNet;
import com.belsato.own.net.httputil.HttpSyncPostUtil;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.util.CMDUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for both share buttons and as the IpCamManager callback sink,
 * registered in onCreate and removed in onDestroy.
 */
public class DeviceShareActivity extends AppCompatActivity implements View.OnClickListener, IpCamInterFace {
    private TextView tv_title,tv_shared,tv_can_share,tv_dev_name;
    private Button btn_face_share,btn_account_share;
    private RecyclerView rv_had_shared_users;
    private DeviceShareAdapter adapter;
    /**
     * Backs the adapter directly. It is replaced by the server list on each successful load and
     * shrunk locally on delete, and its size drives both the share limit check and the two
     * counters.
     */
    private ArrayList<UserDto> shared_user_list = new ArrayList<>();
    private ProgressDialogMesg progress_dialog = null;
    /**
     * Read from the launching intent's extras. DID is used to filter P2P callbacks and is sent
     * with every request; pwd and dev_id go with share requests and to the QR screen.
     */
    private String DID, device_name,dev_id,pwd,accessstr;
    /**
     * Holds the two choices for the access dialog, built in initView. List position 0 stands for
     * access 1 and position 1 for access 2, and the check marks are recomputed before each dialog
     * opens.
     */
    private final List<MoreServiceDetailBean> accessmode = new ArrayList<>();
    /**
     * The request codes double as Message.what values in InnerHandler; req_input_account_share is
     * also the request code used to start the QR share screen.
     */
    private final static int req_input_account_share = 0;
    private final static int req_get_shared_list = 1;
    private final static int req_del_shared_user = 2;
    private final static int req_edit_shared_authority = 3;
    private int ALL_SHARE_COUNT = 5;//摄像机所能分享用户的数量
    private int video_SHARE_COUNT = 0;//已分享给用户的视频权限
    private int video_SHARE_id = 0;//分享给用户的视频权限的id
    /**
     * The user of the last delete. The delete response acts on this object.
     */
    private UserDto delUserDto = null;
    /**
     * The user of the last access edit. The edit response acts on this object.
     */
    private UserDto editUserDto = null;
    /**
     * Holds the dialog list position while the access dialog is open, then the new access value
     * (position plus one) once a change is sent; the edit response writes this value into
     * editUserDto.
     */
    private int access = 0;
    /**
     * Looked up by DID in onCreate; it decides whether the low-power keep-alive and disconnect
     * logic runs.
     */
    private CameraMate hostDevBean;
    /**
     * Passed on to the QR screen and checked in onBindViewHolder, where types "21" and "22" track
     * the single access-2 share.
     */
    private String deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        // Without extras, none of the device fields are set and the IpCamManager listener is not
        // registered, but initToolbar and initView still run.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            DID = extras.getString("_did");
            device_name = extras.getString("hostName");
            dev_id = extras.getString("devId");
            pwd = extras.getString("dev_pwd");
            deviceType = getIntent().getStringExtra("deviceType");
            hostDevBean = OWN.own().getHost(DID);
            // Registers this activity for P2P callbacks until onDestroy removes it.
            m_IpCamManager = IpCamManager.getInstance();
            m_IpCamManager.setIpCamInterFace(this);
        }
        initToolbar();
        initView();
    }

    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        // A null response is ignored, and only connect events for this activity's DID reach
        // handler.
        if (p2p_action_response == null) {
            return;
        }
        LogBox.v( "-------onConnect" );
        String did = p2p_action_response.did;
        Bundle data = new Bundle();
        data.putString( "did", did );
        byte[] data1 = null;
        // The Bundle carries a null "resp" so handler reads the same keys it gets from command
        // responses.
        data.putByteArray( "resp", data1 );
        if (did.equals( DID )) {
            Message msg = handler.obtainMessage();
            // The connect result becomes Message.what, so handler switches on it the same way as
            // on an IO-control type.
            msg.what = p2p_action_response.ret_Connect;
            msg.setData( data );
            handler.sendMessage( msg );
        }
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response == null) {
            return;
        }
        LogBox.v("-------onCmdIn" );
        // Only the first entry of ioCtrlType is forwarded as Message.what, together with the raw
        // response bytes.
        Ret_Cmd ret_cmd = p2p_action_response.ret_CmdIn;
        byte[] data = ret_cmd.data;
        int[] ioCtrlType = ret_cmd.ioCtrlType;
        String did = p2p_action_response.did;
        // Responses from other devices are dropped so that only this camera drives handler.
        if (did.equals( DID )) {
            Bundle bundle = new Bundle();
            bundle.putString( "did", did );
            bundle.putByteArray( "resp", data );
            Message msg = handler.obtainMessage();
            msg.what = ioCtrlType[0];
            msg.setData( bundle );
            handler.sendMessage( msg );
        }
    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The keep-alive loop only runs for low-power cameras, so only then are its pending posts
        // cancelled.
        if (DeviceUtil.isLowPowerCamera( hostDevBean )){
            if (null != handler && null != keepAliveRun){
                handler.removeCallbacks(keepAliveRun);
            }
        }
        m_IpCamManager.removeIpCamInterFace( this );
    }

    /**
     * Finds the views, attaches the adapter to a vertical list and builds the two access choices
     * used by the edit dialog.
     */
    private void initView() {
        tv_shared = (TextView) findViewById(R.id.tv_shared);
        tv_can_share = (TextView) findViewById(R.id.tv_can_share);
        rv_had_shared_users = (RecyclerView) findViewById(R.id.rv_had_shared_users);
        btn_face_share = (Button) findViewById(R.id.btn_face_share);
        btn_account_share = (Button) findViewById(R.id.btn_account_share);
        tv_dev_name = (TextView) findViewById(R.id.tv_dev_name);
        tv_dev_name.setText(getString(R.string.dev_name)+": "+device_name );
        adapter = new DeviceShareAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_had_shared_users.setLayoutManager(manager);
        rv_had_shared_users.setAdapter(adapter);
        btn_face_share.setOnClickListener(this);
        btn_account_share.setOnClickListener(this);

        // These description strings are the keys used to tick the current access in the dialog, so
        // they match the labels getAccesstype returns for access 1 and 2.
        MoreServiceDetailBean dto1 = new MoreServiceDetailBean();
        dto1.setDes( getString( R.string.share_watch ) );
        dto1.setIsCheck( false );
        MoreServiceDetailBean dto2 = new MoreServiceDetailBean();
        dto2.setDes( getString( R.string.share_watch2 ) );
        dto2.setIsCheck( false );
        accessmode.add(dto1);
        accessmode.add(dto2);
    }

    /**
     * initToolbar
     */
    private void initToolbar() {
        // Sets the share-management title and wires the back action of the title bar to this
        // activity.
        TitleView acDeviceShareTitle = (TitleView) findViewById(R.id.acDeviceShareTitle);
        acDeviceShareTitle.onData( R.string.share_management );
        acDeviceShareTitle.onBack( (Activity) this );
    }

    @Override
    public void onClick(View view) {
        // The limit is checked before either button acts. With ALL_SHARE_COUNT at 5 and five users
        // listed, both the QR share and the account share are refused with a dialog.
        if (shared_user_list.size() >= ALL_SHARE_COUNT) {
            DialogSingleButtonMesg dialog_single_mesg = DialogSingleButtonMesg.createDialogConfig();
            dialog_single_mesg.showDialog(this, getText(R.string.dialog_hint).toString(),
                    getString(R.string.the_token_share_limited), getString(R.string.recode_setting_off),
                    v-> dialog_single_mesg.dismissDialog());
            return;
        }
        switch (view.getId()) {
            case R.id.btn_face_share:
                qrCodeShare();
                break;
            case R.id.btn_account_share:
                inputAccount();
                break;
        }
    }

    /**
     * 二维码 分享
     */
    boolean isJumpO;//跳转二维码分享页面时为true，onPause时不断开设备连接
    /**
     * Opens the QR share screen with access fixed at 2. isJumpO is set first so that onPause
     * leaves a low-power camera connected and onResume restarts the keep-alive when the user comes
     * back.
     */
    private void qrCodeShare() {
        Intent intent = new Intent(this, DeviceShareQrcodeActivity.class);
        intent.putExtra( "_did", DID );
        intent.putExtra( "deviceId", dev_id );
        intent.putExtra( "access", 2 );//跳转到“分享二维码”二维码的那个界面，access需要写死；
        intent.putExtra( "dev_pwd", pwd );//设备密码
        intent.putExtra( "name", device_name );
        intent.putExtra( "deviceType", deviceType );
        isJumpO = true;
        startActivityForResult(intent, req_input_account_share);
    }

    /**
     * 输入账号 分享
     */
    private void inputAccount() {
        // Passes video_SHARE_COUNT so the dialog knows whether the access-2 share is already
        // taken; the OK handler validates the input and then posts the share request.
        DialogDeviceShareMesg dialog_share_mesg = new DialogDeviceShareMesg();
        dialog_share_mesg.showDialog( this, this.getText(R.string.share_diag_title).toString() + ":",
                this.getString(R.string.cancel), this.getString(R.string.ok), video_SHARE_COUNT, v->{
            dialog_share_mesg.dismissDialog();
        }, v->{
            String friend_id = dialog_share_mesg.getInputVal();
            int access = dialog_share_mesg.getAccess();
            // Empty input just closes the dialog; no request is sent.
            if (TextUtils.isEmpty(friend_id)){
                LogBox.v( "-----未输入任何信息" );
                dialog_share_mesg.dismissDialog();
                return;
            }
            boolean isStop = false;
            // An account already in the list, matched on either email or phone, is reported and no
            // request is sent.
            if (shared_user_list.size() > 0){
                for (UserDto vo: shared_user_list) {
                    if (vo.getEmail() != null && vo.getEmail().equals(friend_id) || vo.getPhone() != null && vo.getPhone().equals(friend_id)){
                        IoCtrl.showMesg(DeviceShareActivity.this,getString(R.string.share_has_been_exist));
                        isStop = true;
                        break;
                    }
                }
            }
            // Sharing to the signed-in user's own phone or email, as stored in PreferBox, is
            // refused with a dialog.
            if (friend_id != null && (friend_id.equals(PreferBox.getString("user_phone")) || friend_id.equals(PreferBox.getString("user_email")))){
                DialogSingleButtonMesg single = DialogSingleButtonMesg.createDialogConfig();
                single.showDialog(DeviceShareActivity.this, this.getString(R.string.dialog_hint),
                        this.getString(R.string.host_setting_sharing_rule_owner), this.getString(R.string.recode_setting_off), v1->{
                    single.dismissDialog();
                });
                dialog_share_mesg.dismissDialog();//取消对话框
                isStop = true;
            }
            if (isStop){
                //已分享过，或自己分享给自己
                return;
            }
            // The reply returns to InnerHandler under req_input_account_share. On status 0 the
            // list is reloaded from the server rather than edited locally.
            Map<String, String> formData = new HashMap<>();
            formData.put("token", PreferBox.getString("token", ""));
            formData.put("did", DID);
            formData.put("pwd", pwd);
            formData.put("toAccount",friend_id);
            formData.put("deviceId",dev_id);
            formData.put("access",String.valueOf( access ));
            Map<String, String> requestUrl = new HashMap<>();
            requestUrl.put("url", Power.Url.API_DEV_SHARE_URL);
            new HttpSyncPostUtil(mHandler, req_input_account_share).execute(requestUrl, formData);
            dialog_share_mesg.dismissDialog();
        });
    }

    /**
     * 获取已分享用户列表
     */
    private void getSharedUserList() {
        // Posts the DID with the stored token; InnerHandler replaces shared_user_list with the
        // reply.
        Map<String, String> formData = new HashMap<>();
        formData.put("token", PreferBox.getString("token", ""));
        formData.put("did", DID);
        Map<String, String> requestUrl = new HashMap<>();
        requestUrl.put("url", Power.Url.API_DEV_SHARE_USER_LIST_URL);
        new HttpSyncPostUtil(mHandler, req_get_shared_list).execute(requestUrl, formData);
        // Any earlier progress dialog is dismissed before a new one is shown, so only one stays
        // referenced; InnerHandler closes it on whichever response arrives next.
        if (progress_dialog != null) {
            progress_dialog.dismiss();
        }
        progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
        progress_dialog.show();
    }

    /**
     * 删除已分享用户
     */
    private void delSharedUser(UserDto userDto) {
        // Sends the share id and friend id of the chosen row. The reply is matched back to that
        // row through delUserDto, which the caller sets just before this call.
        Map<String, String> formData = new HashMap<>();
        formData.put( "token", PreferBox.getString("token", ""));
        formData.put( "shareId", String.valueOf(userDto.getSharedId()));
        formData.put( "friendId", String.valueOf(userDto.getId()));
        formData.put( "did", String.valueOf(DID));
        Map<String, String> requestUrl = new HashMap<>();
        requestUrl.put( "url", Power.Url.API_DEV_UNSHARE_URL );
        new HttpSyncPostUtil(mHandler, req_del_shared_user).execute(requestUrl, formData);
    }

    /**
     * edit_shared_authority
     */
    private void editSharedUser(int sharedId, int access, int friendId) {
        // Posts the new access. The caller sets editUserDto and access first, because the response
        // handler applies the change to that user only on success.
        Map<String, String> formData = new HashMap<>();
        formData.put( "token", PreferBox.getString("token", ""));
        formData.put( "shareId", String.valueOf(sharedId));
        formData.put( "access", String.valueOf(access));
        formData.put( "friendId", String.valueOf(friendId));
        formData.put( "did", DID);
        Map<String, String> requestUrl = new HashMap<>();
        requestUrl.put( "url", Power.Url.API_DEV_SHARE_EDIT_AUTHORITY );
        new HttpSyncPostUtil( mHandler, req_edit_shared_authority ).execute( requestUrl, formData );
    }

    /**
     * Renders shared_user_list directly, so each replacement of the list or removal from it is
     * followed by notifyDataSetChanged.
     */
    public class DeviceShareAdapter extends RecyclerView.Adapter<DeviceShareAdapter.DeviceShareVH> {
        @Override
        public DeviceShareVH onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from( DeviceShareActivity.this ).inflate( R.layout.item_shared_user, null );
            return new DeviceShareVH( view );
        }

        @Override
        public void onBindViewHolder(DeviceShareVH deviceShareVH, int i) {
            final UserDto userDto = shared_user_list.get(i);
            if (userDto != null) {
                // For device types "21" and "22", binding a row with access 2 marks the video slot
                // as taken and records that user's id. Binding never clears the slot; only the
                // delete and edit responses do.
                if (("21".equals(deviceType) || "22".equals(deviceType))&& userDto.getAccess() == 2) {
                    video_SHARE_COUNT = 1;
                    video_SHARE_id = userDto.getId();
                }
                // Shows the phone number, or the email when the phone is empty.
                deviceShareVH.tv_user_name.setText(TextUtils.isEmpty(userDto.getPhone())?userDto.getEmail():userDto.getPhone());
                deviceShareVH.tv_access.setText(getString(R.string.share_access) + ":" + getAccesstype(userDto.getAccess()) + " >");
                deviceShareVH.tv_access.setOnClickListener(v -> {
                    // Converts the stored access into a list position: access 1 gives position 0
                    // and access 2 gives position 1. Other values leave access and accessstr as
                    // the previous dialog left them.
                    if (userDto.getAccess()==1) {
                        accessstr = getString(R.string.share_watch);
                        access = 0;
                    } else if (userDto.getAccess()==2) {
                        accessstr = getString(R.string.share_watch2);
                        access = 1;
                    }
                    // Ticks the entry whose text equals accessstr, so the user's current access
                    // appears checked.
                    for (MoreServiceDetailBean bean : accessmode) {
                        bean.setIsCheck( bean.getDes()!=null && bean.getDes().equals(accessstr) );
                    }
                    DialogStringListMesg shareAccessDia = new DialogStringListMesg() {
                        @Override
                        public void buyService(MoreServiceDetailBean bean, int pos) {
                            // Picking the entry already in use sends nothing. For example, a user
                            // with access 1 opens the dialog with access 0; choosing position 1
                            // sets access to 2 and sends it.
                            if (access==pos) {
                                return;
                            }
                            progress_dialog = new ProgressDialogMesg( DeviceShareActivity.this, getString( R.string.dialog_loading ), false );
                            progress_dialog.show();
                            accessstr = bean.getDes();
                            //列表位置转换为权限值
                            access = pos + 1;
                            // The row is recorded so the edit response knows which user to update.
                            editUserDto = userDto;
                            editSharedUser(userDto.getSharedId(), access, userDto.getId());
                        }
                    };
                    // The dialog is told whether the access-2 slot is taken before it is shown.
                    shareAccessDia.video_SHARE = video_SHARE_COUNT;
                    shareAccessDia.showDialog(DeviceShareActivity.this, accessmode, 3);
                    // The title names the phone, or the email when there is no phone; with
                    // neither, the dialog keeps its default title.
                    if (userDto.getPhone() != null && userDto.getPhone().length() > 0) {
                        shareAccessDia.setTv_title(getString(R.string.share_diag_authority_edit) + ":\n" + userDto.getPhone());
                    } else if (userDto.getEmail() != null && userDto.getEmail().length() > 0) {
                        shareAccessDia.setTv_title(getString(R.string.share_diag_authority_edit) + ":\n" + userDto.getEmail());
                    }
                });

                // Removal asks for confirmation first. On OK, delUserDto is set before the request
                // because the response handler removes that object from the list.
                deviceShareVH.iv_del_shared.setOnClickListener(v -> {
                    final DialogMesg dialog_mesg = new DialogMesg();
                    dialog_mesg.showDialog(DeviceShareActivity.this, DeviceShareActivity.this.getText(R.string.dialog_hint).toString(),
                            DeviceShareActivity.this.getText(R.string.share_cancel_tip).toString(),
                            DeviceShareActivity.this.getText(R.string.cancel).toString(),
                            DeviceShareActivity.this.getText(R.string.ok).toString(), v1->{
                        dialog_mesg.dismissDialog();
                    }, v1->{
                        dialog_mesg.dismissDialog();
                        delUserDto = userDto;
                        delSharedUser(userDto);
                    });
                });
            }
        }

        @Override
        public int getItemCount() {
            return shared_user_list.size();
        }

        /**
         * Caches the row views, which are looked up once per inflated row.
         */
        class DeviceShareVH extends RecyclerView.ViewHolder {
            ImageView iv_user_photo;
            TextView tv_user_name;
            TextView tv_access;
            ImageView iv_del_shared;

            public DeviceShareVH(View view) {
                super( view );
                iv_user_photo = (ImageView) view.findViewById( R.id.iv_user_photo );
                iv_del_shared = (ImageView) view.findViewById( R.id.iv_del_shared );
                tv_user_name = (TextView) view.findViewById( R.id.tv_user_name );
                tv_access = (TextView) view.findViewById( R.id.tv_access );
            }
        }
    }
    /**
     * Turns an access value into the label shown in a row: 1 and 2 map to the two share strings,
     * and any other value gives null.
     */
    private String getAccesstype(int type) {
        switch (type) {
            case 1:
                return getString(R.string.share_watch);
            case 2:
                return getString( R.string.share_watch2 );
            default:
                return null;
        }
    }
    /**
     * The value sent in each keep-alive request. keepAliveRun reposts itself after (60 - 5) * 1000
     * = 55000 ms, five seconds before this value runs out.
     */
    private final int ALIVE_VALUE = 60;
    private IpCamManager m_IpCamManager = null;
    private boolean isBackground = false;
    /**
     * Receives the HTTP responses and also runs the delayed background check posted by onPause.
     */
    private final InnerHandler mHandler = new InnerHandler( this );

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, including the first one after onCreate and each
        // return from the QR screen.
        getSharedUserList();
        // Returning from the QR screen with a low-power camera restarts the keep-alive at once;
        // removing the callback first keeps only one loop pending.
        if (DeviceUtil.isLowPowerCamera( hostDevBean ) && isJumpO){
            if (null != handler && null != keepAliveRun){
                handler.removeCallbacks(keepAliveRun);
                handler.post(keepAliveRun);
            }
            isJumpO = false;
        }
    }

    @Override
    protected void onPause() {
        // Unless the QR screen is being opened, a low-power camera is checked 5000 ms after
        // pausing and is disconnected only if the app is still in the background at that moment.
        if (DeviceUtil.isLowPowerCamera( hostDevBean ) && !isJumpO){
            mHandler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    if (AppUtil.isBackground(getApplicationContext())){
                        isBackground = true;
                        DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean);
                    }
                }
            }, 5000 );
        }
        super.onPause();
    }

    /**
     * While the app is in the foreground, sends a keep-alive and reschedules itself on handler.
     * Once the app is in the background it stops rescheduling and disconnects the camera.
     */
    Runnable keepAliveRun = new Runnable() {
        @Override
        public void run() {
            if (!AppUtil.isBackground(getApplicationContext())){
                LogBox.v( "-----云存储界面，下发60s保活指令" );
                isBackground = false;
                m_IpCamManager.sendCmd(CMDUtil.deviceKeepAliveReq(hostDevBean.did, ALIVE_VALUE));
                handler.postDelayed(this, (ALIVE_VALUE-5)*1000);
            }else{
                isBackground = true;
                DeviceConnectUtil.keepDisConnect(m_IpCamManager, hostDevBean, 2);
            }
        }
    };

    //回调事件的处理
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both P2P callbacks post here with the DID under "did"; messages for a DID with no
            // known host are dropped.
            Bundle data = msg.getData();
            byte[] msgData = data.getByteArray( "resp" );
            String respName = data.getString( "did" );
            CameraMate obr= OWN.own().getHost(respName);
            if(null == obr) {
                return;
            }
            switch (msg.what) {
                // On value 2, a low-power camera gets its keep-alive loop restarted and the
                // progress dialog is closed.
                case 2:
                    if (DeviceUtil.isLowPowerCamera( obr )){
                        if (null != handler && null != keepAliveRun){
                            handler.removeCallbacks(keepAliveRun);
                            handler.post(keepAliveRun);
                            if (progress_dialog != null){
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Holds the activity weakly and handles each HTTP result by its req_ code. The progress dialog
     * is closed first for every response, whether it succeeded or not.
     */
    private class InnerHandler extends Handler {
        private final WeakReference<DeviceShareActivity> mActivity;
        public InnerHandler(DeviceShareActivity activity){
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final DeviceShareActivity activity = mActivity.get();
            if (activity != null){
                if (progress_dialog != null){
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }
                switch (msg.what){
                    case req_del_shared_user://删除已分享 (取消分享)
                        if (msg.obj != null){
                            // Status "0" means the unshare was accepted. Status "-3" posts the
                            // camera disconnect event, shows the token-invalid dialog and logs out
                            // when its button is pressed. Other statuses show nothing.
                            GsonResultBean<String> gsonResultBean = new Gson().fromJson(msg.obj.toString(), new TypeToken<GsonResultBean<String>>() {
                            }.getType());
                            if (gsonResultBean != null) {
                                if ("0".equals(gsonResultBean.getStatus())) {
                                    // Passes the DID and the removed friend's id to UnMappingNet,
                                    // but only when both are present.
                                    if (delUserDto!=null && delUserDto.getId()!=null && !StringBox.isBlank(DID)){
                                        new UnMappingNet( Mapping.onSave( DID, delUserDto.getId().toString() ) );
                                    }
                                    // The video slot is freed once the server accepts the delete.
                                    if (delUserDto != null && delUserDto.getAccess() == 2 && video_SHARE_id == delUserDto.getId()) {
                                        video_SHARE_COUNT = 0;
                                    }
                                    // After the removal the counters follow the list size: for
                                    // example, 3 shared gives 5 - 3 = 2 still available.
                                    shared_user_list.remove(delUserDto);
                                    adapter.notifyDataSetChanged();
                                    delUserDto = null;
                                    tv_shared.setText(String.valueOf(shared_user_list.size()));
                                    tv_can_share.setText(String.valueOf(ALL_SHARE_COUNT - shared_user_list.size()));
                                    IoCtrl.showMesg(activity,activity.getString(R.string.share_cancel));
                                } else {
                                    if ("-3".equals(gsonResultBean.getStatus())){
                                        EventBusBox.getDefault(DeviceShareActivity.this).post(new Opera.CameraDisConnect());
                                        final DialogSingleButtonMesg dialog_single_mesg = DialogSingleButtonMesg.createDialogConfig();
                                        dialog_single_mesg.showDialog(activity,activity.getString(R.string.dialog_hint),
                                                activity.getString(R.string.the_token_overdue_invalid),activity.getString( R.string.recode_setting_off ),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog_single_mesg.dismissDialog();
                                                        Util.logout(activity);
                                                    }
                                                });
                                    }
                                }
                            } else {
                                // A reply that parses to null shows the system error and returns
                                // without reaching the break.
                                IoCtrl.showMesg(activity,activity.getString(R.string.sys_err));
                                return;
                            }
                        }else{
                            // A null reply object is reported as a network error.
                            IoCtrl.showMesg(activity,activity.getString(R.string.net_work_err));
                        }
                        break;
                    case req_get_shared_list://更新已分享列表
                        if (msg.obj != null){
                            Log.i("BelsaTo", "object_shared:" + msg.obj.toString());
                            // On status 0, the server list replaces shared_user_list, which then
                            // governs the limit check in onClick.
                            GsonResultBean<List<UserDto>> gsonResultBean = new Gson().fromJson(msg.obj.toString(), new TypeToken<GsonResultBean<List<UserDto>>>() {
                            }.getType());
                            if (gsonResultBean != null) {
                                if ("0".equals(gsonResultBean.getStatus())) {
                                    // The cast relies on Gson building an ArrayList when the
                                    // target type is a List.
                                    shared_user_list = (ArrayList<UserDto>) gsonResultBean.getData();
                                    adapter.notifyDataSetChanged();
                                    tv_shared.setText(String.valueOf(shared_user_list.size()));
                                    tv_can_share.setText(String.valueOf(ALL_SHARE_COUNT - shared_user_list.size()));
                                } else {
                                    if ("-3".equals(gsonResultBean.getStatus())){
                                        EventBusBox.getDefault(DeviceShareActivity.this).post(new Opera.CameraDisConnect());
                                        final DialogSingleButtonMesg dialog_single_mesg = DialogSingleButtonMesg.createDialogConfig();
                                        dialog_single_mesg.showDialog(activity,activity.getString(R.string.dialog_hint),
                                                activity.getString(R.string.the_token_overdue_invalid),activity.getString( R.string.recode_setting_off ),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog_single_mesg.dismissDialog();
                                                        Util.logout(activity);
                                                    }
                                                });
                                    }
                                }
                            } else {
                                IoCtrl.showMesg(activity,activity.getString(R.string.sys_err));
                                return;
                            }
                        } else {
                            IoCtrl.showMesg(activity,activity.getString(R.string.net_work_err));
                            return;
                        }
                        break;
                    case req_input_account_share:
                        if (msg.obj != null) {
                            GsonResultBean<Integer> gsonResultBean = new Gson().fromJson(msg.obj.toString(), new TypeToken<GsonResultBean<Integer>>() {
                            }.getType());
                            if (gsonResultBean != null) {
                                // Success reloads the whole list instead of adding the user
                                // locally, so the new row's share id comes from the server.
                                if ("0".equals(gsonResultBean.getStatus())) {
                                    IoCtrl.showMesg(activity,activity.getString(R.string.share_success));
                                    getSharedUserList();
                                } else if ("-6".equals(gsonResultBean.getStatus()) || "-4".equals(gsonResultBean.getStatus())) {
                                    // Statuses "-6" and "-4" both show the invalid-user message,
                                    // "-7" shows the already-shared message, and other non-zero
                                    // statuses show nothing.
                                    IoCtrl.showMesg(activity,activity.getString(R.string.share_invalid_user));
                                } else if ("-3".equals(gsonResultBean.getStatus())){
                                    EventBusBox.getDefault(DeviceShareActivity.this).post(new Opera.CameraDisConnect());
                                    final DialogSingleButtonMesg dialog_single_mesg = DialogSingleButtonMesg.createDialogConfig();
                                    dialog_single_mesg.showDialog(activity,activity.getString(R.string.dialog_hint),
                                            activity.getString(R.string.the_token_overdue_invalid),activity.getString( R.string.recode_setting_off ),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog_single_mesg.dismissDialog();
                                                    Util.logout(activity);
                                                }
                                            });
                                } else if ("-7".equals(gsonResultBean.getStatus())){
                                    IoCtrl.showMesg(activity,activity.getString(R.string.share_has_been_exist));
                                }
                            } else {
                                IoCtrl.showMesg(activity,activity.getString(R.string.sys_err));
                            }
                        } else {
                            IoCtrl.showMesg(activity,activity.getString(R.string.net_work_err));
                        }
                        break;
                    case req_edit_shared_authority:
                        if (msg.obj != null) {
                            Log.i("object_edit", msg.obj.toString());
                            // The raw GsonResultBean type is enough here because only the status
                            // and the error are read.
                            GsonResultBean gsonResultBean = new Gson().fromJson(msg.obj.toString(), new TypeToken<GsonResultBean<String>>() {
                            }.getType());
                            if (gsonResultBean != null) {
                                if ("0".equals(gsonResultBean.getStatus())) {
                                    // editUserDto is the edited user and still holds the old
                                    // access. If that user was the recorded access-2 holder, the
                                    // video slot is freed before the new value is stored.
                                    if (editUserDto.getAccess() == 2) {
                                        if (video_SHARE_id == editUserDto.getId()) {
                                            video_SHARE_COUNT = 0;
                                        }
                                    }
                                    // Storing the new access and rebinding lets onBindViewHolder
                                    // mark the video slot again when the new access is 2 on device
                                    // types "21" or "22".
                                    editUserDto.setAccess(access);
                                    adapter.notifyDataSetChanged();
                                    IoCtrl.showMesg(activity,activity.getString(R.string.host_setting_success));
                                } else {
                                    // A rejected edit is only logged; the row keeps its old access
                                    // and no message is shown.
                                    Log.i("BelsaTo", "edit_shared_authority:" + gsonResultBean.getError());
                                }
                            } else {
                                IoCtrl.showMesg(activity,activity.getString(R.string.sys_err));
                                return;
                            }
                        } else {
                            IoCtrl.showMesg(activity,activity.getString(R.string.net_work_err));
                            return;
                        }
                        break;
                }
            }
        }
    }
}
