/*
 * Shows the saved videos held in SaveFM.videos, or an empty-state layout in place of the list when
 * there are none. The handler onSaveVideoFM switches between the two and tells the adapter to
 * reload. It runs on the main thread for each SaveRefresh event posted to the bus, and is also
 * called directly each time the fragment becomes visible. The bus subscription lasts from onCreate
 * to onDestroy, while the views it touches are rebuilt in onCreateView.
 */
package com.belsato.hapseemate.fm.save

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.adapter.old.AlbumVideoAdapter
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.BaseRecycler
import com.belsato.hapseemate.ui.other.Decoration
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SaveVideoFM : BaseFM() {

    /**
     * Built on first use and kept for the fragment's whole life, so a recreated view gets the same
     * adapter, which is given SaveFM.videos and the tag "main".
     */
    private val adapter by lazy { AlbumVideoAdapter(_mActivity, SaveFM.videos, "main") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so a view recreated without a
        // new onCreate still receives refresh events.
        EventBusBox.getDefault(_mActivity).register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fm_save_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each new view gets the adapter, a Decoration built with 0 and a vertical
        // LinearLayoutManager.
        view.findViewById<BaseRecycler>(R.id.fmSaveVideoRecycler).adapter = adapter
        view.findViewById<BaseRecycler>(R.id.fmSaveVideoRecycler).addItemDecoration(Decoration(_mActivity, 0))
        view.findViewById<BaseRecycler>(R.id.fmSaveVideoRecycler).layoutManager = LinearLayoutManager(_mActivity)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Passing page 1 gets the call past the page check, so the list is refreshed on each
        // return to view.
        onSaveVideoFM(Opera.SaveRefresh(1))
    }

    override fun onDestroy() {
        EventBusBox.getDefault(_mActivity).unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveVideoFM(event: Opera.SaveRefresh) {
        // Other page numbers are ignored; if no view exists, the safe calls skip the visibility
        // changes but the adapter is still notified.
        if (event.page == 1) {
            if (SaveFM.videos.isEmpty()) {
                adapter.notifyDataSetChanged()
                view?.findViewById<LinearLayout>(R.id.fmSaveVideoEmptyLayout)?.visible()
                view?.findViewById<BaseRecycler>(R.id.fmSaveVideoRecycler)?.gone()
            } else {
                adapter.notifyDataSetChanged()
                view?.findViewById<LinearLayout>(R.id.fmSaveVideoEmptyLayout)?.gone()
                view?.findViewById<BaseRecycler>(R.id.fmSaveVideoRecycler)?.visible()
            }
        }
    }

    companion object {

        /**
         * Arguments default to an empty Bundle.
         */
        fun newInstance(bundle: Bundle = Bundle()): SaveVideoFM {
            val fm = SaveVideoFM()
            fm.arguments = bundle
            return fm
        }
    }

}
