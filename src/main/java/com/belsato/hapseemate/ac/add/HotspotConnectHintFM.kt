/*
 * Shows the AP pairing instructions inside the host's HotspotPager. It takes deviceType from the
 * host activity's intent. The next button tells the host to switch to step 0 and replaces the
 * pager content with HotspotConnectWifiFM, passing deviceType and AP=10. The host must implement
 * OnListener or attaching fails. A RESULT_OK delivered here either returns data to the host's
 * caller or posts a CameraIP event.
 */
package com.belsato.hapseemate.ac.add

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera

/**
 * AP配网教程页面
 * */
class HotspotConnectHintFM : BaseFM() {

    /**
     * Set in onAttach and cleared in onDetach, so the click handler calls it null-safely.
     */
    private var mListener: OnListener? = null

    private var deviceType: String? = null

    /**
     * Sent to HotspotConnectWifiFM as the "AP" argument.
     */
    private val req_code_qrcode = 10

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.activity_wifi_config_tip2, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the activity's intent rather than this fragment's arguments, so the bundle given
        // to newInstance is not used for deviceType.
        deviceType = get_mActivity().intent.getStringExtra("deviceType")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.btn_next).setOnClickListener {
            var bundle = Bundle()
            bundle.putString("deviceType", deviceType)
            bundle.putInt("AP", req_code_qrcode)
            // Restyles the indicators through the host's onFrame2 before the next fragment is
            // loaded.
            mListener?.TitleChange(0)
            get_mActivity().loadRootFragment(
                get_mActivity().findViewById<FrameLayout>(R.id.HotspotPager).id,
                HotspotConnectWifiFM.newInstance(bundle)
            )
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i("BelsaTo", "ApActivity onActivityResult requestCode:$requestCode" + "resultCode:$resultCode" + "data:$data")
        // requestCode is not consulted here, so any RESULT_OK result enters this branch.
        if(req_code_qrcode==10 &&resultCode == Activity.RESULT_OK){
            Log.i("BelsaTo","ApActivity----->data:$data")
            if (data != null) {
                get_mActivity().setResult(Activity.RESULT_OK, data)
                activity?.finish()
            }else{
                // Without data, the activity stays open and a CameraIP event is posted on the
                // host's EventBusBox.
                EventBusBox.getDefault(get_mActivity() as Activity).post(Opera.CameraIP())
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListener) {
            mListener = context
        } else {
            // Attaching to a context that does not implement OnListener throws immediately.
            throw RuntimeException("$context must implement OnListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnListener {
        fun TitleChange(indext: Int)
    }

    companion object {

        /**
         * Defaults to an empty Bundle, so callers may omit the arguments.
         */
        fun newInstance(bundle: Bundle = Bundle()): HotspotConnectHintFM {
            val fragment = HotspotConnectHintFM()
            fragment.arguments = bundle
            return fragment
        }
    }
}
