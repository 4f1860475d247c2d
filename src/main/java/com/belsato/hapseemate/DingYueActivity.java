/*
 * Builds a subscription screen: onCreate first fills the subscriptions list with ten AlarmItem
 * test entries, then initViews sets the toolbar title and back navigation, finds the grid view and
 * shows a toast.
 */
package com.belsato.hapseemate;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belsato.hapseemate.device.AlarmItem;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DingYueActivity extends BaseShareActivity {
    private GridView gridView;
    private TextView titleView;
    /**
     * Holds the entries from loadSubscriptions in the order added: item first, then item1 through
     * item9.
     */
    private List<AlarmItem> subscriptions = new ArrayList<AlarmItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ding_yue);
        loadSubscriptions();//初始化订阅数组元素
        initViews();
    }

    /**
     * The toolbar's own title is cleared so only the tv_title text shows, and the back arrow
     * finishes the activity.
     */
    private void initViews(){
        Toolbar toolbar  = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("我的订阅");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridView = (GridView) findViewById(R.id.gv);
        ToastUtil.showToast(this, "DingYueActivity执行");
    }

    //给订阅中心添加测试数据
    private void loadSubscriptions(){
        // Every entry shares one image address built from CommonUtil.imageName and one stream
        // address. The entries differ only in the name, the number and the "0" or "1" string
        // passed to AlarmItem.
        String imgUrl = "http://www.vendor.example/" + CommonUtil.imageName + ".jpg";
         AlarmItem item1 = new AlarmItem(imgUrl, "TT", 1230, "rtmp://video.vendor.example/stream/ipc5", "0");
        AlarmItem item = new AlarmItem(imgUrl, "TT", 1230, "rtmp://video.vendor.example/stream/ipc5", "0");
        AlarmItem item2 = new AlarmItem(imgUrl, "小明", 450, "rtmp://video.vendor.example/stream/ipc5", "1");
        AlarmItem item3 = new AlarmItem(imgUrl, "小红", 130, "rtmp://video.vendor.example/stream/ipc5", "0");
        AlarmItem item4 = new AlarmItem(imgUrl, "json", 8888, "rtmp://video.vendor.example/stream/ipc5", "1");
        AlarmItem item5 = new AlarmItem(imgUrl, "哈哈", 12300, "rtmp://video.vendor.example/stream/ipc5", "1");
        AlarmItem item6 = new AlarmItem(imgUrl, "李四", 12365, "rtmp://video.vendor.example/stream/ipc5", "1");
        AlarmItem item7 = new AlarmItem(imgUrl, "yy22", 789, "rtmp://video.vendor.example/stream/ipc5", "0");
        AlarmItem item8 = new AlarmItem(imgUrl, "rr789", 123, "rtmp://video.vendor.example/stream/ipc5", "0");
        AlarmItem item9 = new AlarmItem(imgUrl, "iii", 456, "rtmp://video.vendor.example/stream/ipc5", "0");
        // item is added before item1, so the two entries built from identical arguments sit at
        // positions 0 and 1.
        subscriptions.add(item);
        subscriptions.add(item1);
        subscriptions.add(item2);
        subscriptions.add(item3);
        subscriptions.add(item4);
        subscriptions.add(item5);
        subscriptions.add(item6);
        subscriptions.add(item7);
        subscriptions.add(item8);
        subscriptions.add(item9);

    }


}
