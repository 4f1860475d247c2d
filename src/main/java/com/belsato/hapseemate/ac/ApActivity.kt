/*
 * Shows the first screen of the AP flow: an image chosen by device type and a Next button that
 * moves the host's container on to ConnectAPWifiAC. deviceType comes from the hosting activity's
 * intent in onCreate, so both the image and the bundle passed on depend on that extra. The host
 * must implement OnListener, which onAttach enforces and onDetach clears, and the fragment uses it
 * to report step 0. A RESULT_OK result either hands its data to the host activity and closes it,
 * or posts a CameraIP event when there is no data.
 */
package com.belsato.hapseemate.ac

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
import android.widget.ImageView
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.fragmentation.ISupportFragment
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera

class ApActivity : BaseFM() {
    /**
     * Sent to ConnectAPWifiAC under the key "AP" and tested in onActivityResult; it never changes
     * from 10.
     */
    private val req_code_qrcode = 10
    private var deviceType: String? = null

    companion object {
        fun newInstance(bundle: Bundle = Bundle()): ApActivity {
            val fragment = ApActivity()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_wifi_config_tip2, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read from _mActivity's intent, not from the arguments newInstance sets. It stays null
        // when the extra is absent, which makes setImgByType show the default image.
        deviceType = _mActivity.intent.getStringExtra("deviceType")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.btn_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val bundle = Bundle()
                bundle.putString("deviceType", deviceType)
                bundle.putInt("AP", req_code_qrcode)
                // Reports step 0 before the swap, which in AddHotAiActivity draws the step-2
                // header; it does nothing if no listener is attached.
                mListener?.TitleChange(0)
                // Replaces the root of the host's HotspotPager with ConnectAPWifiAC, passing
                // deviceType and "AP" = 10.
                _mActivity.loadRootFragment(
                    _mActivity.findViewById<FrameLayout>(R.id.HotspotPager).id,
                    ConnectAPWifiAC.newInstance(bundle) as ISupportFragment
                )
            }
        })
        // The safe calls inside setImgByType make it do nothing if view is null.
        setImgByType()
    }

    private fun setImgByType() {
        // Several codes share an image: "03" to "05" use wf, "08" to "14" use sw, and "15" uses
        // sw_new. null or any unlisted code, such as "16", falls to xm_litter.
        when (deviceType) {
            "01" -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)?.setImageResource(R.mipmap.ic_device_type_host_xm)
            }

            "02" -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)?.setImageResource(R.mipmap.ic_device_type_host_kg)
            }

            "03" -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)?.setImageResource(R.mipmap.ic_device_type_host_wf)
            }

            "04" -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)?.setImageResource(R.mipmap.ic_device_type_host_wf)
            }

            "05" -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)?.setImageResource(R.mipmap.ic_device_type_host_wf)
            }

            "06" -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)?.setImageResource(R.mipmap.ic_device_type_host_xy)
            }

            "07" -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)?.setImageResource(R.mipmap.ic_device_type_host_mj)
            }

            "08" -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)?.setImageResource(R.mipmap.ic_device_type_host_sw)
            }

            "09" -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)?.setImageResource(R.mipmap.ic_device_type_host_sw)
            }

            "10" -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)?.setImageResource(R.mipmap.ic_device_type_host_sw)
            }

            "11" -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)?.setImageResource(R.mipmap.ic_device_type_host_sw)
            }

            "12" -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)?.setImageResource(R.mipmap.ic_device_type_host_sw)
            }

            "13" -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)?.setImageResource(R.mipmap.ic_device_type_host_sw)
            }

            "14" -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)?.setImageResource(R.mipmap.ic_device_type_host_sw)
            }

            "15" -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)?.setImageResource(R.mipmap.ic_device_type_host_sw_new)
            }

            else -> {
                view?.findViewById<ImageView>(R.id.iv_device_type)
                    ?.setImageResource(R.mipmap.ic_device_type_host_xm_litter)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i(
            "BelsaTo",
            "ApActivity onActivityResult requestCode:" + requestCode + "resultCode:" + resultCode + "data:" + data
        )
        // req_code_qrcode is always 10, so this branch runs for any requestCode whose result is
        // RESULT_OK.
        if (req_code_qrcode == 10 && resultCode == Activity.RESULT_OK) {
            Log.i(
                "BelsaTo",
                "ApActivity----->data:" + data
            )
            // When there is data, the result goes to the host activity, which then closes; when
            // there is none, a CameraIP event is posted on the activity's EventBusBox instead.
            if (data != null) {
                _mActivity.setResult(Activity.RESULT_OK, data)
                activity?.finish()
            } else {
                EventBusBox.getDefault(_mActivity).post(Opera.CameraIP())
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /////////////////////////////////////////////ApActivity监听器///////////////////////////////////////////////////////
    interface OnListener {
        fun TitleChange(indext: Int)
    }

    private var mListener: OnListener? = null

    /**
     * Attaching to a host that does not implement OnListener throws, so mListener is either the
     * host or, after onDetach, null.
     */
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
}
