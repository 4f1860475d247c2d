/*
 * Lets the user rename a host device, either by typing in an edit field or by tapping one of five
 * preset checkboxes whose paired text views supply the name. onCreate reads the device id and
 * current name from the intent, fills the field and ticks the matching preset. The title bar's
 * done action runs saveTitle, which closes on an unchanged name and otherwise validates the text
 * before checkName posts it to a web API through HttpSyncPostUtil. webHandler then gets the reply,
 * updates the local record on status "0", posts a ChangeDevName event and finishes the screen.
 */
package com.belsato.hapseemate.ac;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.OWN;
import com.belsato.own.app.Opera;
import com.belsato.own.app.Power;
import com.belsato.own.box.CommUtil;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.PreferBox;
import com.belsato.own.box.Util;
import com.belsato.own.md.db.Device;
import com.belsato.own.md.mate.CameraMate;
import com.belsato.own.net.httputil.AESUtil;
import com.belsato.own.net.httputil.HttpSyncPostUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置主机名称
 */
public class HostNameTabActivity extends AppCompatActivity implements View.OnClickListener{
	/**
	 * Looked up from OWN by the intent's "_did"; its id and name are what a successful rename
	 * updates.
	 */
	private CameraMate hostDevBean;
	private ProgressDialogMesg progress_dialog=null;
	private EditText	host_name;
	private String	DID;
	private String	devName;
	private CheckBox checkbox_1,checkbox_2,checkbox_3,checkbox_4,checkbox_5;
	private TextView textview_1,textview_2,textview_3,textview_4,textview_5;
	/**
	 * bts and txs are parallel lists filled in the same 1 to 5 order, so index i pairs checkbox i
	 * with the text view whose label is that preset's name; both selection methods rely on this
	 * pairing.
	 */
	List<CheckBox> bts=new ArrayList<>();
	List<TextView> txs=new ArrayList<>();
	/**
	 * Kept in a field because the HTTP reply arrives later in webHandler, which applies this value
	 * on success.
	 */
	private String newname;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host_name_tab);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ImmersionBar.with(HostNameTabActivity.this).fitsSystemWindows(true)
				.statusBarColorInt(Color.parseColor("#2abda0"))
				.navigationBarColorInt(Color.BLACK)
				.autoDarkModeEnable(true).init();
		
		DID=getIntent().getStringExtra("_did");
		devName=getIntent().getStringExtra("hostName");
		hostDevBean=OWN.own().getHost(DID);
		
		TitleView view=findViewById(R.id.acHostNameTitle);
		view.onData(R.string.dev_name);
		view.onBack((Activity) this);
		view.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		view.getBackView().setImageResource(R.mipmap.add_dev_back);
		view.onOtherText(R.string.done, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTitle();
			}
		});
		host_name=(EditText)findViewById(R.id.host_name);
		checkbox_1=(CheckBox)findViewById(R.id.checkbox_1);
		checkbox_2=(CheckBox)findViewById(R.id.checkbox_2);
		checkbox_3=(CheckBox)findViewById(R.id.checkbox_3);
		checkbox_4=(CheckBox)findViewById(R.id.checkbox_4);
		checkbox_5=(CheckBox)findViewById(R.id.checkbox_5);

		textview_1=findViewById(R.id.textview_1);
		textview_2=findViewById(R.id.textview_2);
		textview_3=findViewById(R.id.textview_3);
		textview_4=findViewById(R.id.textview_4);
		textview_5=findViewById(R.id.textview_5);

		checkbox_1.setOnClickListener(this);
		checkbox_2.setOnClickListener(this);
		checkbox_3.setOnClickListener(this);
		checkbox_4.setOnClickListener(this);
		checkbox_5.setOnClickListener(this);
		host_name.setText(devName);

		bts.add(checkbox_1);

		bts.add(checkbox_2);

		bts.add(checkbox_3);

		bts.add(checkbox_4);

		bts.add(checkbox_5);

		txs.add(textview_1);
		txs.add(textview_2);
		txs.add(textview_3);
		txs.add(textview_4);
		txs.add(textview_5);
		// Must run after both lists are filled, otherwise the loop would see empty lists and tick
		// nothing.
		setButtonUnable(devName);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Ticks and highlights each preset whose label equals the given text exactly and clears the
	 * rest, so a custom name leaves all five unticked; a null argument also clears all, since
	 * equals(null) is false.
	 */
	private void setButtonUnable(String bunText){
		for (int i = 0; i < bts.size(); i++) {
			if(txs.get(i).getText().toString().equals(bunText)){
				bts.get(i).setChecked(true);
				txs.get(i).setTextColor(getResources().getColor(R.color.color_2abda0));
			}
			else{
				bts.get(i).setChecked(false);
				txs.get(i).setTextColor(getResources().getColor(R.color.color_text_2));
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Maps the five checkbox ids to indexes 0 to 4 of bts and txs.
		switch (v.getId()){
			case R.id.checkbox_1:
				setButtonSelect(0);
				break;
			case R.id.checkbox_2:
				setButtonSelect(1);
				break;
			case R.id.checkbox_3:
				setButtonSelect(2);
				break;
			case R.id.checkbox_4:
				setButtonSelect(3);
				break;
			case R.id.checkbox_5:
				setButtonSelect(4);
				break;

		}
	}
	
	private void saveTitle(){
		
		String ed=host_name.getText().toString();
		// An unchanged name closes the screen without any request or message.
		if(devName.equals(ed)){
			finish();
		}else{
			// Text flagged by Util.isSpecialChar gets a hint and the screen stays open for
			// editing.
			if(!Util.isSpecialChar(ed)){
				sendCmdChangHostName(ed);
			}else{
				IoCtrl.showMesg2(HostNameTabActivity.this, getText(R.string.device_modify_hint).toString());
			}
		}
	}

	/**
	 * Exclusive selection: only index bunID stays ticked and its label is copied into the edit
	 * field; tapping an already ticked box keeps it ticked because the loop checks it again.
	 */
	private void setButtonSelect(int bunID){
		for (int i = 0; i < bts.size(); i++) {
			if(i==bunID){
				bts.get(i).setChecked(true);
				txs.get(i).setTextColor(getResources().getColor(R.color.color_2abda0));
				host_name.setText(txs.get(i).getText());
			}else{
				bts.get(i).setChecked(false);
				txs.get(i).setTextColor(getResources().getColor(R.color.color_text_2));
			}
		}

	}
	
	private void sendCmdChangHostName(final String hName){
		// Empty text or more than 100 characters is refused with a message; the emoji check below
		// uses the trimmed text, while the untrimmed text is what gets sent.
		if(TextUtils.isEmpty(hName) || hName.length()>100){
			IoCtrl.showMesg2(this,getString(R.string.host_setting_name_empt));
		}else{

			if(IoCtrl.containsEmoji(hName.trim())){
				IoCtrl.showMesg2(this ,getString(R.string.nick_name_emoji));
			}else{
				// The dialog is created and shown only while the field is null; webHandler
				// dismisses it when any reply arrives.
				if(progress_dialog==null){
					progress_dialog=new ProgressDialogMesg(this, getString(R.string.dialog_loading), false, 15);
					progress_dialog.show();
				}
				// Must be set before checkName, which reads newname rather than a parameter.
				this.newname = hName;
				checkName();
			}
		}
	}


	/**
	 * Reply code 1 matches the code given to HttpSyncPostUtil in checkName. A null body shows a
	 * system error, status "0" saves the name via Device.onName and on the bean, any other status
	 * shows failure, and JSON without "status" shows nothing; the event and finish follow in every
	 * case, even after a parse exception.
	 */
	private final Handler webHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(progress_dialog!=null){
				progress_dialog.dismiss();
			}

			if (msg.what == 1) {
				try {
					 if(msg.what==1){
						if(null!=msg.obj){
							JSONObject obj=new JSONObject(msg.obj.toString());
							if(obj.has("status")){
								String errCode=obj.getString("status");
								if(null!=errCode&&"0".equals(errCode)){
									Device.onName(hostDevBean.id,newname);
									hostDevBean.name = newname;
									IoCtrl.showMesg2(HostNameTabActivity.this,getString(R.string.host_setting_success));//修改成功
								}else{
									IoCtrl.showMesg2(HostNameTabActivity.this,getString(R.string.host_setting_fail));//修改失败
								}
							}
						}else{
							IoCtrl.showMesg2(HostNameTabActivity.this,getString(R.string.sys_err));
						}
						// Carries the bean's name, which is still the old name unless the server
						// returned status "0".
						EventBusBox.getDefault(HostNameTabActivity.this).post(new Opera.ChangeDevName(hostDevBean.did, hostDevBean.name));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		}
	};

	private void checkName(){
		// The name is encoded with CommUtil.encode and the device id encrypted with AESUtil; the
		// token falls back to an empty string if none is stored.
		String newName= CommUtil.encode(newname);
		Map<String,String> mp=new HashMap<>();
		mp.put("utoken", PreferBox.getString("token",""));
		mp.put("did", AESUtil.encryptDataweb(DID));
		mp.put("name",newName);
		Map<String,String> hp=new HashMap<>();
		hp.put("url", Power.Url.API_DEV_UPDATE_NAME_URL);
		HttpSyncPostUtil task=new HttpSyncPostUtil(webHandler,1);
		task.execute(hp,mp);

		// Runs right after the request is started, without waiting for its reply.
		PreferBox.putString("olddevlist",createJson3());

	}
	/**
	 * Builds a JSON array of did, pwd and name for cameras whose id equals 99999999, skipping all
	 * others; with no match it returns "[]", and on a JSONException it returns an empty string.
	 */
	private String createJson3(){
		JSONArray arr=null;
		try{
			arr=new JSONArray();
			for (CameraMate l : OWN.own().getCameras()){
				if(l.id != 99999999) continue;
				JSONObject obj=new JSONObject();
				obj.put("did",l.did);
				obj.put("pwd",l.pw);
				obj.put("name",l.name);
				arr.put(obj);
			}
			return  arr.toString();
		}catch (JSONException e){
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



}
