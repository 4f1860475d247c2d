/*
 * Lists the saved videos held in SaveFMForReal.videos, or puts an empty-state layout in place of
 * the list when that list has no items. onSaveVideoFM does the swap and asks the adapter to
 * reload. It is reached through SaveRefresh events delivered on the main thread, and by a direct
 * call whenever the fragment becomes visible. The event-bus registration spans onCreate to
 * onDestroy, so it can outlive any single view that the handler looks up.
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

class SaveVideoFMForReal : BaseFM() {

    /**
     * Lazily created once per fragment and reused across view recreations; it is given
     * SaveFMForReal.videos and the tag "real".
     */
    private val adapter by lazy { AlbumVideoAdapter(_mActivity, SaveFMForReal.videos, "real") }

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
        // A fresh view receives the shared adapter, a Decoration built with 0 and a vertical
        // LinearLayoutManager.
        view.findViewById<BaseRecycler>(R.id.fmSaveVideoRecycler).adapter = adapter
        view.findViewById<BaseRecycler>(R.id.fmSaveVideoRecycler).addItemDecoration(Decoration(_mActivity, 0))
        view.findViewById<BaseRecycler>(R.id.fmSaveVideoRecycler).layoutManager = LinearLayoutManager(_mActivity)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Page 1 is what the handler acts on, so this refreshes the list each time the fragment is
        // shown again.
        onSaveVideoFM(Opera.SaveRefresh(1))
    }

    override fun onDestroy() {
        EventBusBox.getDefault(_mActivity).unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveVideoFM(event: Opera.SaveRefresh) {
        // Events with any other page do nothing; when the view is null the visibility lookups are
        // skipped, though the adapter is still notified.
        if (event.page == 1) {
            if (SaveFMForReal.videos.isEmpty()) {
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
         * Uses an empty Bundle as arguments when none is given.
         */
        fun newInstance(bundle: Bundle = Bundle()): SaveVideoFMForReal {
            val fm = SaveVideoFMForReal()
            fm.arguments = bundle
            return fm
        }
    }

}
