/*
 * Drives a live-video playback screen that switches between a portrait layout (a 200 dp video
 * area, the chat area and a bottom menu) and a landscape full-screen layout with overlay controls.
 * Buttons request an orientation, and onConfigurationChanged then rebuilds visibility, icons and
 * the Integer tags that the click handlers read to decide their next action. Those tags and the
 * orientation field must stay in step with the layout actually shown. A Handler on the main thread
 * posts delayed resets of the comment bar. Follow and like state live only in two boolean fields,
 * and the add-photo button prepares an output file before opening the system picker, whose result
 * returns under request code 11.
 */
package com.belsato.hapseemate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.util.SharedPrefs;
import com.belsato.hapseemate.util.ToastUtil;

import java.io.File;
import java.io.IOException;

public class ZhiboPlayActivity extends BaseShareActivity implements View.OnClickListener {

    private ImageButton ibtnLeft;
    private ImageButton ibtnShare;
    private ImageButton ibtnFollow;
    private ImageButton ibtnSetting;
    private ImageButton ibtnRight;
    private ImageButton ibtnLockScreen;
    private ImageButton ibtnAddPhoto;
    private LinearLayout llLiveCommunication;
    private ListView lvCommunication;
    private LinearLayout llBottomMenu;
    private SurfaceView sfSurfaceView;
    private RelativeLayout rlSf;
    private LinearLayout llMenu;
    /**
     * Holds the last Configuration.orientation value, from onCreate on.
     */
    private int orientation = 2;
    private ScrollView scrollView;
    private TextView tvCommunication;
    private TextView tvSendGift;
    private TextView tvZhubo;
    private TextView tvGuanzhu;
    private TextView tvZanNumber;
    private TextView tvSeePeople;
    private LinearLayout llEt;
    private TextView tvMsg;
    private TextView tvTakePhoto;
    private TextView tvShare;
    private TextView tvRecord;
    private InputMethodManager inputMethodManager;
    private TextView tvSendComment;
    /**
     * The anonymous subclass adds nothing to default message handling; the instance is used only
     * for postDelayed, and because it is created during construction on the main thread, its
     * runnables run there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Both flags start false on each new activity instance and are not written to any saved state
     * here, so follow and like state reset when a new instance is created.
     */
    private boolean isFollowed = false;
    private boolean isLiked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhibo_play);
        // Seeded from the current configuration so the back-key check is right even before any
        // configuration change arrives.
        orientation = getResources().getConfiguration().orientation;
        initViews();
        // Fetched after initViews; the video tap, the message button and the send button use it to
        // show or hide the soft keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initViews() {
        ibtnLeft = (ImageButton) findViewById(R.id.ibtn_left);
        // Tag 0 means portrait, where this button closes the screen; onConfigurationChanged sets
        // it to 1 in landscape, where the same button returns to portrait.
        ibtnLeft.setTag(0);
        ibtnLeft.setOnClickListener(this);
        ibtnShare = (ImageButton) findViewById(R.id.ibtn_lan_share);
        ibtnShare.setOnClickListener(this);
        ibtnFollow = (ImageButton) findViewById(R.id.ibtn_lan_guanzhu);
        ibtnSetting = (ImageButton) findViewById(R.id.ibtn_lan_setting);
        ibtnRight = (ImageButton) findViewById(R.id.ibtn_right);
        ibtnLockScreen = (ImageButton) findViewById(R.id.ibtn_lan_lock_screen);
        ibtnAddPhoto = (ImageButton) findViewById(R.id.ibtn_add_photo);
        // For ibtnRight, tag 0 requests landscape on the next click and 1 requests portrait; the
        // lock button starts at 0, meaning its next click frees rotation.
        ibtnRight.setTag(0);
        ibtnRight.setOnClickListener(this);
        ibtnLockScreen.setTag(0);
        ibtnLockScreen.setOnClickListener(this);
        ibtnSetting.setOnClickListener(this);
        ibtnAddPhoto.setOnClickListener(this);
        ibtnFollow.setOnClickListener(this);
        llLiveCommunication = (LinearLayout) findViewById(R.id.ll_live_communication);
        lvCommunication = (ListView) findViewById(R.id.lv_communication);
        llBottomMenu = (LinearLayout) findViewById(R.id.ll_buttom_menu);
        sfSurfaceView = (SurfaceView) findViewById(R.id.sf_surface_view);
        rlSf = (RelativeLayout) findViewById(R.id.rl_sf);
        // Taps on the video area close the keyboard, restore the bottom buttons and hide the
        // settings panel if it is shown.
        sfSurfaceView.setOnClickListener(this);
        llMenu = (LinearLayout) findViewById(R.id.ll_menu);
        llEt = (LinearLayout) findViewById(R.id.ll_et);
        scrollView = (ScrollView) findViewById(R.id.sv);
        tvCommunication = (TextView) findViewById(R.id.tv_communication);       //交流
        tvSendGift = (TextView) findViewById(R.id.tv_send_gift);                //送礼
        tvZhubo = (TextView) findViewById(R.id.tv_zhubo);                       //主播
        tvGuanzhu = (TextView) findViewById(R.id.tv_guanzhu);                   //关注
        tvZanNumber = (TextView) findViewById(R.id.tv_zan_number);              //赞数量
        tvSeePeople = (TextView) findViewById(R.id.tv_see_people);              //看直播的人
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        tvTakePhoto = (TextView) findViewById(R.id.tv_take_photo);
        tvShare = (TextView) findViewById(R.id.tv_share);
        tvRecord = (TextView) findViewById(R.id.tv_recode);
        tvSendComment = (TextView) findViewById(R.id.tv_send_comment);
        tvCommunication.setOnClickListener(this);
        tvSendGift.setOnClickListener(this);
        tvZhubo.setOnClickListener(this);
        tvGuanzhu.setOnClickListener(this);
        tvZanNumber.setOnClickListener(this);
        tvMsg.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvRecord.setOnClickListener(this);
        tvSendComment.setOnClickListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        // 2 is Configuration.ORIENTATION_LANDSCAPE; every other value, including undefined or
        // square, takes the portrait branch.
        if (newConfig.orientation == 2) {
            ibtnShare.setVisibility(View.VISIBLE);
            ibtnFollow.setVisibility(View.VISIBLE);
            ibtnSetting.setVisibility(View.VISIBLE);
            ibtnRight.setImageResource(R.drawable.btn_zhibo_no_full_screen);
            ibtnLockScreen.setVisibility(View.VISIBLE);
            llMenu.setVisibility(View.VISIBLE);
            // Both tags become 1, so the next left click returns to portrait and the next right
            // click requests portrait.
            ibtnRight.setTag(1);
            ibtnLeft.setTag(1);
            llLiveCommunication.setVisibility(View.GONE);
            llBottomMenu.setVisibility(View.GONE);
            llLiveCommunication.setVisibility(View.GONE);
            // 改变SurfaceView的大小
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // New full-size params replace the container's existing params rather than editing
            // them, so the video area fills the screen.
            rlSf.setLayoutParams(params);
            setFullScreen(true);
        } else {
            // The settings panel is hidden without animation here because its button is also
            // hidden in this layout.
            scrollView.setVisibility(View.GONE);
            ibtnShare.setVisibility(View.GONE);
            ibtnFollow.setVisibility(View.GONE);
            ibtnSetting.setVisibility(View.GONE);
            ibtnRight.setImageResource(R.drawable.btn_zhibo_play_full_screen);
            ibtnLockScreen.setVisibility(View.GONE);
            llMenu.setVisibility(View.GONE);
            ibtnRight.setTag(0);
            ibtnLeft.setTag(0);
            llLiveCommunication.setVisibility(View.VISIBLE);
            llBottomMenu.setVisibility(View.VISIBLE);
            llLiveCommunication.setVisibility(View.VISIBLE);
            // 改变SurfaceView的大小
            int height = DensityUtils.dip2px(this, 200);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            rlSf.setLayoutParams(params);
            setFullScreen(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                // The tag is an Integer set in initViews or onConfigurationChanged; the cast
                // unboxes it, so it must have been set.
                int tag = (int) v.getTag();
                if (tag == 0) {
                    // In portrait (tag 0) the button closes the activity; in landscape (tag 1) it
                    // requests sensor portrait and resets the tag, which onConfigurationChanged
                    // also sets to 0.
                    finish();
                    v.setTag(1);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    v.setTag(0);
                }
                break;
            case R.id.ibtn_right:
                int tag11 = (int) v.getTag();
                if (tag11 == 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    v.setTag(1);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    v.setTag(0);
                }
                break;
            case R.id.ibtn_lan_lock_screen:
                // Tag 0 shows the unlocked icon and lets the sensor choose any orientation; tag 1
                // shows the locked icon and pins sensor landscape. So the first click after
                // entering landscape unlocks rotation, and this tag is not reset on configuration
                // changes.
                int tag1 = (int) v.getTag();
                if (tag1 == 0) {
                    ibtnLockScreen.setImageResource(R.mipmap.zhibo_play_no_lock_screen);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    v.setTag(1);
                } else {
                    ibtnLockScreen.setImageResource(R.mipmap.zhibo_play_lock_screen);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    v.setTag(0);
                }
                break;
            case R.id.ibtn_lan_setting:
                showSettingPanel();
                break;
            case R.id.ibtn_add_photo:
                // prepareImageFile must run first because pickPhoto passes imageFile as the
                // picker's output target.
                prepareImageFile();
                pickPhoto();
                break;
            case R.id.ibtn_lan_guanzhu:
            case R.id.tv_guanzhu:
                // Toggles the follow state locally; the portrait text button and the landscape
                // icon are restyled together so both layouts agree, and a toast reports the new
                // state.
                if (!isFollowed) {
                    tvGuanzhu.setBackgroundColor(getResources().getColor(R.color.white));
                    tvGuanzhu.setTextColor(getResources().getColor(R.color.color_below_theme_black));
                    ibtnFollow.setBackgroundResource(R.mipmap.zhibo_play_lan_guanzhu_select);
                    CommonUtil.setTextDrawable(this, tvGuanzhu, R.mipmap.zhibo_play_guanzhu_select);
                    ToastUtil.showToast(this, "关注成功");
                    isFollowed = true;
                } else {
                    isFollowed = false;
                    tvGuanzhu.setBackgroundColor(getResources().getColor(R.color.color_red_theme_us));
                    tvGuanzhu.setTextColor(getResources().getColor(R.color.white));
                    ibtnFollow.setBackgroundResource(R.mipmap.zhibo_play_lan_guanzhu_no_select);
                    CommonUtil.setTextDrawable(this, tvGuanzhu, R.mipmap.zhibo_play_guanzhu_no_select);
                    ToastUtil.showToast(this, "取消关注成功");
                }
                break;
            case R.id.sf_surface_view:
                // The keyboard is hidden first; 100 ms later the message, share, record and
                // snapshot buttons return, and the input row, photo and send buttons hide, undoing
                // the tv_msg layout.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvMsg.setVisibility(View.VISIBLE);
                        tvShare.setVisibility(View.VISIBLE);
                        tvRecord.setVisibility(View.VISIBLE);
                        tvTakePhoto.setVisibility(View.VISIBLE);
                        ibtnAddPhoto.setVisibility(View.GONE);
                        llEt.setVisibility(View.GONE);
                        tvSendComment.setVisibility(View.GONE);
                    }
                }, 100);
                // The hide animation runs only when the panel is visible, because hideSettingPanel
                // forces it visible before animating it out.
                if (scrollView.getVisibility() == View.VISIBLE) {
                    hideSettingPanel();
                }
                break;
            case R.id.tv_send_gift:
                ToastUtil.showToast(this, "打赏正在开发");
                break;
            case R.id.tv_communication:
                ToastUtil.showToast(this, "聊天正在开发");
                break;
            case R.id.tv_zhubo:
                ToastUtil.showToast(this, "主播正在开发");
                break;
            case R.id.tv_zan_number:
                if (!isLiked) {
                    // Reads the displayed count back from the label, so its text must parse as an
                    // int; for example "15" becomes 16. isLiked allows one increment per activity
                    // instance, and later taps only show a toast.
                    int zanNumber = Integer.parseInt(tvZanNumber.getText().toString()) + 1;
                    tvZanNumber.setText(zanNumber + "");
                    isLiked = true;
                } else {
                    ToastUtil.showToast(this, "已经点赞过了");
                }
                break;
            case R.id.tv_msg:
                // Swaps the bottom buttons for the comment input row and toggles the soft
                // keyboard; the send button, a tap on the video or a photo-pick result switch
                // back.
                tvMsg.setVisibility(View.GONE);
                tvShare.setVisibility(View.GONE);
                tvRecord.setVisibility(View.GONE);
                tvTakePhoto.setVisibility(View.GONE);
                ibtnAddPhoto.setVisibility(View.VISIBLE);
                llEt.setVisibility(View.VISIBLE);
                tvSendComment.setVisibility(View.VISIBLE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.tv_take_photo:
                ToastUtil.showToast(this, "快照正在开发");
                break;
            case R.id.ibtn_lan_share:
            case R.id.tv_share:
                showSharePopup(null, false);
                break;
            case R.id.tv_recode:
                ToastUtil.showToast(this, "录像正在开发");
                break;
            case R.id.tv_send_comment:
                // Toggles the keyboard as tv_msg did, then restores the button row after 100 ms;
                // the typed text is not read here.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvMsg.setVisibility(View.VISIBLE);
                        tvShare.setVisibility(View.VISIBLE);
                        tvRecord.setVisibility(View.VISIBLE);
                        tvTakePhoto.setVisibility(View.VISIBLE);
                        ibtnAddPhoto.setVisibility(View.GONE);
                        llEt.setVisibility(View.GONE);
                        tvSendComment.setVisibility(View.GONE);
                    }
                }, 100);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On back press in landscape, the screen returns to portrait and the key is consumed.
            if (orientation == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                return true;
            }
        }
        // Every other key, and back in portrait, falls through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置全屏
     */
    private void setFullScreen(boolean fullScreen) {
        // The fullscreen bit is ORed in or masked out so the other window flags keep their values;
        // setAttributes applies the change, and FLAG_LAYOUT_NO_LIMITS lets the window extend
        // beyond the screen in landscape.
        if (fullScreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public void showSettingPanel() {
        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_hanf_out);
        AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_hanf_in);
        // The listener is attached right after startAnimation; the panel becomes visible when the
        // animation starts and is cleared of it at the end, so it stays shown.
        animation.reset();
        scrollView.startAnimation(animation);
        // 动画的监听器
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scrollView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void hideSettingPanel() {
        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_hanf_in);
        // Forcing the panel visible and clearing any running show animation lets the hide
        // animation play from the shown state; the panel becomes GONE only when it ends.
        scrollView.setVisibility(View.VISIBLE);
        scrollView.clearAnimation();
        animation.reset();
        scrollView.startAnimation(animation);
        // 动画的监听器
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Output target for the photo picker, built once by prepareImageFile while sharePath is still
     * empty.
     */
    private File imageFile;
    private String sharePath = "";
    private Uri imageUri = null;

    public void prepareImageFile() {
        // The path is built only on the first call; after that sharePath is non-empty and is not
        // rebuilt, even if storage availability changes.
        if (sharePath.equals("")) {
            // The local prefix stays empty without external storage, so the path becomes the bare
            // relative name "_share.jpg"; with storage it is the external root + "/ICare/" +
            // "_share.jpg".
            String sharePath = "";
            if (SharedPrefs.hasSdCard()) {
                sharePath = android.os.Environment.getExternalStorageDirectory() + File.separator + "ICare" + File.separator;
                File dir = new File(sharePath);
                // mkdir creates only the last directory level, and its result is not checked.
                if (!dir.exists())
                    dir.mkdir();
            }
            this.sharePath = sharePath + "_share.jpg";
            imageFile = new File(this.sharePath);
        }
        // The toast repeats on every call while storage is missing, and the picker still opens
        // afterward.
        if (!SharedPrefs.hasSdCard()) {
            ToastUtil.showToast(this, getString(R.string.insert_sdcare));
        }
    }

    public void pickPhoto() {
        Intent getImage = new Intent(Intent.ACTION_PICK);
        getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // EXTRA_OUTPUT asks the picker to write to imageFile; request code 11 is matched in
        // onActivityResult.
        getImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        startActivityForResult(getImage, 11);
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Only request 11 is handled, and the result code is not checked; an empty pick is skipped
        // only through the null checks on the returned Intent, while the button row is restored
        // either way.
        if (arg0 == 11) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvMsg.setVisibility(View.VISIBLE);
                    tvShare.setVisibility(View.VISIBLE);
                    tvRecord.setVisibility(View.VISIBLE);
                    tvTakePhoto.setVisibility(View.VISIBLE);
                    ibtnAddPhoto.setVisibility(View.GONE);
                    llEt.setVisibility(View.GONE);
                    tvSendComment.setVisibility(View.GONE);
                }
            }, 100);
            if (arg2 != null) {
                if (arg2.getData() != null) {
                    imageUri = arg2.getData();
                    ToastUtil.showToast(this, "nadao==" + imageUri.toString());
                    Bitmap mBitmap = null;
                    try {
                        // Decodes the chosen image through the content resolver to confirm it can
                        // be read; the bitmap is not kept beyond this block, and an IOException is
                        // only printed.
                        mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        if (mBitmap != null) {
                            ToastUtil.showToast(this, "nadao");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        // super runs for every request code, after this handling.
        super.onActivityResult(arg0, arg1, arg2);
    }
}
