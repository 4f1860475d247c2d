/*
 * Shows a chat-style list of email messages in a RecyclerView and lets the user append their own
 * messages. Six hard-coded messages fill the list that is shared with the EmailChatAdapter. The
 * send button turns the trimmed input into a "sent" message stamped with the current time, adds it
 * to that list and refreshes the adapter. A touch that starts outside the focused EditText hides
 * the soft keyboard before the event is dispatched as usual.
 */
package com.belsato.hapseemate.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.adapter.EmailChatAdapter;
import com.belsato.hapseemate.commutil.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 生活助理邮件聊天界面
 */

public class LifeEmailChatActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView titleView;
    private RecyclerView recyclerView;
    private EmailChatAdapter adapter;

    /**
     * The same list object is handed to the adapter, so appending here and then calling
     * setMessages keeps both views of the data in step.
     */
    List<EmailMessage> messages = new ArrayList<>();
    EditText inputContent;
    TextView sendButton;


    /**
     * Fetched once in onCreate and used by the send button; hideKeyboard fetches its own instance.
     */
    private InputMethodManager inputMethodManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_chat);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // initViews must run first because loadSampleMessages sets the adapter on the RecyclerView
        // that initViews looks up.
        initViews();
        loadSampleMessages();
    }

    /**
     * Messages appear in the order they are added, not sorted by their time text, so the 19th
     * shows before the 18th.
     */
    private void loadSampleMessages() {
        EmailMessage m1 = new EmailMessage();
        m1.content = "近日，中共中央办公厅印发";
        m1.sender = "陈美玲";
        m1.time = "2016年11月11日 上午 10:30";
        m1.type = "receive";

        EmailMessage m2 = new EmailMessage();
        m2.content = "习近平总书记强调：“全面依法治国，核心是坚持党的领导、人民当家作主、依法治国有机统一";
        m2.sender = "周文博";
        m2.time = "2016年11月13日 上午 10:35";
        m2.type = "receive";

        EmailMessage m3 = new EmailMessage();
        m3.content = "国家监察“体改”既是对党的监督的强化，也是对党的领导的实化";
        m3.sender = "吴建国";
        m3.time = "2016年11月19日 上午 10:45";
        m3.type = "sent";

        EmailMessage m4 = new EmailMessage();
        m4.content = "近日，中共中央办公厅印发《关于在北京市、山西省、浙江省开展国家监察体制改革试点方案》";
        m4.sender = "郑浩然";
        m4.time = "2016年11月18日 上午 10:35";
        m4.type = "sent";

        EmailMessage m5 = new EmailMessage();
        m5.content = "习近平总书记强调：“全面依法治国，核心是坚持党的领导、人民当家作主、依法治国有机统一";
        m5.sender = "孙立伟";
        m5.time = "2016年11月15日 上午 11:35";
        m5.type = "receive";

        EmailMessage m6 = new EmailMessage();
        m6.content = "近日，中共中央办公厅印发《关于在北京市、山西省、浙江省开展国家监察体制改革试点方案》";
        m6.sender = "孙立伟";
        m6.time = "2016年11月15日 上午 11:35";
        m6.type = "receive";


        messages.add(m1);
        messages.add(m2);
        messages.add(m3);
        messages.add(m4);
        messages.add(m5);
        messages.add(m6);

        // The adapter is created here, so onClick depends on this method having run before any
        // send.
        adapter = new EmailChatAdapter(this, messages);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("布吉");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        inputContent = (EditText) findViewById(R.id.edt_input_content);
        sendButton = (TextView) findViewById(R.id.tv_send_message);
        sendButton.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Item size changes do not resize the RecyclerView itself; appended rows only need a
        // scroll.
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_message:
                String content = inputContent.getText().toString().trim();
                // Input that is empty or only whitespace is ignored and the field keeps its text.
                if (content.isEmpty()) {
                    break;
                }
                Log.e("LifeEailChatActivity", "输入内容:" + content);
                // A sent message gets no sender; only content, time and type are set.
                EmailMessage sentMsg = new EmailMessage();
                sentMsg.content = content;
                sentMsg.time = DensityUtils.getCurrentTime();
                sentMsg.type = "sent";
                messages.add(sentMsg);
                recyclerView.smoothScrollToPosition(messages.size() - 1);
                adapter.setMessages(messages);
                // The keyboard is hidden using the send button's window token, then the input is
                // cleared for the next message.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                inputContent.setText("");
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the start of a gesture is checked, so a drag that ends inside the field does not
        // count; the event is always passed on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                // v is non-null here because isTouchOutsideEditText returns false for null.
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 判断触摸点是否在获得焦点的EditText之外
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Focus on anything other than an EditText, or no focus, never hides the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are exclusive, so a touch exactly on an edge counts as outside. For a
            // field at left 20, top 1000, 600 wide and 100 high, a touch at (300, 1050) is inside
            // and (300, 1100) is outside.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // A null token, such as from a detached view, skips the hide call.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Plain mutable holder; type is set to "receive" or "sent" and sender may stay null.
     */
    public class EmailMessage {
        public String content;
        public String sender;
        public String time;
        public String type;
    }
}
