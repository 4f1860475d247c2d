/*
 * Hosts one of two device-adding flows in the HotspotPager container and draws a three-step
 * progress header above it. onCreate reads deviceType, add_type and TitleType from the launching
 * intent, and onData uses them to load either the QR-code fragment (TitleType 1) or the AP
 * fragment (any other value) as root. Child fragments report their step through TitleChange, which
 * stores it in indext and restyles the header. onKeyDown checks indext to decide whether a key
 * goes to ConnectWifiAC or closes the screen, and results for request codes 2 and 3 are passed
 * back to this activity's caller.
 */
package com.belsato.hapseemate.ac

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
import com.belsato.hapseemate.ui.other.fragmentation.ISupportFragment
import com.gyf.immersionbar.ImmersionBar

/**
 * Implementing ApActivity.OnListener is required, because ApActivity throws in onAttach when its
 * host lacks it; the single TitleChange override below is what that interface asks for.
 */
class AddHotAiActivity : BaseAC(), ApActivity.OnListener,
    QrAddDeciceActivity.OnListener, ConnectWifiAC.OnListener,
    ConnectAPWifiAC.OnListener {
    private var deviceType: String? = null
    /**
     * Forwarded only to the QR fragment; the AP branch leaves it out of its bundle. It is 0 when
     * the extra is absent.
     */
    private var add_type = 0
    /**
     * Last step reported through TitleChange. It starts at 0, so onKeyDown forwards keys even
     * before any fragment reports.
     */
    private var indext = 0
    private var titleType = 0
    public override fun onCreate() {
        setContentView(R.layout.activity_add_hotspotai)
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(Color.parseColor("#2abda0"))
            .navigationBarColorInt(Color.BLACK)
            .autoDarkModeEnable(true)
            .init()
        // onData builds its fragments from these fields, so they must be set before it runs;
        // deviceType stays null if the extra is missing.
        deviceType = intent.getStringExtra("deviceType")
        add_type = intent.getIntExtra("add_type", 0)
        titleType = intent.getIntExtra("TitleType", 0)
    }

    override fun onData() {
        findViewById<TitleView>(R.id.titleview).titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        findViewById<TitleView>(R.id.titleview).backView.setImageResource(R.mipmap.add_dev_back)
        findViewById<TitleView>(R.id.titleview).onBack(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        if (titleType == 1) {
            findViewById<TitleView>(R.id.titleview).onData(getString(R.string.qr_scan_code_tip))
            findViewById<TextView>(R.id.title_1).text = getString(R.string.qr_saomai)
            findViewById<TextView>(R.id.title_2).setText(R.string.qr_setting_code_tip)
            findViewById<TextView>(R.id.title_3).text = getString(R.string.qr_saosa)

            //添加二维码配网界面
            val bundle: Bundle = Bundle()
            bundle.putString("deviceType", deviceType)
            bundle.putInt("add_type", add_type)
            loadRootFragment(
                R.id.HotspotPager,
                QrAddDeciceActivity.newInstance(bundle) as ISupportFragment,
            )
        } else {
            findViewById<TitleView>(R.id.titleview).onData(getString(R.string.host_add_type_ap_title))
            findViewById<TextView>(R.id.title_1).setText(R.string.Ap_wifi_add)
            findViewById<TextView>(R.id.title_2).setText(R.string.qr_setting_code_tip)
            findViewById<TextView>(R.id.title_3).text = getString(R.string.qr_rendian)
            // Only deviceType goes into this bundle, and ApActivity reads deviceType from this
            // activity's intent rather than from its arguments.
            val bundle: Bundle = Bundle()
            bundle.putString("deviceType", deviceType)
            loadRootFragment(
                R.id.HotspotPager,
                ApActivity.newInstance(bundle) as ISupportFragment,
            )
        }
    }

    /**
     * Shows steps 2 and 3 as not yet reached, with titles and tabs in the 4CCBB6 tint on rounded
     * outlines. TitleChange uses it for any index outside 0..3.
     */
    private fun onFrame1() {
        findViewById<TextView>(R.id.title_2).setTextColor(resources.getColor(R.color.color_4CCBB6))
        findViewById<TextView>(R.id.title_3).setTextColor(resources.getColor(R.color.color_4CCBB6))
        findViewById<TextView>(R.id.tab2).setTextColor(resources.getColor(R.color.color_4CCBB6))
        findViewById<TextView>(R.id.tab2).setBackgroundResource(R.drawable.shape_round_4ccbb6)
        findViewById<TextView>(R.id.tab3).setTextColor(resources.getColor(R.color.color_4CCBB6))
        findViewById<TextView>(R.id.tab3).setBackgroundResource(R.drawable.shape_round_4ccbb6)
        findViewById<View>(R.id.view_line1).setBackgroundResource(R.drawable.shape_line_ffffff)
        findViewById<View>(R.id.view_line2).setBackgroundResource(R.drawable.shape_line_ffffff)
    }

    /**
     * Marks step 2 as reached: a white title, a white-circle tab with 2abda0 text and a white
     * first connector, while step 3 stays unreached. Used for indexes 0 and 1.
     */
    private fun onFrame2() {
        findViewById<TextView>(R.id.title_2).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.title_3).setTextColor(resources.getColor(R.color.color_4CCBB6))
        findViewById<TextView>(R.id.tab2).setTextColor(resources.getColor(R.color.color_2abda0))
        findViewById<TextView>(R.id.tab2).setBackgroundResource(R.drawable.circle_white)
        findViewById<TextView>(R.id.tab3).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.tab3).setBackgroundResource(R.drawable.shape_round_4ccbb6)
        findViewById<View>(R.id.view_line1).setBackgroundResource(R.color.white)
        findViewById<View>(R.id.view_line2).setBackgroundResource(R.drawable.shape_line_ffffff)
    }

    /**
     * Marks both steps 2 and 3 as reached; used for indexes 2 and 3.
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

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // A key is forwarded to the ConnectWifiAC child only when indext is 0 and the key is not
        // Back. Back, or any key once indext is not 0, finishes the activity, and super.onKeyDown
        // runs either way.
        if (ConnectWifiAC.newInstance() != null && indext == 0 && keyCode != KeyEvent.KEYCODE_BACK) {
            ConnectWifiAC.newInstance()!!.onKeyDownChild(keyCode, event, this)
        } else {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Example: ApActivity's Next button sends 0, which gives onFrame2; 2 or 3 give onFrame3, and
     * -1 or 4 fall through to onFrame1.
     */
    override fun TitleChange(indext: Int) {
        this.indext = indext
        if (indext == 2 || indext == 3) {
            onFrame3()
        } else if (indext == 1 || indext == 0) {
            onFrame2()
        } else {
            onFrame1()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // RESULT_OK on request 2 or 3 passes the returned Intent up and closes; result 120 on
        // request 3 passes 120 on without data. Any other pair only reaches super.
        if (requestCode == 2 && resultCode == RESULT_OK) {

            setResult(RESULT_OK, data)
            finish()
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data)
            finish()
        } else if (requestCode == 3 && resultCode == 120) {
            setResult(120)
            finish()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
}
