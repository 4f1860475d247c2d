/*
 * Lets the user pick a small or big camera style and toggle the mirror and flip switches for one
 * device, whose id arrives in the "did" argument. The style is global under "appisbigimage" and is
 * also posted on EventBusBox as Opera.CameraStyle, so listeners can react at once. Mirror and flip
 * are stored per device by appending the id to their keys. onViewCreated restores all three from
 * PreferBox, then attaches listeners that write changes back.
 */
package com.belsato.hapseemate.fm.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.PreferBox
import com.kyleduo.switchbutton.SwitchButton

class SettingFM : BaseFM() {
    companion object {
        fun newInstance(bundle: Bundle = Bundle()): SettingFM {
            val fm = SettingFM()
            fm.arguments = bundle
            return fm
        }
    }

    /**
     * Device id appended to the mirror and flip keys, so each device keeps its own values; for
     * example, "A1" reads "appismirrorA1". If "did" is absent, it stays null and the keys end in
     * "null".
     */
    var DID: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fm_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arg = arguments
        // Arguments must be set, as newInstance always does; without them this line throws.
        DID = arg!!.getString("did")

        view.findViewById<Toolbar>(R.id.fmSettingBar).setNavigationOnClickListener { _mActivity.finish() }

        // Restoring runs before the listeners below are attached, so setting the switches here
        // does not write the preferences back.
        onStyle(PreferBox.getInt("appisbigimage", 0) == 1)
        onHorizontal(PreferBox.getInt("appismirror$DID", 0) == 1)
        onVertical(PreferBox.getInt("appisflp$DID", 0) == 1)

        // Each tap updates the images, saves 0 or 1, then posts the style; tapping the option
        // already chosen saves and posts again.
        view.findViewById<TextView>(R.id.fmSettingSmall).setOnClickListener {
            onStyle(false)
            PreferBox.putInt("appisbigimage", 0)
            EventBusBox.getDefault(_mActivity).post(Opera.CameraStyle(false))
        }
        view.findViewById<TextView>(R.id.fmSettingBig).setOnClickListener {
            onStyle(true)
            PreferBox.putInt("appisbigimage", 1)
            EventBusBox.getDefault(_mActivity).post(Opera.CameraStyle(true))
        }
        view.findViewById<SwitchButton>(R.id.fmSettingHorizontalChoose).setOnCheckedChangeListener { v, isChecked ->
            PreferBox.putInt("appismirror$DID", if (isChecked) 1 else 0)
        }
        view.findViewById<SwitchButton>(R.id.fmSettingVerticalChoose).setOnCheckedChangeListener { v, isChecked ->
            PreferBox.putInt("appisflp$DID", if (isChecked) 1 else 0)
        }
    }

    override fun onBackPressedSupport(): Boolean {
        _mActivity.finish()
        return true
    }

    /**
     * Swaps the two check images so exactly one of small and big shows as chosen; it does nothing
     * when the fragment has no view.
     */
    private fun onStyle(isBig: Boolean) {
        if (isBig) {
            view?.findViewById<ImageView>(R.id.fmSettingSmallChoose)?.setImageResource(R.mipmap.default_flat_unchoose)
            view?.findViewById<ImageView>(R.id.fmSettingBigChoose)?.setImageResource(R.mipmap.default_flat_choose)
        } else {
            view?.findViewById<ImageView>(R.id.fmSettingSmallChoose)?.setImageResource(R.mipmap.default_flat_choose)
            view?.findViewById<ImageView>(R.id.fmSettingBigChoose)?.setImageResource(R.mipmap.default_flat_unchoose)
        }
    }

    /**
     * Sets the mirror switch only, without writing preferences; it is skipped when the view or
     * switch is missing.
     */
    private fun onHorizontal(isOpen: Boolean) {
        view?.findViewById<SwitchButton>(R.id.fmSettingHorizontalChoose)?.let {
            it.isChecked = isOpen
        }
    }

    private fun onVertical(isOpen: Boolean) {
        view?.findViewById<SwitchButton>(R.id.fmSettingVerticalChoose)?.let {
            it.isChecked = isOpen
        }
    }
}
