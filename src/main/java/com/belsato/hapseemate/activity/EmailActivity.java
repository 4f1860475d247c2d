/*
 * Lists a fixed set of five sample messages in a vertical RecyclerView under a titled toolbar, and
 * tapping any row opens LifeEmailChatActivity. onCreate binds the views before filling the list,
 * because loadEmails attaches the adapter to recyclerView. The EmailItem inner class is the row
 * data handed to EmailAdapter.
 */
package com.belsato.hapseemate.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.adapter.EmailAdapter;

import java.util.ArrayList;
import java.util.List;

public class EmailActivity extends AppCompatActivity implements EmailAdapter.OnItemClickListener{

    private TextView titleText;
    private RecyclerView recyclerView;
    EmailAdapter adapter;
    /**
     * Row data, filled once by loadEmails and shared with the adapter.
     */
    List<EmailItem> emails = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        // Must run before loadEmails, which needs recyclerView to be bound.
        initViews();
        loadEmails();
    }

    /**
     * 初始化数据
     */
    private void loadEmails() {
        // Entries are built in place rather than loaded. They appear in the order added below, not
        // sorted by their time strings.
        EmailItem item1 = new EmailItem();
        item1.content = "近日，中共中央办公厅印发";
        item1.name = "陈小红";
        item1.time = "2016年11月11日 上午 10:30";

        EmailItem item2 = new EmailItem();
        item2.content = "习近平总书记强调：“全面依法治国，核心是坚持党的领导、人民当家作主、依法治国有机统一";
        item2.name = "周明";
        item2.time = "2016年11月13日 上午 10:35";

        EmailItem item3 = new EmailItem();
        item3.content = "国家监察“体改”既是对党的监督的强化，也是对党的领导的实化";
        item3.name = "吴涛";
        item3.time = "2016年11月19日 上午 10:45";

        EmailItem item4 = new EmailItem();
        item4.content = "近日，中共中央办公厅印发《关于在北京市、山西省、浙江省开展国家监察体制改革试点方案》";
        item4.name = "郑伟";
        item4.time = "2016年11月18日 上午 10:35";

        EmailItem item5 = new EmailItem();
        item5.content = "习近平总书记强调：“全面依法治国，核心是坚持党的领导、人民当家作主、依法治国有机统一";
        item5.name = "孙丽";
        item5.time = "2016年11月15日 上午 11:35";

        emails.add(item1);
        emails.add(item2);
        emails.add(item3);
        emails.add(item4);
        emails.add(item5);

        // The activity itself receives row clicks through onItemClick.
        adapter = new EmailAdapter(this,emails);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.person_center_email);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Item changes are not expected to resize the RecyclerView, so it can skip re-measuring
        // itself.
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onItemClick(View view, int position) {

        // Every row opens the same chat screen. No extra identifies the tapped message, and
        // position is only logged.
        Intent intent = new Intent(this,LifeEmailChatActivity.class);
        startActivity(intent);

        Log.e("EmailActivity","postion的值:"+position);
    }

    /**
     * This is an inner, non-static class, so each instance needs an enclosing EmailActivity, which
     * loadEmails supplies implicitly.
     */
    public class EmailItem{
        public String name;
        public String time;
        public String content;
    }
}
