/*
 * Collects a device fault report and posts it as JSON. The user picks one of five radio
 * categories; the last also shows a free-text reason field. Device identifiers arrive as intent
 * extras in onCreate. The submit handler adds phone model, OS version and app version and sends
 * the map to Power.Url.YEJIANBAOZHANG. The reply reaches mHandler as message 300, which closes the
 * progress dialog and either finishes the activity on status "200" or shows an error. content is
 * the shared state between the radio listeners and submit.
 */
package com.belsato.hapseemate.ac;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.app.Power;
import com.belsato.own.box.CommUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.PreferBox;
import com.belsato.own.md.old.GsonResultBean;
import com.belsato.own.net.HttpSyncPostJsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

public class BaozhangActivity extends AppCompatActivity
{
    private EditText text_cause, text_number;
    private Button but_submit;
    private RadioGroup radioGroup;
    private TextView text_view;
    /**
     * Category text of the last clicked radio option; it stays null until a click, and null blocks
     * submission.
     */
    private String content;
    private String DID;
    private String iccid;
    private String deviceType;
    private String devicePwd;
    private String firmwareVersion;
    /**
     * Set only while a request is in flight; it is nulled on dismissal so the handler and
     * errorType never dismiss it twice.
     */
    private ProgressDialogMesg progress_dialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baozhang);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(Color.parseColor("#2abda0")).navigationBarColorInt(Color.BLACK).autoDarkModeEnable(true).init();
        bindElement();

        // Read after bindElement, which is fine because these values are only used when submit is
        // tapped. A missing extra stays null and goes into the map as null.
        DID = getIntent().getStringExtra("_did");
        deviceType = getIntent().getStringExtra("dev_type");
        iccid = getIntent().getStringExtra("iccid");
        devicePwd = getIntent().getStringExtra("devicePwd");
        firmwareVersion = getIntent().getStringExtra("firmwareVersion");
    }


    private void bindElement()
    {
        TitleView titleView = findViewById(R.id.bangzhangTitle);
        titleView.onData(getString(R.string.bz_title));
        titleView.onBack(BaozhangActivity.this);
        titleView.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.getBackView().setImageResource(R.mipmap.add_dev_back);


        radioGroup = findViewById(R.id.radioGroup1);
        text_cause = findViewById(R.id.text_cause);
        text_number = findViewById(R.id.text_number);
        but_submit = findViewById(R.id.but_submit);
        text_view = findViewById(R.id.text_view);

        but_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // Null means no category has been clicked yet, so the user is told to choose
                    // one.
                    if(content == null)
                    {
                        IoCtrl.showMesg(BaozhangActivity.this, getString(R.string.bz_tishi));
                        return;
                    }

                    String cause = text_cause.getText().toString();
                    // The reason text is required only for the last category (index 4); other
                    // categories send even with the field empty.
                    if(content.equals("其他"))
                    {
                        if(cause.isEmpty())
                        {
                            IoCtrl.showMesg(BaozhangActivity.this, getString(R.string.bz_yuanyi));
                            return;
                        }
                    }

                    if(!CommUtil.isNetworkAvailable(getBaseContext()))
                    {
                        IoCtrl.showMesg(BaozhangActivity.this, getString(R.string.net_work_err));
                        return;
                    }


                    String phoneModel = Build.MODEL;
                    String phoneOsVersion = Build.VERSION.RELEASE;
                    // getPackageInfo can throw NameNotFoundException. The outer catch only prints
                    // it, so in that case no request is sent and no dialog appears.
                    String appVersion = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;

                    // Example: picking index 4 and typing "lens cracked" sends "lens cracked" as
                    // content. Picking index 1 sends that category's text, ignoring any reason
                    // typed before switching, since the hidden field keeps its text.
                    String report = content;
                    if(content.equals("其他") && !cause.isEmpty())
                    {
                        report = cause;
                    }

                    Map<String, String> datamap = new HashMap<>();
                    datamap.put("platform", "ANDROID");
                    datamap.put("token", PreferBox.getString("token", ""));
                    datamap.put("content", report);
                    datamap.put("contact", text_number.getText().toString());
                    datamap.put("phoneModel", phoneModel);
                    datamap.put("phoneOsVersion", phoneOsVersion);
                    datamap.put("appVersion", appVersion);
                    datamap.put("iccid", iccid);
                    datamap.put("did", DID);
                    datamap.put("deviceType", deviceType);
                    datamap.put("devicePwd", devicePwd);
                    datamap.put("firmwareVersion", firmwareVersion);
                    datamap.put("manufacture", "");
                    String json = new Gson().toJson(datamap);

                    // The 300 here is the message code mHandler switches on; the reply arrives
                    // there.
                    HttpSyncPostJsonUtil syncPostJsonUtil = new HttpSyncPostJsonUtil(mHandler, 300, 1);
                    syncPostJsonUtil.execute(Power.Url.YEJIANBAOZHANG, json);

                    // Shown after execute, and closed either in mHandler or in errorType.
                    progress_dialog = new ProgressDialogMesg(BaozhangActivity.this, 1, getText(R.string.dialog_loading).toString(), true);
                    progress_dialog.show();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        checkRgSelected();
    }


    /**
     * Created during construction on the main thread with no Looper argument, so it binds to that
     * thread's looper and can touch views directly.
     */
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // Only code 300 is handled; any other message is ignored.
            switch(msg.what)
            {
                case 300:
                    if(msg.obj != null)
                    {
                        Gson gson = new Gson();
                        GsonResultBean<Map<String, String >> resultMap = gson.fromJson(msg.obj.toString(), new TypeToken<GsonResultBean<Map<String, String>>>()
                        {
                        }.getType());
                        // A reply that parses to null, or a null msg.obj, falls to errorType. Any
                        // parsed reply closes the dialog before its status is checked.
                        if(resultMap != null)
                        {
                            if(progress_dialog != null)
                            {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            // The status is compared as the string "200"; any other value keeps
                            // the activity open so the user can resubmit.
                            if("200".equals(resultMap.getStatus()))
                            {
                                IoCtrl.showMesg(BaozhangActivity.this, getString(R.string.bz_success));
                                finish();
                            }
                            else
                            {
                                IoCtrl.showMesg(BaozhangActivity.this, getString(R.string.bz_error));
                            }
                        }
                        else
                        {
                            errorType();
                        }
                    }
                    else
                    {
                        errorType();
                    }
                    break;
            }
        }
    };


    /**
     * Each child's click listener checks that child, stores its index in the group's tag and
     * updates content. The first click, while the tag is still null, also clears any check the
     * layout set. Both branches end in the same state, so the tag only records the last index.
     */
    private void checkRgSelected()
    {
        for(int i = 0; i < radioGroup.getChildCount(); i++)
        {
            final int selected = i;
            radioGroup.getChildAt(i).setOnClickListener(view ->
            {
                if((Integer)radioGroup.getTag() == null)
                {
                    radioGroup.clearCheck();
                    radioGroup.check(view.getId());
                    radioGroup.setTag(selected);
                    setContent(selected);
                }
                else
                {
                    radioGroup.check(view.getId());
                    radioGroup.setTag(selected);
                    setContent(selected);
                }
            });
        }
    }

    /**
     * Maps child index 0 to 4 to the category text sent as content. An index above 4 leaves
     * content unchanged but still hides the reason field. Example: clicking child 2 sets the third
     * category and hides the label and text field.
     */
    private void setContent(int selected)
    {
        if(selected == 0)
        {
            content = "图像异常";
        }
        else if(selected == 1)
        {
            content = "无法连接";
        }
        else if(selected == 2)
        {
            content = "无法充值";
        }
        else if(selected == 3)
        {
            content = "无法回放";
        }
        else if(selected == 4)
        {
            content = "其他";
        }
        // The reason label and its field are visible only while the last category is chosen.
        if(selected == 4)
        {
            text_view.setVisibility(View.VISIBLE);
            text_cause.setVisibility(View.VISIBLE);
        }
        else
        {
            text_view.setVisibility(View.GONE);
            text_cause.setVisibility(View.GONE);
        }
    }


    /**
     * Used when the reply is missing or unparseable: it closes any open dialog and shows the
     * generic system error, leaving the form filled so the user can retry.
     */
    private void errorType()
    {
        if(progress_dialog != null)
        {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
        IoCtrl.showMesg(BaozhangActivity.this, getString(R.string.sys_err));
    }
}
