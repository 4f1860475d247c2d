/*
 * Plays one video in a VideoView and lets the user pause, seek, step to the previous or next item,
 * change the music volume, and add the current file to the device media library. The "way" extra
 * on the launch intent picks where items come from: the album list, the record list, the selection
 * screen's local or app list, or a remote key. For a remote key, a signed URL is first fetched
 * over HTTP and handed to signHandler. playVideo sets the URI and listeners; once the video is
 * prepared, a tick loop in progressHandler (message 2) refreshes the seek bar and time labels, and
 * it pauses while userSeeking is set. Orientation changes switch between a full-screen landscape
 * view and a 16:9 portrait box.
 */
package com.belsato.hapseemate;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.belsato.hapseemate.adapter.HelpDialog;
import com.belsato.hapseemate.adapter.LoadingDialog;
import com.belsato.hapseemate.adapter.VerticalSeekBar;
import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.commutil.DensityUtils;
import com.belsato.hapseemate.device.MediaItem;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.registry.AlbumManager;
import com.belsato.hapseemate.registry.RecordListFragment;
import com.belsato.hapseemate.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VideoPalyActivity extends BaseShareActivity implements View.OnClickListener {

    private VideoView videoView;

    private Uri videoUri;

    private RelativeLayout titleLayout;
    private RelativeLayout menuLayout;

    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton helpButton;
    private ImageButton centerPlayButton;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView playPauseView;
    private TextView prevView;
    private TextView nextView;
    private TextView recordTimeView;


    /**
     * Index of the playing item in the list chosen by way; the previous and next buttons move it
     * and clamp it to the list bounds.
     */
    private int position;

    /**
     * Source selector read once from the intent: "album", "recode", "ali" or "life_circle"; every
     * branch in onCreate and onClick compares against these strings.
     */
    private String way;
    /**
     * True while the finger is on the playback bar, so updateProgress and the tick loop leave the
     * bar alone and do not fight the drag.
     */
    private boolean userSeeking;

    /**
     * Shown until the first prepare, error or failed sign request; every dismissal sets it to
     * null, so each later path checks for null before dismissing.
     */
    private LoadingDialog loadingDialog;

    private SeekBar playbackSeekBar;
    private TextView soundSwitchView;
    private VerticalSeekBar soundSeekBar;

    private AudioManager audioManager = null;

    /**
     * Current item; for "ali" its path is replaced by the signed URL before playback, and the
     * centre button replays it.
     */
    private MediaItem video;

    /**
     * Rebuilt on each call to buildWebpageObject, so the fields only hold the last formatting
     * state.
     */
    StringBuilder formatBuilder;
    Formatter formatter;

    private final int startOffset = 0;
    /**
     * Path or URL last passed to playVideo; the save button treats it as a local file path.
     */
    private String currentUrl = "";
    /**
     * Width, height and duration are captured in onPrepared and passed to the media library
     * insert; they stay 0 until a video has prepared.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private long duration = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_paly);
        // Keeps the display on for the whole time this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadingDialog = new LoadingDialog(VideoPalyActivity.this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        way = getIntent().getStringExtra("way");
        // The "album" and "life_circle" sources read the "postion" extra and "recode" reads
        // "index"; "ali" builds an item whose path is the remote key.
        if (way.equals("album")) {
            position = getIntent().getIntExtra("postion", 0);
            video = AlbumManager.getVideo(position);
        } else if (way.equals("recode")) {
            position = getIntent().getIntExtra("index", 0);
            video = RecordListFragment.getVideo(position);
        } else if (way.equals("ali")) {
            String videoPath = getIntent().getStringExtra("path");
            video = new MediaItem();
            video.setPath(videoPath);
        } else if (way.equals("life_circle")) {
            position = getIntent().getIntExtra("postion", 0);
            // videoMode 0 selects the local list and any other value the app list here, while
            // onClick only accepts 0 or 1.
            if (SelectVideoActivity.videoMode == 0) {
                video = SelectVideoActivity.getLocalVideo(position);
            } else {
                video = SelectVideoActivity.getAppVideo(position);
            }
        }
        // When no item is found, the dialog is closed and the activity finishes; the return keeps
        // initViews from running with a null video.
        if (video == null) {
            ToastUtil.show(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
            loadingDialog.dismiss();
            loadingDialog = null;
            finish();
            return;
        }
        initViews();
    }


    private void initViews() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        menuLayout = (RelativeLayout) findViewById(R.id.rl_menu);
        leftButton = (ImageButton) findViewById(R.id.ibtn_left);
        rightButton = (ImageButton) findViewById(R.id.ibtn_right);
        helpButton = (ImageButton) findViewById(R.id.ibtn_help);
        helpButton.setOnClickListener(this);
        videoView = (VideoView) findViewById(R.id.video_view);


        currentTimeView = (TextView) findViewById(R.id.tv_current_progress);
        totalTimeView = (TextView) findViewById(R.id.tv_all_time);
        prevView = (TextView) findViewById(R.id.tv_play_pre);
        nextView = (TextView) findViewById(R.id.tv_play_next);
        playPauseView = (TextView) findViewById(R.id.tv_play_pause);
        playbackSeekBar = (SeekBar) findViewById(R.id.seekbar_playback);

        recordTimeView = (TextView) findViewById(R.id.tv_recode_time_val);
        // Date(long) reads the item's time as milliseconds since the epoch.
        recordTimeView.setText(DensityUtils.formatDate(new Date(video.getTime())));

        playbackSeekBar.setOnSeekBarChangeListener(seekListener);
        prevView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        playPauseView.setOnClickListener(this);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        centerPlayButton = (ImageButton) findViewById(R.id.ibtn_play_puase_center);
        centerPlayButton.setOnClickListener(this);

        soundSwitchView = (TextView) findViewById(R.id.tv_sound_switch);
        soundSwitchView.setOnClickListener(this);
        soundSeekBar = (VerticalSeekBar) findViewById(R.id.vseekbar_control_sound);
        // The volume bar's range matches the music stream's own steps, so progress can be passed
        // to setStreamVolume unchanged.
        int maxMusicValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentMusicValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundSeekBar.setMax(maxMusicValue);
        soundSeekBar.setProgress(currentMusicValue);
        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 switches the speaker icon to the muted-looking variant; any other
                // value restores the normal icon.
                if (progress == 0) {
                    CommonUtil.setTextDrawable(VideoPalyActivity.this, soundSwitchView, R.mipmap.play_recode_sound_min);
                } else {
                    CommonUtil.setTextDrawable(VideoPalyActivity.this, soundSwitchView, R.mipmap.play_recode_sound);
                }
                if (audioManager != null) {
                    // FLAG_SHOW_UI also shows the system volume panel on each change.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                            AudioManager.FLAG_SHOW_UI);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Remote items need a signed URL first: the request sends the token, the path as "key",
        // and "m3u8flg" as "0" when the path ends in m3u8, otherwise "1"; the reply arrives in
        // signHandler, which acts only on what 0.
        if (way.equals("ali")) {
            String token = CommonUtil.getPreference(VideoPalyActivity.this, "token");
            Map data1 = new HashMap();
            data1.put("token", token);
            data1.put("key", video.getPath());
            data1.put("m3u8flg", video.getPath().endsWith("m3u8") ? "0" : "1");

            Map data = new HashMap();
            data.put("url", "https://www.video-cloud.example/alioss/geturl.html");

            HttpTask httpPostTask = new HttpTask(signHandler, 0);
            httpPostTask.execute(data, data1);
        } else {
            // Local sources have a playable path already, so playback starts at once.
            playVideo(video);
        }

    }


    /**
     * 切换全屏效果
     */
    private void setFullScreen(boolean full) {
        // Full-screen sets FLAG_FULLSCREEN through the window attributes and lets the layout
        // extend past the screen decorations; the else branch clears both flags.
        if (full) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * 设置屏幕状态
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the title and menu bars and gives the video MATCH_PARENT (-1) in both
        // dimensions.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            videoView.setLayoutParams(layoutParams);
            setFullScreen(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            // Portrait height is width/16*9 in integer steps; a 1080 px wide screen gives 1080/16
            // = 67, then 67*9 = 603 px.
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-1, (width / 16) * 9);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(layoutParams2);
            setFullScreen(false);
        }
        CommonUtil.updateStatusBar(VideoPalyActivity.this);
    }

    /**
     * 播放视频
     */
    private void playVideo(MediaItem video) {
        if (video != null) {
            recordTimeView.setText(DensityUtils.formatDate(new Date(video.getTime())));
            // currentUrl follows every item played, so the save button always acts on the one on
            // screen.
            videoUri = Uri.parse(video.getPath());
            currentUrl = video.getPath();
            videoView.setVideoURI(videoUri);
            // start() is called before the video is prepared; VideoView keeps the request and
            // begins playback once preparation ends.
            videoView.start();
            // The playback bar works in thousandths of the duration, so 500 means halfway.
            playbackSeekBar.setMax(1000);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Only the first prepare closes the dialog; later items find it already null.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    duration = videoView.getDuration();
                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();
                    totalTimeView.setText(buildWebpageObject(videoView.getDuration()));
                    int currentPosition = videoView.getCurrentPosition();
                    currentTimeView.setText(buildWebpageObject(currentPosition));
                    playbackSeekBar.setProgress(0);
                    // Message 2 starts the tick loop, which then keeps rescheduling itself while
                    // the video plays.
                    progressHandler.sendEmptyMessage(2);
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the controls return to the play state and the bar is pinned at
                    // 1000; the tick loop stops by itself because isPlaying is false.
                    centerPlayButton.setVisibility(View.VISIBLE);
                    playPauseView.setText(R.string.play);
                    playbackSeekBar.setProgress(1000);
                    CommonUtil.setTextDrawable(VideoPalyActivity.this, playPauseView, R.mipmap.play_recode_play);
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false leaves the error to VideoView's default handling; this
                    // listener only closes the loading dialog.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    return false;
                }
            });

        }
    }

    /**
     * Timestamps of 0 or below are replaced by the current clock time.
     */
    private static long validTimeOrNow(long time) {
        if (time <= 0) {
            return System.currentTimeMillis();
        } else {
            return time;
        }
    }

    /**
     * 保存视频信息
     */
    private ContentValues buildVideoValues(String filePath, long timestamp) {
        ContentValues videoValues = new ContentValues();

        File file = new File(filePath);

        // The media library's date columns are in seconds, so milliseconds are divided by 1000;
        // 5000 ms is stored as 5.
        final long validTimestamp = validTimeOrNow(timestamp);
        videoValues.put(MediaStore.Video.VideoColumns.TITLE, file.getName());
        videoValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());


        videoValues.put(MediaStore.MediaColumns.DATE_MODIFIED, validTimestamp / 1000);
        videoValues.put(MediaStore.MediaColumns.DATE_ADDED, validTimestamp / 1000);


        videoValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        videoValues.put(MediaStore.MediaColumns.SIZE, file.length());

        return videoValues;
    }


    /**
     * 将视频信息保存到媒体库
     */
    private void insertVideoToMediaStore(Context context, String fileName, long time, int width, int height,
                                         long duration) {
        // A path that is not an existing file is only logged, and nothing is inserted.
        File file = new File(fileName);
        if (!file.exists()) {
            Log.i("aaaa", fileName + "文件不存在");
            return;
        }

        // The insert time is taken from the clock, so the time argument does not reach the stored
        // values; DATE_TAKEN stays in milliseconds.
        long insertTime = (new Date()).getTime();
        ContentValues videoValues = buildVideoValues(fileName, insertTime);
        videoValues.put(MediaStore.Images.Media.DATE_TAKEN, insertTime);

        // Duration, width and height are written only when positive, so values still 0 because the
        // video never prepared are left out.
        if (duration > 0) {
            videoValues.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (width > 0) {
                videoValues.put(MediaStore.Video.VideoColumns.WIDTH, width);
            }
            if (height > 0) {
                videoValues.put(MediaStore.Video.VideoColumns.HEIGHT, height);
            }
        }
        // MIME type comes from the file name's ending, as worked out below.
        videoValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, wxTransactionId(fileName));
        ContentResolver resolver = context.getContentResolver();
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues);

    }

    /**
     * 根据指定路径的文件名称来获取文件的mine类型
     */
    private static String wxTransactionId(String fileName) {
        // The match is case-insensitive: "clip.3GP" gives "video/3gp", while "a.mp4" and any other
        // ending, such as "a.mov", give "video/mp4".
        String value = fileName.toLowerCase();
        if (value.endsWith("mp4") || value.endsWith("mpeg4")) {
            return "video/mp4";
        } else if (value.endsWith("3gp")) {
            return "video/3gp";
        }
        return "video/mp4";
    }


    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Both calls run on the main thread, so the removeMessages below drops the tick just
            // queued together with any pending one, and updates stop during the drag.
            progressHandler.sendEmptyMessage(2);
            userSeeking = true;
            progressHandler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Calls from setProgress in updateProgress or onPrepared are ignored, so only finger
            // movement seeks.
            if (!fromUser) {
                return;
            }

            // The bar value maps back to milliseconds: for a 200000 ms video, progress 250 gives
            // 200000*250/1000 = 50000 ms; the long product avoids int overflow.
            long newPosition = (long) videoView.getDuration() * progress / 1000L;
            int duration = (int) newPosition;
            videoView.seekTo(duration);

            if (currentTimeView != null) {
                currentTimeView.setText(buildWebpageObject(duration));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The flag is cleared before updateProgress, which returns early while it is set; the
            // tick loop is then restarted.
            userSeeking = false;
            updateProgress();
            progressHandler.sendEmptyMessage(2);
        }
    };

    //转换显示的时间
    private String buildWebpageObject(int durationMs) {
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // Hours appear only when non-zero: 3725000 ms gives 3725 s, so 1 h 2 min 5 s, shown as
        // "1:02:05", while 65000 ms gives "01:05".
        int totalSeconds = durationMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", new Object[]{hours, minutes, seconds}).toString() : formatter.format("%02d:%02d", new Object[]{minutes, seconds}).toString();
    }

    @Override
    public void onClick(View v) {
        prevView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        playPauseView.setOnClickListener(this);

        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.ibtn_right:
                // A remote URL is not an existing local file, so saving falls back to the error
                // toast.
                if (!new File(currentUrl).exists()) {
                    ToastUtil.show(VideoPalyActivity.this, getString(R.string.sys_err));
                    break;
                }
                // Passes 0 as the time, which insertVideoToMediaStore replaces with the current
                // clock time anyway.
                insertVideoToMediaStore(VideoPalyActivity.this, currentUrl, 0, videoWidth, videoHeight, duration);
                ToastUtil.show(VideoPalyActivity.this, getString(R.string.vide_save_success));
                break;
            case R.id.tv_play_pre:
                centerPlayButton.setVisibility(View.GONE);
                // The index moves first and then is clamped: at 0 it goes to -1, is reset to 0,
                // and the first-item toast is shown.
                position--;
                if (position < 0) {
                    position = 0;
                    ToastUtil.show(VideoPalyActivity.this, getString(R.string.is_first_one));
                    return;
                }
                if (way.equals("album")) {
                    MediaItem video = AlbumManager.getVideo(position);
                    if (video == null) {
                        ToastUtil.show(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    // The pause label is set because playVideo starts playback; the "life_circle"
                    // branch leaves the label as it was.
                    playPauseView.setText(R.string.pause);
                    CommonUtil.setTextDrawable(VideoPalyActivity.this, playPauseView, R.mipmap.play_recode_pause);
                    playVideo(video);
                } else if (way.equals("recode")) {
                    MediaItem video = RecordListFragment.getVideo(position);
                    if (video == null) {
                        ToastUtil.show(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    playPauseView.setText(R.string.pause);
                    CommonUtil.setTextDrawable(VideoPalyActivity.this, playPauseView, R.mipmap.play_recode_pause);
                    playVideo(video);
                } else if (way.equals("life_circle")) {
                    MediaItem video = null;
                    if (SelectVideoActivity.videoMode == 0) {
                        video = SelectVideoActivity.getLocalVideo(position);
                    } else if (SelectVideoActivity.videoMode == 1) {
                        video = SelectVideoActivity.getAppVideo(position);
                    }
                    if (video == null) {
                        ToastUtil.show(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    playVideo(video);
                }
                break;
            case R.id.tv_play_next:
                centerPlayButton.setVisibility(View.GONE);
                // Past the end, the index is set back to the last position and the last-item toast
                // is shown; "life_circle" checks against the local list's size in both modes.
                position++;
                if (way.equals("album")) {
                    if (position >= AlbumManager.videos.size()) {
                        position = AlbumManager.videos.size() - 1;
                        ToastUtil.show(VideoPalyActivity.this, getString(R.string.video_play_lase_on));
                        return;
                    }
                    MediaItem video = AlbumManager.getVideo(position);
                    if (video == null) {
                        ToastUtil.show(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    playPauseView.setText(R.string.pause);
                    CommonUtil.setTextDrawable(VideoPalyActivity.this, playPauseView, R.mipmap.play_recode_pause);
                    playVideo(video);
                } else if (way.equals("recode")) {
                    if (position >= RecordListFragment.videos.size()) {
                        position = RecordListFragment.videos.size() - 1;
                        ToastUtil.show(VideoPalyActivity.this, getString(R.string.video_play_lase_on));
                        return;
                    }
                    MediaItem video = RecordListFragment.getVideo(position);
                    if (video == null) {
                        ToastUtil.show(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    playPauseView.setText(R.string.pause);
                    CommonUtil.setTextDrawable(VideoPalyActivity.this, playPauseView, R.mipmap.play_recode_pause);
                    playVideo(video);
                } else if (way.equals("life_circle")) {
                    if (position >= SelectVideoActivity.localVideos.size()) {
                        position = SelectVideoActivity.localVideos.size() - 1;
                        ToastUtil.show(VideoPalyActivity.this, getString(R.string.video_play_lase_on));
                        return;
                    }
                    MediaItem video = null;
                    if (SelectVideoActivity.videoMode == 0) {
                        video = SelectVideoActivity.getLocalVideo(position);
                    } else if (SelectVideoActivity.videoMode == 1) {
                        video = SelectVideoActivity.getAppVideo(position);
                    }
                    if (video == null) {
                        ToastUtil.show(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    playVideo(video);
                }
                break;
            case R.id.tv_play_pause:
                // Toggles playback and the matching label, icon and centre button.
                if (videoView.isPlaying()) {
                    centerPlayButton.setVisibility(View.VISIBLE);
                    videoView.pause();
                    playPauseView.setText(R.string.play);
                    CommonUtil.setTextDrawable(VideoPalyActivity.this, playPauseView, R.mipmap.play_recode_play);
                } else {
                    centerPlayButton.setVisibility(View.GONE);
                    videoView.start();
                    playPauseView.setText(R.string.pause);
                    CommonUtil.setTextDrawable(VideoPalyActivity.this, playPauseView, R.mipmap.play_recode_pause);
                }
                // Restarts the tick loop; when paused, the handler sees isPlaying false and does
                // not reschedule.
                progressHandler.sendEmptyMessage(2);
                break;
            case R.id.ibtn_help:
                showHelp();
                break;
            case R.id.tv_sound_switch:
                // Shows or hides the vertical volume bar; its visibility is the only state kept
                // for this toggle.
                if (soundSeekBar.getVisibility() == View.GONE) {
                    soundSeekBar.setVisibility(View.VISIBLE);
                } else {
                    soundSeekBar.setVisibility(View.GONE);
                }
                break;
            case R.id.ibtn_play_puase_center:
                // The centre button replays the item at position from the start through playVideo,
                // which sets the URI again.
                centerPlayButton.setVisibility(View.GONE);
                playPauseView.setText(R.string.pause);
                CommonUtil.setTextDrawable(VideoPalyActivity.this, playPauseView, R.mipmap.play_recode_pause);
                if (way.equals("album")) {
                    if (AlbumManager.getVideo(position) == null) {
                        ToastUtil.show(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    playVideo(AlbumManager.getVideo(position));
                } else if (way.equals("recode")) {
                    if (RecordListFragment.getVideo(position) == null) {
                        ToastUtil.show(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    playVideo(RecordListFragment.getVideo(position));
                } else if (way.equals("ali")) {
                    // For "ali", video already holds the signed URL set by signHandler, so no new
                    // request is made.
                    playVideo(video);
                } else if (way.equals("life_circle")) {
                    MediaItem video = null;
                    if (SelectVideoActivity.videoMode == 0) {
                        video = SelectVideoActivity.getLocalVideo(position);
                    } else if (SelectVideoActivity.videoMode == 1) {
                        video = SelectVideoActivity.getAppVideo(position);
                    }
                    if (video == null) {
                        ToastUtil.show(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    playVideo(video);
                }
                break;

            default:
                break;
        }
    }

    // 更新时间保持播放进度
    private int updateProgress() {
        // Returns 0 and changes nothing while the user drags or before the view exists; otherwise
        // it returns the current position in ms.
        if (videoView == null || userSeeking) {
            return 0;
        }

        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        if (playbackSeekBar != null) {
            if (duration > 0) {
                // Position becomes thousandths of the duration: 45000 of 180000 ms gives 250; a
                // duration of 0 or less leaves the bar unchanged.
                long pos = 1000L * position / duration;
                playbackSeekBar.setProgress((int) pos);
            }
            int percent = videoView.getBufferPercentage();
            // Buffer percentage is scaled to the same 0..1000 range, so 37% becomes 370.
            playbackSeekBar.setSecondaryProgress(percent * 10);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(buildWebpageObject(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(buildWebpageObject(position));
        }
        return position;
    }

    /**
     * Handles the reply to the sign request: the body is parsed as a JSON map of strings, and
     * status "0" means "signurl" holds a playable URL.
     */
    private Handler signHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Object obj = msg.obj;
                if (obj != null) {
                    String _data = obj.toString();
                    Gson gson = new Gson();
                    Map map;
                    try {
                        map = gson.fromJson(_data, new TypeToken<Map<String, String>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        // Text that is not valid JSON closes the dialog and shows the generic
                        // error toast.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.show(VideoPalyActivity.this, getString(R.string.sys_err));
                        return;
                    }
                    if (map != null) {
                        if ("0".equals((String) map.get("status"))) {
                            String url = (String) map.get("signurl");
                            video.setPath(url);
                            playVideo(video);
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            // Any other status shows the server's "result" text as the toast
                            // message.
                            ToastUtil.show(VideoPalyActivity.this, (String) map.get("result"));
                        }
                    }
                } else {
                    // A null reply body is treated as a failed request.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    ToastUtil.show(VideoPalyActivity.this, getString(R.string.sys_err));
                }
            }
        }
    };

    /**
     * Tick loop for message 2: while playing and not seeking, it updates the display and schedules
     * the next tick.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position;
            if (!userSeeking && videoView.isPlaying()) {
                position = updateProgress();
                msg = obtainMessage(2);
                // The delay aims at the next whole second of playback: at 12345 ms, 12345 % 1000 =
                // 345, so the next tick comes 655 ms later, near 13000.
                sendMessageDelayed(msg, 1000 - (position % 1000));
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from staying attached after the activity is
        // destroyed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    private void showHelp() {
        // Builds the rows passed to HelpDialog, each with a "desc" string and an "icon" resource
        // id, in the order play, previous, next, snapshot, volume.
        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> map1 = new HashMap<>();
        map1.put("desc", getString(R.string.You_can_play_or_pause_this_video));
        map1.put("icon", R.mipmap.play_recode_play);
        data.add(map1);

        Map<String, Object> map3 = new HashMap<>();
        map3.put("desc", getString(R.string.You_can_switch_to_play_the_last_video));
        map3.put("icon", R.mipmap.play_recode_pre);
        data.add(map3);

        Map<String, Object> map2 = new HashMap<>();
        map2.put("desc", getString(R.string.You_can_switch_to_play_the_next_video));
        map2.put("icon", R.mipmap.play_recode_next);
        data.add(map2);

        Map<String, Object> map4 = new HashMap<>();
        map4.put("desc", getString(R.string.You_can_save_a_image_by_snapshot));
        map4.put("icon", R.mipmap.play_recode_shoot_land_clicked);
        data.add(map4);

        Map<String, Object> map5 = new HashMap<>();
        map5.put("desc", getString(R.string.You_can_adjust_the_volume_of_your_phone));
        map5.put("icon", R.mipmap.play_recode_sound);
        data.add(map5);

        new HelpDialog().show(VideoPalyActivity.this, data);
    }
}
