/*
 * Runs the account-deletion screen. The confirm button opens a dialog whose hint names the
 * account, and confirming that dialog sends a delete request, but only while a network is
 * available. The nested DeleteEvent handles the reply. On status "0" it reports result code 99,
 * posts a camera-disconnect event and logs out through Util.logoutForDelete. Any other status, and
 * any network error, only shows a message.
 */
package com.belsato.hapseemate.ac

import android.view.View
import android.widget.Button

import com.android.volley.VolleyError
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.dialog.SureRedDialog
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.TitleView
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.CommUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.PreferBox
import com.belsato.own.box.Util
import com.belsato.own.md.net.Base
import com.belsato.own.net.DeleteNet
import com.belsato.own.net.base.OneResponse

class DeleteAC : BaseAC() {

    override fun onCreate() {
        setContentView(R.layout.ac_delete)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        findViewById<TitleView>(R.id.acDeleteTitle).onData(R.string.ac_delete_title)
        findViewById<TitleView>(R.id.acDeleteTitle).hideLine()
        findViewById<TitleView>(R.id.acDeleteTitle).onBack(this)

        findViewById<Button>(R.id.acDeleteSure).setOnClickListener {
            SureRedDialog(this, 0, -1, String.format(getString(R.string.ac_delete_sure_hint), onCount()), 0, 0, null, null, View.OnClickListener { onDelete() })
        }
    }

    /**
     * Picks the account label in this order: phone, then email, then id, and falls back to the
     * empty-label string when no id is stored. For example, with no phone but a stored email, the
     * email appears in the hint.
     */
    private fun onCount(): String {
        var count = PreferBox.getString("user_phone")
        if (count == null) {
            count = PreferBox.getString("user_email")
            if (count == null) {
                count = PreferBox.getString("user_id", getString(R.string.ac_delete_empty))
            }
        }
        return count
    }

    private fun onDelete() {
        if (CommUtil.isNetworkAvailable(this)) {
            DeleteNet(DeleteEvent(this))
        } else
            IoCtrl.showMesg(this, getString(R.string.ac_delete_net))
    }

    private class DeleteEvent(val ac: DeleteAC) : OneResponse<Base>() {
        override fun onResponse(result: Base) {
            // The reply can arrive after the screen has closed, so a destroyed activity is left
            // untouched.
            if (!ac.isDestroyed) {
                if ("0" == result.status) {
                    // Code 99 goes to whichever activity started this screen for a result.
                    ac.setResult(99)
                    EventBusBox.getDefault(ac).post(Opera.CameraDisConnect())
                    Util.logoutForDelete(ac)
                } else
                    IoCtrl.showMesg(ac, result.error)
            }
        }

        override fun onErrorResponse(error: VolleyError?) {
            if (!ac.isDestroyed) {
                IoCtrl.showMesg(ac, ac.getString(R.string.ac_delete_net))
            }
        }
    }

}
