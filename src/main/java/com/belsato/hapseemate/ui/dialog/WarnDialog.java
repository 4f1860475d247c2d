/*
 * Shows a timed promotional popup for one host device. showDialog builds the dialog and posts a
 * file-list request, and the popup appears only if the response has an entry for the requested
 * network type (4G for position 0, WIFI for position 1) whose state is "0". That entry supplies
 * the image, loaded with Glide, and the countdown length in seconds, after which the popup closes
 * itself. Tapping the image opens a purchase flow for 4G or a cloud screen for WIFI, and the
 * no-prompt controls store today's date per device in preferences. The Context passed in must be
 * an Activity, since the click paths cast it.
 */
package com.belsato.hapseemate.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.CloudJumpActivity;
import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Power;
import com.belsato.own.box.DateUtils;
import com.belsato.own.box.LogBox;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.net.httputil.HttpSyncPostUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WarnDialog implements View.OnClickListener {


    /**
     * Replaced on each showDialog call and set to null by dismiss, so the other methods rely on
     * showDialog having run first.
     */
    private Dialog dialog;
    private TextView text_teime;
    private ImageView image_delet, image_bt;

    /**
     * Created at most once per WarnDialog instance; setTime skips creation once it exists.
     */
    CountDownTimer countDownTimer;
    private Context mContext;
    /**
     * Network type from showDialog: 0 selects the 4G entry and purchase flow, 1 the WIFI entry and
     * cloud screen.
     */
    private int index;
    private CheckBox warn_checkbox;
    private TextView text_noprompt;
    private CameraMate hostDevBean;

    /**
     * @param context  上下文
     * @param did
     * @param position 4g:0    wifi:1
     */
    public void showDialog(Context context, String did, int position) {
        // Host looked up by did; its fields fill the request and later decide what an image tap
        // does.
        hostDevBean = OWN.own().getHost(did);
        dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_warn);
        mContext = context;
        index = position;
        text_teime = dialog.findViewById(R.id.text_teime);
        image_delet = dialog.findViewById(R.id.image_delet);
        image_bt = dialog.findViewById(R.id.image_bt);
        warn_checkbox = dialog.findViewById(R.id.warn_checkbox);
        text_noprompt = dialog.findViewById(R.id.text_noprompt);
        image_delet.setOnClickListener(this);
        image_bt.setOnClickListener(this);
        text_noprompt.setOnClickListener(this);
        // Checking stores today's date under "today_not_warn" plus the did; unchecking stores an
        // empty string under the same key.
        warn_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                if (check) {
                    String today = DateUtils.getCurrentDay();
                    PreferBox.putString("today_not_warn" + did, today);
                } else {
                    PreferBox.putString("today_not_warn" + did, "");
                }

            }
        });
        // Request parameters: lang is "ch" when the device language is Chinese and "en" otherwise,
        // and SIM and iccid are sent only when non-empty.
        Map<String, String> map = new HashMap<>();
        map.put("platform", "ANDROID");
        map.put("fgroup", "marketAlert");
        map.put("type", "img");

        map.put("token", PreferBox.getString("token", ""));
        if (Locale.getDefault().getLanguage().equals("zh")) {
            map.put("lang", "ch");
        } else {
            map.put("lang", "en");
        }

        map.put("dtype", hostDevBean.dev_type);
        map.put("did", hostDevBean.did);
        if (hostDevBean.SIM != null && !hostDevBean.SIM.equals("")) {
            map.put("ctype", hostDevBean.SIM);
        }
        if (hostDevBean.iccid != null && !hostDevBean.iccid.equals("")) {
            map.put("iccid", hostDevBean.iccid);
        }

        Map<String, String> imgs = new HashMap<>();
        imgs.put("url", Power.Url.API_FILE_LIST);
        // The response arrives at handler with what set to 200; the dialog stays hidden until the
        // handler finds a matching entry.
        HttpSyncPostUtil post = new HttpSyncPostUtil(handler, 200);
        post.execute(imgs, map);


    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this WarnDialog.
     */
    public final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case 200:

                    try {
                        Object obj = msg.obj;
                        // No response body: the built dialog is dropped without ever being shown.
                        if (obj == null) {
                            dismiss();
                            return;
                        }
                        JSONObject json = JSON.parseObject(obj.toString());
                        String status = json.get("status").toString();


                        if ("200".equals(status)) {
                            // Each entry whose codeName matches index is handled: state "0" shows
                            // the dialog with its url and popDuration, and any other state
                            // dismisses it. Entries for the other network type are ignored, and if
                            // none matches, the dialog stays built but unshown.
                            JSONArray dataArry = JSON.parseArray(json.get("data").toString());

                            LogBox.v(index + "---数据---" + dataArry.toString());
                            for (int i = 0; i < dataArry.size(); i++) {
                                JSONObject dataObj = dataArry.getJSONObject(i);
                                if (dataObj.get("codeName").equals("4G") && index == 0) {
                                    if (dataObj.get("state").toString().equals("0")) {
                                        Glide.with(mContext).load(dataObj.get("url")).into(image_bt);
                                        // popDuration is cast straight to int, so it must arrive
                                        // as an Integer; any other type throws and lands in the
                                        // catch below.
                                        int time = (int) (dataObj.get("popDuration"));
                                        setTime(time);
                                    } else {
                                        dismiss();
                                    }

                                } else if (dataObj.get("codeName").equals("WIFI") && index == 1) {
                                    if (dataObj.get("state").toString().equals("0")) {
                                        Glide.with(mContext).load(dataObj.get("url")).into(image_bt);
                                        int time = (int) (dataObj.get("popDuration"));
                                        setTime(time);
                                    } else {
                                        dismiss();
                                    }
                                }
                            }

                        } else {

                            dismiss();
                        }

                    } catch (Exception e) {
                        // A parse or cast failure only prints the trace; the dialog stays unshown.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_bt:
                try {
                    // Closes the window directly, leaving the dialog field set, before moving on
                    // to the next screen.
                    dialog.dismiss();
                    if (index == 0) {

                        // A 4G purchase needs both url and iccid; if either is null or empty, an
                        // error message is shown instead.
                        if (hostDevBean.url == null || hostDevBean.url.equals("")) {
                            DialogSingleButtonMesg mesg = DialogSingleButtonMesg.createDialogConfig();
                            mesg.showDialog((Activity) mContext, mContext.getText(R.string.dialog_hint).toString(), mContext.getString(R.string.list_cz_gggg_error),
                                    mContext.getString(R.string.ok), v -> mesg.dismissDialog());
                            return;
                        }

                        if (hostDevBean.iccid == null || hostDevBean.iccid.equals("")) {
                            DialogSingleButtonMesg mesg = DialogSingleButtonMesg.createDialogConfig();
                            mesg.showDialog((Activity) mContext, mContext.getText(R.string.dialog_hint).toString(), mContext.getString(R.string.list_cz_gggg_error),
                                    mContext.getString(R.string.ok), v -> mesg.dismissDialog());
                            return;
                        }
                        // Without an appletId the purchase goes through Util.GBuy with the iccid
                        // and url; otherwise Util.onApplet opens the url with the appletId.
                        if(hostDevBean.appletId == null || hostDevBean.appletId.equals("")){
                            Util.GBuy((Activity) mContext, hostDevBean.iccid, hostDevBean.url);
                        }else{
                            Util.onApplet((Activity) mContext, hostDevBean.url, hostDevBean.appletId);
                        }


                    } else if (index == 1) {
                        // 99 equals CLOUDSELECT and is used as the request code for
                        // CloudJumpActivity.
                        gotocloud(99);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.image_delet:
                dismiss();
                break;
            case R.id.text_noprompt:
                String today = DateUtils.getCurrentDay();
                // Toggles the checkbox from its label; setChecked also fires the listener set in
                // showDialog, which writes the same value under the same key.
                if (warn_checkbox.isChecked()) {
                    warn_checkbox.setChecked(false);
                    PreferBox.putString("today_not_warn" + hostDevBean.did, "");
                } else {
                    warn_checkbox.setChecked(true);
                    PreferBox.putString("today_not_warn" + hostDevBean.did, today);
                }
                break;
        }

    }

    public void gotocloud(int type) {
        Intent intent = new Intent((Activity) mContext, CloudJumpActivity.class);
        intent.putExtra("did", hostDevBean.did);
        ((Activity) mContext).startActivityForResult(intent, type);
    }

    public static final int CLOUDSELECT = 99;

    public void setTime(int time) {
        try {
            dialog.show();
            // Back no longer closes the popup, which leaves the close icon, the image tap and the
            // end of the countdown.
            dialog.setCancelable(false);

            if (countDownTimer == null) {
                // time is in seconds, so a popDuration of 5 runs 5000 ms with a tick each second.
                countDownTimer = new CountDownTimer(time * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates, so 4500 ms left shows "4s".
                        long current = millisUntilFinished / 1000;
                        text_teime.setText(((int) current) + "s");
                    }

                    @Override
                    public void onFinish() {

                        dismiss();
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only when showing but always drops the reference, so showDialog must run again
     * before the dialog can be used.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
