/*
 * Shows the signed-in user's account page, with rows for the ID, phone, email, password, security,
 * account binding and logout. Each time the page becomes visible, phone, email and password are
 * reread from preferences, and each row switches between an "add new" entry and an "existing
 * value" entry. Row clicks either open another fragment with a type code in its bundle, or show a
 * SureDialog carrying an Opera event that the @Subscribe handlers below react to. The fragment
 * registers on the event bus in onCreate and unregisters in onDestroyView, so the handlers receive
 * events only between those two calls.
 */
package com.belsato.hapseemate.fm.me

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ac.ChangeAccountAC
import com.belsato.hapseemate.ac.OtherLoginAccountAC
import com.belsato.hapseemate.ac.SafeAC
import com.belsato.hapseemate.fm.other.KeyFM
import com.belsato.hapseemate.fm.other.RegisterFM
import com.belsato.hapseemate.ui.dialog.SureDialog
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.CommUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.PreferBox
import com.belsato.own.box.StringBox
import com.belsato.own.box.Util
import com.belsato.own.box.tool.TYR
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivityForResult

class AccountFM : BaseFM() {
    /**
     * Set in onCreate from the bundle_default_id argument, or to an empty string when that key is
     * missing; shown as-is in the ID row.
     */
    private lateinit var ID: String
    /**
     * phone, email and key hold the last non-blank values the onCount helpers read from
     * preferences, and they stay empty until a refresh has run. These are the values handed to
     * ChangeAccountAC and KeyFM.
     */
    private var phone = ""
    private var email = ""
    private var key = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusBox.getDefault(_mActivity).register(this)
        if (arguments != null) {
            ID = arguments?.getString("bundle_default_id", "").toString()
        }
        TYR("有时间要把账号密码统一管理，暂时用分散的计算")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fm_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Toolbar>(R.id.fmAccountBar).run {
            setNavigationOnClickListener {
                _mActivity.finish();
            }
        }

        view.findViewById<TextView>(R.id.fmAccountIDContent).run {
            text = ID
        }
        view.findViewById<TextView>(R.id.fmAccountPhoneNew).run {
            setOnClickListener {
                val bundle = Bundle()
                // Type 5 opens RegisterFM to add a phone. The email row uses 6, and the change
                // flows through ChangeAccountAC use 3 for phone and 4 for email.
                bundle.putInt("bundle_default_register_type", 5)
                start(RegisterFM.newInstance(bundle))
            }
        }
        view.findViewById<TextView>(R.id.fmAccountPhone).run {
            setOnClickListener {
                // The dialog carries an AccountNewPhone event, whose handler below opens
                // ChangeAccountAC with the cached full phone.
                SureDialog(_mActivity, 0, R.string.fm_account_phone_hint, 0, 0, Opera.AccountNewPhone())
            }
        }
        view.findViewById<TextView>(R.id.fmAccountEmailNew).run {
            setOnClickListener {
                val bundle = Bundle()
                bundle.putInt("bundle_default_register_type", 6)
                start(RegisterFM.newInstance(bundle))
            }
        }
        view.findViewById<TextView>(R.id.fmAccountEmail).run {
            setOnClickListener {
                SureDialog(_mActivity, 0, R.string.fm_account_email_hint, 0, 0, Opera.AccountNewEmail())
            }
        }
        view.findViewById<TextView>(R.id.fmAccountKey).run {
            setOnClickListener {
                // Phone takes priority over email as the account. If neither is stored, only the
                // warning shows and KeyFM is not opened.
                val account = onCountAccount()
                if (StringBox.isBlank(account)) {
                    IoCtrl.showMesg2(_mActivity, getString(R.string.fm_account_key_account_warn))
                    return@setOnClickListener
                }
                val bundle = Bundle()
                // The key may still be empty here if preferences hold no usable password.
                bundle.putInt("bundle_default_key_type", 2)
                bundle.putString("bundle_default_account", account)
                bundle.putString("bundle_default_key", key)
                start(KeyFM.newInstance(bundle))
            }
        }
        view.findViewById<TextView>(R.id.fmAccountSafe).run {
            setOnClickListener {
                // Request code 1 is started from the activity, so the result is delivered to the
                // activity, not to this fragment.
                _mActivity.startActivityForResult<SafeAC>(1);
            }
        }
        view.findViewById<TextView>(R.id.fmAccountLogout).run {
            setOnClickListener {
                SureDialog(_mActivity, R.string.dialog_hint, R.string.message, 0, 0, Opera.AccountLogout())
            }
        }
        // 账号绑定
        view.findViewById<TextView>(R.id.fmAccountBind).run {
                // The bind row and its arrow are forced visible, whatever visibility the layout
                // gives them.
                visibility=View.VISIBLE
                view.findViewById<ImageView>(R.id.fmAccountBindIV).visibility=View.VISIBLE
                setOnClickListener {
                    _mActivity.startActivityForResult<OtherLoginAccountAC>(1);
                }

        }

    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Calls the refresh handler directly, so the rows update on every return to this page.
        // This runs after onViewCreated has set the click listeners. That order matters because
        // setOnClickListener makes a view clickable, and the refresh then has to switch the
        // inactive row back to non-clickable.
        onAccountFM(Opera.AccountRefresh())
    }

    override fun onDestroyView() {
        EventBusBox.getDefault(_mActivity).unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountFM(opera: Opera.AccountRefresh) {
        // With no stored phone, the value and arrow are hidden and only the "new" entry is
        // clickable. With a stored phone, the value is shown, the row opens the change dialog, and
        // the "new" entry is hidden and non-clickable.
        var text = onCountPhone()
        if (StringBox.isBlank(text)) {
            view?.findViewById<TextView>(R.id.fmAccountPhoneContent)?.run {
                gone(this)
            }
            view?.findViewById<ImageView>(R.id.fmAccountPhoneNext)?.run {
                gone(this)
            }
            view?.findViewById<TextView>(R.id.fmAccountPhoneNew)?.run {
                visible(this)
            }
            view?.findViewById<TextView>(R.id.fmAccountPhone)?.run {
                isClickable = false
            }
            view?.findViewById<TextView>(R.id.fmAccountPhoneNew)?.run {
                isClickable = true
            }
        } else {
            view?.findViewById<TextView>(R.id.fmAccountPhoneContent)?.run {
                visible(this)
            }
            view?.findViewById<ImageView>(R.id.fmAccountPhoneNext)?.run {
                visible(this)
            }
            view?.findViewById<TextView>(R.id.fmAccountPhoneNew)?.run {
                gone(this)
            }
            view?.findViewById<TextView>(R.id.fmAccountPhoneContent)?.run {
                setText(text)
            }
            view?.findViewById<TextView>(R.id.fmAccountPhone)?.run {
                isClickable = true
            }
            view?.findViewById<TextView>(R.id.fmAccountPhoneNew)?.run {
                isClickable = false
            }
        }
        text = onCountEmail()
        // Mirrors the phone block, except the text shown is the emailShot form while the email
        // field keeps the full address.
        if (StringBox.isBlank(text)) {
            view?.findViewById<TextView>(R.id.fmAccountEmailContent)?.run {
                gone(this)
            }
            view?.findViewById<ImageView>(R.id.fmAccountEmailNext)?.run {
                gone(this)
            }
            view?.findViewById<TextView>(R.id.fmAccountEmailNew)?.run {
                visible(this)
            }
            view?.findViewById<TextView>(R.id.fmAccountEmail)?.run {
                isClickable = false
            }
            view?.findViewById<TextView>(R.id.fmAccountEmailNew)?.run {
                isClickable = true
            }
        } else {
            view?.findViewById<TextView>(R.id.fmAccountEmailContent)?.run {
                visible(this)
            }
            view?.findViewById<ImageView>(R.id.fmAccountEmailNext)?.run {
                visible(this)
            }
            view?.findViewById<TextView>(R.id.fmAccountEmailNew)?.run {
                gone(this)
            }
            view?.findViewById<TextView>(R.id.fmAccountEmailContent)?.run {
                setText(text)
            }
            view?.findViewById<TextView>(R.id.fmAccountEmail)?.run {
                isClickable = true
            }
            view?.findViewById<TextView>(R.id.fmAccountEmailNew)?.run {
                isClickable = false
            }
        }
        // Only refreshes the key field; the returned string is not used.
        onCountKey()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountFM(opera: Opera.AccountLogout) {
        // Reached through the logout dialog's event; the disconnect event is posted before
        // Util.logout runs.
        EventBusBox.getDefault(_mActivity).post(Opera.CameraDisConnect())
        Util.logout(_mActivity)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountFM(opera: Opera.AccountNewPhone) {
        val activity = _mActivity
        val intent = Intent(_mActivity, ChangeAccountAC::class.java)
        // Type 3 marks a phone change. The account extra is the full phone cached by onCountPhone,
        // and it is empty if no refresh has stored one.
        intent.putExtra("bundle_default_register_type", 3)
        intent.putExtra("bundle_default_account", phone)
        activity.startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountFM(opera: Opera.AccountNewEmail) {
        val activity = _mActivity
        val intent = Intent(_mActivity, ChangeAccountAC::class.java)
        intent.putExtra("bundle_default_register_type", 4)
        intent.putExtra("bundle_default_account", email)
        activity.startActivity(intent)
    }

    /**
     * The return inside also leaves onCountPhone itself with "" for a blank value and skips the
     * assignment, so phone keeps whatever it held before.
     */
    private fun onCountPhone(): String = PreferBox.getString("user_phone", "").also {
        if (StringBox.isBlank(it)) return ""
        phone = it
    }

    /**
     * Stores the full address in email but returns the CommUtil.emailShot form of it for display;
     * blank input returns "" without touching the field.
     */
    private fun onCountEmail(): String = PreferBox.getString("user_email", "").let {
        if (StringBox.isBlank(it)) return ""
        email = it
        CommUtil.emailShot(it)
    }

    private fun onCountAccount(): String = if (StringBox.isBlank(phone)) {
        if (StringBox.isBlank(email))
            ""
        else
            email
    } else phone

    /**
     * key is assigned only when the stored password is non-null and not all whitespace; otherwise
     * key keeps its previous value.
     */
    private fun onCountKey() = PreferBox.getString("user_pwd", "").also {
        if (it != null)
            if ("" != it && it.trim().isNotEmpty())
                key = it
    }

    /**
     * Returning false leaves the back press to the default handling.
     */
    override fun onBackPressedSupport(): Boolean = false

    companion object {
        /**
         * Defaults to an empty bundle, in which case ID becomes an empty string.
         */
        fun newInstance(bundle: Bundle = Bundle()): AccountFM {
            val fm = AccountFM()
            fm.arguments = bundle
            return fm
        }
    }
}
