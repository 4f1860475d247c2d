/*
 * Shows ten hard-coded alarm entries in a ListView, all built with the same image address, under a
 * toolbar whose back arrow closes the screen. initData fills alarmItems before initView passes
 * that list to AlarmAdapter, so onCreate must call them in that order.
 */
package com.belsato.hapseemate;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.AlarmAdapter;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.model.AlarmItem;

import java.util.ArrayList;
import java.util.List;

public class PlayAlarmActivity extends BaseShareActivity implements View.OnClickListener {

    private TextView titleView;
    private ListView alarmList;
    /**
     * Created where it is declared so initData can add to it; the adapter is given this list.
     */
    private List<AlarmItem> alarmItems=new ArrayList<>();
    private AlarmAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paly_alarm);
        this.initData();
        this.initView();
    }

    private void initData() {
        // One image address shared by all ten items, made from CommonUtil.imageName plus a .jpg
        // suffix and read once when the list is built.
        String image_url="http://www.service.example/"+   CommonUtil.imageName + ".jpg";
        AlarmItem a0=new AlarmItem("0",image_url,"教育1","北京斗地主1","1001","0");
        AlarmItem a1=new AlarmItem("1",image_url,"教育2","北京斗地主2","1001","0");
        AlarmItem a2=new AlarmItem("0",image_url,"教育3","北京斗地主3","1001","0");
        AlarmItem a3=new AlarmItem("1",image_url,"教育4","北京斗地主4","1001","0");
        AlarmItem a4=new AlarmItem("0",image_url,"教育5","北京斗地主5","1001","0");
        AlarmItem a5=new AlarmItem("1",image_url,"教育6","北京斗地主6","1001","0");
        AlarmItem a6=new AlarmItem("0",image_url,"教育7","北京斗地主7","1001","0");
        AlarmItem a7=new AlarmItem("0",image_url,"教育8","北京斗地主89","1001","0");
        AlarmItem a8=new AlarmItem("1",image_url,"教育9","北京斗地主9","1001","0");
        AlarmItem a9=new AlarmItem("0",image_url,"教育10","北京斗地主8","1001","0");
        alarmItems.add(a0);
        alarmItems.add(a1);
        alarmItems.add(a2);
        alarmItems.add(a3);
        alarmItems.add(a4);
        alarmItems.add(a5);
        alarmItems.add(a6);
        alarmItems.add(a7);
        alarmItems.add(a8);
        alarmItems.add(a9);
    }

    private void initView() {
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        titleView= (TextView) findViewById(R.id.tv_title);
       // The title is set as a fixed string rather than from resources.
       titleView.setText("开播提醒");
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayAlarmActivity.this.finish();
            }
        });
        alarmList= (ListView) findViewById(R.id.lv_alarm);

        adapter=new AlarmAdapter(this,alarmItems);
        alarmList.setAdapter(adapter);
    }
}
