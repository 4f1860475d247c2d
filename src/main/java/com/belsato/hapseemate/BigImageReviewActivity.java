/*
 * Shows one stored image that must first be resolved to a signed address. onCreate sends the token
 * and key through HttpTask, and resultHandler reads the JSON reply, loads signurl into the image
 * view with Glide and dismisses the loading dialog. Sharing and saving depend on that reply:
 * prepareBitmap takes the image view's drawing cache once signUrl is set, and buildWebpageObject
 * writes that bitmap to a timestamped JPEG and remembers its path for targets that take a file.
 * onDestroy recycles the captured bitmap.
 */
package com.belsato.hapseemate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.commutil.IdGenerator;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BigImageReviewActivity extends BaseShareActivity implements View.OnClickListener {
    private ImageView imageView;
    private TextView titleView;
    private DisplayMetrics metrics;
    private LinearLayout maskLayout;//分享面板蒙层
    /**
     * Directory name from IdGenerator; every JPEG written by buildWebpageObject goes under it.
     */
    private String saveDir = IdGenerator.generate();
    /**
     * Passed as firstShare when a share needs a file, so buildWebpageObject saves without showing
     * toasts.
     */
    private final int fixedZero = 0;
    /**
     * Set only after a successful JPEG write. Share cases reuse it, so they write a file only
     * while it is still null.
     */
    private String savedPath = null;
    private int screenWidth = 0;
    /**
     * Set only when the server replies with status "0"; prepareBitmap and buildWebpageObject do
     * nothing while it is null.
     */
    private String signUrl = null;
    /**
     * The image view's drawing cache captured by prepareBitmap, shared by all share and save paths
     * and recycled in onDestroy.
     */
    private Bitmap bitmap = null;
    /**
     * Static, so one reference is shared by all instances. The handler sets it to null after
     * dismissing, so the dismiss happens only once.
     */
    private static LoadingDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_big_image);
        metrics = getResources().getDisplayMetrics();//获取屏幕宽度
        screenWidth = metrics.widthPixels;
        Toolbar bar = (Toolbar) findViewById(R.id.toolbar);
        bar.setBackgroundColor(getResources().getColor(R.color.white));
        setSupportActionBar(bar);
        bar.setNavigationIcon(R.mipmap.ibtn_back_title);
        bar.setTitle("");
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The key extra must be present. The title is its last path segment, e.g. "a/b/c.jpg"
        // gives "c.jpg"; a key with no slash shows whole, because lastIndexOf returns -1 and
        // substring starts at 0.
        String keyStr = getIntent().getStringExtra("key");
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(keyStr.substring(keyStr.lastIndexOf("/") + 1));
        maskLayout = (LinearLayout) findViewById(R.id.ll_mask);
        imageView = (ImageView) findViewById(R.id.iv_big);
        progressDialog = new LoadingDialog(this, getString(R.string.dialog_loading), false);
        progressDialog.show();
        // Request parameters are the stored token, the object key, and m3u8flg fixed to "1".
        String token = CommonUtil.getPreference(this, "token");
        Map<String,String> params = new HashMap<String,String>();
        params.put("token",token);
        params.put("key",keyStr);
        params.put("m3u8flg","1");
        Map<String,String> url = new HashMap<String,String>();
        url.put("url","https://www.vendor.example/alioss/geturl.html");
        // The 0 passed here matches the msg.what value the handler acts on.
        HttpTask task = new HttpTask(resultHandler,0);
        task.execute(url,params);

    }

    /**
     * Created during construction on the main thread, so it handles messages on that thread's
     * looper. The reply is parsed as a flat string map: status "0" loads signurl, other statuses
     * toast the result field, and a null reply toasts a system error.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Object respObj = msg.obj;
                if (respObj != null) {
                    String respStr = respObj.toString();
                    Map<String, String> respMapS = null;
                    Gson son = new Gson();
                    java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
                    }.getType();
                    respMapS = son.fromJson(respStr, type);
                    if (respMapS != null) {
                        if ("0".equals(respMapS.get("status"))) {
                            signUrl = respMapS.get("signurl");
                            // Disk caching and animation are turned off for this load, and the
                            // placeholder shows until the image arrives.
                            Glide.with(BigImageReviewActivity.this)
                                    .load(signUrl)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .placeholder(R.mipmap.markt_dan_default)
                                    .into(imageView);

                        } else {
                            ToastUtil.showToast(BigImageReviewActivity.this, respMapS.get("result"));
                        }
                    }
                } else {
                    ToastUtil.showToast(BigImageReviewActivity.this, getString(R.string.sys_err));
                }
                // Runs for every msg.what 0 reply, whatever its outcome, so the loading dialog
                // never outlives the request.
                if (progressDialog != null) {//取消dialog
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    };
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share://分享
                showSharePopup(maskLayout,true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Each click first tries to capture the bitmap. Before signurl is set, or if the drawing
        // cache gives null, the click is ignored.
        prepareBitmap();
        if (bitmap == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_qq_share://qq分享
                // Writes the file silently only the first time; later shares reuse savedPath.
                if (savedPath == null) {
                    buildWebpageObject(fixedZero);
                }
                shareImageToQQ(savedPath);
                break;
            case R.id.tv_facebook_share://facebook分享
                weiboHelper.shareBitmap(bitmap);
                break;
            case R.id.tv_save_photo://保存图片
                // Save always writes a new timestamped file with toasts, then asks the media
                // scanner to index it by file URI. If the write fails, savedPath keeps its
                // previous value or null.
                buildWebpageObject(1);
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" +savedPath)));
                break;
            case R.id.tv_weixin_share://微信好友分享
                shareImageToWeixin(0,bitmap);
                break;
            case R.id.tv_weibo_share://微博分享
                shareToWeibo(true, true, false, false, false, false, 0, null, bitmap);
                break;
            case R.id.tv_weixin_friends://朋友圈
                shareImageToWeixin(1, bitmap);
                break;
            case R.id.tv_twitter_share://Twitter分享
                if (savedPath == null) {
                    buildWebpageObject(fixedZero);
                }
                // If the silent save did not succeed, savedPath stays null and null is passed
                // instead of a Uri.
                net.share("twitter", savedPath == null ? null : Uri.parse(savedPath));
                break;
            default:
                break;
        }

    }

    /**
     * 从图片控件的绘制缓存中取得分享用的bitmap
     */
    private void prepareBitmap() {
        // Captures only after signUrl is set, and only when no live bitmap is held, so repeated
        // clicks reuse one capture.
        if (signUrl != null) {
            if (bitmap == null || bitmap.isRecycled()) {
                imageView.setDrawingCacheEnabled(true);
                bitmap = imageView.getDrawingCache();
            }
        }
    }

    /**
     * 将当前图片保存为jpg文件，并记录保存路径
     * @param firstShare 为1时提示保存结果
     */
    public void buildWebpageObject(int firstShare) {
        // firstShare 1 means a user-visible save that toasts its result; any other value saves
        // quietly.
        if (signUrl == null) {
            return;
        }

        // The file name is the current time in milliseconds plus ".jpg", so each call creates a
        // new file.
        File reqFile = new File(saveDir,new Date().getTime()+".jpg");
        if (bitmap == null || bitmap.isRecycled()) {
            if (firstShare == 1) {
                ToastUtil.showToast(this, getString(R.string.save_fail));
            }
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(reqFile);
            // Quality 100. compress returns false when encoding fails, and savedPath changes only
            // on true.
            boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            if (compress) {
                savedPath = reqFile.getPath();
                if (firstShare == 1) {
                    ToastUtil.showToast(this, getString(R.string.save_success));
                }
            } else {
                if (firstShare == 1) {
                    ToastUtil.showToast(this, getString(R.string.save_fail));
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            if (firstShare == 1) {
                ToastUtil.showToast(this, getString(R.string.save_fail));
            }
        } finally {
            // The stream is closed in finally whether compress succeeded, failed or the open
            // threw.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the captured bitmap and turns off the view's drawing cache, but only while the
        // bitmap is still live.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            imageView.setDrawingCacheEnabled(false);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


}
