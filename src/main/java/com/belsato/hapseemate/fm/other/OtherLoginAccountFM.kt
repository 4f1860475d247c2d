/*
 * Lets the user link or unlink a Google account to their app account with one switch, and reports
 * the server's answer. Turning the switch on builds a GoogleSignInClient and launches its sign-in
 * screen. onActivityResult then passes the returned account to loginThree, which posts the
 * account's tokens to the bind URL. Turning the switch off calls unbindThree, which posts to the
 * unbind URL. Both requests answer through loginHandler, which parses a
 * GsonResultBean<UserInfoThree>. On success it stores the user fields in PreferBox; on failure it
 * calls reUI to put the switch back without firing its listener again.
 */
package com.belsato.hapseemate.fm.other

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.own.app.OWN
import com.belsato.own.app.Power
import com.belsato.own.box.CommUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.PreferBox
import com.belsato.own.box.RunningBox
import com.belsato.own.box.Util
import com.belsato.own.md.old.GsonResultBean
import com.belsato.own.md.old.UserInfoThree
import com.belsato.own.net.httputil.HttpSyncPostUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kyleduo.switchbutton.SwitchButton
import org.json.JSONObject
import java.util.HashMap

/***
 * Google登录
 */
class OtherLoginAccountFM : BaseFM() {

    /**
     * Factory that attaches the given bundle as the fragment's arguments; with no argument an
     * empty Bundle is used, so arguments is never null after this call.
     */
    companion object {
        fun newInstance(bundle: Bundle = Bundle()): OtherLoginAccountFM = OtherLoginAccountFM().apply {
            arguments = bundle
        }
    }

    /**
     * 谷歌登录API
     */
    var gso: GoogleSignInOptions? = null

    /**
     * 谷歌登录客户端
     */
    var gsc: GoogleSignInClient? = null

    /**
     * Both switch listeners launch sign-in with this request code, and onActivityResult only
     * handles results that carry it.
     */
    val RC_SIGN_IN = 2000

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment, so handleMessage runs on that thread; the lint warning about a leaking inner
     * handler is suppressed here.
     */
    @SuppressLint("HandlerLeak")
    private val loginHandler = object : Handler() {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            // Code 30 is the reply to the bind request sent by loginThree; every failure path here
            // calls reUI(false) because the switch is left checked while the bind is pending.
            if (msg.what == 30) {
                val obj = msg.obj
                // A null obj is treated as a failed request: progress is dismissed and a
                // request-failed message is shown.
                if (obj == null) {
                    // The host activity is checked for null and finishing before dismissing
                    // progress or showing a message, so a reply that arrives after the screen
                    // closes shows nothing.
                    if (get_mActivity() != null && !get_mActivity()!!.isFinishing()) {
                        RunningBox.dismiss()
                        IoCtrl.showMesg(get_mActivity(), getString(R.string.http_request_failed))
                    }
                    try {
                        reUI(false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    try {
                        // The response text is parsed into GsonResultBean<UserInfoThree>; any
                        // exception from parsing or from the code below lands in the catch further
                        // down.
                        val gReturn = Gson().fromJson<GsonResultBean<UserInfoThree>>(obj.toString(), object : TypeToken<GsonResultBean<UserInfoThree>>() {}.type)
                        if (gReturn == null) {
                            if (get_mActivity() != null && !get_mActivity()!!.isFinishing()) {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.sys_err))
                            }
                            try {
                                reUI(false)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            // Status "0" is success. The "-2" branch and the final else behave the
                            // same: each shows the bind-failed text followed by a space and
                            // gReturn.error.
                            if (gReturn.status == "0") {
                                val userbean = gReturn.data
                                if (userbean != null) {
                                    // The id goes both to the OWN singleton and to preferences.
                                    // Each optional field is written only when non-null, so a null
                                    // field keeps whatever value was stored before.
                                    OWN.own().userID = gReturn.data.id
                                    PreferBox.putString("user_id", gReturn.data.id.toString())
                                    if (userbean.phone != null)
                                        PreferBox.putString("user_phone", userbean.phone)
                                    if (userbean.username != null)
                                        PreferBox.putString("user_name_", userbean.username)
                                    if (userbean.email != null)
                                        PreferBox.putString("user_email", userbean.email)
                                    if (userbean.pwd != null)
                                        PreferBox.putString("user_pwd", userbean.pwd)
                                    if (userbean.token != null)
                                        PreferBox.putString("token", userbean.token)
                                    if (userbean.userType != null)
                                        PreferBox.putString("user_type_login_", userbean.userType)
                                    // These flags are set for other code that reads Util; the
                                    // switch is already checked on success, so reUI is not called
                                    // here.
                                    Util.isgettoken = true
                                    Util.isfromlogin = true
                                    if (get_mActivity() != null && !get_mActivity()!!.isFinishing()) {
                                        RunningBox.dismiss()
                                        IoCtrl.showMesg(get_mActivity(), getString(R.string.fm_account_bind_succ))
                                    }
                                }
                            } else if (gReturn.status == "-2") {
                                if (get_mActivity() != null && !get_mActivity()!!.isFinishing()) {
                                    RunningBox.dismiss()
                                    IoCtrl.showMesg(get_mActivity(), getString(R.string.fm_account_bind_fail) + " " + gReturn.error)
                                }
                                try {
                                    reUI(false)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                if (get_mActivity() != null && !get_mActivity()!!.isFinishing()) {
                                    RunningBox.dismiss()
                                    IoCtrl.showMesg(get_mActivity(), getString(R.string.fm_account_bind_fail)+ " " + gReturn.error)
                                }
                                try {
                                    reUI(false)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Progress is dismissed without the activity check. isAdded guards the
                        // message because getString throws IllegalStateException on a fragment
                        // that is not attached.
                        RunningBox.dismiss()
                        if (isAdded) IoCtrl.showMesg(get_mActivity(), getString(R.string.fm_account_bind_fail))
                        try {
                            reUI(false)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }
            } else if (msg.what == 300) {
                val obj = msg.obj
                if (obj == null) {
                    if (get_mActivity() != null && !get_mActivity()!!.isFinishing()) {
                        RunningBox.dismiss()
                        IoCtrl.showMesg(get_mActivity(), getString(R.string.http_request_failed))
                    }
                    try {
                        reUI(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    try {
                        val gReturn = Gson().fromJson<GsonResultBean<UserInfoThree>>(obj.toString(), object : TypeToken<GsonResultBean<UserInfoThree>>() {}.type)
                        if (gReturn == null) {
                            if (get_mActivity() != null && !get_mActivity()!!.isFinishing()) {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.sys_err))
                            }
                            try {
                                reUI(true)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            if (gReturn.status == "0") {
                                val userbean = gReturn.data
                                if (userbean != null) {
                                    // The same fields are stored as for a bind, except that
                                    // username is not written in this branch.
                                    OWN.own().userID = gReturn.data.id
                                    PreferBox.putString("user_id", gReturn.data.id.toString())
                                    if (userbean.phone != null)
                                        PreferBox.putString("user_phone", userbean.phone)
                                    if (userbean.email != null)
                                        PreferBox.putString("user_email", userbean.email)
                                    if (userbean.pwd != null)
                                        PreferBox.putString("user_pwd", userbean.pwd)
                                    if (userbean.token != null)
                                        PreferBox.putString("token", userbean.token)
                                    if (userbean.userType != null)
                                        PreferBox.putString("user_type_login_", userbean.userType)
                                    // Once the server confirms the unbind, a fresh Google client
                                    // is built and signed out, which clears the Google account
                                    // cached on the device for this app.
                                    gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                        .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID")
                                        .requestServerAuthCode("YOUR_GOOGLE_SERVER_CLIENT_ID")
                                        .requestEmail()
                                        .build()
                                    gsc = GoogleSignIn.getClient(get_mActivity() as Activity, gso!!)
                                    gsc!!.signOut()
                                    Util.isgettoken = true
                                    Util.isfromlogin = true
                                    if (get_mActivity() != null && !get_mActivity()!!.isFinishing()) {
                                        RunningBox.dismiss()
                                        IoCtrl.showMesg(get_mActivity(), getString(R.string.fm_account_unbind_succ))
                                    }
                                }
                            } else if (gReturn.status == "-2") {
                                if (get_mActivity() != null && !get_mActivity()!!.isFinishing()) {
                                    RunningBox.dismiss()
                                    IoCtrl.showMesg(get_mActivity(), getString(R.string.fm_account_unbind_fail)+ " "+gReturn.error)
                                }
                                try {
                                    reUI(true)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                if (get_mActivity() != null && !get_mActivity()!!.isFinishing()) {
                                    RunningBox.dismiss()
                                    IoCtrl.showMesg(get_mActivity(), getString(R.string.fm_account_unbind_fail)+" "+gReturn.error)
                                }
                                try {
                                    reUI(true)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Reached when the typed parse or the code above throws. The body is read
                        // again as raw JSON; if that also fails, an empty object makes both
                        // optString calls return "". For example, {"status":"-5","error":"x"}
                        // restores the switch and shows email_or_phone_not_null.
                        // {"status":"1","error":"x"} shows the unbind-failed text with "x"
                        // appended and no space between them.
                        var json = try { JSONObject(obj.toString()) } catch (je: Exception) { JSONObject() }
                        val err = json.optString("error")
                        if ("-5" == json.optString("status")) {
                            reUI(true)
                            RunningBox.dismiss()
                            if (isAdded) IoCtrl.showMesg(get_mActivity(), getString(R.string.email_or_phone_not_null))
                        } else {
                            RunningBox.dismiss()
                            if (isAdded) IoCtrl.showMesg(get_mActivity(), getString(R.string.fm_account_unbind_fail) + err)
                            try {
                                reUI(true)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Inflates the account screen layout without attaching it, as onCreateView requires.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fm_other_login_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The toolbar's navigation button closes the whole host activity, not just this fragment.
        view.findViewById<Toolbar>(R.id.fmSettingBar).setNavigationOnClickListener {
            _mActivity.finish()
        }
        // The Google account row is shown, and its label is set to the Google tip string.
        view.findViewById<ConstraintLayout>(R.id.google_account).setVisibility(View.VISIBLE)
        view.findViewById<TextView>(R.id.fmSettingVerticalN).setText(getString(R.string.fm_account_google_tip))
        // The switch starts checked when the stored login-type string contains "3", the same value
        // that loginThree and unbindThree send as type. setChecked runs before the listener is
        // attached, so setting the initial state starts no sign-in.
        var user_login = PreferBox.getString("user_type_login_")
        view.findViewById<SwitchButton>(R.id.fmSettingVerticalChooseN).setChecked(if (user_login != null && user_login.contains("3")) true else false)
        // Checking the switch starts Google sign-in and unchecking it starts the unbind request.
        // The same listener is attached again in reUI.
        view.findViewById<SwitchButton>(R.id.fmSettingVerticalChooseN).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID")
                    .requestServerAuthCode("YOUR_GOOGLE_SERVER_CLIENT_ID")
                    .requestEmail()
                    .build()
                gsc = GoogleSignIn.getClient(get_mActivity() as Activity, gso!!)
                var signInIntent = gsc!!.getSignInIntent()
                startActivityForResult(signInIntent, RC_SIGN_IN)
                // Progress is shown after the sign-in screen is launched; onActivityResult
                // dismisses it before the result is handled.
                RunningBox.show(get_mActivity())
            } else {
                unbindThree()
            }
        }
    }

    /**
     * super is called first so results for other request codes still reach the base class and any
     * child fragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the sign-in request code is handled here; progress is dismissed when the activity
        // is still usable.
        if (RC_SIGN_IN == requestCode) {
            if (get_mActivity() != null && !get_mActivity()!!.isFinishing()) {
                RunningBox.dismiss()
            }
            // The Task returned from this call is always completed, no need to attach a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            // The task from getSignedInAccountFromIntent is already complete, so its result is
            // read straight away.
            handleSignInResult(task)
        }
    }

    /**
     * getResult(ApiException) throws when sign-in failed or was cancelled; the catch then unchecks
     * the switch silently through reUI(false).
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            loginThree(account)
        } catch (e: Exception) {
            reUI(false)
            e.printStackTrace()
        }
    }

    /**
     * A null account does nothing: no request is sent, no message is shown, and the switch keeps
     * its current state.
     */
    private fun loginThree(account: GoogleSignInAccount?) {
        if (account != null) {
            // With no network, the switch is reset to off and a network-error message is shown
            // instead of posting.
            if (CommUtil.isNetworkAvailable(_mActivity)) {
                try {

                    RunningBox.show(get_mActivity())
                    val params = HashMap<String, String>()
                    // A null idToken or id throws at the !! operator and is caught below, which
                    // unchecks the switch and shows the third-party login error.
                    params["identityToken"] = account.idToken!!
                    params["type"] = "3"
                    if (!TextUtils.isEmpty(account.serverAuthCode))
                        params["code"] = account.serverAuthCode!!
                    // The stored session token is sent only when it is non-empty; an empty default
                    // leaves the key out of the request.
                    var token = PreferBox.getString("token", "")
                    if (!TextUtils.isEmpty(token)) params["token"] = token
                    params["userId"] = account.id!!
                    // The Google account id is saved before the request is sent, so unbindThree
                    // can later send it as openid even if this bind fails.
                    PreferBox.putString("user_google_id", account.id!!)
                    params["platform"] = "ANDROID"
                    params["appkey"] = get_mActivity().packageName
                    params["secret"] = "YOUR_APP_SECRET"
                    if (!TextUtils.isEmpty(account.email)) params["email"] = account.email!!

                    val paramsurl = HashMap<String, String>()
                    paramsurl["url"] = Power.Url.API_USER_THREE_LOGIN_URL

                    // The 30 given here is the message code that loginHandler's bind branch checks
                    // for.
                    HttpSyncPostUtil(loginHandler, 30).execute(paramsurl, params)
                } catch (e: Exception) {
                    reUI(false)
                    IoCtrl.showMesg(get_mActivity(), getString(R.string.fm_login_three_account_error))
                }
            } else {
                reUI(false)
                IoCtrl.showMesg(get_mActivity(), getString(R.string.net_work_err))
            }
        }

    }

    /**
     * Builds the unbind request from stored values only. Any failure before sending, or a missing
     * network, calls reUI(true) to re-check the switch the user just turned off.
     */
    private fun unbindThree() {
        if (CommUtil.isNetworkAvailable(_mActivity)) {
            try {

                RunningBox.show(get_mActivity())
                val params = HashMap<String, String>()
                params["type"] = "3"
                var token = PreferBox.getString("token", "")
                // Empty stored values are left out, so with no saved token or Google id the
                // request carries only type, platform, appkey and secret.
                if (!TextUtils.isEmpty(token)) params["token"] = token
                params["platform"] = "ANDROID"
                params["appkey"] = get_mActivity().packageName
                params["secret"] = "YOUR_APP_SECRET"
                var google_id = PreferBox.getString("user_google_id", "")
                // openid is the Google id that loginThree saved; it is omitted when no id was ever
                // stored.
                if (!TextUtils.isEmpty(google_id)) params["openid"] = google_id


                val paramsurl = HashMap<String, String>()
                paramsurl["url"] = Power.Url.API_USER_THREE_OFF_URL

                // The 300 given here is the message code that loginHandler's unbind branch checks
                // for.
                HttpSyncPostUtil(loginHandler, 300).execute(paramsurl, params)
            } catch (e: Exception) {
                reUI(true)
                IoCtrl.showMesg(get_mActivity(), getString(R.string.fm_login_three_account_error))
            }
        } else {
            reUI(true)
            IoCtrl.showMesg(get_mActivity(), getString(R.string.net_work_err))
        }
    }

    /**
     * Returning true consumes the back press after finishing the host activity, so no other back
     * handling runs.
     */
    override fun onBackPressedSupport(): Boolean {
        _mActivity.finish()
        return true
    }

    /**
     * Sets the switch to bl without starting a bind or unbind. The listener is removed before
     * setChecked and then attached again, because otherwise the change made by the code would fire
     * it. For example, a failed bind calls reUI(false): the switch turns off and unbindThree is
     * not called. When the fragment has no view, every call here is skipped.
     */
    fun reUI(bl: Boolean) {
        view?.findViewById<SwitchButton>(R.id.fmSettingVerticalChooseN)?.setOnCheckedChangeListener(null)
        view?.findViewById<SwitchButton>(R.id.fmSettingVerticalChooseN)?.setChecked(bl)
        view?.findViewById<SwitchButton>(R.id.fmSettingVerticalChooseN)?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID")
                    .requestServerAuthCode("YOUR_GOOGLE_SERVER_CLIENT_ID")
                    .requestEmail()
                    .build()
                gsc = GoogleSignIn.getClient(get_mActivity() as Activity, gso!!)
                var signInIntent = gsc!!.getSignInIntent()
                startActivityForResult(signInIntent, RC_SIGN_IN)
                RunningBox.show(get_mActivity())
            } else {
                unbindThree()
            }
        }
    }
}
