/*
 * Shows a swipeable gallery of saved photos and lets the user share or delete the one on screen.
 * onData picks a photo list from SaveFM or SaveFMForReal according to the "from" extra. It hands
 * that list's mates to a PhotoPagerAdapter and opens at the requested page. onPageSelected keeps
 * nowPosition and the title in step with the pager, and the share button and onDelete both read
 * mates[nowPosition]. onConfigurationChanged switches between a portrait layout and a black,
 * full-screen landscape layout, and the nowOrientation it records decides whether a tap on a photo
 * slides the bars in or out.
 */
package com.belsato.hapseemate.ac

import android.content.res.Configuration
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.belsato.hapseemate.R
import com.belsato.hapseemate.fm.save.SaveFM
import com.belsato.hapseemate.fm.save.SaveFMForReal
import com.belsato.hapseemate.ui.adapter.old.PhotoPagerAdapter
import com.belsato.hapseemate.ui.dialog.old.DialogMesg
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.TitleView
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.MoveBox
import com.belsato.own.box.ShareUtil
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import com.belsato.own.md.mate.VideoMate
import com.gyf.immersionbar.ImmersionBar
import java.io.File

class PicAC : BaseAC(),
    ViewPager.OnPageChangeListener {
    /**
     * Last orientation seen by onConfigurationChanged; it starts as portrait, so taps do not
     * toggle the bars until a change reports landscape.
     */
    private var nowOrientation = Configuration.ORIENTATION_PORTRAIT
    private lateinit var adapter: PhotoPagerAdapter
    /**
     * The same list the adapter displays; onDelete removes items from it.
     */
    private lateinit var mates: ArrayList<VideoMate>

    /**
     * Index of the page now shown; first taken from the gv_postion extra, then updated by
     * onPageSelected.
     */
    private var nowPosition = 0
    /**
     * "main" and "real" choose where the photo list comes from; any other value, or none, closes
     * the activity.
     */
    private var from: String? = null

    override fun onCreate() {
        setContentView(R.layout.ac_pic)

        val barTintColor = Color.parseColor("#2abda0")
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(barTintColor)
            .navigationBarColorInt(Color.BLACK)
            .autoDarkModeEnable(true)
            .init()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onData() {
        // lv_postion selects which photo list to load, and gv_postion selects the photo within it.
        val lv_postion = intent.getIntExtra("lv_postion", 0)
        val gv_position = intent.getIntExtra("gv_postion", 0)
        from = intent.getStringExtra("from")
        // A missing, empty or unknown "from" yields null, so the activity finishes below before
        // any view is wired up.
        val list = if (TextUtils.isEmpty(from)) {
            null
        } else {
            when (from) {
                "main" -> {
                    SaveFM.getPhotoList(lv_postion)
                }

                "real" -> {
                    SaveFMForReal.getPhotoList(lv_postion)
                }
                else -> {
                    null
                }
            }
        }

        if (list == null) {
            finish()
            return
        }

        // Reached only with a non-null list, so the handlers set up below always see mates
        // initialized.
        this.mates = list.mates
        findViewById<TitleView>(R.id.acPicTitle).onBack(this)
        findViewById<TitleView>(R.id.acPicTitle).onOther(R.mipmap.ic_fenxiangxiao) {
            // Guarded so that nothing is shared when nowPosition lies past the end of the list.
            if (mates.size > nowPosition) {
                ShareUtil.shareImg(this, mates[nowPosition].path)
            }
        }
        // A tap on any photo goes to onShowHideView.
        adapter = PhotoPagerAdapter(Glide.with(this), this.mates, View.OnClickListener {
            onShowHideView()
        })
        findViewById<ViewPager>(R.id.acPicPager).adapter = adapter
        findViewById<ViewPager>(R.id.acPicPager).currentItem = gv_position
        // Set by hand because the page listener is only added below, so setting currentItem above
        // does not reach onPageSelected.
        nowPosition = gv_position

        findViewById<TitleView>(R.id.acPicTitle).onData(this.mates[nowPosition].camName)

        findViewById<ViewPager>(R.id.acPicPager).addOnPageChangeListener(this)
        findViewById<ImageView>(R.id.acPicDelete).setOnClickListener {
            onDelete()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Skips the re-layout when the activity is already destroyed.
        if (isDestroyed)
            return

        nowOrientation = resources.configuration.orientation
        when (nowOrientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                onBg(R.color.white)

                onSystemBar(true)

                fullScreen(false)

                findViewById<TitleView>(R.id.acPicTitle).onPicMode(false)
                visible(findViewById<View>(R.id.acPicDeleteLine))
                findViewById<ImageView>(R.id.acPicDelete).setBackgroundResource(R.color.translate)
                // In portrait, the pager sits between the delete divider and the bottom bar; -1
                // (ConstraintLayout's UNSET) clears the parent-edge constraints that landscape
                // sets.
                val layoutParams = findViewById<ViewPager>(R.id.acPicPager).layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topToBottom = R.id.acPicDeleteLine
                layoutParams.bottomToTop = R.id.acPicLY
                layoutParams.topToTop = -1
                layoutParams.bottomToBottom = -1

                // Resets any slide done by onShowHideView, so both bars are in place after a
                // rotation.
                findViewById<TitleView>(R.id.acPicTitle).translationY = 0F
                findViewById<ImageView>(R.id.acPicDelete).translationY = 0F
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                onBg(R.color.black)

                onSystemBar(false)

                fullScreen(true)

                findViewById<TitleView>(R.id.acPicTitle).onPicMode(true)
                gone(findViewById<View>(R.id.acPicDeleteLine))
                findViewById<ImageView>(R.id.acPicDelete).setBackgroundResource(R.color.black50)
                val layoutParams = findViewById<ViewPager>(R.id.acPicPager).layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topToBottom = -1
                layoutParams.bottomToTop = -1
                // 0 is ConstraintLayout's PARENT_ID, so in landscape the pager fills the parent
                // from top to bottom.
                layoutParams.topToTop = 0
                layoutParams.bottomToBottom = 0

                findViewById<TitleView>(R.id.acPicTitle).translationY = 0F
                findViewById<ImageView>(R.id.acPicDelete).translationY = 0F
            }
            else -> {
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        this.nowPosition = position
        // The bounds check keeps a stale index from reading past the end of mates.
        if (findViewById<TitleView>(R.id.acPicTitle) != null && nowPosition < mates.size) {
            findViewById<TitleView>(R.id.acPicTitle).onData(this.mates[nowPosition].camName)
        }
        invalidateOptionsMenu()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    private fun onDelete() {
        // The confirm dialog is offered only while nowPosition is inside the list.
        if (mates.size > nowPosition) {
            // The File is taken when the button is tapped, so the confirm action deletes the photo
            // that was shown at that moment.
            val nowFile = File(mates[nowPosition].path)
            val dialogMesg = DialogMesg()
            dialogMesg.showDialog(this, resources.getText(R.string.dialog_hint).toString(),
                getString(R.string.host_delete_file),
                resources.getText(R.string.cancel).toString(),
                resources.getText(R.string.ok).toString(), {
                    dialogMesg.dismissDialog()
                }, {
                    dialogMesg.dismissDialog()

                    // The item is removed and SaveResult(0) is posted only if the file existed and
                    // delete returned true; in every case confirming closes the activity.
                    if (nowFile.exists()) {
                        if (nowFile.delete()) {
                            mates.removeAt(nowPosition)

                            EventBusBox.getDefault(this).post(Opera.SaveResult(0))
                        }
                    }
                    finish()
                }
            )
        }
    }

    /**
     * Sets or clears FLAG_FULLSCREEN on the window attributes together with FLAG_LAYOUT_NO_LIMITS.
     */
    private fun fullScreen(enable: Boolean) {
        val lp = window.attributes
        if (enable) {
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.attributes = lp
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } else {
            // ANDing with the inverted mask clears only the fullscreen bit and leaves the other
            // flags unchanged.
            lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = lp
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    private fun onSystemBar(show: Boolean) {
        // Replaces the whole visibility value: "show" restores the bars, and otherwise both bars
        // are hidden in sticky immersive mode with a stable, full-screen layout.
        window.decorView.systemUiVisibility = if (show) {
            View.SYSTEM_UI_FLAG_VISIBLE
        } else {
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /**
     * Takes a color resource id rather than a color value, and resolves it through ContextCompat.
     */
    private fun onBg(color: Int) {
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, color))
    }

    /**
     * In landscape, toggles the title bar and delete button by sliding them out or back in.
     */
    private fun onShowHideView(){
        // Portrait and any other orientation return here, so a tap does nothing.
        when (nowOrientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
            }
            else -> return
        }

        // A title translationY of 0 means the bars are in place, so this branch passes false to
        // slide them out; any other value passes true to bring them back.
        if (findViewById<TitleView>(R.id.acPicTitle).translationY == 0F) {
            MoveBox.onPlay(findViewById<TitleView>(R.id.acPicTitle), false, true)
            findViewById<ImageView>(R.id.acPicDelete).let {
                MoveBox.onPlay(it, false, false)
            }
        } else {
            MoveBox.onPlay(findViewById<TitleView>(R.id.acPicTitle), true, true)
            findViewById<ImageView>(R.id.acPicDelete).let {
                MoveBox.onPlay(it, true, false)
            }
        }
    }
}
