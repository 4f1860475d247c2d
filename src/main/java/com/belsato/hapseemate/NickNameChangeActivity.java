/*
 * Lets the user edit a nickname passed in as the "nick_name" extra and submit it from the
 * action-bar OK item. The name is posted with the stored token through HttpTask. The reply comes
 * back to resultHandler as message code 1. On status "0" the activity returns the new name to its
 * caller with result code 13 and closes. Other known statuses show a toast.
 */
package com.belsato.hapseemate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belsato.hapseemate.device.ApiResponse;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class NickNameChangeActivity extends AppCompatActivity {

    private EditText nickNameInput;
    /**
     * Kept as a field so resultHandler can return the submitted name once the asynchronous reply
     * arrives.
     */
    private String newNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nike_name);

        initViews();
    }

    private void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.host_setting_name);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Prefilled from the "nick_name" extra; a missing extra yields null, which is passed to
        // setText as is.
        nickNameInput = (EditText)findViewById(R.id.et_nick_name);
        Intent intent = getIntent();
        String name =intent.getStringExtra("nick_name");
        nickNameInput.setText(name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_no_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_ok:

                // The blank check uses the trimmed text, but the untrimmed text is what gets
                // submitted.
                newNickName= nickNameInput.getText().toString();
                if(newNickName.trim().equals("")){
                    ToastUtil.show(NickNameChangeActivity.this, getString(R.string.nick_name_empt));
                }else {
                    submitNickName(newNickName);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * params2 carries only the target url and params the form fields; HttpTask receives them in
     * that order. The 1 passed with resultHandler is the code the reply arrives under.
     */
    public void submitNickName(String name){
        String token= CommonUtil.getString(NickNameChangeActivity.this, "token");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token",token);
        params.put("name",name);
        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("url", "https://www.service-host.example/user/modename.html");
        new HttpTask( resultHandler, 1).execute(params2, params);
    }


    /**
     * Handles only code 1, the reply to submitNickName.
     */
    public Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(msg.obj!=null) {
                        Gson gson = new Gson();
                        ApiResponse<String> res = gson.fromJson(msg.obj.toString(),
                                new TypeToken<ApiResponse<String>>() {
                                }.getType());
                        // Statuses other than "0", "-2" and "-3" show nothing and leave the screen
                        // open.
                        String result=res.getStatus();
                        if("0".equals(result)){
                            ToastUtil.show(NickNameChangeActivity.this, getString(R.string.host_setting_success));
                            Intent intent=new Intent();
                            intent.putExtra("nick_name",newNickName);
                            // Result code 13 with the "nick_name" extra is what the calling screen
                            // receives on success.
                            setResult(13,intent);
                            NickNameChangeActivity.this.finish();
                        }else if("-2".equals(result)){
                            ToastUtil.show(NickNameChangeActivity.this, getString(R.string.system_error_please_connect_system_managers));
                        }else if("-3".equals(result)){
                            ToastUtil.show(NickNameChangeActivity.this, getString(R.string.the_token_overdue_invalid));
                        }
                    }else{
                        // A null reply object is reported with a general system-error toast.
                        ToastUtil.show(NickNameChangeActivity.this, getString(R.string.sys_err));
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


}
