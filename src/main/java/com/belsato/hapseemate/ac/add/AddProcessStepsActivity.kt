/*
 * Hosts the device pairing steps in either QR code or AP mode. onCreate reads deviceType, add_type
 * and TitleType from the starting intent, and onData uses those fields to set the step titles and
 * load the first hint fragment into HotspotPager, so it relies on onCreate having run first.
 * Hosted fragments report step changes through TitleChange, which stores the step index and
 * restyles the step indicators with one of the onFrame methods. Results from screens launched with
 * request codes 2 or 3 are passed back to this activity's caller, and the activity then closes.
 */
package com.belsato.hapseemate.ac.add

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.TitleView
import com.gyf.immersionbar.ImmersionBar

/**
 * 添加设备配网步骤页面（二维码 / AP）
 * */
class AddProcessStepsActivity : BaseAC(), HotspotConnectHintFM.OnListener,
    QrConnectHintFM.OnListener, QrConnectWifiFM.OnListener,
    HotspotConnectWifiFM.OnListener {

    /**
     * Passed unchanged into the first fragment's arguments; it is null when the intent has no
     * deviceType extra.
     */
    private var deviceType: String? = null
    /*添加方式*/
    private var add_type = 0
    /*type1是二维码*/
    private var titleType = 0
    /**
     * Last step index received through TitleChange; it starts at 0, and onKeyDown checks it.
     */
    private var indext = 0
    override fun onCreate() {
        setContentView(R.layout.activity_add_hotspotai)
        // 使用 ImmersionBar 设置状态栏和导航栏颜色
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(Color.parseColor("#2abda0"))
            .navigationBarColorInt(Color.BLACK)
            .autoDarkModeEnable(true)
            .init()
        // Missing extras give null or 0, so an intent without TitleType falls through to the AP
        // branch in onData.
        deviceType = intent.getStringExtra("deviceType")
        add_type = intent.getIntExtra("add_type", 0)
        //type1是二维码
        titleType = intent.getIntExtra("TitleType", 0)
    }

    override fun onData() {
        // Bolds the title, swaps the back icon and makes the back button finish the activity.
        findViewById<TitleView>(R.id.titleview).titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        findViewById<TitleView>(R.id.titleview).backView.setImageResource(R.mipmap.add_dev_back)
        findViewById<TitleView>(R.id.titleview).onBack { finish() }
        // 1 二维码，其他 AP模式
        if (titleType == 1) {
            findViewById<TitleView>(R.id.titleview).onData(getString(R.string.qr_scan_code_tip))
            findViewById<TextView>(R.id.title_1).text = getString(R.string.qr_saomai)
            findViewById<TextView>(R.id.title_2).setText(R.string.qr_setting_code_tip)
            findViewById<TextView>(R.id.title_3).text = getString(R.string.qr_saosa)
            // Only the QR bundle carries add_type; the AP bundle below passes deviceType alone.
            var bundle = Bundle()
            bundle.putString("deviceType", deviceType)
            bundle.putInt("add_type", add_type)
            loadRootFragment(R.id.HotspotPager, QrConnectHintFM.newInstance(bundle))
        } else {
            findViewById<TitleView>(R.id.titleview).onData(getString(R.string.host_add_type_ap_title))
            findViewById<TextView>(R.id.title_1).setText(R.string.Ap_wifi_add)
            findViewById<TextView>(R.id.title_2).setText(R.string.qr_setting_code_tip)
            findViewById<TextView>(R.id.title_3).text = getString(R.string.qr_rendian)
            var bundle = Bundle()
            bundle.putString("deviceType", deviceType)
            loadRootFragment(R.id.HotspotPager, HotspotConnectHintFM.newInstance(bundle))
        }
    }

    /**
     * Gives tab2, tab3 and both connecting lines the inactive 4CCBB6 style; TitleChange uses it
     * for any index outside 0 to 3.
     */
    private fun onFrame1() {
        findViewById<TextView>(R.id.title_2).setTextColor(resources.getColor(R.color.color_4CCBB6))
        findViewById<TextView>(R.id.title_3).setTextColor(resources.getColor(R.color.color_4CCBB6))
        findViewById<TextView>(R.id.tab2).setTextColor(resources.getColor(R.color.color_4CCBB6))
        findViewById<TextView>(R.id.tab2)
            .setBackgroundResource(R.drawable.shape_round_4ccbb6)
        findViewById<TextView>(R.id.tab3).setTextColor(resources.getColor(R.color.color_4CCBB6))
        findViewById<TextView>(R.id.tab3)
            .setBackgroundResource(R.drawable.shape_round_4ccbb6)
        findViewById<View>(R.id.view_line1)
            .setBackgroundResource(R.drawable.shape_line_ffffff)
        findViewById<View>(R.id.view_line2)
            .setBackgroundResource(R.drawable.shape_line_ffffff)
    }

    /**
     * Highlights step 2 with a white circle and a white first line, and leaves step 3 and the
     * second line inactive.
     */
    private fun onFrame2() {
        findViewById<TextView>(R.id.title_2).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.title_3).setTextColor(resources.getColor(R.color.color_4CCBB6))
        findViewById<TextView>(R.id.tab2).setTextColor(resources.getColor(R.color.color_2abda0))
        findViewById<TextView>(R.id.tab2).setBackgroundResource(R.drawable.circle_white)
        findViewById<TextView>(R.id.tab3).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.tab3)
            .setBackgroundResource(R.drawable.shape_round_4ccbb6)
        findViewById<View>(R.id.view_line1).setBackgroundResource(R.color.white)
        findViewById<View>(R.id.view_line2)
            .setBackgroundResource(R.drawable.shape_line_ffffff)
    }

    /**
     * Highlights both step 2 and step 3 and both connecting lines.
     */
    private fun onFrame3() {
        findViewById<TextView>(R.id.title_2).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.title_3).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.tab2).setTextColor(resources.getColor(R.color.color_2abda0))
        findViewById<TextView>(R.id.tab2).setBackgroundResource(R.drawable.circle_white)
        findViewById<TextView>(R.id.tab3).setTextColor(resources.getColor(R.color.color_2abda0))
        findViewById<TextView>(R.id.tab3).setBackgroundResource(R.drawable.circle_white)
        findViewById<View>(R.id.view_line1).setBackgroundResource(R.color.white)
        findViewById<View>(R.id.view_line2).setBackgroundResource(R.color.white)
    }

    /**
     * 第一步且非返回键时把按键交给二维码配网页面处理，否则关闭页面
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // While the index is 0, a non-back key is passed with this activity to onKeyDownChild on
        // the object from QrConnectWifiFM.newInstance(). The back key, or any key at a later step,
        // finishes the activity. Both paths still call super, so the return value comes from the
        // base class.
        if (QrConnectWifiFM.newInstance() != null && indext == 0 && keyCode != KeyEvent.KEYCODE_BACK) {
            QrConnectWifiFM.newInstance().onKeyDownChild(keyCode, event, this)
        } else {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Maps the step index to a style. For example, HotspotConnectHintFM's next button sends 0,
     * which gives onFrame2; 2 or 3 give onFrame3; a value such as 5 or -1 gives onFrame1.
     */
    override fun TitleChange(indext: Int) {
        this.indext = indext
        if (indext == 0 || indext == 1) {
            onFrame2()
        } else if (indext == 2 || indext == 3) {
            onFrame3()
        } else {
            onFrame1()
        }
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 2 or 3 with RESULT_OK forwards the data and finishes. Code 3 with result
        // 120 forwards a bare 120. Any other pair leaves the activity open, and super is called in
        // every case.
        when {
            requestCode == 2 && resultCode == Activity.RESULT_OK ->{
                setResult(Activity.RESULT_OK, data)
                finish()
            }
            requestCode==3&& resultCode == Activity.RESULT_OK ->{
                setResult(Activity.RESULT_OK, data)
                finish()
            }
            requestCode==3&& resultCode == 120 ->{
                setResult(120)
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
