/*
 * Shows a two-page device-setup tip carousel and then leads the user to the next add-device step.
 * onCreate fills list_imgs with image and tip pairs, and MyViewPageAdapter turns each pair into a
 * page. A page listener keeps the two indicator dots in step with the page on screen. onResume
 * starts a loop that flips the pager between its pages every 2 seconds, and onDestroy stops it.
 * The next button branches on the add_type extra: 0 asks for camera permission and then opens the
 * QR scanner, and any other value opens AddHotAiActivity. An OK result from either one ends this
 * screen with that result.
 */
package com.belsato.hapseemate.ac;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.old.WrapContentHeightViewPager;
import com.belsato.hapseemate.ui.other.TitleView;
import com.belsato.own.box.IoCtrl;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaveActivity extends AppCompatActivity implements View.OnClickListener {

    private WrapContentHeightViewPager viewPager;
    private ImageView iv_tuoyuan_1;
    private ImageView iv_tuoyuan_2;

    /**
     * Page data in display order; each map holds an "img" drawable id and a "tip" text, which
     * MyViewPageAdapter.instantiateItem reads back by position.
     */
    private final List<Map<String, Object>> list_imgs = new ArrayList<Map<String, Object>>();

    private MyViewPageAdapter myViewPageAdapter;

    private Button btn_next;


    private final Handler mHandler = new Handler();
    /**
     * Page the auto-rotation last moved to; only anniRun changes it, so manual swipes do not
     * update it.
     */
    private int currentIndex = 0;
    /**
     * Rotation loop; it is non-null while scheduled, which stops onResume from posting a second
     * loop.
     */
    private Runnable anniRun = null;
    private final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 4;
    private final int req_code_qrcode = 0;
    //添加设备的类型
    private int fromType = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_wave);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.parseColor("#2abda0"))
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true)
                .init();
        initToolBar();
        // 0, which is also the default when the extra is absent, selects the QR-scan path in
        // onClick; any other value selects AddHotAiActivity.
        fromType = getIntent().getIntExtra("add_type", 0);

        viewPager = (WrapContentHeightViewPager) findViewById(R.id.vp_tip);

        btn_next = (Button) findViewById(R.id.btn_next);
        iv_tuoyuan_1 = (ImageView) findViewById(R.id.iv_tuoyuan_1);
        iv_tuoyuan_2 = (ImageView) findViewById(R.id.iv_tuoyuan_2);

        Map<String, Object> one = new HashMap<String, Object>();
        one.put("img", R.mipmap.setup_device_1);
        one.put("tip", getText(R.string.wifi_config_setup_device_notice_one));
        list_imgs.add(one);// 第一个
        Map<String, Object> two = new HashMap<String, Object>();
        two.put("img", R.mipmap.setup_device_2);
        two.put("tip", getText(R.string.wifi_config_setup_device_notice_two));
        list_imgs.add(two);// 第2个

        myViewPageAdapter = new MyViewPageAdapter(list_imgs);
        viewPager.setAdapter(myViewPageAdapter);

        // 设置监听，主要是设置点点的背景
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // The list holds two pages, so only 0 and 1 occur; any other position falls back
                // to highlighting the first dot.
                if (arg0 == 0) {
                    iv_tuoyuan_1.setImageResource(R.mipmap.tuoyuan_selected);
                    iv_tuoyuan_2.setImageResource(R.mipmap.tuoyuan);
                } else if (arg0 == 1) {
                    iv_tuoyuan_2.setImageResource(R.mipmap.tuoyuan_selected);
                    iv_tuoyuan_1.setImageResource(R.mipmap.tuoyuan);
                } else {
                    iv_tuoyuan_1.setImageResource(R.mipmap.tuoyuan_selected);
                    iv_tuoyuan_2.setImageResource(R.mipmap.tuoyuan);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        btn_next.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The runnable is created only when none exists and is removed only in onDestroy, so it
        // keeps running across pause and resume, and repeated resumes do not stack loops.
        if (anniRun == null) {
            anniRun = new Runnable() {

                @Override
                public void run() {
                    // Toggles between 0 and 1: the first tick, 2 s after resume, shows page 2, the
                    // next tick returns to page 1, and so on.
                    if (currentIndex == 0) {
                        currentIndex = 1;
                    } else {
                        currentIndex = 0;
                    }

                    viewPager.setCurrentItem(currentIndex);
                    // Reposts itself so the flip repeats every 2000 ms until onDestroy removes it.
                    mHandler.postDelayed(this, 2000);

                }
            };
            mHandler.postDelayed(anniRun, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (anniRun != null) {
            mHandler.removeCallbacks(anniRun);
            anniRun = null;
        }
    }

    /**
     * 设置标题
     */
    private void initToolBar() {
        TitleView title = (TitleView) findViewById(R.id.acWifiConfigTipTitle);
        title.onData(R.string.wifi_setup_device);
        title.onBack((Activity) this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_next) {
            if (fromType == 0) {
                //配网
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The scan starts later from onRequestPermissionsResult if the user grants the
                    // permission; returning here keeps the scanner from opening without it.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_CAMERA_PERMISSIONS);
                    return;
                }
                startQrcodeActivity();
            } else {
                Intent intent = new Intent(this, AddHotAiActivity.class);
                intent.putExtra("TitleType", 1);
                intent.putExtra("add_type", 1);
                // Uses request code 0, the same value as req_code_qrcode, so the OK handling in
                // onActivityResult also covers this screen's result.
                this.startActivityForResult(intent, 0);
            }
        }
    }

    private void startQrcodeActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The scanner is addressed by class name inside this app's package, so that activity must
        // be declared in this app's manifest.
        intent.setClassName(WaveActivity.this.getApplicationContext(), "com.google.zxing.activity.CaptureActivity");
        intent.putExtra("from", 1);
        this.startActivityForResult(intent, req_code_qrcode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_CAMERA_PERMISSIONS) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and shows the deny message.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startQrcodeActivity();
            } else {
                // Permission Denied
                IoCtrl.showMesg(this, getString(R.string.deny_camera));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == req_code_qrcode || requestCode == 1) && resultCode == RESULT_OK) {
            // Passes the child's result data straight back to whoever started this screen and
            // closes it; other results leave this screen open.
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class MyViewPageAdapter extends PagerAdapter {

        private List<Map<String, Object>> list = null;

        public MyViewPageAdapter(List<Map<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page View itself as its key, so an identity comparison
            // is enough.
            return arg0 == arg1;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.item_add_device_tip, null);

            // Reads the outer list_imgs rather than the adapter's own list; onCreate passes that
            // same list to the constructor.
            Map<String, Object> map = list_imgs.get(position);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            TextView tv = (TextView) view.findViewById(R.id.tv_msg);

            // The drawable id was stored boxed as an Integer, so toString followed by parseInt
            // recovers it; the tip's toString turns the CharSequence from getText into plain text
            // and drops any styling.
            int imgId = Integer.parseInt(map.get("img").toString());
            String imgTip = map.get("tip").toString();
            iv.setImageResource(imgId);
            tv.setText(imgTip);

            // The pager expects each page to be attached to the container before it is returned.
            container.addView(view);

            return view;
        }

    }


}
