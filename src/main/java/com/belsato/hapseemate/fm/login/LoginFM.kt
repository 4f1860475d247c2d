/*
 * Lets a user sign in with a phone number or email and password, or through Google, LINE or
 * WeChat, and turns the server's JSON reply into stored preferences. Two TextWatchers copy the
 * input fields into account and key and switch the clear, eye and submit controls. onSure,
 * loginThree, handleLineSignInResult and getAccessToken build parameter maps and pass them to
 * HttpSyncPostUtil with loginHandler. The reply comes back as a Message with what 3 for password
 * login or 30 for third-party login. On success the handler saves the user data and posts
 * Opera.LoginSure on the event bus.
 */
package com.belsato.hapseemate.fm.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.belsato.hapseemate.R
import com.belsato.hapseemate.fm.other.RegisterFM
import com.belsato.hapseemate.ui.dialog.GuideLoginEnDialog
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.OWN
import com.belsato.own.app.Opera
import com.belsato.own.app.Power
import com.belsato.own.box.CommUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.KeyBoardBox
import com.belsato.own.box.LogBox
import com.belsato.own.box.PackageInstallUtil
import com.belsato.own.box.PreferBox
import com.belsato.own.box.RunningBox
import com.belsato.own.box.StringBox
import com.belsato.own.box.Util
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import com.belsato.own.md.old.GsonResultBean
import com.belsato.own.md.old.UserInfo
import com.belsato.own.md.old.UserInfoThree
import com.belsato.own.net.httputil.AESUtil
import com.belsato.own.net.httputil.HttpSyncPostUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.linecorp.linesdk.auth.LineLoginResult
import java.util.Arrays
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dimen
import org.jetbrains.anko.imageResource

/**
 * Fragment whose state is split between the views and the account/key fields, which the watchers
 * keep in step with the EditTexts.
 */
class LoginFM : BaseFM() {
    /**
     * Current account text, loaded from the saved phone or email in onCreate and then kept equal
     * to the account field by AccountWater.
     */
    private var account = ""
    /**
     * Holds the saved encrypted password after onCreate, then the plain text typed or decrypted
     * into the key field once KeyWater has run.
     */
    private var key = ""
    /**
     * Built lazily because the watchers take this fragment; both need onWater(view) before any
     * text change reaches them.
     */
    private val accountWatcher by lazy { AccountWater(this) }
    private val keyWatcher by lazy { KeyWater(this) }

    /**
     * Starts with both the Google and LINE markers hidden. A stored LAST_LOGIN of 2 shows only the
     * Google one and 3 shows only the LINE one. Any other value, including the default -1, leaves
     * both hidden.
     */
    private fun reflashLastLoginUIPWD() {

        //默认所有方式 都是隐藏的 有哪种登录方式就显示哪种
        view!!.findViewById<RelativeLayout>(R.id.Location_RL_google).setVisibility(View.INVISIBLE)
        view!!.findViewById<RelativeLayout>(R.id.Location_RL_Line).setVisibility(View.INVISIBLE)

        //只亮最后一个登录用的方式
        when (LAST_LOGIN) {
            2 -> view!!.findViewById<RelativeLayout>(R.id.Location_RL_google).setVisibility(View.VISIBLE)
            3 -> view!!.findViewById<RelativeLayout>(R.id.Location_RL_Line).setVisibility(View.VISIBLE)
        }

    }

    /**
     * Request code for the Google sign-in activity; onActivityResult compares it against
     * requestCode to route the result.
     */
    val RC_SIGN_IN: Int = 2000
    /**
     * Request code for the LINE login activity, routed separately from RC_SIGN_IN in
     * onActivityResult.
     */
    val REQUEST_CODE_LINE: Int = 3000
    /**
     * Both Google objects stay null if building them in onCreate throws. In that case the Google
     * button's gsc!! fails.
     */
    var gso: GoogleSignInOptions? = null// 配置Google SignIn client
    var gsc: GoogleSignInClient? = null

    /**
     * Type of the login request in flight: 10 password, 3 Google, 4 LINE, 1 WeChat. Branch 3 of
     * loginHandler writes it to last_login_type on success.
     */
    private var LAST_LOGIN_TEMP = -1
    /**
     * Last successful login type read from preferences. Only reflashLastLoginUIPWD uses it.
     */
    private var LAST_LOGIN = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers for the LoginKeyBoard and LoginGuide subscribers below.
        EventBusBox.getDefault(_mActivity!!).register(this)
        account = PreferBox.getString("user_phone", "")
        if (StringBox.isBlank(account)) account = PreferBox.getString("user_email", "")
        // This value is still encrypted. onViewCreated decrypts it with AESUtil.decryptDataweb,
        // and only when the remember box is checked.
        key = PreferBox.getString("user_pwd", "")
        LAST_LOGIN = PreferBox.getInt("last_login_type", -1);
        try {
            // 配置 google SignIn client
            gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID")
                    .requestServerAuthCode("YOUR_GOOGLE_SERVER_CLIENT_ID")
                    .requestEmail()
                    .build()
            gsc = GoogleSignIn.getClient(_mActivity!!, gso!!)
            // Signs out any cached Google account, so the next sign-in intent does not reuse the
            // account from the earlier session.
            val gAccount = GoogleSignIn.getLastSignedInAccount(_mActivity!!)
            if (null != gAccount)
                gsc!!.signOut()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fm_login_new, container, false)
        // Anko's dimen gives the dimension as whole pixels. It is stored in nowLength.
        nowLength = v.context.dimen(R.dimen.fm_login_keyboard)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Lets KeyBoardBox hide the keyboard on its own for this root view.
        KeyBoardBox.onAutoHide(_mActivity!!, view)

        onDebug(view)
        // login load by account and key
        accountWatcher.onWater(view)
        keyWatcher.onWater(view)
        // Attached before setText(account) below, so filling the saved account runs AccountWater
        // and sets the account and delete-icon state.
        view.findViewById<EditText>(R.id.fmLoginAccount).addTextChangedListener(accountWatcher)
        view.findViewById<EditText>(R.id.fmLoginAccount).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Moves focus to the key field only when something has been typed. Returning true
                // consumes every editor action, including ones that are not DONE.
                if (!StringBox.isBlank(account)) {
                    view.findViewById<EditText>(R.id.fmLoginKey).requestFocus()
                    StringBox.putTextFocusEnd(view.findViewById(R.id.fmLoginKey))
                }
            }
            return@setOnEditorActionListener true
        }
        // The watcher is attached before the saved password is filled in below, so that setText
        // runs afterTextChanged and key then holds the decrypted text. If the box is unchecked,
        // the field stays empty and key is cleared.
        view.findViewById<EditText>(R.id.fmLoginKey).addTextChangedListener(keyWatcher)
        view.findViewById<EditText>(R.id.fmLoginKey).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Hides the keyboard on DONE only when a key has been entered.
                if (!StringBox.isBlank(key)) KeyBoardBox.onHide(_mActivity!!, view)
            }
            return@setOnEditorActionListener true
        }
        // With no saved account the field stays empty and no watcher fires, so the delete icon has
        // to be hidden by hand here.
        if (StringBox.isBlank(account)) view.findViewById<ImageView>(R.id.fmLoginAccountDelete).gone()
        else {
            view.findViewById<EditText>(R.id.fmLoginAccount).setText(account)
            view.findViewById<ImageView>(R.id.fmLoginAccountDelete).visible()
        }
        // The remember flag lives under "p_remenber", and each toggle writes it back straight
        // away.
        view.findViewById<CheckBox>(R.id.fmLoginCheck).isChecked = PreferBox.getBoolean("p_remenber")
        view.findViewById<CheckBox>(R.id.fmLoginCheck).setOnCheckedChangeListener { _, isChecked -> PreferBox.putBoolean("p_remenber", isChecked) }
        // A blank key hides the eye and delete icons here, because setText is skipped and KeyWater
        // never runs.
        if (StringBox.isBlank(key)) {
            view.findViewById<ImageView>(R.id.fmLoginKeyEye).gone()
            view.findViewById<ImageView>(R.id.fmLoginKeyDelete).gone()
        } else {

            // When remember is checked, setText makes KeyWater replace key with the decrypted
            // text. When unchecked, key is cleared but the icons below are still shown.
            if (view.findViewById<CheckBox>(R.id.fmLoginCheck).isChecked)
                view.findViewById<EditText>(R.id.fmLoginKey).setText(AESUtil.decryptDataweb(key))
            else
                key = ""
            view.findViewById<ImageView>(R.id.fmLoginKeyEye).visible()
            view.findViewById<ImageView>(R.id.fmLoginKeyDelete).visible()
        }

        // Clearing the account field also runs AccountWater, which then clears the key field and
        // disables submit.
        view.findViewById<ImageView>(R.id.fmLoginAccountDelete).setOnClickListener {
            view.findViewById<EditText>(R.id.fmLoginAccount).setText("")
        }
        // Setting empty text runs KeyWater, which resets key, hides both key icons and cancels the
        // pending keyboard hide.
        view.findViewById<ImageView>(R.id.fmLoginKeyDelete).setOnClickListener {
            view.findViewById<EditText>(R.id.fmLoginKey).setText("")
        }
        view.findViewById<ImageView>(R.id.fmLoginKeyEye).setOnClickListener {
            // This compares for exact equality with the visible variation, which is set with
            // CLASS_TEXT. The hide branch sets PASSWORD | CLASS_TEXT. A field whose inputType is
            // anything else goes to the visible state on the first tap.
            if (view.findViewById<EditText>(R.id.fmLoginKey).inputType == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT)) {
                view.findViewById<ImageView>(R.id.fmLoginKeyEye).imageResource = R.mipmap.ic_login_hide
                view.findViewById<EditText>(R.id.fmLoginKey).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            } else {
                view.findViewById<ImageView>(R.id.fmLoginKeyEye).imageResource = R.mipmap.ic_login_show
                view.findViewById<EditText>(R.id.fmLoginKey).inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
            }
            StringBox.putTextFocusEnd(view.findViewById(R.id.fmLoginKey))
            // Cancels the delayed keyboard hide, so toggling visibility does not close the
            // keyboard five seconds after the last keystroke.
            keyWatcher.onCleanTime()
        }
        // Opens RegisterFM in mode 1 and closes this fragment. The account is passed on only when
        // it equals the stored phone or email; text the user typed that matches neither is sent as
        // "".
        view.findViewById<TextView>(R.id.fmLoginForget).setOnClickListener {
            startWithPop(RegisterFM.newInstance(Bundle().apply {
                putInt("bundle_default_register_type", 1)
                putString("bundle_default_account", if (PreferBox.getString("user_phone", "") == account || PreferBox.getString("user_email", "") == account) account else "")
            }))
        }
        view.findViewById<TextView>(R.id.fmLoginRegister).setOnClickListener {
            // Opens RegisterFM in mode 0 with no account.
            startWithPop(RegisterFM.newInstance(Bundle().apply { putInt("bundle_default_register_type", 0) }))
        }
        // The initial enable is stricter than the watchers. The account must parse as a phone
        // number or email and key must pass checkPwdInvalid, while later the watchers only check
        // that both fields are non-blank.
        view.findViewById<Button>(R.id.fmLoginSure).isEnabled =
            !StringBox.isBlank(account)
                    && !StringBox.isBlank(key)
                    && (CommUtil.isMobileNo(_mActivity!!, account) || CommUtil.checkEmail(account))
                    && CommUtil.checkPwdInvalid(key)
        view.findViewById<Button>(R.id.fmLoginSure).setOnClickListener {
            onSure()
        }


        //三方登录
        view.findViewById<LinearLayout>(R.id.other_login_ways_layout).setVisibility(View.VISIBLE)
        // Starts the Google chooser and shows the progress box. onActivityResult dismisses the box
        // whenever the RC_SIGN_IN result arrives.
        val fmThreeLogin_Google = view.findViewById<ImageView>(R.id.fmThreeLogin_Google)
        fmThreeLogin_Google.setOnClickListener {
            startActivityForResult(gsc!!.getSignInIntent(), RC_SIGN_IN);
            RunningBox.show(get_mActivity())
        }
        view.findViewById<ImageView>(R.id.fmThreeLogin_Line).setOnClickListener {

            // Any failure while building the LINE intent is only logged, and no activity starts.
            try {
                val loginIntent = LineLoginApi.getLoginIntent(
                        view.getContext(),
                        "YOUR_LINE_CHANNEL_ID",
                        LineAuthenticationParams.Builder().scopes(Arrays.asList(Scope.PROFILE)).build())
                startActivityForResult(loginIntent, REQUEST_CODE_LINE)
            } catch (e: java.lang.Exception) {
                Log.e("ERROR", e.toString())
            }

        }
        // Runs after the whole view is wired, because it looks up the marker layouts in the
        // inflated view.
        reflashLastLoginUIPWD()


    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Hides the keyboard once the enter transition finishes, including one brought up by
        // focusing a filled field during setup.
        KeyBoardBox.onHide(_mActivity!!, view)
    }

    override fun onDestroyView() {
        // Detaches both watchers so they no longer receive text changes from the destroyed views.
        // View lookups are null-safe because view may already be gone.
        view?.findViewById<EditText>(R.id.fmLoginAccount)?.removeTextChangedListener(accountWatcher)
        view?.findViewById<EditText>(R.id.fmLoginKey)?.removeTextChangedListener(keyWatcher)
        EventBusBox.getDefault(_mActivity!!).unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginFM(event: Opera.LoginKeyBoard) {

    }

    /**
     * Checks the network first, then the account format, then the password format. Failing any
     * check shows a message and sends nothing.
     */
    private fun onSure() {
        if (CommUtil.isNetworkAvailable(_mActivity!!)) {
            //允许手机或邮箱
            if (!CommUtil.isMobileNo(_mActivity!!, account) && !CommUtil.checkEmail(account)) {
                RunningBox.dismiss()
                IoCtrl.showMesg(_mActivity!!, getString(R.string.fm_login_account_warn))
                return
            }


            // Here checkPwdInvalid must return true to go on, the same way the enable check in
            // onViewCreated uses it.
            if (!CommUtil.checkPwdInvalid(key)){
                IoCtrl.showMesg(_mActivity!!, getString(R.string.fm_login_key_warn_format))
                return
            }

            KeyBoardBox.onHide(_mActivity!!, view)
            // Marks the login source as "ic". loginThree and handleLineSignInResult write the same
            // value.
            PreferBox.putString("loignUse", "ic")

            RunningBox.show(_mActivity!!)

            var params = HashMap<String, String>()
            // The package name serves as appkey for all four login requests.
            params["appkey"] = _mActivity!!.getPackageName()
            params["secret"] = "YOUR_APP_SECRET"


            //普通登录
            params["name"] = account
            //pwd  AES加密
            params["pwd"] = AESUtil.encryptDataweb(key)

            var mAs = HashMap<String, String>()

            mAs["url"] = Power.Url.API_USER_LOGIN_URL
            // The request code 3 pairs with branch 3 of loginHandler, which parses the reply as
            // GsonResultBean<UserInfo>.
            HttpSyncPostUtil(loginHandler, 3).execute(mAs, params)
            // Set to 10 so that, on success, branch 3 of loginHandler stores 10 under
            // last_login_type.
            LAST_LOGIN_TEMP = 10


        } else {
            RunningBox.dismiss()
            IoCtrl.showMesg(_mActivity!!, getString(R.string.net_work_err))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, dataT: Intent?) {
        super.onActivityResult(requestCode, resultCode, dataT)
        // The two request codes are checked on their own, so each result goes only to its matching
        // handler.
        if (RC_SIGN_IN == requestCode) {
            // The progress box is dismissed only while the activity is still alive. Google's task
            // is read even when the user cancelled, and in that case handleSignInResult shows the
            // error.
            if (_mActivity != null && !_mActivity!!.isFinishing)
                RunningBox.dismiss()
            val task = GoogleSignIn.getSignedInAccountFromIntent(dataT);
            handleSignInResult(task, RC_SIGN_IN);
        }

        if (REQUEST_CODE_LINE == requestCode) {
            // A null Intent is passed to the LINE SDK unchanged. Only SUCCESS goes on to the
            // server, while cancel and error responses are shown as raw messages.
            val result: LineLoginResult = LineLoginApi.getLoginResultFromIntent(dataT)
            when (result.responseCode) {
                LineApiResponseCode.SUCCESS -> {
                    handleLineSignInResult(result)
                }
                LineApiResponseCode.CANCEL -> {
                    IoCtrl.showMesg(_mActivity!!, "LINE Login Canceled by user.")
                    Log.e("ERROR", "LINE Login Canceled by user.")
                }
                else -> {
                    IoCtrl.showMesg(_mActivity!!, result.errorData.toString())
                    Log.e("ERROR", "Login FAILED!")
                    Log.e("ERROR", result.errorData.toString())
                }
            }
        }
    }

    private fun handleLineSignInResult(result: LineLoginResult) {

        // getLineCredential() is forced non-null here, so a success result without a credential
        // throws before any checks run.
        val accessTokenSTR = result.getLineCredential()!!.getAccessToken().getTokenString()

        if (!TextUtils.isEmpty(accessTokenSTR)) {


            if (CommUtil.isNetworkAvailable(_mActivity!!)) {

                try {
                    PreferBox.putString("loignUse", "ic")

                    RunningBox.show(_mActivity!!)

                    var params = HashMap<String, String>()
                    // LINE sends its access token as identityToken with type "4". A stored session
                    // token is added only when non-empty.
                    params["identityToken"] = accessTokenSTR
                    params["type"] = "4"
                    params["platform"] = "ANDROID"
                    params["appkey"] = this.get_mActivity()!!.getPackageName()
                    params["secret"] = "YOUR_APP_SECRET"
                    val token = PreferBox.getString("token", "")
                    if (!TextUtils.isEmpty(token))
                        params["token"] = token

                    var mAs = HashMap<String, String>()

                    mAs["url"] = Power.Url.API_USER_THREE_LOGIN_URL
                    val util = HttpSyncPostUtil(loginHandler, 30)
                    // The LINE token is saved before the request starts, so it is kept even when
                    // the server login later fails.
                    PreferBox.putString("line_accessToken", accessTokenSTR)
                    util.execute(mAs, params)
                    // LINE requests are marked 4. Branch 30, which handles their reply, never
                    // writes last_login_type.
                    LAST_LOGIN_TEMP = 4
                } catch (e: Exception) {
                    RunningBox.dismiss()
                    IoCtrl.showMesg(_mActivity!!, getString(R.string.fm_login_three_account_error));
                }


            } else {
                RunningBox.dismiss()
                IoCtrl.showMesg(_mActivity!!, getString(R.string.net_work_err))

            }


        } else {
            IoCtrl.showMesg(_mActivity!!, "LINE APP SIGN TOKEN IS NULL")
        }
    }


    /**
     * getResult throws ApiException when sign-in failed or was cancelled. Any exception, including
     * one from loginThree, shows the Google error only when type is RC_SIGN_IN.
     */
    private fun handleSignInResult(dataT: Task<GoogleSignInAccount>, type: Int) {
        try {
            val data = dataT.getResult(ApiException::class.java)
            loginThree(data)
        } catch (e: Exception) {
            e.printStackTrace()
            if (type == RC_SIGN_IN) {
                IoCtrl.showMesg(_mActivity!!, getString(R.string.fm_login_three_account_error))
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. So
     * every handleMessage runs there, after the code that started the request has returned.
     */
    private val loginHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Password-login reply. A non-null obj is parsed as JSON; a null obj means the
                // request failed.
                3 -> {
                    if (msg.obj != null)
                        try {
                            // Gson returns null for empty input. The run block then dismisses the
                            // box, reports sys_err and leaves handleMessage.
                            val vResult = Gson().fromJson<GsonResultBean<UserInfo>>(msg.obj.toString(), object : TypeToken<GsonResultBean<UserInfo>>() {}.type) ?: run {
                                if (_mActivity != null && !_mActivity!!.isFinishing) {
                                    RunningBox.dismiss()
                                    IoCtrl.showMesg(_mActivity!!, getString(R.string.sys_err))
                                }
                                return
                            }

                            // Status "0" is success, "-2" means a wrong name or password, and any
                            // other status shows the generic failure message.
                            when (vResult.status) {
                                "0" -> {
                                    // A "0" status with null data does nothing, so the progress
                                    // box stays on screen.
                                    if (vResult.data != null) {
                                        //success
                                        OWN.own().userID = (vResult.data as UserInfo).id
                                        PreferBox.putString("user_id", (vResult.data as UserInfo).id.toString())

                                        // Both contact fields are blanked before the non-null ones
                                        // are written, so a phone from a previous user never sits
                                        // next to a new email.
                                        PreferBox.putString("user_email", "")
                                        PreferBox.putString("user_phone", "")

                                        (vResult.data as UserInfo).phone?.let { PreferBox.putString("user_phone", it) }
                                        (vResult.data as UserInfo).email?.let { PreferBox.putString("user_email", it) }
                                        (vResult.data as UserInfo).pwd?.let { PreferBox.putString("user_pwd", it) }
                                        (vResult.data as UserInfo).token?.let { PreferBox.putString("token", it) }
                                        (vResult.data as UserInfo).userType?.let { PreferBox.putString("user_type_login_", it) }

                                        // These global flags and the preferences are written even
                                        // when the activity is finishing. Only the dismiss and the
                                        // LoginSure post need a live activity.
                                        Util.isgettoken = true
                                        Util.isfromlogin = true
                                        if (get_mActivity() != null && !get_mActivity()!!.isFinishing) {
                                            LogBox.v("---LoginFM登录成功")
                                            RunningBox.dismiss()
                                            EventBusBox.getDefault(_mActivity!!).post(Opera.LoginSure())
                                        }
                                        // Saves the request type for reflashLastLoginUIPWD on the
                                        // next launch. With a password login this value is 10,
                                        // which matches neither marker.
                                        PreferBox.putInt("last_login_type", LAST_LOGIN_TEMP);
                                    }
                                }
                                "-2" -> {
                                    if (get_mActivity() != null && !get_mActivity()!!.isFinishing) {
                                        RunningBox.dismiss()
                                        IoCtrl.showMesg(_mActivity!!, getString(R.string.user_name_or_password_invalid))
                                    }
                                }
                                else -> {
                                    if (get_mActivity() != null && !get_mActivity()!!.isFinishing) {
                                        RunningBox.dismiss()
                                        IoCtrl.showMesg(_mActivity!!, getString(R.string.login_failed))
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Catches parse errors and also the ClassCastException if data is not
                            // a UserInfo. The message is shown only while the fragment is added.
                            RunningBox.dismiss()
                            if (isAdded) IoCtrl.showMesg(_mActivity!!, getString(R.string.login_failed))
                        }
                    else {
                        // A null obj means the request produced no body, and this is shown as
                        // http_request_failed.
                        if (get_mActivity() != null && !get_mActivity()!!.isFinishing) {
                            RunningBox.dismiss()
                            IoCtrl.showMesg(_mActivity!!, getString(R.string.http_request_failed))
                        }
                    }
                }
                // Third-party reply for Google, LINE and WeChat, parsed as UserInfoThree. Every
                // failure path here also clears user_email.
                30 -> {
                    if (msg.obj != null)
                        try {
                            // A null parse result clears user_email even when the activity is
                            // finishing. The message itself is shown only while the activity is
                            // alive.
                            val vResult = Gson().fromJson<GsonResultBean<UserInfoThree>>(msg.obj.toString(), object : TypeToken<GsonResultBean<UserInfoThree>>() {}.type) ?: run {
                                if (get_mActivity() != null && !get_mActivity()!!.isFinishing) {
                                    RunningBox.dismiss()
                                    IoCtrl.showMesg(_mActivity!!, getString(R.string.sys_err))
                                }

                                PreferBox.putString("user_email", "")
                                return
                            }
                            when (vResult.status) {
                                "0" -> {
                                    // Same storage as the password branch, plus username saved
                                    // under user_name_.
                                    if (vResult.data != null) {
                                        //success
                                        OWN.own().userID = (vResult.data as UserInfoThree).id
                                        PreferBox.putString("user_id", (vResult.data as UserInfoThree).id.toString())

                                        PreferBox.putString("user_email", "")
                                        PreferBox.putString("user_phone", "")

                                        (vResult.data as UserInfoThree).phone?.let { PreferBox.putString("user_phone", it) }
                                        (vResult.data as UserInfoThree).username?.let { PreferBox.putString("user_name_", it) }
                                        (vResult.data as UserInfoThree).email?.let { PreferBox.putString("user_email", it) }
                                        (vResult.data as UserInfoThree).pwd?.let { PreferBox.putString("user_pwd", it) }
                                        (vResult.data as UserInfoThree).token?.let { PreferBox.putString("token", it) }
                                        (vResult.data as UserInfoThree).userType?.let { PreferBox.putString("user_type_login_", it) }

                                        Util.isgettoken = true
                                        Util.isfromlogin = true
                                        if (get_mActivity() != null && !get_mActivity()!!.isFinishing) {
                                            LogBox.v("---LoginFM登录成功")
                                            RunningBox.dismiss()
                                            EventBusBox.getDefault(_mActivity!!).post(Opera.LoginSure())
                                        }
                                    }
                                }
                                "-2" -> {
                                    if (get_mActivity() != null && !get_mActivity()!!.isFinishing) {
                                        RunningBox.dismiss()
                                        // Unlike the password branch, "-2" and other failures show
                                        // the server's error text after the generic failure
                                        // string.
                                        IoCtrl.showMesg(_mActivity!!, getString(R.string.login_failed) + " " + vResult.error)
                                    }
                                    PreferBox.putString("user_email", "")
                                    return
                                }
                                else -> {
                                    if (get_mActivity() != null && !get_mActivity()!!.isFinishing) {
                                        RunningBox.dismiss()
                                        IoCtrl.showMesg(_mActivity!!, getString(R.string.login_failed) + " " + vResult.error)
                                    }
                                    PreferBox.putString("user_email", "")
                                    return
                                }
                            }
                        } catch (e: Exception) {
                            // Reports a parse or cast failure only while the fragment is added,
                            // and clears user_email in every case.
                            RunningBox.dismiss()
                            if (isAdded) IoCtrl.showMesg(_mActivity!!, getString(R.string.login_failed))
                            PreferBox.putString("user_email", "")
                        }
                    else {
                        // Unlike the password branch, user_email is cleared only inside the
                        // live-activity check.
                        if (get_mActivity() != null && !get_mActivity()!!.isFinishing) {
                            RunningBox.dismiss()
                            IoCtrl.showMesg(_mActivity!!, getString(R.string.http_request_failed))
                            PreferBox.putString("user_email", "")
                        }
                    }
                }
            }


        }
    }

    /**
     * Stores the fm_login_keyboard dimension in pixels, set in onCreateView.
     */
    private var nowLength = 0

    private fun onDebug(view: View) {
    }

    /**
     * The guide dialog is skipped only when isfirstopenlogin is "1" and either login_out is "2" or
     * this is a first install. For example, "1" with login_out "0" on a later install still builds
     * the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginFM(event: Opera.LoginGuide) {

        val isfirstopenlogin = PreferBox.getString("isfirstopenlogin")
        val loginOut = PreferBox.getString("login_out")
        val firstInstall = PackageInstallUtil.isFirstInstall(_mActivity)

        if ("1" == isfirstopenlogin && ("2" == loginOut || firstInstall)) return
        GuideLoginEnDialog(_mActivity!!)
    }

    companion object {
        /**
         * Arguments default to an empty Bundle.
         */
        fun newInstance(bundle: Bundle = Bundle()): LoginFM = LoginFM().apply { arguments = bundle }
    }

    /**
     * Keeps account in step with the account field and drives its delete icon and the submit
     * button.
     */
    class AccountWater(val fm: LoginFM) : TextWatcher {
        private lateinit var view: View

        override fun afterTextChanged(s: Editable?) {
            val b = s.toString()
            // Blanking the account also clears the key field. That setText runs KeyWater, which
            // hides the key icons and cancels its timer.
            if (StringBox.isBlank(b)) {
                fm.account = ""
                fm.key = ""
                view.findViewById<ImageView>(R.id.fmLoginAccountDelete).gone()
                view.findViewById<EditText>(R.id.fmLoginKey).text = Editable.Factory.getInstance().newEditable("")
                view.findViewById<Button>(R.id.fmLoginSure).isEnabled = false
            } else {
                view.findViewById<ImageView>(R.id.fmLoginAccountDelete).visible()
                fm.account = b
                // Enables submit whenever key is non-blank, with no format checks. onSure runs
                // those checks when the button is pressed.
                view.findViewById<Button>(R.id.fmLoginSure).isEnabled = !StringBox.isBlank(fm.key)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        fun onWater(view: View) {
            this.view = view
        }
    }

    /**
     * Keeps key in step with the key field and closes the keyboard after five seconds with no
     * typing.
     */
    class KeyWater(val fm: LoginFM) : TextWatcher {
        private lateinit var view: View
        /**
         * The timer Handler uses the looper of the thread that first reads it, which is the thread
         * delivering text changes.
         */
        private val time by lazy { Handler() }
        // hides the keyboard a while after the key was typed
        private val task by lazy { Runnable { KeyBoardBox.onHide(fm._mActivity!!, view) } }

        override fun afterTextChanged(s: Editable?) {
            val b = s.toString()
            // A blank key disables submit, hides both key icons and cancels any pending keyboard
            // hide.
            if (StringBox.isBlank(b)) {
                fm.key = ""
                view.findViewById<ImageView>(R.id.fmLoginKeyEye).gone()
                view.findViewById<ImageView>(R.id.fmLoginKeyDelete).gone()
                view.findViewById<Button>(R.id.fmLoginSure).isEnabled = false
                time.removeCallbacks(task)
            } else {
                view.findViewById<ImageView>(R.id.fmLoginKeyEye).visible()
                view.findViewById<ImageView>(R.id.fmLoginKeyDelete).visible()
                fm.key = b
                // Each keystroke cancels the old hide and schedules a new one 5000 ms later. Keys
                // typed at 0 s and 2 s hide the keyboard at 7 s.
                time.removeCallbacks(task)
                time.postDelayed(task, 5000)
                // Enables submit only when the account is non-blank as well.
                view.findViewById<Button>(R.id.fmLoginSure).isEnabled = !StringBox.isBlank(fm.account)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        fun onWater(view: View) {
            this.view = view
        }

        /**
         * Lets the eye toggle stop the pending hide without changing key.
         */
        fun onCleanTime() {
            time.removeCallbacks(task)
        }
    }

    override fun onBackPressedSupport(): Boolean {
        return false
    }


    /**
     * A null account does nothing here. onActivityResult has already dismissed the progress box.
     */
    private fun loginThree(data: GoogleSignInAccount?) {


        //三方登录GoogLE返回的结果
        if (data != null) {
            // The network check happens before the progress box appears, so the else branch's
            // dismiss has nothing showing.
            if (CommUtil.isNetworkAvailable(_mActivity!!)) {

                try {
                    PreferBox.putString("loignUse", "ic")

                    RunningBox.show(_mActivity!!)

                    var params = HashMap<String, String>()

                    //goole login
                    params["identityToken"] = data.getIdToken()!!
                    params["type"] = "3"
                // The server auth code and the email are sent only when non-empty.
                if (!TextUtils.isEmpty(data.getServerAuthCode()))
                    params["code"] = data.getServerAuthCode()!!
                params["userId"] = data.getId()!!
                // The Google account id is stored before the request, so it stays saved even if
                // the server rejects the login.
                PreferBox.putString("user_google_id", data.getId()!!)
                params["platform"] = "ANDROID"
                params["appkey"] = this.get_mActivity()!!.getPackageName()
                params["secret"] = "YOUR_APP_SECRET"
                if (!TextUtils.isEmpty(data.getEmail()))
                    params["email"] = data.getEmail()!!

                var mAs = HashMap<String, String>()

                // Google, LINE and WeChat all post to API_USER_THREE_LOGIN_URL with request code
                // 30, so loginHandler parses all three the same way.
                mAs["url"] = Power.Url.API_USER_THREE_LOGIN_URL

                HttpSyncPostUtil(loginHandler, 30).execute(mAs, params)
                // Marks the request as Google with 3, which branch 30 does not write to
                // last_login_type.
                LAST_LOGIN_TEMP = 3

                } catch (e: Exception) {
                    RunningBox.dismiss()
                    IoCtrl.showMesg(_mActivity!!, getString(R.string.fm_login_three_account_error));
                }


            } else {
                RunningBox.dismiss()
                IoCtrl.showMesg(_mActivity!!, getString(R.string.net_work_err))

            }
        }

    }



    /**
     * WeChat's sign-in answer (handed on by WXEntryActivity): its code goes to the server's
     * third-party login like the Google and Line tokens, as type "1".
     */
    fun getAccessToken(resp: SendAuth.Resp) {
        // Checks the network before showing progress, so this path has nothing to dismiss.
        if (!CommUtil.isNetworkAvailable(_mActivity!!)) {
            IoCtrl.showMesg(_mActivity!!, getString(R.string.net_work_err))
            return
        }
        RunningBox.show(_mActivity!!)
        val params = HashMap<String, String>()
        // The code from the WeChat response goes to the server as is, with type "1".
        params["code"] = resp.code
        params["type"] = "1"
        params["platform"] = "ANDROID"
        params["appkey"] = _mActivity!!.packageName
        params["secret"] = "YOUR_APP_SECRET"
        val mAs = HashMap<String, String>()
        mAs["url"] = Power.Url.API_USER_THREE_LOGIN_URL
        HttpSyncPostUtil(loginHandler, 30).execute(mAs, params)
        // Marks the request as WeChat. This value is read only if the reply reaches branch 3.
        LAST_LOGIN_TEMP = 1
    }
}
