/*
 * Shows a grid of photos to choose from. The source is either PNGs in each registered device's
 * photo folder or local photos loaded by MediaLoader. The lists, the selection, the selected count
 * and the source mode live in static fields, so they outlast this screen; BigImageActivity is
 * opened with a position and "type" 1 but no photo data. The adapter reports selections through
 * callbacks that update the count label and selectedPhotos. The menu item switches sources by
 * building a new adapter over the other list. Done returns RESULT_OK with no data, leaving the
 * selection in selectedPhotos.
 */
package com.belsato.hapseemate;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.PhotoGridAdapter;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.MediaLoader;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.device.MediaItem;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPhotoActivity extends AppCompatActivity implements View.OnClickListener,
        PhotoGridAdapter.OnPhotoSelectListener {

    private GridView gridView;
    private TextView previewButton;
    private TextView doneButton;
    /**
     * Mirrors the latest count reported by the adapter. onResume uses it to rebuild the done
     * label.
     */
    public static int selectedCount;     //记录选中图片的个数
    public static List<MediaItem> appPhotos = new ArrayList<>();      //待选择的APP图片，全局
    public static List<MediaItem> localPhotos = new ArrayList<>();  //待选择的本地图片，全局
    /**
     * Besides 1 and 2, the preview button sets 0. onDestroy puts it back to 2.
     */
    public static int viewMode = 2;    //图片来源模式，1:本地图片；2:APP照片
    /**
     * Photos picked in this screen, in pick order. This list is replaced with a new one on each
     * onCreate.
     */
    public static List<MediaItem> selectedPhotos;
    private PhotoGridAdapter adapter;
    private String folderPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_photo);

        initViews();
        //扫描图片
        if (appPhotos.size() > 0) {
            appPhotos.clear();
        }
        for (DeviceInfo info : DeviceRegistry.devices) {
            folderPath = CommonUtil.getPhotoPath(this, info.did);
            loadPhotos(folderPath);
        }
        if (selectedPhotos != null) {
            // The previous list is cleared before being replaced, so any code still holding the
            // old reference sees it empty.
            selectedPhotos.clear();
        }
        if (!(appPhotos.size() > 0)) {
            ToastUtil.show(this, getString(R.string.select_photo_no_photo));
        }
        selectedPhotos = new ArrayList<>();
        selectedCount = 0;
        adapter = new PhotoGridAdapter(this, appPhotos);
        adapter.setOnPhotoSelectListener(this);
        gridView.setAdapter(adapter);

        // Local photos load through a callback. The grid is only notified if the local source is
        // the one showing.
        MediaLoader.load(this, new Bundle(), new MediaLoader.LoadCallback() {

            @Override
            public void onLoaded(List<MediaItem> localPhotoData) {
                if (localPhotos.size() > 0) {
                    localPhotos.clear();
                }
                // The new data is copied into the existing static list, so adapters built on it
                // see the new data.
                localPhotos.addAll(localPhotoData);
                if (viewMode == 1) {
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.album_phtot);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gridView = (GridView) findViewById(R.id.gv_image);
        doneButton = (TextView) findViewById(R.id.tv_done);
        previewButton = (TextView) findViewById(R.id.tv_perview);
        previewButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to this screen redraws the grid and restores the count label from the static
        // selectedCount. A count of 0 leaves the label as it is.
        adapter.notifyDataSetChanged();
        if (selectedCount > 0) {
            doneButton.setText("(" + selectedCount + "/" + CommonUtil.maxPhotoCount + ")  " + getString(R.string.done));
            doneButton.setTextColor(getResources().getColor(R.color.color_red_theme_us));
        }
    }

    /**
     * 获取相册指定目录下所有png文件
     *
     * @param folderPath：需要扫描的目录
     */
    public void loadPhotos(String folderPath) {
        // Expects names like "<prefix>_<number>.png". The text between the first '_' and ".png"
        // becomes the item's time, so "x_123.png" gives 123. A name whose middle part is not a
        // number makes Long.valueOf throw.
        File file = new File(folderPath);
        File[] list = file.listFiles();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length; i++) {
            File f = list[i];
            if (f.isFile()) {
                int lastIndex = f.getPath().lastIndexOf(".");
                // lastIndex > 0 skips names with no dot and names whose only dot is the first
                // character.
                if (lastIndex > 0) {
                    String fileExtName = f.getPath().substring(lastIndex);
                    if (fileExtName.toLowerCase().equals(".png")) {
                        String dateString = f.getName().substring(f.getName().indexOf("_") + 1,
                                f.getName().indexOf(".png"));
                        MediaItem item = new MediaItem();
                        item.setName(f.getName());
                        item.setPath(f.getPath());
                        item.setTime(Long.valueOf(dateString).longValue());
                        item.setType(2);
                        appPhotos.add(item);
                    }
                }
            }
        }
    }

    @Override
    public void onPhotoSelected(int count, MediaItem photo) {
        // A count of 0 leaves both the label and selectedPhotos unchanged.
        if (count != 0) {
            doneButton.setText("(" + count + "/" + CommonUtil.maxPhotoCount + ")  " + getString(R.string.done));
            selectedCount = count;
            doneButton.setTextColor(getResources().getColor(R.color.color_red_theme_us));
            selectedPhotos.add(photo);
        }
    }

    @Override
    public void onPhotoUnselected(int count, MediaItem photo) {
        // Unlike selection, this always updates the label, even for 0. The red color is only set
        // while the count is non-zero, so at 0 the previous color stays.
        doneButton.setText("(" + count + "/" + CommonUtil.maxPhotoCount + ")  " + getString(R.string.done));
        selectedCount = count;
        selectedPhotos.remove(photo);
        if (count != 0) {
            doneButton.setTextColor(getResources().getColor(R.color.color_red_theme_us));
        }
    }

    @Override
    public void onPhotoClick(int postion, MediaItem photo) {
        // Only the position and type 1 are passed. The opened screen gets no reference to the
        // photo itself.
        Intent intent = new Intent(this, BigImageActivity.class);
        intent.putExtra("gv_postion", postion);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_life_circle_photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_photo) {
            // Each switch builds a new adapter over the other static list. The menu title changes
            // with the source, and viewMode records the source now showing.
            if (viewMode == 2) {
                adapter = new PhotoGridAdapter(this, localPhotos);
                adapter.setOnPhotoSelectListener(this);
                gridView.setAdapter(adapter);
                item.setTitle(R.string.select_photo_local_photo);
                viewMode = 1;
            } else if (viewMode == 1) {
                adapter = new PhotoGridAdapter(this, appPhotos);
                adapter.setOnPhotoSelectListener(this);
                gridView.setAdapter(adapter);
                item.setTitle(R.string.select_photo_app_photo);
                viewMode = 2;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_perview:
                if (selectedPhotos.size() > 0) {
                    // Preview starts at position 0 with viewMode 0, and only if at least one photo
                    // is selected. The request code is 1.
                    viewMode = 0;
                    Intent itent = new Intent(this, BigImageActivity.class);
                    itent.putExtra("gv_postion", 0);
                    itent.putExtra("type", 1);
                    startActivityForResult(itent, 1);
                } else {
                    ToastUtil.show(this, getString(R.string.album_no_select_photo));
                }
                break;
            case R.id.tv_done:
                // No result intent is attached. The caller has to read the static selectedPhotos.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the source to app photos, so the next opening starts in that mode.
        viewMode = 2;
    }
}
