/*
 * Shows the result of a WeChat payment and, after a successful payment, sends a cloud-status
 * command for the paid device and refreshes the host list. onResp handles only pay responses: on
 * success it posts a RealFinish event, shows a message and sends the command; on failure it shows
 * a message; in both cases it finishes. Separately, getOrderInfo and MyHandler poll the shop order
 * API by the stored order number. State 1 fills the result views. State 0 retries every 2 seconds
 * until a third unpaid reply, which marks the payment as failed. The progress dialog and retry_cnt
 * are shared across these polls.
 */
package com.belsato.hapseemate.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.Opera;
import com.belsato.own.app.Power;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.QuickstartPreferences;
import com.belsato.own.box.Util;
import com.belsato.own.md.dto.RecordSuitOrderDto;
import com.belsato.own.md.old.GsonResultBeanForPc;
import com.belsato.own.net.httputil.HttpSyncPostUtil;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /** The older shop's pay result (0 none yet, -1 not paid) and what it pays for (1 a product). */
    public static int payResultCode;
    public static int payType;

    /**
     * Created in onCreate and reused by onNewIntent for later callbacks.
     */
    private IWXAPI api;
    private ImageView iv_menu;
    private TextView tv_price;
    private TextView tv_order_no;
    private TextView tv_out_trade_no;
    private LinearLayout ll_back;
    private ImageView iv_buy_icon;
    private TextView tv_buy_ret;
    private TextView tv_buy_desc;
    /**
     * Created by getOrderInfo only when null and cleared when a final result arrives, so repeated
     * polls share one dialog.
     */
    private ProgressDialogMesg progress_dialog = null;

    /**
     * Static and holding only a weak reference, so queued or delayed messages do not keep the
     * activity alive; once the activity is gone, messages are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WXPayEntryActivity> mActivity;

        public MyHandler(WXPayEntryActivity activity) {
            mActivity = new WeakReference<WXPayEntryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WXPayEntryActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // Code 1 is the one getOrderInfo passes to HttpSyncPostUtil.
                    case 1:

                        Log.i("handleMessage", "ret = " + msg.obj.toString());
                        if (msg.obj != null) {
                            Gson gson = new Gson();
                            // The reply is a result wrapper around the order; code 0 means the
                            // query succeeded, and only then is the order state read.
                            GsonResultBeanForPc<RecordSuitOrderDto> gsonResultBean = gson.fromJson(msg.obj.toString(), new TypeToken<GsonResultBeanForPc<RecordSuitOrderDto>>() {
                            }.getType());

                            // A null parse result changes nothing on screen, and no retry is
                            // scheduled.
                            if (gsonResultBean == null) {


                            } else {
                                if (gsonResultBean.getCode().intValue() == 0) {
                                    RecordSuitOrderDto getResponse = gsonResultBean.getData();
                                    if (getResponse != null) {
                                        if (getResponse.getState() == 1) {//支付成功
                                            activity.tv_price.setText("¥"+getResponse.getPrice());
                                            activity.tv_order_no.setText(getResponse.getOrderNo());
                                            // For a paid order, retain1 fills the out-trade-number
                                            // field.
                                            activity.tv_out_trade_no.setText(getResponse.getRetain1());

                                            activity.iv_buy_icon.setImageResource(R.mipmap.buy_success);
                                            activity.tv_buy_ret.setText("支付成功");

                                            // Sends the same cloud-status query that onResp sends
                                            // after a successful payment, addressed to
                                            // Util.wxpaydid.
                                            byte[] req = AVIOCTRLDEFs.SMsgIoctrlGetCloudStatusReq.createBuff(0, 0);
                                            CMD_Head cmd = new CMD_Head(Util.wxpaydid, 0, 33144, req);
                                            IpCamManager.getInstance().sendCmd(cmd);

                                            QuickstartPreferences.getInstance().refreshhostlist();
                                            if (activity.progress_dialog != null) {
                                                activity.progress_dialog.dismiss();
                                                activity.progress_dialog = null;
                                            }


                                        } else if (getResponse.getState() == 0) {//未支付，重试3次后判定失败
                                            // retry_cnt is never reset, so it counts unpaid
                                            // replies for the life of the activity. For example,
                                            // replies at counts 1 and 2 each schedule another
                                            // query; the third unpaid reply reaches 3 and shows
                                            // failure, so three queries are sent in all.
                                            activity.retry_cnt++;
                                            if (activity.retry_cnt >= 3) {
                                                activity.tv_price.setText("¥"+getResponse.getPrice());
                                                activity.tv_order_no.setText(getResponse.getOrderNo());
                                                activity.tv_out_trade_no.setVisibility(View.GONE);

                                                activity.iv_buy_icon.setImageResource(R.mipmap.buy_failed);
                                                activity.tv_buy_ret.setText("支付失败");

                                                if (activity.progress_dialog != null) {
                                                    activity.progress_dialog.dismiss();
                                                    activity.progress_dialog = null;
                                                }

                                                // Drops any retry still queued so that no further
                                                // query follows the failure screen.
                                                removeCallbacksAndMessages(null);

                                            } else {
                                                // The retry calls getOrderInfo again, which reuses
                                                // the existing dialog and posts a new query.
                                                postDelayed(new Runnable() {
                                                    public void run() {
                                                        activity.getOrderInfo();
                                                    }
                                                }, 2000);
                                            }

                                        }
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static final String TAG = "WXPayEntryActivity";
    private final MyHandler myHandler = new MyHandler(this);
    /**
     * Counts unpaid replies in MyHandler; read and incremented only there.
     */
    private int retry_cnt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        // onResp uses none of the views looked up below, so handling the intent before finding
        // them does not affect it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);

        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        TextView tv_menu_txt = (TextView)findViewById(R.id.tv_menu_txt);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_order_no = (TextView) findViewById(R.id.tv_order_no);
        tv_out_trade_no = (TextView) findViewById(R.id.tv_out_trade_no);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        iv_buy_icon = (ImageView) findViewById(R.id.iv_buy_icon);
        tv_buy_ret = (TextView) findViewById(R.id.tv_buy_ret);
        tv_buy_desc = (TextView) findViewById(R.id.tv_buy_desc);

        // The menu icon and the back area both just close the screen.
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode + "----"+resp.transaction);

        // Only pay responses are handled; any other type neither shows a message nor finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            // errCode 0 is success; every other code, including a user cancel, takes the failure
            // branch.
            if (resp.errCode == 0) {//支付成功

                if (progress_dialog != null) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }

                // Posts Opera.RealFinish on the event bus so that any subscriber can react to the
                // completed payment.
                EventBusBox.getDefault(WXPayEntryActivity.this).post(new Opera.RealFinish());

                IoCtrl.showMesg(WXPayEntryActivity.this, getText(R.string.payment_success).toString());
                //查询云存储状态，更新主机列表
                byte[] req = AVIOCTRLDEFs.SMsgIoctrlGetCloudStatusReq.createBuff(0, 0);
                CMD_Head cmd = new CMD_Head(Util.wxpaydid, 0, 33144, req);
                IpCamManager.getInstance().sendCmd(cmd);
                // The host list is refreshed after the command is queued, as in the polling path.
                QuickstartPreferences.getInstance().refreshhostlist();

            } else {//支付失败
                IoCtrl.showMesg(WXPayEntryActivity.this, getText(R.string.payment_failure).toString());
            }
            // Reached after either branch, so a pay result always closes this screen.
            finish();
        }


    }

    /**
     * Shows the loading dialog first, then queries the order saved under "mall_order_no"; the
     * reply goes to MyHandler as code 1.
     */
    private void getOrderInfo() {

        if (progress_dialog == null) {
            progress_dialog = new ProgressDialogMesg(WXPayEntryActivity.this, getString(R.string.dialog_loading), true);
            progress_dialog.show();
        }
        String mall_order_no = PreferBox.getString("mall_order_no", "");

        if (!TextUtils.isEmpty(mall_order_no)) {

            Map<String, Object> apiParams = new HashMap<String, Object>();
            // Both the token and the order number come from saved preferences, with an empty
            // string as the default.
            apiParams.put("token", PreferBox.getString("token", ""));
            apiParams.put("orderNo", mall_order_no);
            Map<String, String> urlMap = new HashMap<>();
            urlMap.put("url", Power.Url.API_MALL_ORDER_INFO);

            new HttpSyncPostUtil(myHandler, 1).execute(urlMap, apiParams);

        } else {//订单号为空
            // An empty order number only logs; no query is sent and no retry is scheduled.
            Log.i("handleMessage", "orderno is empty");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending retries and queued replies so that none of them runs after the activity
        // is destroyed.
        myHandler.removeCallbacksAndMessages(null);
    }

}
