package com.belsato.hapseemate.ac;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.UiUtil;
import com.belsato.own.box.SystemUIBox;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Shows three camera streams in several layouts. Each count* method sets sizes, margins, gravity
 * and visibility directly instead of adjusting the current values, so it can follow any other
 * layout.
 */
public class ThreeCameraActivity extends AppCompatActivity implements IpCamInterFace {

    /**
     * 录像标志；视频界面
     */
    private RelativeLayout titleLayout, yuntaiLayout, threeVideoMenuLayout, originVideoMenuLayout, hpMenuLayout, hpVideoScaleLayout;
    private LinearLayout landQualityLayout, playbackRightLandLayout, playbackBottomLayout, playBackDownHalfLayout;
    private FrameLayout threeVideoLayout;
    private LinearLayout recordVideoLayout;
    private FrameLayout oneVideoLayout, twoVideoLayout, playbackVideoLayout;
    private RelativeLayout oneScaleLayout, twoScaleLayout;
    private TextView kbsTv, playBackSettingTv, playBackShareTv;
    private ImageView playBackFullScreenIv, playbackLandDownloadlistIv, playbackLandDeletelistIv, playbackLandFilelistIv, playbackLandRecodeTv;

    /**
     * 回放界面
     */
    private RelativeLayout playBackTitleBarLayout;
    private TextureCameraView playBackVideoView;
    private VideoView cloudPlayBackVideoView;

    /**
     * Chooses which landscape playback controls countPlayBackLandscapeView shows. It starts as
     * true.
     */
    private boolean nowPlayBackModeIsSD = true;


    /**
     * 三视频分屏
     */
    private TextureCameraView videoOneView, videoTwoView, videoThreeView;


    /**
     * Portrait layout with camera one as a full-width 16:9 video 68dp from the top, and cameras
     * two and three side by side beneath it.
     */
    private void countThreeOriginalView() {
        DisplayMetrics dm = SystemUIBox.INSTANCE.onScreen(this);
        int screenWidth = dm.widthPixels;
        int screenHeight = screenWidth * 9 / 16;

        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        linearLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayout.setLayoutParams(linearLayoutParams);


        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) oneVideoLayout.getLayoutParams();
        lp.leftMargin = 0;
        lp.width = screenWidth;
        lp.height = screenHeight;
        lp.topMargin = UiUtil.dip2px(this, 68);
        lp.gravity = Gravity.NO_GRAVITY;
        lp.bottomMargin = 0;
        oneVideoLayout.setLayoutParams(lp);
        oneVideoLayout.setPadding(0, 0, 0, 0);


        // Each small tile takes half the width left after a 10dp gap. For 1080px at density 3:
        // (1080 - 30) / 2 = 525px wide, 525 * 9 / 16 = 295px high (integer division drops the .3).
        int singleWidth = (screenWidth - UiUtil.dip2px(this, 10)) / 2;
        int singleHeight = singleWidth * 9 / 16;

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) twoVideoLayout.getLayoutParams();
        lp2.width = singleWidth;
        lp2.height = singleHeight;
        // Small tiles start 88dp below the main video's height. The main video starts at 68dp, so
        // this leaves a 20dp gap under it.
        lp2.topMargin = screenHeight + UiUtil.dip2px(this, 88);
        lp2.gravity = Gravity.LEFT;
        lp2.leftMargin = 0;
        twoVideoLayout.setLayoutParams(lp2);
        int defaultPadding = UiUtil.dip2px(this, 1);
        // The 1dp padding lets the black background show as a thin border around each small tile.
        twoVideoLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        twoVideoLayout.setBackgroundColor(Color.BLACK);

        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) threeVideoLayout.getLayoutParams();
        lp3.width = singleWidth;
        lp3.height = singleHeight;
        lp3.topMargin = screenHeight + UiUtil.dip2px(this, 88);
        lp3.gravity = Gravity.RIGHT;
        lp3.leftMargin = 0;
        threeVideoLayout.setLayoutParams(lp3);
        threeVideoLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        threeVideoLayout.setBackgroundColor(Color.BLACK);

        FrameLayout.LayoutParams melayoutParams = (FrameLayout.LayoutParams) originVideoMenuLayout.getLayoutParams();
        // The menu starts 20dp below the small tiles, because 88dp + singleHeight is their bottom
        // edge. Its height then runs to the bottom of the onScreen metrics.
        melayoutParams.topMargin = screenHeight + singleHeight + UiUtil.dip2px(this, 108);
        melayoutParams.height = dm.heightPixels - melayoutParams.topMargin;
        originVideoMenuLayout.setLayoutParams(melayoutParams);
        originVideoMenuLayout.setVisibility(View.VISIBLE);

        threeVideoMenuLayout.setVisibility(View.GONE);
        hpMenuLayout.setVisibility(View.GONE);
        hpVideoScaleLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams recordParams = (FrameLayout.LayoutParams) recordVideoLayout.getLayoutParams();
        // The record bar and kbsTv sit at the bottom edge of the small tiles, inside the 20dp gap
        // above the menu.
        recordParams.topMargin = UiUtil.dip2px(this, 88) + screenHeight + singleHeight;
        recordVideoLayout.setLayoutParams(recordParams);
        recordVideoLayout.bringToFront();

        titleLayout.setBackgroundColor(Color.TRANSPARENT);


        FrameLayout.LayoutParams tvParams = (FrameLayout.LayoutParams) kbsTv.getLayoutParams();
        tvParams.topMargin = UiUtil.dip2px(this, 88) + screenHeight + singleHeight;
        kbsTv.setLayoutParams(tvParams);

        landQualityLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);

        // Scale and translation are not part of the layout params, so any zoom or pan from the
        // previous layout stays unless it is reset here. All three count* live-view methods end
        // with this same reset.
        videoOneView.setScaleX(1.0f);
        videoOneView.setScaleY(1.0f);
        videoOneView.setTranslationX(0f);
        videoOneView.setTranslationY(0f);

        videoTwoView.setScaleX(1.0f);
        videoTwoView.setScaleY(1.0f);
        videoTwoView.setTranslationX(0f);
        videoTwoView.setTranslationY(0f);

        videoThreeView.setScaleX(1.0f);
        videoThreeView.setScaleY(1.0f);
        videoThreeView.setTranslationX(0f);
        videoThreeView.setTranslationY(0f);
    }

    /**
     * Portrait layout with three full-width 16:9 videos stacked at 0, h and 2h, and the menu at
     * 3h. For width 1080, h = 607, so the tops are 0, 607, 1214 and the menu is at 1821.
     */
    private void countThreeVideoView() {
        DisplayMetrics dm = SystemUIBox.INSTANCE.onScreen(this);
        int screenWidth = dm.widthPixels;
        int screenHeight = screenWidth * 9 / 16;

        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        linearLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayout.setLayoutParams(linearLayoutParams);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) oneVideoLayout.getLayoutParams();
        lp.leftMargin = 0;
        lp.width = screenWidth;
        lp.height = screenHeight;
        lp.topMargin = 0;
        // NO_GRAVITY places the child at the top-left, so topMargin alone sets the vertical
        // position.
        lp.gravity = Gravity.NO_GRAVITY;
        lp.bottomMargin = 0;
        oneVideoLayout.setLayoutParams(lp);
        oneVideoLayout.setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) twoVideoLayout.getLayoutParams();
        lp2.width = screenWidth;
        lp2.height = screenHeight;
        lp2.topMargin = screenHeight;
        lp2.gravity = Gravity.NO_GRAVITY;
        lp2.leftMargin = 0;
        twoVideoLayout.setLayoutParams(lp2);
        twoVideoLayout.setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) threeVideoLayout.getLayoutParams();
        lp3.width = screenWidth;
        lp3.height = screenHeight;
        lp3.topMargin = screenHeight * 2;
        lp3.gravity = Gravity.NO_GRAVITY;
        lp3.leftMargin = 0;
        threeVideoLayout.setLayoutParams(lp3);
        threeVideoLayout.setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams melayoutParams = (FrameLayout.LayoutParams) threeVideoMenuLayout.getLayoutParams();
        melayoutParams.topMargin = screenHeight * 3;
        threeVideoMenuLayout.setLayoutParams(melayoutParams);

        // 在三视频状态
        originVideoMenuLayout.setVisibility(View.GONE);
        threeVideoMenuLayout.setVisibility(View.VISIBLE);

        titleLayout.bringToFront();

        hpMenuLayout.setVisibility(View.GONE);
        hpVideoScaleLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams recordParams = (FrameLayout.LayoutParams) recordVideoLayout.getLayoutParams();
        // The record bar and kbsTv overlap the lower 30dp and 20dp of the third video rather than
        // sitting below it.
        recordParams.topMargin = screenHeight * 3 - UiUtil.dip2px(this, 30);
        recordVideoLayout.setLayoutParams(recordParams);
        recordVideoLayout.bringToFront();

        titleLayout.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams tvParams = (FrameLayout.LayoutParams) kbsTv.getLayoutParams();
        tvParams.topMargin = screenHeight * 3 - UiUtil.dip2px(this, 20);
        kbsTv.setLayoutParams(tvParams);

        landQualityLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);

        videoOneView.setScaleX(1.0f);
        videoOneView.setScaleY(1.0f);
        videoOneView.setTranslationX(0f);
        videoOneView.setTranslationY(0f);

        videoTwoView.setScaleX(1.0f);
        videoTwoView.setScaleY(1.0f);
        videoTwoView.setTranslationX(0f);
        videoTwoView.setTranslationY(0f);

        videoThreeView.setScaleX(1.0f);
        videoThreeView.setScaleY(1.0f);
        videoThreeView.setTranslationX(0f);
        videoThreeView.setTranslationY(0f);
    }

    /**
     * Landscape layout with camera one filling the screen and cameras two and three as bottom
     * thumbnails. It uses onRealScreen, while the portrait layouts use onScreen.
     */
    private void countLandscapeView() {
        DisplayMetrics dm = SystemUIBox.INSTANCE.onRealScreen(this);
        int screenHeight = dm.heightPixels;

        yuntaiLayout.setVisibility(View.GONE);
        threeVideoMenuLayout.setVisibility(View.GONE);
        originVideoMenuLayout.setVisibility(View.GONE);


        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        linearLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayout.setLayoutParams(linearLayoutParams);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) oneVideoLayout.getLayoutParams();
        lp.topMargin = 0;
        lp.leftMargin = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = screenHeight;
        lp.bottomMargin = 0;
        oneVideoLayout.setPadding(0, 0, 0, 0);

        oneVideoLayout.setLayoutParams(lp);

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) twoVideoLayout.getLayoutParams();
        // 113dp is 200 * 9 / 16 = 112.5 rounded, which keeps the thumbnail close to 16:9.
        lp2.width = UiUtil.dip2px(this, 200);
        lp2.height = UiUtil.dip2px(this, 113);
        lp2.topMargin = 0;
        lp2.leftMargin = UiUtil.dip2px(this, 90);
        lp2.bottomMargin = UiUtil.dip2px(this, 10);
        // BOTTOM gives no horizontal gravity, so the child stays left-aligned and leftMargin still
        // applies.
        lp2.gravity = Gravity.BOTTOM;
        int defaultPadding = UiUtil.dip2px(this, 1);
        twoVideoLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        twoVideoLayout.setLayoutParams(lp2);
        twoVideoLayout.setBackgroundColor(Color.WHITE);
        twoVideoLayout.bringToFront();

        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) threeVideoLayout.getLayoutParams();
        lp3.width = UiUtil.dip2px(this, 200);
        lp3.height = UiUtil.dip2px(this, 113);
        lp3.topMargin = 0;
        // 292dp = 90dp + 200dp + 2dp, so the two thumbnails sit 2dp apart.
        lp3.leftMargin = UiUtil.dip2px(this, 292);
        lp3.bottomMargin = UiUtil.dip2px(this, 10);
        lp3.gravity = Gravity.BOTTOM;
        threeVideoLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        threeVideoLayout.setLayoutParams(lp3);
        threeVideoLayout.bringToFront();
        threeVideoLayout.setBackgroundColor(Color.WHITE);

        // The order of the bringToFront calls matters: each call puts its view on top of all
        // earlier ones. The title, menus, record bar and kbsTv are raised after the thumbnails so
        // they stay above them.
        titleLayout.bringToFront();
        titleLayout.setBackgroundResource(R.mipmap.real_top_bg);
        oneScaleLayout.setVisibility(View.GONE);
        twoScaleLayout.setVisibility(View.GONE);

        hpMenuLayout.setVisibility(View.VISIBLE);
        hpMenuLayout.bringToFront();

        hpVideoScaleLayout.setVisibility(View.VISIBLE);
        hpVideoScaleLayout.bringToFront();

        FrameLayout.LayoutParams recordParams = (FrameLayout.LayoutParams) recordVideoLayout.getLayoutParams();
        recordParams.topMargin = dm.heightPixels - UiUtil.dip2px(this, 30);
        recordVideoLayout.setLayoutParams(recordParams);
        recordVideoLayout.bringToFront();

        FrameLayout.LayoutParams tvParams = (FrameLayout.LayoutParams) kbsTv.getLayoutParams();
        tvParams.topMargin = dm.heightPixels - UiUtil.dip2px(this, 20);
        kbsTv.setLayoutParams(tvParams);
        kbsTv.bringToFront();

        landQualityLayout.setVisibility(View.VISIBLE);


        videoOneView.setScaleX(1.0f);
        videoOneView.setScaleY(1.0f);
        videoOneView.setTranslationX(0f);
        videoOneView.setTranslationY(0f);

        videoTwoView.setScaleX(1.0f);
        videoTwoView.setScaleY(1.0f);
        videoTwoView.setTranslationX(0f);
        videoTwoView.setTranslationY(0f);

        videoThreeView.setScaleX(1.0f);
        videoThreeView.setScaleY(1.0f);
        videoThreeView.setTranslationX(0f);
        videoThreeView.setTranslationY(0f);
    }

    /**
     * Landscape layout where cameras two and three are large side by side and camera one is a
     * thumbnail. Unlike countLandscapeView, this method does not hide yuntaiLayout or either
     * portrait menu and does not touch titleLayout, so they keep whatever state the previous
     * layout left.
     */
    private void countLandscapeThreeView() {
        DisplayMetrics dm = SystemUIBox.INSTANCE.onRealScreen(this);


        // This leaves 10dp on the left, 10dp between the tiles and 10dp on the right. For width
        // 2340 at density 3: (2340 - 90) / 2 = 1125px wide, 1125 * 9 / 16 = 632px high.
        int screenWidth = (dm.widthPixels - UiUtil.dip2px(this, 30)) / 2;
        int screenHeight = screenWidth * 9 / 16;

        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        // The video area is pinned to the real screen height instead of MATCH_PARENT, so that
        // CENTER_VERTICAL centres the tiles on the whole screen.
        linearLayoutParams.height = dm.heightPixels;
        videoLayout.setLayoutParams(linearLayoutParams);


        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) twoVideoLayout.getLayoutParams();
        lp2.width = screenWidth;
        lp2.height = screenHeight;
        lp2.topMargin = 0;
        lp2.gravity = Gravity.CENTER_VERTICAL;
        lp2.leftMargin = UiUtil.dip2px(this, 10);
        lp2.bottomMargin = 0;
        int defaultPadding = UiUtil.dip2px(this, 1);
        twoVideoLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        twoVideoLayout.setLayoutParams(lp2);
        twoVideoLayout.setBackgroundColor(Color.BLACK);

        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) threeVideoLayout.getLayoutParams();
        lp3.width = screenWidth;
        lp3.height = screenHeight;
        lp3.topMargin = 0;
        lp3.gravity = Gravity.CENTER_VERTICAL;
        lp3.leftMargin = screenWidth + UiUtil.dip2px(this, 20);
        lp3.bottomMargin = 0;
        threeVideoLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        threeVideoLayout.setLayoutParams(lp3);
        threeVideoLayout.setBackgroundColor(Color.BLACK);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) oneVideoLayout.getLayoutParams();
        lp.width = UiUtil.dip2px(this, 200);
        lp.height = UiUtil.dip2px(this, 113);
        lp.topMargin = 0;
        lp.gravity = Gravity.BOTTOM;
        lp.leftMargin = UiUtil.dip2px(this, 90);
        lp.bottomMargin = UiUtil.dip2px(this, 10);
        oneVideoLayout.setBackgroundColor(Color.WHITE);
        oneVideoLayout.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);

        oneVideoLayout.setLayoutParams(lp);
        // Camera one is brought to front after the large tiles are laid out, so the thumbnail
        // draws over them.
        oneVideoLayout.bringToFront();

        oneScaleLayout.setVisibility(View.GONE);
        twoScaleLayout.setVisibility(View.GONE);

        hpMenuLayout.setVisibility(View.VISIBLE);
        hpMenuLayout.bringToFront();

        hpVideoScaleLayout.setVisibility(View.VISIBLE);
        hpVideoScaleLayout.bringToFront();

        FrameLayout.LayoutParams recordParams = (FrameLayout.LayoutParams) recordVideoLayout.getLayoutParams();
        recordParams.topMargin = dm.heightPixels - UiUtil.dip2px(this, 30);
        recordVideoLayout.setLayoutParams(recordParams);
        recordVideoLayout.bringToFront();

        FrameLayout.LayoutParams tvParams = (FrameLayout.LayoutParams) kbsTv.getLayoutParams();
        tvParams.topMargin = dm.heightPixels - UiUtil.dip2px(this, 20);
        kbsTv.setLayoutParams(tvParams);
        kbsTv.bringToFront();

        landQualityLayout.setVisibility(View.VISIBLE);


        videoOneView.setScaleX(1.0f);
        videoOneView.setScaleY(1.0f);
        videoOneView.setTranslationX(0f);
        videoOneView.setTranslationY(0f);

        videoTwoView.setScaleX(1.0f);
        videoTwoView.setScaleY(1.0f);
        videoTwoView.setTranslationX(0f);
        videoTwoView.setTranslationY(0f);

        videoThreeView.setScaleX(1.0f);
        videoThreeView.setScaleY(1.0f);
        videoThreeView.setTranslationX(0f);
        videoThreeView.setTranslationY(0f);

    }


    /**
     * Landscape playback fills the real screen, and the landscape-only controls replace the
     * portrait ones.
     */
    private void countPlayBackLandscapeView() {
        DisplayMetrics dm = SystemUIBox.INSTANCE.onRealScreen(this);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) playbackVideoLayout.getLayoutParams();
        lp.topMargin = 0;
        lp.width = screenWidth;
        lp.height = screenHeight;
        // The texture view is told the new size before the layout params are applied, and its pan
        // and zoom are cleared.
        playBackVideoView.setAutoSize(lp.width, lp.height, false);
        playBackVideoView.setTranslationX(0);
        playBackVideoView.setTranslationY(0);
        playBackVideoView.setScaleY(1);
        playBackVideoView.setScaleX(1);
        playbackVideoLayout.setLayoutParams(lp);

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) cloudPlayBackVideoView.getLayoutParams();
        // Cloud playback height is derived from the screen width. For width 2340 this gives 9 *
        // 2340 / 16 = 1316px.
        lp2.height = 9 * screenWidth / 16;
        cloudPlayBackVideoView.setLayoutParams(lp2);

        playbackRightLandLayout.setVisibility(View.VISIBLE);
        // SD mode shows the file-list and record controls. The other mode shows download and
        // delete instead. Exactly one pair is visible.
        if (nowPlayBackModeIsSD) {
            playbackLandFilelistIv.setVisibility(View.VISIBLE);
            playbackLandRecodeTv.setVisibility(View.VISIBLE);
            playbackLandDownloadlistIv.setVisibility(View.GONE);
            playbackLandDeletelistIv.setVisibility(View.GONE);
        } else {
            playbackLandDownloadlistIv.setVisibility(View.VISIBLE);
            playbackLandDeletelistIv.setVisibility(View.VISIBLE);
            playbackLandFilelistIv.setVisibility(View.GONE);
            playbackLandRecodeTv.setVisibility(View.GONE);
        }

        playBackSettingTv.setVisibility(View.GONE);
        playBackShareTv.setVisibility(View.GONE);

        playBackTitleBarLayout.setBackgroundResource(R.mipmap.real_top_bg);
        playBackTitleBarLayout.bringToFront();

        playbackBottomLayout.setVisibility(View.VISIBLE);
        playBackDownHalfLayout.setVisibility(View.GONE);
        playBackFullScreenIv.setVisibility(View.GONE);

    }

    /**
     * Portrait playback: a full-width 16:9 video 72dp below the top, with the portrait-only
     * controls restored. For width 1080 the height is 607px.
     */
    private void countPlayBackView() {
        playbackRightLandLayout.setVisibility(View.GONE);

        playBackSettingTv.setVisibility(View.VISIBLE);
        playBackShareTv.setVisibility(View.VISIBLE);

        playBackTitleBarLayout.setBackgroundColor(Color.BLACK);

        playbackBottomLayout.setVisibility(View.GONE);
        playBackDownHalfLayout.setVisibility(View.VISIBLE);

        playBackFullScreenIv.setVisibility(View.VISIBLE);

        DisplayMetrics dm = SystemUIBox.INSTANCE.onRealScreen(this);
        int screenWidth = dm.widthPixels;
        int screenHeight = 9 * screenWidth / 16;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) playbackVideoLayout.getLayoutParams();
        lp.topMargin = UiUtil.dip2px(this, 72);
        lp.width = screenWidth;
        lp.height = screenHeight;

        playBackVideoView.setAutoSize(lp.width, lp.height, false);
        playbackVideoLayout.setLayoutParams(lp);
        playBackVideoView.setTranslationX(0);
        playBackVideoView.setTranslationY(0);
        playBackVideoView.setScaleY(1);
        playBackVideoView.setScaleX(1);

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) cloudPlayBackVideoView.getLayoutParams();
        // Cloud playback uses the same 16:9 height as the local playback view.
        lp2.height = screenHeight;
        cloudPlayBackVideoView.setLayoutParams(lp2);

    }

    /**
     * Requests fixed landscape, not sensor landscape. An orientation change can recreate the
     * activity unless the manifest declares that it handles it.
     */
    private void requestLANDSCAPE() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void requestPORTRAIT() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are always set together and cleared together, so
     * disabling exactly undoes enabling.
     */
    private void fullScreen(boolean enable) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (enable) {
            // The flag is changed on the window's attribute object, and it only takes effect once
            // setAttributes is called.
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


}
