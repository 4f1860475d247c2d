/*
 * Shows a swipeable full-size view of a list of media items in one of two modes chosen by the
 * "type" intent extra: 0 browses a loaded photo group with delete and share actions, 1 previews
 * photos from the selection screen and lets the user toggle each one's selected state. onCreate
 * picks the list and the starting page. After that, the pager, the menu and the click handlers all
 * read the same photos list at currentPosition, which onPageSelected keeps in step with the
 * visible page. In preview mode, selection changes write straight into static counters and lists
 * on SelectPhotoActivity, so this screen and that one share that state. Rotating to landscape
 * hides the title bars and goes full screen, and portrait brings them back.
 */
package com.belsato.hapseemate;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belsato.hapseemate.adapter.ConfirmDialog;
import com.belsato.hapseemate.adapter.PhotoPagerAdapter;
import com.belsato.hapseemate.device.MediaItem;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.IdGenerator;
import com.belsato.hapseemate.registry.PhotoGroupLoader;
import com.belsato.hapseemate.util.ToastUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Implements the pager listener and the click listener itself, so page changes, the delete button,
 * the done button and the share panel entries are all routed into this one class.
 */
public class BigImageActivity extends BaseShareActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager;
    /**
     * Backing list for the pager. In mode 1 it is assigned the very list object held by
     * SelectPhotoActivity, so state changes made here are visible there.
     */
    private List<MediaItem> photos;//大图展示
    private PhotoPagerAdapter adapter;
    /**
     * Index into photos of the page on screen. It starts from the gv_postion extra, is updated by
     * onPageSelected, and is read by every menu, delete and share action.
     */
    private int currentPosition;
    private RelativeLayout lifePhotoLayout,parentLayout;
    private LinearLayout deleteLayout,bottomLayout;
    private TextView titleView,doneView;
    private int type; //type== 0 图片浏览模式,1:实时图片选择模式
    private View titleLayout;
    private Toolbar toolbar;
    private LinearLayout maskLayout;//分享面板蒙层
    /**
     * Starts as a generated id from onCreate and is overwritten with the current photo's path by
     * the last share case in onClick.
     */
    private String path;
    /**
     * Holds only the most recently decoded image; each share or save decodes the current photo's
     * file again into this field.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //保证屏幕常亮，防止息屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_buttom);
        lifePhotoLayout = (RelativeLayout) findViewById(R.id.rl_life_photo);
        maskLayout = (LinearLayout) findViewById(R.id.ll_mask);
        pager = (ViewPager) findViewById(R.id.pager);
        parentLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        titleLayout = findViewById(R.id.in_title);
        type = getIntent().getIntExtra("type", 0);//0代表大图浏览模式，1实时图片模式
        int gvPosition = getIntent().getIntExtra("gv_postion", 0);//第几张图
        // Mode 0 uses a white page and a visible bottom bar with delete. Its list is the first
        // group returned by PhotoGroupLoader for the lv_postion extra.
        if (type == 0) {
            parentLayout.setBackgroundColor(getResources().getColor(R.color.white));
            titleView = (TextView) findViewById(R.id.tv_title);
            titleView.setText(getString(R.string.bigImage_title));
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
            bottomLayout.setVisibility(View.VISIBLE);
            lifePhotoLayout.setVisibility(View.GONE);
            deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
            deleteLayout.setOnClickListener(this);
            // Only the first key of the returned map is used, so the map must hold at least one
            // entry; on an empty map next() throws NoSuchElementException.
            Map<String, List<MediaItem>> groups = PhotoGroupLoader.loadGroup(getIntent().getIntExtra("lv_postion", 0));
            String connectedDevice = groups.keySet().iterator().next();
            photos = groups.get(connectedDevice);
        } else if (type == 1) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
            parentLayout.setBackgroundColor(getResources().getColor(R.color.half_translate));
            titleView = (TextView) findViewById(R.id.tv_title);
            titleView.setText("预览");
            titleView.setTextColor(getResources().getColor(R.color.white));
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.mipmap.real_live_land_back);
            lifePhotoLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            doneView = (TextView) findViewById(R.id.tv_done);
            doneView.setOnClickListener(this);
            if (SelectPhotoActivity.viewMode == 0) {
                photos = SelectPhotoActivity.selectedPhotos;
            } else if (SelectPhotoActivity.viewMode == 1) {
                photos = SelectPhotoActivity.localPhotos;
            } else if (SelectPhotoActivity.viewMode == 2) {
                photos = SelectPhotoActivity.appPhotos;
            }
            // The label shows the running count against the limit, e.g. "(3/9)  完成" when 3 photos
            // are selected and maxSelectCount is 9.
            doneView.setText("(" + SelectPhotoActivity.selectedCount + "/" + CommonUtil.maxSelectCount + ")  完成");

        }
        // Glide.with(this) binds image loading to this activity's lifecycle; the adapter receives
        // it together with the chosen list.
        adapter = new PhotoPagerAdapter(Glide.with(this), photos);
        pager.setAdapter(adapter);
        // The pager jumps to the tapped thumbnail before the page listener is attached, so no
        // onPageSelected fires; currentPosition is therefore set by hand to match.
        pager.setCurrentItem(gvPosition);
        this.currentPosition = gvPosition;
        pager.setOnPageChangeListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        path = IdGenerator.generate();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Type 0 gets the share menu. Any other type gets the preview menu holding action_select,
        // whose icon onPrepareOptionsMenu sets for the current page.
        if (type == 0) {
            getMenuInflater().inflate(R.menu.menu_share, menu);//分享
        } else {
            getMenuInflater().inflate(R.menu.menu_perview_life_photo, menu);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toggles the current photo between state 2 (not selected) and 1 (selected), keeping
            // selectedCount, selectedPhotos and the done label in step. At the limit, e.g. 9 of 9,
            // only a toast is shown. Deselecting runs only while the count is above zero, and any
            // other state value is left unchanged.
            case R.id.action_select:
                MediaItem photo = photos.get(currentPosition);
                if (photo.getState() == 2) {//改变选中状态，1代表选中，2代表未选中
                    if (SelectPhotoActivity.selectedCount == CommonUtil.maxSelectCount) {
                        ToastUtil.showToast(this, "最多只能选择" + CommonUtil.maxSelectCount + "张");
                    } else {
                        photo.setState(1);
                        SelectPhotoActivity.selectedCount++;
                        item.setIcon(R.mipmap.select_cb_select);
                        SelectPhotoActivity.selectedPhotos.add(photo);
                        doneView.setText("(" + SelectPhotoActivity.selectedCount + "/" + CommonUtil.maxSelectCount + ")  完成");
                    }
                } else if (photo.getState() == 1) {
                    if (SelectPhotoActivity.selectedCount > 0) {
                        photo.setState(2);
                        item.setIcon(R.mipmap.select_cb_no_select);
                        SelectPhotoActivity.selectedCount--;
                        SelectPhotoActivity.selectedPhotos.remove(photo);
                        doneView.setText("(" + SelectPhotoActivity.selectedCount + "/" + CommonUtil.maxSelectCount + ")  完成");
                    }
                }
                // Makes the pager adapter rebind its pages after a possible state change.
                adapter.notifyDataSetChanged();
                return true;
            case R.id.action_share://分享
                // Passes true here; the save case in onClick calls the same method with false
                // after saving.
                showSharePopup(maskLayout,true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_delete:
                // The item and its File are captured now, so the dialog callbacks act on the photo
                // that was current when delete was pressed.
                final MediaItem secceedSaved = photos.get(currentPosition);
                final String path = secceedSaved.getPath();
                final File toDelete = new File(path);
                final ConfirmDialog dialog = new ConfirmDialog();
                dialog.show(this, getText(R.string.dialog_hint).toString(), getString(R.string.host_delete_file), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On confirm, the file is deleted and the item removed from photos
                                // only if the file still exists. RESULT_OK is returned and the
                                // screen closes in either case.
                                dialog.dismiss();
                                if (toDelete.exists()) {
                                    toDelete.delete();
                                    photos.remove(secceedSaved);
                                }
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                );
                break;
            // Share cases read the current photo's file each time. Most decode it into bitmap and
            // hand that over; this one hands over the path. BitmapFactory.decodeFile yields null
            // for a missing or undecodable file.
            case R.id.tv_qq_share://qq分享
                bitmap = BitmapFactory.decodeFile(photos.get(currentPosition).getPath());
                shareImageToQQ(photos.get(currentPosition).getPath());
                break;
            case R.id.tv_facebook_share://facebook分享
                bitmap = BitmapFactory.decodeFile(photos.get(currentPosition).getPath());
                weiboHelper.shareBitmap(bitmap);
                break;
            // Saves the decoded image, then calls showSharePopup with false.
            case R.id.tv_save_photo://保存图片
                savePhoto();
                showSharePopup(maskLayout,false);
                break;
            case R.id.tv_weixin_share://微信好友分享
                bitmap = BitmapFactory.decodeFile(photos.get(currentPosition).getPath());
                shareImageToWeixin(0,bitmap);
                break;
            case R.id.tv_weibo_share://微博分享
                bitmap = BitmapFactory.decodeFile(photos.get(currentPosition).getPath());
                shareToWeibo(true, true, false, false, false, false, 0, null, bitmap);
                break;
            case R.id.tv_weixin_friends://朋友圈
                bitmap = BitmapFactory.decodeFile(photos.get(currentPosition).getPath());
                shareImageToWeixin(1, bitmap);
                break;
            case R.id.tv_twitter_share://Twitter分享
                // Keeps the path in the field and passes it as a Uri parsed from the raw file path
                // string.
                this.path = photos.get(currentPosition).getPath();
                net.share("twitter", Uri.parse(this.path));
                break;
            // Done only closes the screen, because each selection change was already written to
            // SelectPhotoActivity's static fields as it happened.
            case R.id.tv_done://完成
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * 保存图片文件
     */
    public void savePhoto() {
        // Decodes the current photo at full size from its path and passes it to
        // CommonUtil.saveBitmap before showing the success toast.
        bitmap = BitmapFactory.decodeFile(photos.get(currentPosition).getPath());
        CommonUtil.saveBitmap(BigImageActivity.this, bitmap);
        ToastUtil.showToast(this, getString(R.string.save_success));
    }

    //更换菜单选项
    @Override
    public void onPageSelected(int position) {
        // Tracks the visible page and rebuilds the menu, so onPrepareOptionsMenu shows the new
        // photo's selection icon.
        currentPosition = position;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //设置选中与未选中的图标
        if (type == 1) {
            if (photos.get(currentPosition).getState() == 1) {
                menu.findItem(R.id.action_select).setIcon(R.mipmap.select_cb_select);
            } else {
                menu.findItem(R.id.action_select).setIcon(R.mipmap.select_cb_no_select);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Sets or clears FLAG_FULLSCREEN through the window attributes and FLAG_LAYOUT_NO_LIMITS
     * through addFlags or clearFlags, so both flags are always switched together.
     */
    private void setFullScreen(boolean full) {
        if (full) {
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            bottomLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            setFullScreen(true);

        } else  if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The bottom bar returns only in mode 0, since preview mode never shows it.
            bottomLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
            titleView.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            setFullScreen(false);
        }
        CommonUtil.updateLayout(BigImageActivity.this);
    }

}
