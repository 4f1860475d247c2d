/*
 * Shows the about screen: app version, a filing link, privacy settings, a privacy-policy entry and
 * a store update check. The version name is read once and cached on the shared OWN object, so
 * later visits reuse it. Tapping the rl_use_shouce row fetches the Google Play details page on a
 * background thread and scrapes the listed version. It then compares that version with the
 * installed one through an encoded number. If the store version is higher, showUpdateDialog offers
 * to open the store through openStore. Otherwise, and on any error, a "latest version" message is
 * shown.
 */
package com.belsato.hapseemate.ac

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.belsato.ad.GoogleMobileAdsConsentManager
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.dialog.old.DialogMesg
import com.belsato.hapseemate.ui.other.TitleView
import com.belsato.own.app.OWN
import com.belsato.own.app.Power
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.LogBox
import com.belsato.own.box.PreferBox
import com.belsato.own.box.RunningBox
import com.gyf.immersionbar.ImmersionBar
import org.jetbrains.anko.doAsync
import org.jsoup.Jsoup
import java.io.IOException

class AboutAC : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ac_about)
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(Color.parseColor("#2abda0"))
            .navigationBarColorInt(Color.BLACK)
            .autoDarkModeEnable(true)
            .init()
        findViewById<TitleView>(R.id.acAboutTitle).onData(R.string.about)
        findViewById<TitleView>(R.id.acAboutTitle).onBack(this as Activity)
        findViewById<RelativeLayout>(R.id.rl_use_shouce).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.tv_privacy_policy).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_filings).setOnClickListener(this)
        // Simulating a click runs the tv_filings branch once at startup, so the text is styled and
        // linked before the user taps it.
        findViewById<TextView>(R.id.tv_filings).callOnClick()
        // The package lookup runs only when nothing is cached. If it fails, the version stays null
        // and the label keeps its layout text.
        if (OWN.own().version == null) {
            OWN.own().version = try {
                packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: Exception) {
                null
            }
            if (OWN.own().version != null)
                findViewById<TextView>(R.id.tv_version).text = getString(R.string.version) + OWN.own().version
        } else {
            findViewById<TextView>(R.id.tv_version).text = getString(R.string.version) + OWN.own().version
        }
        findViewById<RelativeLayout>(R.id.privacy_setting_layout).setOnClickListener {
            GoogleMobileAdsConsentManager.getInstance(this).showPrivacyOptionsForm(this) { }
        }
        // The privacy-options row is made visible only when the consent manager reports that
        // options are required.
        if (GoogleMobileAdsConsentManager.getInstance(this).isPrivacyOptionsRequired) {
            findViewById<RelativeLayout>(R.id.privacy_setting_layout).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rl_use_shouce -> {
                RunningBox.show(this)
                // The progress indicator is shown before the background work starts. Every path
                // below dismisses it, including the exception handler.
                doAsync {
                    try {
                        val doc = Jsoup.connect(Power.Url.server("https://play.google.com") + "/store/apps/details?id=com.belsato.hapseemate")
                            .timeout(10000)
                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com")
                            .get()
                        var mLatestVersionName: String? = null
                        if (doc != null) {
                            // Each element whose own text contains "Current Version" is checked,
                            // and the text of every sibling is written over mLatestVersionName.
                            // The result is the last sibling of the last match, or null when
                            // nothing matches.
                            val elements = doc.getElementsContainingOwnText("Current Version")
                            for (element in elements) {
                                if (element.siblingElements() == null)
                                    continue;
                                for (sibElement in element.siblingElements()) {
                                    mLatestVersionName = sibElement.text();
                                }
                            }
                        }
                        RunningBox.dismiss()
                        Log.i("VersionCheck", "---check mLatestVersionName:" + mLatestVersionName)
                        if (mLatestVersionName != null && mLatestVersionName.isNotEmpty()) {
                            // Each "a.b.c" version is encoded as a*100 + b*10 + c, so "2.6.9"
                            // becomes 269. Both strings need at least three numeric parts.
                            // Otherwise indexing or toInt throws, and the handler below shows the
                            // "latest" message.
                            val content = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
                            val mDeviceVersion = content.split("\\.".toRegex()).toTypedArray()
                            val mCurrentVersion = (mDeviceVersion[0].toInt() * 100) + (mDeviceVersion[1].toInt() * 10) + (mDeviceVersion[2].toInt() * 1)
                            val mScopeServiceDevVersion = mLatestVersionName.split("\\.".toRegex()).toTypedArray()
                            val mScopeServiceDevCurrentVersion = (mScopeServiceDevVersion[0].toInt() * 100) + (mScopeServiceDevVersion[1].toInt() * 10) + (mScopeServiceDevVersion[2].toInt() * 1)
                            // The dialog must be created on the UI thread. The return skips the
                            // "latest version" message below.
                            runOnUiThread { showUpdateDialog(mScopeServiceDevCurrentVersion, mCurrentVersion, this@AboutAC) }
                            return@doAsync
                        }
                        // This is reached when the page gave no version text, and it reports the
                        // app as up to date.
                        runOnUiThread { IoCtrl.showMesg(this@AboutAC, getString(R.string.sys_info_new)) }
                    } catch (e: Exception) {
                        RunningBox.dismiss()
                        // Network, parse and number-format failures all end here, so the user sees
                        // the same "latest version" message.
                        runOnUiThread { IoCtrl.showMesg(this@AboutAC, getString(R.string.sys_info_new)) }
                        Log.i("VersionCheck", "check error:" + e)
                    }
                }
            }
            R.id.tv_filings -> {
                val ss = SpannableString(getString(R.string.me_filings))
                // The three spans cover characters 0 to 16 of me_filings, so that string needs at
                // least 16 characters or setSpan throws. The URLSpan opens the link, and the empty
                // ClickableSpan adds no action of its own.
                ss.setSpan(URLSpan("https://beian.miit.gov.cn"), 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ss.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                    }
                }, 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ss.setSpan(BackgroundColorSpan(ContextCompat.getColor(this, R.color.gray14)), 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // LinkMovementMethod is what lets the TextView deliver taps to the spans.
                findViewById<TextView>(R.id.tv_filings).movementMethod = LinkMovementMethod.getInstance()
                findViewById<TextView>(R.id.tv_filings).text = ss
            }
            R.id.tv_privacy_policy -> {
                val it = Intent(this, PrivacyPolicyActivity::class.java)
                startActivity(it)
            }
        }
    }

    /**
     * cytus is the activity that hosts the dialog and gets the messages. A dialog appears only
     * when the store value is strictly greater: 270 against 269 shows it, while 269 against 269
     * shows the "latest version" message.
     */
    private fun showUpdateDialog(mScopeServiceDevCurrentVersion: Int, mCurrentVersion: Int, cytus: AboutAC) {
        if (mScopeServiceDevCurrentVersion > mCurrentVersion) {
            val dialog = DialogMesg()
            dialog.showDialog(cytus, cytus.getText(R.string.dialog_hint).toString(),
                cytus.getText(R.string.check_new_app_update).toString(),
                cytus.getText(R.string.cancel).toString(),
                cytus.getText(R.string.ok).toString(), { dialog.dismissDialog() }, { openStore(dialog, cytus) })
        } else
            IoCtrl.showMesg(cytus, getString(R.string.sys_info_new))
    }

    /**
     * The intent first targets the Play Store app. If that resolves and the preference
     * p_push_using equals 1, the package is switched to the stock browser inside a try that falls
     * back to the "latest version" message. If it does not resolve, the same intent is started as
     * built.
     */
    private fun openStore(dialog: DialogMesg, cytus: AboutAC) {
        dialog.dismissDialog()
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setPackage("com.android.vending")
        if (intent.resolveActivity(cytus.packageManager) != null) {
            if (PreferBox.getInt("p_push_using", -1) == 1) {
                intent.setPackage("com.android.browser")
                try {
                    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.belsato.hapseemate")
                    cytus.startActivity(intent)
                } catch (e: Exception) {
                    IoCtrl.showMesg(cytus, getString(R.string.sys_info_new))
                }
            } else {
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.belsato.hapseemate")
                cytus.startActivity(intent)
            }
        } else {
            LogBox.v("---跳转3")
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.belsato.hapseemate")
            cytus.startActivity(intent)
        }
    }
}
