/*
 * Lists videos for the user to pick one and returns the choice to the caller. onCreate clears the
 * static lists and shows a loading dialog, then a background thread scans each registered device's
 * video folder and then the system video store. Folder results go through updateHandler to the
 * main thread, where they are merged into localVideos, sorted newest first and shown. Store
 * results go straight into appVideos. A menu item swaps the shown list via videoMode, and Done
 * sends back videoMode and selectedPosition, which index into these static lists.
 */
package com.belsato.hapseemate;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.adapter.VideoAdapter;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.device.DeviceInfo;
import com.belsato.hapseemate.device.MediaItem;
import com.belsato.hapseemate.registry.DeviceRegistry;
import com.belsato.hapseemate.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectVideoActivity extends AppCompatActivity implements View.OnClickListener, VideoAdapter.OnItemSelectedListener {
	/**
	 * Static, so the lists outlive this activity; getLocalVideo and getAppVideo read them by the
	 * positions this screen reports.
	 */
	public static List<MediaItem> localVideos = new ArrayList<MediaItem>(); // 本地的视频列表
	public static List<MediaItem> appVideos = new ArrayList<MediaItem>();
	/**
	 * 0 while localVideos is shown and 1 while appVideos is shown; sent back under "isLocalVideo".
	 */
	public static int videoMode = 0;
	/**
	 * Static, with -1 meaning nothing is selected; onCreate resets it.
	 */
	private static int selectedPosition = -1; // 当前选中的item
	private VideoAdapter adapter;
	private ListView videoListView;
	private TextView doneButton;
	private TextView previewButton;
	private LoadingDialog loadingDialog = null;
	/**
	 * Holds the previous selection so onItemSelected can put that row's check state back to 2.
	 */
	private int lastSelectedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_video);
		initViews();
		// 每次打开都重新查找视频
		localVideos.clear();
		appVideos.clear();
		// Selection and mode are static and would otherwise carry over from the previous visit.
		selectedPosition = -1;
		videoMode = 0;

		loadingDialog = new LoadingDialog(SelectVideoActivity.this, getString(R.string.dialog_loading), false);
		loadingDialog.show();
		// The folder scan runs first and the store scan second, both off the main thread; only
		// updateHandler dismisses the dialog.
		new Thread() {
			@Override
			public void run() {
				super.run();
				scanLocalFolders();
				scanMediaStore();
			}
		}.start();
	}

	private void initViews() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		TextView toolbarTitle = findViewById(R.id.tv_title);
		toolbarTitle.setText(R.string.album_video);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		videoListView = findViewById(R.id.lv_album);
		doneButton = findViewById(R.id.tv_done);
		doneButton.setOnClickListener(this);
		previewButton = findViewById(R.id.tv_perview);
		previewButton.setOnClickListener(this);
	}

	/**
	 * Runs on the main thread once per scanned folder: the folder's items (msg.obj) join
	 * localVideos, the list is re-sorted and the adapter rebuilt. The loading dialog is dismissed
	 * on the first message and set to null, so later messages skip it.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (localVideos == null || localVideos.size() < 0) {
				return;
			}

			// Sorts newest first by time. Only the main thread adds to the list, so the scan thread
			// never changes it under the sort or the list view.
			SelectVideoActivity.localVideos.addAll((List<MediaItem>) msg.obj);
			Comparator comp = new DescendingComparator();
			Collections.sort(SelectVideoActivity.localVideos, comp);

			if (localVideos != null && localVideos.size() > 0) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}

				if (localVideos.size() == 0) {
					ToastUtil.show(SelectVideoActivity.this, getString(R.string.select_video_no_recode_video));
					return;
				}

				// A new adapter is built for each message so the list shows the merged, re-sorted
				// items; mode 0 marks the local list.
				adapter = new VideoAdapter(SelectVideoActivity.this, SelectVideoActivity.localVideos);
				adapter.setMode(0);
				adapter.setOnItemSelectedListener(SelectVideoActivity.this);
				videoListView.setAdapter(adapter);
			} else {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Returns null instead of throwing when out of range; for example, position -1 (nothing
	 * selected) gives null.
	 */
	public static MediaItem getLocalVideo(int position) {
		if (localVideos == null) {
			return null;
		}
		if (position < 0 || position >= localVideos.size()) {
			return null;
		}
		return localVideos.get(position);
	}

	public static MediaItem getAppVideo(int position) {
		if (appVideos == null) {
			return null;
		}
		if (position < 0 || position >= appVideos.size()) {
			return null;
		}
		return appVideos.get(position);
	}

	/**
	 * Collects .mp4 files from the video folder of every registered device; each folder's items
	 * reach localVideos through updateHandler.
	 */
	private void scanLocalFolders() {
		// Empties the list before any folder is read, so items from an earlier scan are not kept.
		localVideos.clear();
		for (DeviceInfo did : DeviceRegistry.deviceList) {
			String folder = CommonUtil.getVideoFolder(this, did.did);
			scanDirectory(folder);
		}
	}

	/**
	 * Names are expected as "<did>_<timestamp>.mp4", e.g. "ABC_1600000000.mp4" gives did "ABC" and
	 * time 1600000000 (the did may hold "_" itself, the extension may be upper case). A name
	 * without "_", or whose last part is not a number, is skipped. The items found are handed to
	 * updateHandler, which adds them to localVideos on the main thread.
	 */
	public void scanDirectory(String strPath) {
		List<MediaItem> found = new ArrayList<MediaItem>();
		File dir = new File(strPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		for (int n = 0; n < files.length; n++) {
			File file = files[n];
			if (file.isFile()) {
				int pos = file.getPath().lastIndexOf(".");
				if (pos > 0) {
					String suffix = file.getPath().substring(pos);
					if (suffix.toLowerCase().equals(".mp4") && file.getName().matches(".*_\\d+\\.(?i:mp4)")) {
						// The time is the text between the last "_" and the last "."; for example,
						// "cam_2_1700.mp4" gives time 1700 and did "cam_2".
						String timestamp = file.getName().substring(file.getName().lastIndexOf("_") + 1, file.getName().lastIndexOf("."));
						String did = file.getName().substring(0, file.getName().lastIndexOf("_"));

						MediaItem video = new MediaItem();
						video.setName(file.getName());
						video.setPath(file.getPath());
						video.setThumbnail(CommonUtil.getVideoThumbnail(file.getPath()));
						video.setDid(did);
						video.setTime(Long.valueOf(timestamp).longValue());
						// 2 is the unselected state, matching what onItemSelected restores.
						video.setCheckState(2);
						found.add(video);
					}
				}
			}
		}

		// Sent even when nothing matched; an empty list still reaches updateHandler, which then
		// dismisses the dialog.
		updateHandler.obtainMessage(0, found).sendToTarget();
	}

	@Override
	public void onItemSelected(int position, MediaItem video) {
		// Example: selecting 3 then 5 gives last 3 and selected 5, so row 3 is reset; selecting 5
		// again gives last 5, and nothing is reset.
		if (selectedPosition != -1) lastSelectedPosition = selectedPosition;
		selectedPosition = position;

		if (lastSelectedPosition != -1 && selectedPosition != -1 && lastSelectedPosition != selectedPosition) { // 把上一次选中的条目置为2，未选中
			// videoMode picks which list the saved position belongs to.
			if (videoMode == 0) {
				localVideos.get(lastSelectedPosition).setCheckState(2);
				adapter.notifyDataSetChanged();
			} else {
				appVideos.get(lastSelectedPosition).setCheckState(2);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.tv_done:
				Bundle bundle = new Bundle();
				// The key names are read by the caller as spelled; the position may be -1 if
				// nothing was chosen.
				bundle.putInt("isLocalVideo", videoMode);
				bundle.putInt("nowPostion", selectedPosition);

				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.tv_perview:
				if (selectedPosition != -1) {
					Intent intent1 = new Intent(SelectVideoActivity.this, VideoPalyActivity.class);
					// The preview receives only the position and the "way" tag, not the item
					// itself.
					intent1.putExtra("postion", selectedPosition);
					intent1.putExtra("way", "life_circle");
					startActivity(intent1);
				} else ToastUtil.show(this, getString(R.string.album_no_select_video));
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_life_circle_video, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 在两个视频列表之间切换
		if (item.getItemId() == R.id.action_photo) {
			// The item's title is set to name the list that is now displayed; selectedPosition is
			// left as it is.
			if (videoMode == 0) {
				adapter = new VideoAdapter(SelectVideoActivity.this, SelectVideoActivity.appVideos);
				adapter.setMode(1);
				adapter.setOnItemSelectedListener(SelectVideoActivity.this);
				videoListView.setAdapter(adapter);
				item.setTitle(R.string.select_video_app_video);
				videoMode = 1;
			} else if (videoMode == 1) {
				adapter = new VideoAdapter(SelectVideoActivity.this, SelectVideoActivity.localVideos);
				adapter.setMode(0);
				adapter.setOnItemSelectedListener(SelectVideoActivity.this);
				videoListView.setAdapter(adapter);
				item.setTitle(R.string.select_video_local_video);
				videoMode = 0;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Orders by time, larger first; for times 200 and 100 it returns -1, so 200 comes first. Equal
	 * times return 1, not 0.
	 */
	public class DescendingComparator implements Comparator {
		public int compare(Object object1, Object object2) {// 实现接口中的方法
			MediaItem p1 = (MediaItem) object1; // 强制转换
			MediaItem p2 = (MediaItem) object2;

			if (p1.getTime() > p2.getTime())
				return -1;
			else return 1;
		}
	}

	/**
	 * Asks the system video store for file paths only and walks the cursor row by row for getCount
	 * rows. Only paths ending in lowercase ".mp4" are kept; the name is the text after the last
	 * "/", and no did or time is set. Items are added to appVideos on the scan thread directly,
	 * with no handler message.
	 */
	public void scanMediaStore() {
		ContentResolver resolver = getContentResolver();
		String[] projection = {MediaStore.Video.Media.DATA};
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
		cursor.moveToFirst();
		int size = cursor.getCount();
		for (int i = 0; i < size; i++) {
			String file = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
			Log.w("iiuyt", "----------------------file is: " + file);
			if (file.endsWith(".mp4")) {
				String name = file.substring(file.lastIndexOf("/") + 1, file.length());
				Log.w("iiuyt", "----------------------file name is: " + name);

				MediaItem video = new MediaItem();
				video.setName(name);
				video.setPath(file);
				video.setThumbnail(CommonUtil.getVideoThumbnail(file));
				video.setCheckState(2);
				appVideos.add(video);
			}
			cursor.moveToNext();
		}
		cursor.close();
	}
}
