/*
 * A guide screen for adding a device by QR code. It reads a device type code and an add type from
 * its arguments, shows a guide image chosen by the type code, and hands both values on when the
 * user moves to the Wi-Fi connection step. The host activity must implement OnListener, which is
 * checked in onAttach, and it is told about the step change before ConnectWifiAC is loaded into
 * the host's HotspotPager frame. Results that reach this fragment either finish the host activity
 * or post a CameraIP event.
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
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.LogBox

class QrAddDeciceActivity : BaseFM() {

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
     */
    private var mListener: OnListener? = null

    /**
     * The host activity implements this; the next button calls TitleChange(1) just before it swaps
     * in ConnectWifiAC.
     */
    interface OnListener {
        fun TitleChange(indext: Int)
    }

    private val req_code_qrcode = 10

    /**
     * Both values come from the arguments in onCreate and are passed on unchanged to
     * ConnectWifiAC; deviceType stays null when the key is missing, and addType becomes 0.
     */
    private var deviceType: String? = null
    private var addType = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.activity_device_qr_add_guide, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceType = arguments?.getString("deviceType")
        // The !! throws when the fragment has no arguments at all. Instances made by newInstance
        // always have a bundle, so for them a missing key just gives 0.
        addType = arguments!!.getInt("add_type", 0)
        LogBox.v("---二维码添加,type：$deviceType")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setImgByType()
        view.findViewById<Button>(R.id.btn_next).setOnClickListener {
            // A new bundle carries only these two keys forward, so any other arguments given to
            // this fragment are not passed to the next step.
            val b = Bundle()
            b.putString("deviceType", deviceType)
            b.putInt("add_type", addType)
            // The null check skips the title update if the fragment has been detached.
            if (mListener != null) {
                mListener!!.TitleChange(1)
            }
            // The container is found in the host activity, not in this fragment's layout, and is
            // cast to FrameLayout; its id is the target for the new fragment.
            get_mActivity().loadRootFragment(
                (get_mActivity().findViewById<View>(R.id.HotspotPager) as FrameLayout).id,
                ConnectWifiAC.newInstance(b)
            )
        }
    }

    companion object {
        /**
         * The default empty bundle means arguments is never null for fragments built here, which
         * the !! in onCreate relies on.
         */
        fun newInstance(bundle: Bundle = Bundle()): QrAddDeciceActivity {
            val qrAddDeciceActivity = QrAddDeciceActivity()
            qrAddDeciceActivity.arguments = bundle
            return qrAddDeciceActivity
        }
    }

    /**
     * This maps type codes "01" to "15" to a guide image. Unknown codes and a null type match no
     * branch and keep the host image.
     */
    private fun setImgByType() {
        // The host image is the fallback; a known type code replaces it below.
        if (view != null) {
            val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
            imgV?.setImageResource(R.mipmap.ic_device_type_host_xm)
        }
        if (deviceType != null) {
            // Five codes, "04", "05", "12", "13" and "14", share the generic qr_other image. For
            // example, "12" replaces the host image with qr_other, while "16" matches no branch
            // and the host image set above stays.
            when (deviceType) {
                "01" -> {
                    if (view != null) {
                        val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
                        imgV?.setImageResource(R.mipmap.ic_device_type_qr_xm)
                    }
                }
                "02" -> {
                    if (view != null) {
                        val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
                        imgV?.setImageResource(R.mipmap.ic_device_type_qr_kg)
                    }
                }
                "03" -> {
                    if (view != null) {
                        val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
                        imgV?.setImageResource(R.mipmap.ic_device_type_qr_wf)
                    }
                }
                "04" -> {
                    if (view != null) {
                        val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
                        imgV?.setImageResource(R.mipmap.ic_device_type_qr_other)
                    }
                }
                "05" -> {
                    if (view != null) {
                        val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
                        imgV?.setImageResource(R.mipmap.ic_device_type_qr_other)
                    }
                }
                "06" -> {
                    if (view != null) {
                        val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
                        imgV?.setImageResource(R.mipmap.ic_device_type_qr_xy)
                    }
                }
                "07" -> {
                    if (view != null) {
                        val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
                        imgV?.setImageResource(R.mipmap.ic_device_type_qr_mj)
                    }
                }
                "08" -> {
                    if (view != null) {
                        val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
                        imgV?.setImageResource(R.mipmap.ic_device_type_qr_sw)
                    }
                }
                "09" -> {
                    if (view != null) {
                        val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
                        imgV?.setImageResource(R.mipmap.ic_device_type_qr_wifi_battery)
                    }
                }
                "10" -> {
                    if (view != null) {
                        val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
                        imgV?.setImageResource(R.mipmap.ic_device_type_qr_wf_nomal)
                    }
                }
                "11" -> {
                    if (view != null) {
                        val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
                        imgV?.setImageResource(R.mipmap.ic_device_type_qr_solar_cell)
                    }
                }
                "12" -> {
                    if (view != null) {
                        val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
                        imgV?.setImageResource(R.mipmap.ic_device_type_qr_other)
                    }
                }
                "13" -> {
                    if (view != null) {
                        val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
                        imgV?.setImageResource(R.mipmap.ic_device_type_qr_other)
                    }
                }
                "14" -> {
                    if (view != null) {
                        val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
                        imgV?.setImageResource(R.mipmap.ic_device_type_qr_other)
                    }
                }
                "15" -> {
                    if (view != null) {
                        val imgV: ImageView? = view!!.findViewById<View>(R.id.iv_device_type) as ImageView?
                        imgV?.setImageResource(R.mipmap.ic_device_type_qr_sw_qj)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (req_code_qrcode == 10) {
            // A successful result either returns its Intent to the host activity or, when it has
            // no data, triggers a camera IP event instead.
            if (resultCode == Activity.RESULT_OK) {
                Log.i("BelsaTo", "ApActivity----->data:$data")
                if (data != null) {
                    // The data is set as the host activity's result before it finishes, so
                    // whatever started that activity receives this Intent.
                    get_mActivity().setResult(Activity.RESULT_OK, data)
                    activity?.finish()
                } else {
                    // With no data, the host activity is not finished; only the CameraIP event is
                    // posted through the bus tied to that activity.
                    EventBusBox.getDefault(get_mActivity())
                        .post(Opera.CameraIP())
                }
            }
            // The custom code 120 finishes the host activity without setting a result. It cannot
            // coincide with RESULT_OK, which is -1, so at most one of the two branches runs.
            if (resultCode == 120) {
                activity?.finish()
            }
        }
        // The superclass is called after the local handling, so BaseFM sees every result as well.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that does not implement OnListener fails at once with a
        // RuntimeException, instead of failing later when the button is pressed.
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
