/*
 * Shows a screen with one switch that turns push on or off. The choice is saved in PreferBox under
 * "lick_setting_just", and PushManager is started or stopped to match. The switch is set from the
 * stored value before its listener is attached, so opening the screen does not restart or stop
 * push.
 */
package com.belsato.hapseemate.fm.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.own.box.PreferBox
import com.belsato.pushutils.PushManager
import com.kyleduo.switchbutton.SwitchButton

class PushSettingFM : BaseFM() {
    companion object {
        fun newInstance(bundle: Bundle = Bundle()): PushSettingFM {
            val fm = PushSettingFM()
            fm.arguments = bundle
            return fm
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fm_push_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Toolbar>(R.id.fmSettingBar).setNavigationOnClickListener { _mActivity.finish() }
        // A missing value defaults to 1, so push counts as on until the user turns it off; any
        // stored value other than 1 shows as off.
        if (PreferBox.getInt("lick_setting_just",1) == 1) view.findViewById<SwitchButton>(R.id.fmSettingVerticalChoose).isChecked = true
        else view.findViewById<SwitchButton>(R.id.fmSettingVerticalChoose).isChecked = false
        view.findViewById<SwitchButton>(R.id.fmSettingVerticalChoose).setOnCheckedChangeListener { v, isChecked ->
            PreferBox.putInt("lick_setting_just",if(isChecked) 1 else 0)
            if(isChecked)PushManager.restartPush()
            else PushManager.stopPush()
        }
    }

    /**
     * Finishes the host activity and returns true, so the back press counts as handled.
     */
    override fun onBackPressedSupport(): Boolean {
        _mActivity.finish()
        return true
    }
}
