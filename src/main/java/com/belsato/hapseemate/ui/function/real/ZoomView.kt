/*
 * A vertical zoom slider that turns the button's vertical offset on a track into a scale from 0 to
 * 1 and reports it through OnZoomListener. Touches on the button go to a GestureDetector. Scrolls
 * move the button within plus or minus length, and flings start onAuto, which steps the button to
 * one end on a background thread. Callers push a scale in through onScale, which steps the button
 * toward the matching offset unless a finger is down. The track opens when the find control is
 * tapped and closes three seconds after a touch ends, while onMove and onMoveStop fade the whole
 * view between 0.3 and full alpha.
 */
package com.belsato.hapseemate.ui.function.real

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.belsato.hapseemate.R
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import kotlinx.android.synthetic.main.md_zoom.view.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ZoomView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * Zoom value in 0..1, where 0.5 puts the button at the centre of the track.
     */
    var scale = 0.5f
    /**
     * True while a finger is down on the button; it makes onScale return early and stops the hide
     * task from closing the track.
     */
    var moving = false
    /**
     * Stays 0 until the first layout with a change.
     */
    var length = 0f
    var listener: OnZoomListener? = null

    fun onListener(l: OnZoomListener) {
        listener = l
    }

    interface OnZoomListener {
        fun zoom(scale: Float)
    }

    private val detector: GestureDetector

    private var bg: ObjectAnimator? = null
    private var move: ObjectAnimator? = null
    private var stop = true
    /**
     * Each onScale call that starts a loop raises this; a loop keeps stepping only while its
     * captured number still matches, so a newer call stops older loops. Volatile because the
     * background thread reads it.
     */
    @Volatile
    private var scaleRun = 0

    private val FLING_MIN_DISTANCE = 100
    private val FLING_MIN_VELOCITY = 200

    /**
     * Button offset at ACTION_DOWN; scroll and fling offsets are added to it.
     */
    private var record = 0f
    private val padding = dimen(R.dimen.base_tiny)
    /**
     * Posted 3000 ms after a touch ends or the track opens, and removed on ACTION_DOWN.
     */
    private val task = Runnable { if (!moving) onShow(false) }

    init {
        detector = GestureDetector(context, this)
        LayoutInflater.from(context).inflate(R.layout.md_zoom, this)
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mdZoomButton.setOnTouchListener(this)
        mdZoomFind.setOnClickListener { onShow(true) }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The int division runs before padding is subtracted, e.g. track 301, button 60, padding
        // 10 gives 120 - 10 = 110.
        if (changed) {
            // Maximum distance the button may travel up or down from the centre of the track
            length = (mdZoomBg.height - mdZoomButton.height) / 2 - padding.toFloat()
            // The track starts collapsed with the button hidden, so only the find control shows.
            mdZoomBg.scaleY = 0f
            mdZoomButton.gone()
        }
    }

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                moving = true
                onMoveStop()
                record = mdZoomButton.translationY
                handler.removeCallbacks(task)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                moving = false
                scale = onCountScale()
                listener?.zoom(scale)
                handler.postDelayed(task, 3000)
            }
        }
        // Every event also reaches the detector, and its result is what onTouch returns.
        return detector.onTouchEvent(event)
    }

    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        e1?.let {
            // Raw screen movement since the drag began, added to the recorded start and clamped,
            // e.g. record 20 and a 50 px downward drag gives 70, kept as is when length is 110.
            var y = record + e2.rawY - it.rawY
            if (y < -length) {
                y = -length
            } else if (y > length) {
                y = length
            }
            mdZoomButton.translationY = y
            // Scale is reported on every scroll step as well as on release.
            scale = onCountScale()
            listener?.zoom(scale)
        }
        return false
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        e1?.let {
            val noing2e1 = record + e2.rawY - it.rawY
            // An upward fling needs the offset more than 100 px up and the velocity below -200; a
            // downward fling mirrors this.
            if (-noing2e1 > FLING_MIN_DISTANCE && -velocityY > FLING_MIN_VELOCITY) {
                onAuto(true)
            } else if (noing2e1 > FLING_MIN_DISTANCE && velocityY > FLING_MIN_VELOCITY) {
                onAuto(false)
            }
        }
        return true
    }

    override fun onLongPress(e: MotionEvent) {

    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    /**
     * Clamps and stores the scale even while the button is hidden, so onShow can place it from the
     * stored value.
     */
    fun onScale(scale: Float) {
        if (moving) return
        this.scale = when {
            scale < 0 -> 0f
            scale > 1 -> 1f
            else -> scale
        }
        if (mdZoomButton.visibility != View.VISIBLE) return
        val y = onCountPlace()
        var translationY = mdZoomButton.translationY
        if (y == translationY) return
        // Moves 30 px every 15 ms.
        val temp = 30f
        val run = ++scaleRun
        // Step the button towards the target position on a background thread
        doAsync {
            while (run == scaleRun) {
                // When a step would pass the target it snaps there and ends, e.g. from 0 to -70:
                // -30, -60, then -90 passes, so it sets -70.
                if (y < translationY) {
                    translationY -= temp
                    if (translationY < y) {
                        uiThread {
                            // UI writes are skipped once a finger is down or a newer call has
                            // started.
                            if (!moving && run == scaleRun) mdZoomButton.translationY = y
                        }
                        return@doAsync
                    }
                } else {
                    translationY += temp
                    if (translationY > y) {
                        uiThread {
                            if (!moving && run == scaleRun) mdZoomButton.translationY = y
                        }
                        return@doAsync
                    }
                }
                uiThread {
                    if (!moving && run == scaleRun) mdZoomButton.translationY = translationY
                }
                try {
                    Thread.sleep(15)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun onShow(value: Boolean) {
        bg?.cancel()
        // True grows scaleY from 0 to 1 and false shrinks it; the earlier animation is cancelled
        // first.
        bg = ObjectAnimator.ofFloat(mdZoomBg, "scaleY", if (value) 0f else 1f, if (value) 1f else 0f)
        bg?.apply {
            duration = 200
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    if (value) {
                        mdZoomFind.gone()
                        // The button is placed from the current scale before it turns visible at
                        // the end.
                        mdZoomButton.translationY = onCountPlace()
                    } else {
                        mdZoomButton.gone()
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (value) {
                        mdZoomButton.visible()
                    } else {
                        mdZoomFind.visible()
                    }
                }
            })
        }
        bg?.start()
        // The auto-hide is scheduled only when opening.
        if (value) handler.postDelayed(task, 3000)
    }

    /**
     * The stop flag makes the fade to 0.3 run once until onMoveStop resets it.
     */
    fun onMove() {
        if (stop) {
            stop = false
            move?.cancel()
            move = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.3f)
            move?.apply {
                duration = 200
            }
            move?.start()
        }
    }

    /**
     * Always animates from 0.3 up to 1, even if alpha is already 1.
     */
    fun onMoveStop() {
        stop = true
        move?.cancel()
        move = ObjectAnimator.ofFloat(this, "alpha", 0.3f, 1f)
        move?.apply {
            duration = 200
        }
        move?.start()
    }

    /**
     * Maps scale 0 to +length (bottom) and 1 to -length (top), e.g. length 110 and scale 0.75 give
     * (0.5 - 0.75) * 2 * 110 = -55.
     */
    private fun onCountPlace(): Float {
        return when {
            scale <= 0f -> length
            scale >= 1f -> -length
            scale == 0.5f -> 0f
            else -> (0.5f - scale) * 2 * length
        }
    }

    /**
     * Inverse of onCountPlace, e.g. y -55 with length 110 gives |0.5 + 0.25| = 0.75.
     */
    private fun onCountScale(): Float {
        val y = mdZoomButton.translationY
        return when {
            y >= length -> 0f
            y <= -length -> 1f
            y == 0f -> 0.5f
            else -> {
                val temp = Math.abs(0.5f - mdZoomButton.translationY * 0.5f / length)
                if (temp > 1) 1f else temp
            }
        }
    }

    private fun onAuto(up: Boolean) {
        // Slide the button to the top or bottom end of the track after a fling
        doAsync {
            var value = mdZoomButton.translationY
            val temp = 30f
            while (true) {
                value = if (up) value - temp else value + temp
                // Passing an end snaps the button there and reports scale 1 at the top or 0 at the
                // bottom.
                if (value < -length) {
                    uiThread {
                        mdZoomButton.translationY = -length
                        scale = onCountScale()
                        listener?.zoom(scale)
                    }
                    break
                }
                if (value > length) {
                    uiThread {
                        mdZoomButton.translationY = length
                        scale = onCountScale()
                        listener?.zoom(scale)
                    }
                    break
                }
                // Positions between the ends are not reported to the listener.
                uiThread { mdZoomButton.translationY = value }
                try {
                    Thread.sleep(15)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

}
