/*
 * Plays one saved video with play/pause, a seek bar, and previous/next through the album list
 * chosen by "from". onData reads the extras and wires the controls, then calls onPlay for the
 * starting index. If that finds nothing, it shows a message and closes. The progress runnable
 * refreshes the seek bar and both time labels every 500 ms until onDestroy removes it.
 */
package com.belsato.hapseemate.ac

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import com.belsato.hapseemate.R
import com.belsato.hapseemate.fm.save.SaveFM
import com.belsato.hapseemate.fm.save.SaveFMForReal
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.own.box.IoCtrl
import com.belsato.own.md.mate.VideoMate
import java.util.Locale

/**
 * Plays a video saved in the album. "from" picks the list ("main": SaveFM, "real":
 * SaveFMForReal) and "postion" the video in it; previous/next walk through that list.
 */
class VideoPalyActivity : BaseAC() {
    /**
     * Index into the chosen list; previous and next step from it, and it changes only when onPlay
     * finds a video.
     */
    private var position = 0
    /**
     * Picks the list read by video(); any value other than "main" or "real" finds no videos.
     */
    private var from: String? = null
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var videoView: VideoView
    private lateinit var seekBar: SeekBar

    /**
     * Reposts itself every 500 ms whether or not a video is playing. Fields are updated only
     * during playback, so a paused video keeps its last position.
     */
    private val progress = object : Runnable {
        override fun run() {
            if (videoView.isPlaying) {
                seekBar.max = videoView.duration
                seekBar.progress = videoView.currentPosition
                findViewById<TextView>(R.id.tv_current_progress).text = time(videoView.currentPosition)
                findViewById<TextView>(R.id.tv_all_time).text = time(videoView.duration)
            }
            handler.postDelayed(this, 500)
        }
    }

    override fun onCreate() {
        setContentView(R.layout.activity_video_paly)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onData() {
        position = intent.getIntExtra("postion", 0)
        from = intent.getStringExtra("from")
        videoView = findViewById(R.id.video_view)
        seekBar = findViewById(R.id.seekbar_playback)
        findViewById<ImageButton>(R.id.ibtn_left).setOnClickListener { finish() }
        findViewById<ImageButton>(R.id.ibtn_play_puase_center).setOnClickListener { onPlayPause() }
        findViewById<TextView>(R.id.tv_play_pause).setOnClickListener { onPlayPause() }
        findViewById<TextView>(R.id.tv_play_pre).setOnClickListener { onPlay(position - 1) }
        findViewById<TextView>(R.id.tv_play_next).setOnClickListener { onPlay(position + 1) }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, value: Int, fromUser: Boolean) {
                // Only drags by the user seek; the runnable's own progress updates would otherwise
                // seek the video to where it already is.
                if (fromUser) videoView.seekTo(value)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
        // On completion the centre play button comes back so playback can be started again.
        videoView.setOnCompletionListener {
            findViewById<ImageButton>(R.id.ibtn_play_puase_center).visibility = View.VISIBLE
        }
        // When the first video cannot be found, finish runs before the progress loop is ever
        // posted.
        if (!onPlay(position)) {
            IoCtrl.showMesg(this, getString(R.string.vide_play_no_video))
            finish()
            return
        }
        handler.post(progress)
    }

    private fun video(index: Int): VideoMate? {
        return when (from) {
            "main" -> SaveFM.getVideoBean(index)
            "real" -> SaveFMForReal.getVideoBean(index)
            else -> null
        }
    }

    /** Starts the video at index; false when the list has none there. */
    private fun onPlay(index: Int): Boolean {
        // When video() gives null, the method returns false and position stays unchanged, so
        // previous or next past the list's ends does nothing.
        val mate = video(index) ?: return false
        position = index
        findViewById<TextView>(R.id.tv_recode_time_val).text = mate.name
        videoView.setVideoPath(mate.path)
        videoView.start()
        findViewById<ImageButton>(R.id.ibtn_play_puase_center).visibility = View.GONE
        return true
    }

    private fun onPlayPause() {
        if (videoView.isPlaying) {
            videoView.pause()
            findViewById<ImageButton>(R.id.ibtn_play_puase_center).visibility = View.VISIBLE
        } else {
            videoView.start()
            findViewById<ImageButton>(R.id.ibtn_play_puase_center).visibility = View.GONE
        }
    }

    /**
     * Minutes are not capped at 60: 125000 ms gives 125 s and "02:05"; 3725000 ms gives "62:05".
     */
    private fun time(ms: Int): String {
        val s = ms / 1000
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60)
    }

    override fun onDestroy() {
        // Removing the callbacks ends the self-reposting progress loop.
        handler.removeCallbacksAndMessages(null)
        videoView.stopPlayback()
        super.onDestroy()
    }
}
