/*
 * Shows the QR-code connect hint screen for adding a device and hands off to the Wi-Fi step. On
 * creation it reads the device type and add type from the arguments. The next button copies both
 * into a new bundle, notifies the host through OnListener, and loads QrConnectWifiFM into the
 * activity's HotspotPager container. The host activity must implement OnListener, which is checked
 * on attach. Results carrying request code 10 either finish the activity or post a CameraIP event.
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
import com.belsato.own.box.LogBox

class QrConnectHintFM:BaseFM() {
    private var mListener: OnListener?=null
    private var deviceType:String?=null
    private var addType = 0
    /**
     * Request code matched in onActivityResult; results with any other request code go straight to
     * the superclass untouched.
     */
    private val req_code_qrcode = 10

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_device_qr_add_guide, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments!=null){
            deviceType=arguments?.getString("deviceType")
        }
        // Defaults to 0 when the argument is absent, and is forwarded unchanged to the Wi-Fi step.
        addType = arguments!!.getInt("add_type", 0)
        LogBox.v("---二维码添加,type："+deviceType)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val _btn_next = view.findViewById(R.id.btn_next) as Button
        _btn_next.setOnClickListener {
            val _bundle = Bundle()
            _bundle.putString("deviceType", deviceType)
            _bundle.putInt("add_type", addType)
            // Index 1 goes to the host before the container content is replaced with the Wi-Fi
            // step fragment.
            mListener?.TitleChange(1)
            _mActivity.loadRootFragment(_mActivity.findViewById<FrameLayout>(R.id.HotspotPager).id,QrConnectWifiFM.newInstance(_bundle))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == req_code_qrcode) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("BelsaTo", "ApActivity----->data:$data")
                if (data!=null){
                    // With data, the scan result is relayed as this activity's own result and the
                    // activity finishes; with null data the activity stays open and a CameraIP
                    // event is posted instead.
                    _mActivity.setResult(Activity.RESULT_OK,data)
                    activity?.finish()
                }else{
                    EventBusBox.getDefault(_mActivity).post(Opera.CameraIP())
                }
            }
            // Checked separately from the RESULT_OK branch, so result code 120 finishes the
            // activity whether or not data is present.
            if (resultCode == 120){
                activity?.finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {
        fun newInstance(bundle: Bundle=Bundle()):QrConnectHintFM=QrConnectHintFM().also { it.arguments=bundle }
    }

    interface OnListener {
        fun TitleChange(indext:Int)
    }
}
