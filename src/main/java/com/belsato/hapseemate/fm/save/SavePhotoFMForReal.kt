/*
 * Fragment that lists the photos held in the shared SaveFMForReal.photos collection and shows an
 * empty-state layout instead when that collection is empty. It reuses the fm_save_photo layout and
 * its view ids. It stays subscribed to Opera.SaveRefresh on the activity's event bus from onCreate
 * to onDestroy. A page-0 event hands the current photos to the adapter, notifies it and swaps
 * which of the two views is visible. The refresh also runs each time the fragment becomes visible.
 */
package com.belsato.hapseemate.fm.save

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.adapter.old.PhotoAdapter
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SavePhotoFMForReal : BaseFM() {

    /**
     * Built lazily so get_mActivity() is only called once the fragment is attached; it is tagged
     * "real" and reads SaveFMForReal.photos.
     */
    private val adapter: PhotoAdapter by lazy {
        PhotoAdapter(get_mActivity(), SaveFMForReal.photos, "real")
    }

    companion object {
        fun newInstance(bundle: Bundle = Bundle()) = SavePhotoFMForReal().apply { arguments = bundle }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so it stays registered while the
        // view is recreated.
        EventBusBox.getDefault(get_mActivity() as Activity).register(this)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fm_save_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ListView>(R.id.fmSavePhotoList).adapter = adapter
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Calls the handler directly instead of posting to the bus, so only this fragment
        // refreshes.
        onSavePhotoFM(Opera.SaveRefresh(0))
    }

    override fun onDestroy() {
        EventBusBox.getDefault(get_mActivity() as Activity).unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSavePhotoFM(event: Opera.SaveRefresh) {
        // Events for any other page are ignored.
        if (event.page == 0) {
            adapter.apply {
                notifyGV(SaveFMForReal.photos)
                notifyDataSetChanged()
            }

            if (SaveFMForReal.photos.isEmpty()) {
                // The view is null before onCreateView and after the view is destroyed, so the
                // safe calls skip the toggling then.
                view?.findViewById<LinearLayout>(R.id.fmSavePhotoEmptyLayout)?.visible()
                view?.findViewById<ListView>(R.id.fmSavePhotoList)?.gone()

            } else {
                view?.findViewById<LinearLayout>(R.id.fmSavePhotoEmptyLayout)?.gone()
                view?.findViewById<ListView>(R.id.fmSavePhotoList)?.visible()
            }
        }
    }

}
