/*
 * Handles the reply to a clear-messages request for a NewsFM screen, closing the RunningBox
 * progress and updating that screen only while it is not detached.
 */
package com.belsato.hapseemate.fm.news

import android.widget.LinearLayout
import com.android.volley.VolleyError
import com.belsato.hapseemate.R
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.RunningBox
import com.belsato.own.box.tool.visible
import com.belsato.own.md.net.BaseReceive
import com.belsato.own.net.base.OneResponse

class CleanMessageEvent(val fm: NewsFM) : OneResponse<BaseReceive>() {
    override fun onResponse(result: BaseReceive) {
        if (!fm.isDetached) {
            RunningBox.dismiss()
            // Shows the empty layout for any status, so it is visible even when the clear fails.
            fm.view?.findViewById<LinearLayout>(R.id.fmNewsEmptyLayout)?.visible()
            if (result.status == 200) {
                // Only a status of 200 reaches onQueryNewsComplete.
                fm.onQueryNewsComplete()
            }
        }
    }

    override fun onErrorResponse(error: VolleyError?) {
        if (!fm.isDetached) {
            RunningBox.dismiss()
            IoCtrl.showMesg(fm._mActivity, fm.getString(R.string.net_work_err))
        }
    }
}
