/*
 * Drives one screen that runs six flows, chosen by the type argument: registration, password
 * reset, confirming the current login phone or email, and binding a new phone or email. Two
 * TextWatchers copy the account and code fields into fields of the fragment and switch the send
 * and confirm buttons on or off. Tapping send runs onCheckTime, then onSend, which may first check
 * the account, then onCode and, when the server answers with a signing key, onCodeNext. A success
 * starts a 60-second TimeCounter. Confirming runs onCheckSure and then onCheckCode, which opens
 * KeyFM for a result, posts a code check, or calls onChangeAccount, and every reply comes back
 * through registerHandler.
 */
package com.belsato.hapseemate.fm.other

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ac.CountryCodeActivity
import com.belsato.hapseemate.ac.LoginAC
import com.belsato.hapseemate.fm.login.LoginFM
import com.belsato.hapseemate.ui.dialog.SureDialog
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.OWN
import com.belsato.own.app.Opera
import com.belsato.own.app.Power
import com.belsato.own.box.CommUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.KeyBoardBox
import com.belsato.own.box.LanguageBox
import com.belsato.own.box.LogBox
import com.belsato.own.box.MoveBox
import com.belsato.own.box.PreferBox
import com.belsato.own.box.RunningBox
import com.belsato.own.box.StringBox
import com.belsato.own.box.Util
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.invisible
import com.belsato.own.box.tool.visible
import com.belsato.own.md.db.Code
import com.belsato.own.md.net.Base
import com.belsato.own.md.old.Friends
import com.belsato.own.net.httputil.AESUtil
import com.belsato.own.net.httputil.HttpSyncPostUtil
import com.belsato.own.net.httputil.RSAUtils
import com.alibaba.fastjson.JSONException

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dimen
import org.jetbrains.anko.hintResource

/**
 * 注册、忘记密码、修改账户部分
 */
class RegisterFM : BaseFM() {
    /**
     * Read from ARG_REGISTER_TYPE in onCreate and holds one of REGISTER, FORGET,
     * CHANGE_TO_NEW_PHONE, CHANGE_TO_NEW_EMAIL, CHANGE_KEY_PHONE or CHANGE_KEY_EMAIL. Nearly every
     * method, both watchers and TimeCounter branch on it, so a new flow must be added to each of
     * those when blocks, and any other value makes them do nothing.
     */
    private var type: Int = 0 //启动本FM界面类型
    /**
     * Set true by onTimeCount as soon as send is tapped, before the server has answered. It is set
     * false by onNetTimeCount(false) or TimeCounter.onFinish. AccountWater reads it so that
     * editing the account cannot turn the send label back on while a request or countdown is
     * running.
     */
    private var isCounting: Boolean = false //是否处于计时状态
    /**
     * At most one timer is kept: onTimeCount cancels the old one before a new one is made, and
     * onDestroyView cancels it so ticks stop writing to a view that is being torn down.
     */
    private var counter: TimeCounter? = null //60秒定时器
    /**
     * Becomes true after a CHECK_CODE reply with status "0". For the CHANGE_KEY flows, onCheckSure
     * then skips the code step and goes straight to onChangeAccount behind the waiting box.
     */
    private var isCheck: Boolean = false //验证是否通过
    /**
     * Stays null until onLanguage sets a default or the country picker returns. The CHANGE_TO_NEW
     * flows never call onLanguage, so in those flows onCode falls back to a prefix read from
     * PreferBox. Its servercode goes into the code request and the KeyFM bundle, and an empty
     * string is sent when it is null.
     */
    private var countryCode: Friends? = null //选择的国家区号
    /**
     * Guideline end distance in pixels, read from a dimen that depends on the type and the screen
     * height in onCreateView. The LoginKeyBoard handler uses it again to weigh it against the
     * keyboard height.
     */
    private var nowLength: Int = 0 //当前界面坐标
    /**
     * The what codes handed to HttpSyncPostUtil together with registerHandler; handleMessage
     * branches on them, so each must stay distinct.
     */
    private val CHECK_ACCOUNT = 1 //验证注册账号正确性
    private val GET_CODE = 2 //获取验证码
    private val CHECK_CODE = 3 //核对验证码正确性
    private val CHANGE_ACCOUNT = 4 //修改登录账号
    /**
     * Filled with the picked country's countrycode in onActivityResult.
     */
    private var cCode: String = "" //选择的国家区号
    /**
     * Copy of the account field, written by AccountWater. In the CHANGE_TO_NEW flows the field is
     * hidden, so the value comes only from the arguments. The field outlives view recreation and
     * is written back into the EditText in onViewCreated.
     */
    private var account: String = "" //本地值
    /**
     * Copy of the code field, written by CodeWater. The confirm checks need it to be exactly 6
     * characters long.
     */
    private var code: String = "" //本地值
    /**
     * Filled from KeyFM's result (request 3) and put back into the next KeyFM bundle, so a second
     * visit to KeyFM starts with the value the first one returned.
     */
    private var key: String = "" //登录密钥
    /**
     * Both watchers are created once per fragment and reused across view recreations. Call onWater
     * with the new root before adding them, because afterTextChanged looks up views through that
     * root.
     */
    private val accountWatcher: AccountWater by lazy { AccountWater(fm = this) }
    private val codeWatcher: CodeWater by lazy { CodeWater(fm = this) }
    /**
     * countryCodeNew and typeNew are written by onCode and read by onCodeNext, which runs later
     * from a GET_CODE reply with status "1". This is how the country prefix and the server-side
     * type of the first request reach the signed retry. typeNew is onCode's argument, not the
     * fragment's type.
     */
    var countryCodeNew: String =""
    var typeNew: String=""

    //验证注册信息
    private val registerHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // A reply can arrive after the fragment has been removed. In that case only the
            // waiting box is closed, because getString, startForResult and the navigation calls
            // below need an attached fragment.
            if (!isAdded) {
                RunningBox.dismiss()
                return
            }
            when (msg.what) {
                CHECK_ACCOUNT -> {//验证注册账号正确性
                    // Only onSend sends CHECK_ACCOUNT, for REGISTER, FORGET and the two CHANGE_KEY
                    // flows. The status decides whether a code is requested. Each dead end calls
                    // onNetTimeCount(false), which clears isCounting and restores the send label
                    // that onTimeCount had turned off.
                    if (msg.obj != null) {
                        try {
                            when (JSON.parseObject(msg.obj.toString(), Base::class.java).status) {
                                "-1" -> {//系统异常
                                    onNetTimeCount(false)
                                    IoCtrl.showMesg(get_mActivity(), getString(R.string.platform_error))
                                }
                                "-2" -> {//错误账户
                                    onNetTimeCount(false)
                                    IoCtrl.showMesg(get_mActivity(), getString(R.string.email_or_phone_invalid))
                                }
                                "-3" -> {//无此账户
                                    // The onCode arguments are the server's type codes, not
                                    // fragment types: REGISTER sends 0, CHANGE_KEY_PHONE sends 2
                                    // and CHANGE_KEY_EMAIL sends 4. FORGET ends here with an error
                                    // and no code is sent.
                                    when (type) {
                                        0 -> onCode(0)//注册
                                        5 -> onCode(2)//修改密钥
                                        6 -> onCode(4)//修改登录账号
                                        else -> {//密钥重置
                                            onNetTimeCount(false)
                                            IoCtrl.showMesg(get_mActivity(), getString(R.string.forget_no_account))
                                        }
                                    }
                                }
                                "-4" -> {//账户已存在
                                    // For REGISTER the dialog is given an Opera.RegisterExist,
                                    // which onRegisterFM(RegisterExist) handles by going back to
                                    // LoginFM. FORGET goes on to request a code with server type
                                    // 1. The CHANGE_KEY flows stop with an error.
                                    when (type) {
                                        0 -> {//注册
                                            onNetTimeCount(false)
                                            SureDialog(get_mActivity(), 0, R.string.fm_register_time_hint, 0, 0, Opera.RegisterExist())
                                        }
                                        1 -> onCode(1)//密钥重置
                                        else -> {//修改账号
                                            onNetTimeCount(false)
                                            IoCtrl.showMesg(get_mActivity(), getString(R.string.the_user_has_been_existed))
                                        }
                                    }
                                }
                                "-5" -> {
                                    onNetTimeCount(false)
                                    IoCtrl.showMesg(get_mActivity(), getString(R.string.email_or_phone_invalid))
                                }
                            }
                        } catch (e: JSONException) {
                            onNetTimeCount(false)
                            IoCtrl.showMesg(get_mActivity(), getString(R.string.http_request_failed))
                        }
                    } else {//网络问题
                        onNetTimeCount(false)
                        // Unlike the other branches, this one also checks that the activity is not
                        // destroyed before it shows the message.
                        if (!get_mActivity().isDestroyed && isAdded) IoCtrl.showMesg(get_mActivity(), getString(R.string.http_request_failed))
                    }
                }
                GET_CODE -> {//获取验证码
                    if (msg.obj != null) {
                        // This local is the network Code model, not the db Code imported at the
                        // top. Inside this branch it hides the field code, so code.status and
                        // code.data refer to the reply.
                        var code: com.belsato.own.md.net.Code = JSON.parseObject(msg.obj.toString(), com.belsato.own.md.net.Code::class.java)
                        when (code.status) {
                            "0" -> {
                                // The reply data goes to onNetTimeCount(true, ...), which passes
                                // it with account and type to Code.onAdd and starts the 60-second
                                // countdown. onCheckCode and onChangeAccount later read a value
                                // from Code.onVerify using the same account and type.
                                onNetTimeCount(true, code.data)
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.vf_send_ok))
                            }
                            "1" -> {//返回签名密钥，继续签名请求
                                if (code.data.length > 0) {
                                    var signKey = AESUtil.decryptDataweb(code.data)
                                    onCodeNext(signKey)
                                } else {
                                    onNetTimeCount(false)
                                    IoCtrl.showMesg(get_mActivity(), code.error)
                                }
                            }
                            "-2" -> {
                                onNetTimeCount(false)
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.phone_number_wrong))
                            }
                            "-3" -> {//获取过于频繁
                                onNetTimeCount(false)
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.get_verify_code_too_frequent))
                            }
                            "-4" -> {
                                onNetTimeCount(false)
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.email_or_phone_invalid))
                            }
                            "-6" -> {
                                onNetTimeCount(false)
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.phone_rule))
                            }
                            "-7" -> {
                                onNetTimeCount(false)
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.wrong_country_code))
                            }
                            "-12",
                            "-13" -> {
                                // These statuses dismiss the waiting box and, like the other
                                // failures, call onNetTimeCount(false) to reset isCounting and
                                // the send button.
                                RunningBox.dismiss()
                                onNetTimeCount(false)
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.verification_code_overdue))
                            }
                            "-14" -> {
                                RunningBox.dismiss()
                                onNetTimeCount(false)
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.verification_code_invalid))
                            }
                            else -> {
                                // Any other status shows the server's own error text and gives the
                                // send label back.
                                onNetTimeCount(false)
                                IoCtrl.showMesg(get_mActivity(), code.error)
                            }
                        }
                    } else {
                        // When GET_CODE gets no reply body, it shows the network message, while
                        // CHECK_ACCOUNT shows the request-failed message instead.
                        onNetTimeCount(false)
                        IoCtrl.showMesg(get_mActivity(), getString(R.string.net_work_err))
                    }
                }
                // Only onCheckCode sends CHECK_CODE, for the CHANGE_TO_NEW flows. Its failures
                // just close the waiting box and show a message; the countdown keeps running so
                // the user can type the code again without a new send.
                CHECK_CODE -> {//核对验证码正确性
                    if (msg.obj != null) {
                        var base: Base = JSON.parseObject(msg.obj.toString(), Base::class.java)
                        when (base.status) {
                            "0" -> {
                                // REGISTER and FORGET repeat onCheckCode's KeyFM launch. Types 3
                                // and 4 replace this screen through startWithPop with a RegisterFM
                                // in CHANGE_KEY_PHONE or CHANGE_KEY_EMAIL mode, where the new
                                // address is entered. Types 5 and 6 go straight to
                                // onChangeAccount.
                                when (type) {
                                    0 -> {//注册时
                                        RunningBox.dismiss()//关闭打开的等待框
                                        // Copies the fragment's own arguments and adds account,
                                        // code, key and the country servercode. KeyFM's result
                                        // comes back to onFragmentResult under request code 3.
                                        startForResult(KeyFM.newInstance(Bundle(arguments).apply {
                                            putInt("bundle_default_key_type", 0)
                                            putString("bundle_default_account", account)
                                            putString("bundle_default_code", code)
                                            putString("bundle_default_key", key)
                                            putString("bundle_default_place", if (null == countryCode) "" else countryCode!!.servercode)
                                        }), 3)
                                    }
                                    1 -> {//忘记密码
                                        RunningBox.dismiss()//关闭打开的等待框
                                        startForResult(KeyFM.newInstance(Bundle(arguments).apply {
                                            putInt("bundle_default_key_type", 1)
                                            putString("bundle_default_account", account)
                                            putString("bundle_default_code", code)
                                            putString("bundle_default_key", key)
                                            putString("bundle_default_place", if (null == countryCode) "" else countryCode!!.servercode)
                                        }), 3)
                                    }
                                    3 -> {//修改登录手机号时
                                        RunningBox.dismiss()//关闭打开的等待框
                                        startWithPop(RegisterFM.newInstance(Bundle().apply {
                                            putInt(RegisterFM.ARG_REGISTER_TYPE, RegisterFM.CHANGE_KEY_PHONE)
                                        }))
                                    }
                                    4 -> {//修改登录邮箱时
                                        RunningBox.dismiss()//关闭打开的等待框
                                        startWithPop(RegisterFM.newInstance(Bundle().apply {
                                            putInt(RegisterFM.ARG_REGISTER_TYPE, RegisterFM.CHANGE_KEY_EMAIL)
                                        }))
                                    }
                                    5, 6 -> onChangeAccount()//修改手机号、邮箱
                                }
                                // Set after every "0" reply, including types that have already
                                // left this screen above.
                                isCheck = true
                            }
                            "-4" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.verification_code_error))
                            }
                            "-12",
                            "-13",
                            "-2",
                            "-3" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.verification_code_overdue))
                            }
                            "-14" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.verification_code_invalid))
                            }
                            else -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.system_error_please_connect_system_managers))
                            }
                        }
                    } else {//为空
                        RunningBox.dismiss()
                        IoCtrl.showMesg(get_mActivity(), getString(R.string.http_request_failed))
                    }

                }
                CHANGE_ACCOUNT -> {//更换登录邮箱/手机号
                    // The waiting box is closed before any outcome is handled. For CHANGE_KEY
                    // flows that passed isCheck, onCheckSure opened it.
                    RunningBox.dismiss()
                    if (msg.obj != null) {
                        val base: Base = JSON.parseObject(msg.obj.toString(), Base::class.java)
                        when (base.status) {
                            "0" -> {//成功
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.host_setting_success))
                                if (type == CHANGE_KEY_PHONE) {
                                    if (!StringBox.isBlank(account)) {
                                        PreferBox.putString(USER_PHONE, account)
                                        EventBusBox.getDefault(get_mActivity()).post(Opera.MeRefresh(1))
                                    }
                                } else {
                                    if (!StringBox.isBlank(account)) {
                                        PreferBox.putString(USER_EMAIL, account)
                                        EventBusBox.getDefault(get_mActivity()).post(Opera.MeRefresh(2))
                                    }
                                }
                                EventBusBox.getDefault(get_mActivity()).post(Opera.AccountRefresh())
                                EventBusBox.getDefault(get_mActivity()).post(Opera.ChangeAccountClose())
                                pop()
                            }
                            "-2" -> {
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.system_error_please_connect_system_managers))
                            }
                            "-3" -> {
                                // The dialog is given an Opera.RegisterLogout, which
                                // onRegisterFM(RegisterLogout) handles by calling Util.logout.
                                EventBusBox.getDefault(get_mActivity()).post(Opera.CameraDisConnect())
                                SureDialog(get_mActivity(), R.string.dialog_hint, R.string.message, 0, 0, Opera.RegisterLogout())
                            }
                            "-12",
                            "-13" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.verification_code_overdue))
                            }
                            "-14" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(get_mActivity(), getString(R.string.verification_code_invalid))
                            }
                        }
                    } else {
                        IoCtrl.showMesg(get_mActivity(), getString(R.string.http_request_failed))
                    }
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * The type constants are shared by onCreate, view setup, both watchers and TimeCounter. These
     * nested classes can use them unqualified because they sit inside RegisterFM.
     */
    companion object {
        //以下常量值为switch部分，需定义当前界面的使用状态
        private const val ARG_REGISTER_TYPE = "bundle_default_register_type"
        private const val REGISTER = 0 //注册
        private const val FORGET = 1 //忘记密码
        private const val CHANGE_TO_NEW_PHONE: Int = 3 //修改登录手机号
        private const val CHANGE_TO_NEW_EMAIL: Int = 4 //修改登录邮箱
        private const val CHANGE_KEY_PHONE: Int = 5 //修改密钥手机号
        private const val CHANGE_KEY_EMAIL: Int = 6 //修改密钥邮箱
        //以下常量值为存储部分
        private const val USER_EMAIL = "user_email"
        private const val USER_PHONE = "user_phone"

        /**
         * The bundle becomes the fragment's arguments. onCreate reads type and account from it,
         * and the REGISTER and FORGET flows copy it into the KeyFM bundle.
         */
        fun newInstance(args: Bundle = Bundle()): RegisterFM {
            val fragment = RegisterFM()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration makes the @Subscribe methods below receive events. They may run while there
        // is no view, which is why they reach it through view?.
        EventBusBox.getDefault(get_mActivity()).register(this)
        //获取传来的其他值
        arguments?.let {
            type = it.getInt(ARG_REGISTER_TYPE, 0)
            // In the CHANGE_TO_NEW flows the passed account is the address the code is sent to and
            // is shown in the title. The other flows treat a blank or missing value as an empty
            // prefill.
            account = if (type == CHANGE_TO_NEW_PHONE || type == CHANGE_TO_NEW_EMAIL)
                arguments?.getString("bundle_default_account").toString()
            else {
                if (StringBox.isBlank(arguments?.getString("bundle_default_account"))) ""
                else arguments?.getString("bundle_default_account").toString()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LoginAC.isInRegist = true
        val view = inflater.inflate(R.layout.fm_register, container, false)
        // nowLength comes from a tall-screen dimen when the screen is more than 1920 pixels high,
        // and from the smaller "_old" dimen otherwise. If OWN.own().onKeyBoard() returns -1,
        // nowLength is used as is. Otherwise REGISTER, FORGET and CHANGE_KEY_PHONE take the
        // smaller value, the CHANGE_TO_NEW flows take the larger, and CHANGE_KEY_EMAIL takes the
        // larger on tall screens. Example: keyboard 700, nowLength 500 gives 500 for REGISTER and
        // 700 for CHANGE_TO_NEW_PHONE.
        when (type) {
            REGISTER -> {
                // resources can only be read while the fragment is attached, so the guideline is
                // left as laid out when isAdded is false.
                if (isAdded) {
                    nowLength = if (resources.displayMetrics.heightPixels > 1920) {
                        view.context.dimen(R.dimen.fm_register_keyboard_register)
                    } else {
                        view.context.dimen(R.dimen.fm_register_keyboard_register_old)
                    }
                    val gl = view.findViewById<Guideline>(R.id.fmRegisterLine)
                    if (OWN.own().onKeyBoard() == -1) {
                        gl.setGuidelineEnd(nowLength)
                    } else {
                        gl.setGuidelineEnd(Math.min(OWN.own().onKeyBoard(), nowLength))
                    }
                }
            }
            FORGET -> {
                if (isAdded) {
                    nowLength = if (resources.displayMetrics.heightPixels > 1920) {
                        view.context.dimen(R.dimen.fm_register_keyboard_forget)
                    } else {
                        view.context.dimen(R.dimen.fm_register_keyboard_forget_old)
                    }
                    val gl = view.findViewById<Guideline>(R.id.fmRegisterLine)
                    if (OWN.own().onKeyBoard() == -1) {
                        gl.setGuidelineEnd(nowLength)
                    } else {
                        gl.setGuidelineEnd(Math.min(OWN.own().onKeyBoard(), nowLength))
                    }
                }
            }
            CHANGE_TO_NEW_PHONE -> {
                if (isAdded) {
                    nowLength = if (resources.displayMetrics.heightPixels > 1920) {
                        view.context.dimen(R.dimen.fm_register_keyboard_change_phone)
                    } else {
                        view.context.dimen(R.dimen.fm_register_keyboard_change_phone_old)
                    }
                    val gl = view.findViewById<Guideline>(R.id.fmRegisterLine)
                    if (OWN.own().onKeyBoard() == -1) {
                        gl.setGuidelineEnd(nowLength)
                    } else {
                        gl.setGuidelineEnd(Math.max(OWN.own().onKeyBoard(), nowLength))
                    }
                }
            }
            CHANGE_TO_NEW_EMAIL -> {
                if (isAdded) {
                    nowLength = if (resources.displayMetrics.heightPixels > 1920) {
                        view.context.dimen(R.dimen.fm_register_keyboard_change_email)
                    } else {
                        view.context.dimen(R.dimen.fm_register_keyboard_change_email_old)
                    }
                    val gl = view.findViewById<Guideline>(R.id.fmRegisterLine)
                    if (OWN.own().onKeyBoard() == -1) {
                        gl.setGuidelineEnd(nowLength)
                    } else {
                        gl.setGuidelineEnd(Math.max(OWN.own().onKeyBoard(), nowLength))
                    }
                }
            }
            CHANGE_KEY_PHONE -> {
                if (isAdded) {
                    nowLength = if (resources.displayMetrics.heightPixels > 1920) {
                        view.context.dimen(R.dimen.fm_register_keyboard_new_phone)
                    } else {
                        view.context.dimen(R.dimen.fm_register_keyboard_new_phone_old)
                    }
                    val gl = view.findViewById<Guideline>(R.id.fmRegisterLine)
                    if (OWN.own().onKeyBoard() == -1) {
                        gl.setGuidelineEnd(nowLength)
                    } else {
                        gl.setGuidelineEnd(Math.min(OWN.own().onKeyBoard(), nowLength))
                    }
                }
            }
            CHANGE_KEY_EMAIL -> {
                if (isAdded) {
                    // Unlike the other branches, CHANGE_KEY_EMAIL picks max or min by screen
                    // height. The LoginKeyBoard handler repeats this split, so the two must be
                    // changed together.
                    if (resources.displayMetrics.heightPixels > 1920) {
                        nowLength = view.context.dimen(R.dimen.fm_register_keyboard_new_email)
                        val gl = view.findViewById<Guideline>(R.id.fmRegisterLine)
                        if (OWN.own().onKeyBoard() == -1) {
                            gl.setGuidelineEnd(nowLength)
                        } else {
                            gl.setGuidelineEnd(Math.max(OWN.own().onKeyBoard(), nowLength))
                        }
                    } else {
                        nowLength = view.context.dimen(R.dimen.fm_register_keyboard_new_email_old)
                        val gl = view.findViewById<Guideline>(R.id.fmRegisterLine)
                        if (OWN.own().onKeyBoard() == -1) {
                            gl.setGuidelineEnd(nowLength)
                        } else {
                            gl.setGuidelineEnd(Math.min(OWN.own().onKeyBoard(), nowLength))
                        }
                    }
                }
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The title starts fully transparent and is handed to MoveBox.onTitle only in
        // onEnterAnimationEnd.
        view.findViewById<ConstraintLayout>(R.id.fmRegisterTitleLayout).setAlpha(0f)//置顶隐藏
        KeyBoardBox.onAutoHide(get_mActivity(), view)
        //返回
        view.findViewById<ImageView>(R.id.fmRegisterBack).setOnClickListener {
            // Matches onBackPressedSupport and the isInRegist event. Register and reset go back to
            // a new LoginFM, and the four change flows pop and post ChangeAccountClose.
            when (type) {
                REGISTER, FORGET -> startWithPop(LoginFM.newInstance())
                CHANGE_TO_NEW_PHONE, CHANGE_TO_NEW_EMAIL, CHANGE_KEY_PHONE, CHANGE_KEY_EMAIL -> {
                    pop()
                    EventBusBox.getDefault(get_mActivity()).post(Opera.ChangeAccountClose())
                }
            }
        }
        //验证码
        codeWatcher.onWater(view)
        view.findViewById<EditText>(R.id.fmRegisterCode).addTextChangedListener(codeWatcher)
        //完成隐藏键盘
        view.findViewById<EditText>(R.id.fmRegisterCode).setOnEditorActionListener { v, actionId, _ ->
            when (actionId) {
                // The keyboard is hidden only when some code was typed. Returning true consumes
                // every editor action, including DONE on an empty field.
                EditorInfo.IME_ACTION_DONE -> if (!StringBox.isBlank(code)) KeyBoardBox.onHide(get_mActivity(), view)
                else -> run { }
            }
            true
        }
        //状态还原
        if (StringBox.isBlank(code)) gone(view.findViewById(R.id.fmRegisterCodeDelete))
        else {
            view.findViewById<EditText>(R.id.fmRegisterCode).setText(code)
            visible(view.findViewById(R.id.fmRegisterCodeDelete))
        }
        //清除验证码
        view.findViewById<ImageView>(R.id.fmRegisterCodeDelete).setOnClickListener { view.findViewById<EditText>(R.id.fmRegisterCode).setText("") }
        //获取验证码
        view.findViewById<TextView>(R.id.fmRegisterTime).setOnClickListener { onCheckTime(view) }
        when (type) {
            REGISTER -> {//注册
                onLanguage(view)
                //手机区号
                view.findViewById<TextView>(R.id.fmRegisterPlace).setOnClickListener {
                    // Request code 100 is answered in onActivityResult, which replaces
                    // countryCode.
                    startActivityForResult(Intent(get_mActivity(), CountryCodeActivity::class.java), 100)
                }

                //手机号
                accountWatcher.onWater(view)
                view.findViewById<EditText>(R.id.fmRegisterAccount).addTextChangedListener(accountWatcher)
                //保存设置
                if (StringBox.isBlank(account)) {
                    gone(view.findViewById<ImageView>(R.id.fmRegisterAccountDelete))
                } else {
                    view.findViewById<EditText>(R.id.fmRegisterAccount).setText(account)
                    visible(view.findViewById<ImageView>(R.id.fmRegisterAccountDelete))
                }
                //完成下一步
                view.findViewById<EditText>(R.id.fmRegisterAccount).setOnEditorActionListener { v, actionId, _ ->
                    when (actionId) {
                        EditorInfo.IME_ACTION_DONE -> if (!StringBox.isBlank(account)) {
                            view.findViewById<EditText>(R.id.fmRegisterCode).requestFocus()
                            StringBox.putTextFocusEnd(view.findViewById<EditText>(R.id.fmRegisterCode))
                        }
                        else -> run { }
                    }
                    true
                }
                //清空手机号
                view.findViewById<ImageView>(R.id.fmRegisterAccountDelete).setOnClickListener {
                    view.findViewById<EditText>(R.id.fmRegisterAccount).setText("")
                }
                //获取验证码状态检测保存
                if (StringBox.isBlank(account)) {
                    view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = false
                } else {
                    val l = Code.onCheck(account, type)
                    if (l > 0L) onTimeCount(l)
                    else {
                        view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = CommUtil.isMobileNo(get_mActivity(), account) || CommUtil.checkEmail(account)
                    }
                }
                //手机号不合法提示
                if (!StringBox.isBlank(account) && !CommUtil.isMobileNo(get_mActivity(), account) && !CommUtil.checkEmail(account)) {
                    visible(view.findViewById<TextView>(R.id.fmRegisterAccountWarn))
                } else
                    invisible(view.findViewById<TextView>(R.id.fmRegisterAccountWarn))
                //验证码不合法提示
                if (!StringBox.isBlank(code)) {
                    if (code.length != 6)
                        visible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                    else
                        invisible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                } else
                    invisible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                //状态保存
                //同意服务协议
                view.findViewById<TextView>(R.id.fmRegisterCheckText).setText(onLinkSetting(get_mActivity()))
                view.findViewById<TextView>(R.id.fmRegisterCheckText).highlightColor = Color.TRANSPARENT//防止点击事件出现背景色
                view.findViewById<TextView>(R.id.fmRegisterCheckText).movementMethod = LinkMovementMethod.getInstance()
                // Checking the box runs the same rule as the initial state below: non-blank
                // account that is a phone number or email, non-blank 6-character code, and the box
                // checked.
                view.findViewById<CheckBox>(R.id.fmRegisterCheck).setOnCheckedChangeListener { buttonView, isChecked ->
                    view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = !StringBox.isBlank(account) && !StringBox.isBlank(code) && (CommUtil.isMobileNo(get_mActivity(), account) || CommUtil.checkEmail(account)) && code.length == 6 && isChecked
                }
                //完成按钮
                view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = !StringBox.isBlank(account) && !StringBox.isBlank(code) && (CommUtil.isMobileNo(get_mActivity(), account) || CommUtil.checkEmail(account)) && code.length == 6 && view.findViewById<CheckBox>(R.id.fmRegisterCheck).isChecked
                // The watchers turn confirm on with looser rules than the initial state, so
                // onCheckSure checks everything again before any request.
                view.findViewById<Button>(R.id.fmRegisterSure).setOnClickListener { onCheckSure(view) }
            }
            FORGET -> {//忘记密码
                //标题
                view.findViewById<TextView>(R.id.fmRegisterTitle).setText(R.string.fm_register_forget_title)
                view.findViewById<TextView>(R.id.fmRegisterTitleHint).setText(R.string.fm_register_forget_title_hint)
                onLanguage(view)
                //手机区号
                view.findViewById<TextView>(R.id.fmRegisterPlace).setOnClickListener {
                    startActivityForResult(Intent(get_mActivity(), CountryCodeActivity::class.java), 100)
                }
                //手机号
                accountWatcher.onWater(view)
                view.findViewById<EditText>(R.id.fmRegisterAccount).addTextChangedListener(accountWatcher)
                //完成下一步
                view.findViewById<EditText>(R.id.fmRegisterAccount).setOnEditorActionListener { v, actionId, _ ->
                    when (actionId) {
                        EditorInfo.IME_ACTION_DONE -> if (!StringBox.isBlank(account)) {
                            view.findViewById<EditText>(R.id.fmRegisterCode).requestFocus()
                            StringBox.putTextFocusEnd(view.findViewById<EditText>(R.id.fmRegisterCode))
                        }
                        else -> run {

                        }
                    }
                    true
                }
                //保存手机号
                if (StringBox.isBlank(account)) {
                    gone(view.findViewById<ImageView>(R.id.fmRegisterAccountDelete))
                } else {
                    view.findViewById<EditText>(R.id.fmRegisterAccount).setText(account)
                    visible(view.findViewById<ImageView>(R.id.fmRegisterAccountDelete))
                }
                //清空手机号
                view.findViewById<ImageView>(R.id.fmRegisterAccountDelete).setOnClickListener {
                    view.findViewById<EditText>(R.id.fmRegisterAccount).setText("")
                }
                //条单、验证隐藏
                gone(view.findViewById<LinearLayout>(R.id.fmRegisterOtherLayout))
                //获取验证码状态检测保存
                if (StringBox.isBlank(account)) {
                    view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = false
                } else {
                    val l = Code.onCheck(account, type)
                    if (l > 0L) onTimeCount(l)
                    else {
                        view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = CommUtil.isMobileNo(get_mActivity(), account) || CommUtil.checkEmail(account)
                    }
                }
                //手机号不合法提示
                if (!StringBox.isBlank(account) && !CommUtil.isMobileNo(get_mActivity(), account) && !CommUtil.checkEmail(account)) {
                    visible(view.findViewById<TextView>(R.id.fmRegisterAccountWarn))
                } else
                    invisible(view.findViewById<TextView>(R.id.fmRegisterAccountWarn))
                //验证码不合法提示
                if (!StringBox.isBlank(code)) {
                    if (code.length != 6)
                        visible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                    else
                        invisible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                } else
                    invisible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                //完成
                view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = !StringBox.isBlank(account) && !StringBox.isBlank(code) && (CommUtil.isMobileNo(get_mActivity(), account) || CommUtil.checkEmail(account)) && code.length == 6
                view.findViewById<Button>(R.id.fmRegisterSure).setOnClickListener { onCheckSure(view) }
            }
            CHANGE_TO_NEW_PHONE -> {//修改登录手机号
                //标题
                view.findViewById<TextView>(R.id.fmRegisterTitle).setText(R.string.fm_register_phone_change_title)
                view.findViewById<TextView>(R.id.fmRegisterTitleHint).setText(R.string.fm_register_phone_change_hint)
                view.findViewById<TextView>(R.id.fmRegisterTitleEnd).setText(account)
                visible(view.findViewById<TextView>(R.id.fmRegisterTitleEnd))
                //手机号隐藏
                gone(view.findViewById<TextView>(R.id.fmRegisterPlaceTitle))
                gone(view.findViewById<ConstraintLayout>(R.id.fmRegisterPlaceLayout))
                //邮箱隐藏
                gone(view.findViewById<TextView>(R.id.fmRegisterAccountTitle))
                gone(view.findViewById<ConstraintLayout>(R.id.fmRegisterAccountLayout))
                gone(view.findViewById<TextView>(R.id.fmRegisterAccountWarn))
                //同意服务协议
                gone(view.findViewById<LinearLayout>(R.id.fmRegisterOtherLayout))
                //获取验证码状态检测保存
                val l = Code.onCheck(account, type)
                if (l > 0L) onTimeCount(l)
                else {
                    view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = true
                }
                //验证码不合法提示
                if (!StringBox.isBlank(code)) {
                    if (code.length != 6)
                        visible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                    else
                        invisible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                } else
                    invisible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                //完成
                view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = !StringBox.isBlank(code) && code.length == 6
                view.findViewById<Button>(R.id.fmRegisterSure).setOnClickListener { onCheckSure(view) }
            }
            CHANGE_TO_NEW_EMAIL -> {//修改登录邮箱
                //标题
                view.findViewById<TextView>(R.id.fmRegisterTitle).setText(R.string.fm_register_email_change_title)//修改登录邮箱
                view.findViewById<TextView>(R.id.fmRegisterTitleHint).setText(R.string.fm_register_email_change_hint)
                // The email is shown through CommUtil.emailShot; the phone flow above shows the
                // account as is.
                view.findViewById<TextView>(R.id.fmRegisterTitleEnd).setText(CommUtil.emailShot(account))
                visible(view.findViewById<TextView>(R.id.fmRegisterTitleEnd))
                //手机号隐藏
                gone(view.findViewById<TextView>(R.id.fmRegisterPlaceTitle))
                gone(view.findViewById<ConstraintLayout>(R.id.fmRegisterPlaceLayout))
                //邮箱隐藏
                gone(view.findViewById<TextView>(R.id.fmRegisterAccountTitle))
                gone(view.findViewById<ConstraintLayout>(R.id.fmRegisterAccountLayout))
                gone(view.findViewById<TextView>(R.id.fmRegisterAccountWarn))
                //同意服务协议
                gone(view.findViewById<LinearLayout>(R.id.fmRegisterOtherLayout))
                val l = Code.onCheck(account, type)
                if (l > 0L) onTimeCount(l)
                else {
                    view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = true
                }
                //验证码不合法提示
                if (!StringBox.isBlank(code)) {
                    if (code.length != 6)
                        visible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                    else
                        invisible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                } else
                    invisible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                //完成
                view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = !StringBox.isBlank(code) && code.length == 6
                view.findViewById<Button>(R.id.fmRegisterSure).setOnClickListener { onCheckSure(view) }
            }
            // This flow checks the account only with isMobileNo and keeps the country picker,
            // whose servercode onCode sends with the code request.
            CHANGE_KEY_PHONE -> {//修改密钥手机号
                onLanguage(view)
                //手机区号
                view.findViewById<TextView>(R.id.fmRegisterPlace).setOnClickListener {
                    startActivityForResult(Intent(get_mActivity(), CountryCodeActivity::class.java), 100)
                }
                //标题
                view.findViewById<TextView>(R.id.fmRegisterTitle).setText(R.string.fm_register_phone_title)
                view.findViewById<TextView>(R.id.fmRegisterTitleHint).setText(R.string.fm_register_phone_title_hint)
                //账户
                view.findViewById<TextView>(R.id.fmRegisterAccountTitle).setText(R.string.fm_register_phone_account_title)
                view.findViewById<EditText>(R.id.fmRegisterAccount).hintResource = R.string.fm_register_phone_account_hint
                view.findViewById<TextView>(R.id.fmRegisterAccountWarn).setText(R.string.fm_register_phone_account_warn)
                //完成
                view.findViewById<Button>(R.id.fmRegisterSure).setText(R.string.fm_register_new_sure)
                //条单隐藏
                gone(view.findViewById(R.id.fmRegisterOtherLayout))

                //手机号
                accountWatcher.onWater(view)
                view.findViewById<EditText>(R.id.fmRegisterAccount).addTextChangedListener(accountWatcher)

                //完成下一步
                view.findViewById<EditText>(R.id.fmRegisterAccount).setOnEditorActionListener { v, actionId, _ ->
                    when (actionId) {
                        EditorInfo.IME_ACTION_DONE -> if (!StringBox.isBlank(account)) {
                            view.findViewById<EditText>(R.id.fmRegisterCode).requestFocus()
                            StringBox.putTextFocusEnd(view.findViewById<EditText>(R.id.fmRegisterCode))
                        }
                        else -> run {

                        }
                    }
                    true
                }
                //保存设置
                if (StringBox.isBlank(account)) {
                    gone(view.findViewById<ImageView>(R.id.fmRegisterAccountDelete))
                } else {
                    view.findViewById<EditText>(R.id.fmRegisterAccount).setText(account)
                    visible(view.findViewById<ImageView>(R.id.fmRegisterAccountDelete))
                }
                //清空手机号
                view.findViewById<ImageView>(R.id.fmRegisterAccountDelete).setOnClickListener {
                    view.findViewById<EditText>(R.id.fmRegisterAccount).setText("")
                }
                //获取验证码状态检测保存
                if (StringBox.isBlank(account)) {
                    view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = false
                } else {
                    val l = Code.onCheck(account, type)
                    if (l > 0L) onTimeCount(l)
                    else {
                        view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = CommUtil.isMobileNo(get_mActivity(), account)
                    }
                }
                //手机号不合法提示
                if (!StringBox.isBlank(account) && !CommUtil.isMobileNo(get_mActivity(), account)) {
                    visible(view.findViewById<TextView>(R.id.fmRegisterAccountWarn))
                } else
                    invisible(view.findViewById<TextView>(R.id.fmRegisterAccountWarn))
                //验证码不合法提示
                if (!StringBox.isBlank(code)) {
                    if (code.length != 6)
                        visible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                    else
                        invisible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                } else
                    invisible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                //完成
                view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = !StringBox.isBlank(account) && !StringBox.isBlank(code) && CommUtil.isMobileNo(get_mActivity(), account) && code.length == 6
                view.findViewById<Button>(R.id.fmRegisterSure).setOnClickListener { onCheckSure(view) }
            }
            // This flow checks the account only with checkEmail and hides the country picker, so
            // onCode takes the email path.
            CHANGE_KEY_EMAIL -> {//修改密钥邮箱
                //标题
                view.findViewById<TextView>(R.id.fmRegisterTitle).setText(R.string.fm_register_email_title)
                view.findViewById<TextView>(R.id.fmRegisterTitleHint).setText(R.string.fm_register_email_title_hint)
                //账户
                view.findViewById<TextView>(R.id.fmRegisterAccountTitle).setText(R.string.fm_register_email_account_title)
                view.findViewById<EditText>(R.id.fmRegisterAccount).hintResource = R.string.fm_register_email_account_hint
                view.findViewById<TextView>(R.id.fmRegisterAccountWarn).setText(R.string.fm_register_email_account_warn)
                //完成
                view.findViewById<Button>(R.id.fmRegisterSure).setText(R.string.fm_register_new_sure)
                //条单隐藏
                gone(view.findViewById(R.id.fmRegisterPlaceTitle))
                gone(view.findViewById<ConstraintLayout>(R.id.fmRegisterPlaceLayout))
                gone(view.findViewById(R.id.fmRegisterOtherLayout))

                //邮箱
                accountWatcher.onWater(view)
                view.findViewById<EditText>(R.id.fmRegisterAccount).addTextChangedListener(accountWatcher)

                //完成下一步
                view.findViewById<EditText>(R.id.fmRegisterAccount).setOnEditorActionListener { v, actionId, _ ->
                    when (actionId) {
                        EditorInfo.IME_ACTION_DONE -> if (!StringBox.isBlank(account)) {
                            view.findViewById<EditText>(R.id.fmRegisterCode).requestFocus()
                            StringBox.putTextFocusEnd(view.findViewById<EditText>(R.id.fmRegisterCode))
                        }
                        else -> run {

                        }
                    }
                    true
                }
                //保存设置
                if (StringBox.isBlank(account)) {
                    gone(view.findViewById<ImageView>(R.id.fmRegisterAccountDelete))
                } else {
                    view.findViewById<EditText>(R.id.fmRegisterAccount).setText(account)
                    visible(view.findViewById<ImageView>(R.id.fmRegisterAccountDelete))
                }
                //清空邮箱
                view.findViewById<ImageView>(R.id.fmRegisterAccountDelete).setOnClickListener {
                    view.findViewById<EditText>(R.id.fmRegisterAccount).setText("")
                }
                //获取验证码状态检测保存
                if (StringBox.isBlank(account)) {
                    view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = false
                } else {
                    val l = Code.onCheck(account, type)
                    if (l > 0L) onTimeCount(l)
                    else {
                        view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = CommUtil.checkEmail(account)
                    }
                }
                //邮箱不合法提示
                if (!StringBox.isBlank(account) && !CommUtil.checkEmail(account)) {
                    visible(view.findViewById<TextView>(R.id.fmRegisterAccountWarn))
                } else
                    invisible(view.findViewById<TextView>(R.id.fmRegisterAccountWarn))
                //验证码不合法提示
                if (!StringBox.isBlank(code)) {
                    if (code.length != 6)
                        visible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                    else
                        invisible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                } else
                    invisible(view.findViewById<TextView>(R.id.fmRegisterCodeWarn))
                //完成
                view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = !StringBox.isBlank(account) && !StringBox.isBlank(code) && CommUtil.checkEmail(account) && code.length == 6
                view.findViewById<Button>(R.id.fmRegisterSure).setOnClickListener { onCheckSure(view) }
            }
        }
    }

    /**
     * The keyboard is hidden first, then the transparent title layout from onViewCreated is passed
     * to MoveBox.onTitle.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        KeyBoardBox.onHide(get_mActivity(), view)
        view?.let {
            val cl = it.findViewById<ConstraintLayout>(R.id.fmRegisterTitleLayout)
            MoveBox.onTitle(cl)
        }
    }

    /**
     * REGISTER and FORGET replace this screen with LoginFM and return true to consume the press.
     * The change flows post ChangeAccountClose and return false, so this method does not consume
     * the press.
     */
    override fun onBackPressedSupport(): Boolean {
        return when (type) {
            REGISTER, FORGET -> {
                startWithPop(LoginFM.newInstance())
                true
            }
            else -> {
                EventBusBox.getDefault(get_mActivity()).post(Opera.ChangeAccountClose())
                false
            }
        }
    }

    //请求回调值
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Request 3 is KeyFM. On RESULT_OK the returned key goes into both the field and the
        // arguments, because the next KeyFM bundle is copied from the arguments and key is then
        // added to it. Any other result goes back to LoginFM.
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            3 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val result = data?.getString("bundle_default_key")
                    key = if (TextUtils.isEmpty(result)) "" else result.toString()
                    arguments?.putString("bundle_default_key", key)
                } else {
                    startWithPop(LoginFM.newInstance())
                }
            }
        }
    }

    //国家代号
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns a Friends parcelable under "country". It is assigned to
                    // countryCode inside the condition, and its countryname is shown. onCode later
                    // sends its servercode.
                    if (null != data && null != data.getParcelableExtra<Friends>("country").also { countryCode = it }) {
                        LogBox.v("" + countryCode)
                        view?.findViewById<TextView>(R.id.fmRegisterPlace)?.setText(countryCode!!.countryname)
                        cCode = countryCode!!.countrycode
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // The counter is cancelled so no tick touches the dead view. accountWatcher is removed
        // only for the types that added it, codeWatcher is removed for every type, and the
        // EventBus registration from onCreate is dropped.
        counter?.cancel()
        when (type) {
            REGISTER, FORGET, CHANGE_KEY_PHONE, CHANGE_KEY_EMAIL -> view?.findViewById<EditText>(R.id.fmRegisterAccount)?.removeTextChangedListener(accountWatcher)
        }
        view?.findViewById<EditText>(R.id.fmRegisterCode)?.removeTextChangedListener(codeWatcher)
        EventBusBox.getDefault(get_mActivity()).unregister(this)
        super.onDestroyView()
    }

    /**
     * Acts only when the keyboard is shown. It applies the rule from onCreateView again with the
     * current keyboard height and the stored nowLength. Without a view it does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRegisterFM(event: Opera.LoginKeyBoard) {
        if (event.show) {
            when (type) {
                REGISTER, FORGET, CHANGE_KEY_PHONE -> view?.findViewById<Guideline>(R.id.fmRegisterLine)?.setGuidelineEnd(Math.min(OWN.own().onKeyBoard(), nowLength))
                CHANGE_TO_NEW_PHONE, CHANGE_TO_NEW_EMAIL -> view?.findViewById<Guideline>(R.id.fmRegisterLine)?.setGuidelineEnd(Math.max(OWN.own().onKeyBoard(), nowLength))
                CHANGE_KEY_EMAIL -> {
                    if (isAdded) {
                        if (resources.displayMetrics.heightPixels > 1920) {
                            view?.findViewById<Guideline>(R.id.fmRegisterLine)?.setGuidelineEnd(Math.max(OWN.own().onKeyBoard(), nowLength))
                        } else {
                            view?.findViewById<Guideline>(R.id.fmRegisterLine)?.setGuidelineEnd(Math.min(OWN.own().onKeyBoard(), nowLength))

                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRegisterFM(event: Opera.RegisterLogout) {
        // Reached from the dialog shown for a CHANGE_ACCOUNT reply with status "-3".
        Util.logout(get_mActivity())
    }

    //注册时账户已存在，取消注册，跳转到登录界面
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRegisterFM(event: Opera.RegisterExist) {
        startWithPop(LoginFM.newInstance())
    }

    //退出注册页面：注册、忘记密码回到登录界面，其余关闭本页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isInRegist(event: Opera.isInRegist) {
        when (type) {
            REGISTER, FORGET -> startWithPop(LoginFM.newInstance())
            CHANGE_TO_NEW_PHONE, CHANGE_TO_NEW_EMAIL, CHANGE_KEY_PHONE, CHANGE_KEY_EMAIL -> {
                pop()
                EventBusBox.getDefault(get_mActivity()).post(Opera.ChangeAccountClose())
            }
        }
    }

    /**
     * Finds the user and secret strings inside fm_register_choose. Spans are set only when both
     * occur after index 0, so a missing term (-1) or one at the start leaves plain text. The
     * leading text toggles the checkbox, each term gets a colour and its own ClickableSpan, and
     * the one character after the secret term is painted white.
     */
    private fun onLinkSetting(ac: BaseAC): SpannableString {
        val choose = ac.getString(R.string.fm_register_choose)
        val user = ac.getString(R.string.fm_register_user)
        val secret = ac.getString(R.string.fm_register_secret)
        val choose1 = choose.indexOf(user)
        val choose11 = choose1 + user.length
        val choose2 = choose.indexOf(secret)
        val choose22 = choose2 + secret.length

        val style = SpannableString(choose)
        if (choose1 > 0 && choose2 > 0) {

            // The leading span stops one character before the user term. Example: user found at 12
            // with length 4 gives choose1 = 12 and choose11 = 16, so characters 0 to 10 toggle the
            // box and character 11 gets no span.
            style.setSpan(BackgroundColorSpan(ContextCompat.getColor(ac, R.color.white)), 0, choose1 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            style.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    // Toggling the box from the text fires the checkbox listener, which re-derives
                    // whether confirm is enabled.
                    view?.findViewById<CheckBox>(R.id.fmRegisterCheck)?.setChecked(!view?.findViewById<CheckBox>(R.id.fmRegisterCheck)?.isChecked!!)//点击文字改变状态
                }
            }, 0, choose1 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            style.setSpan(BackgroundColorSpan(ContextCompat.getColor(ac, R.color.white)), choose1, choose11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            style.setSpan(ForegroundColorSpan(ContextCompat.getColor(ac, R.color.default_text_choose)), choose1, choose11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            style.setSpan(LinkSpan2(ac), choose1, choose11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            style.setSpan(BackgroundColorSpan(ContextCompat.getColor(ac, R.color.white)), choose2, choose22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            style.setSpan(ForegroundColorSpan(ContextCompat.getColor(ac, R.color.default_text_choose)), choose2, choose22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            style.setSpan(LinkSpan3(ac), choose2, choose22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            style.setSpan(BackgroundColorSpan(ContextCompat.getColor(ac, R.color.white)), choose22, choose22 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            style.setSpan(ForegroundColorSpan(ContextCompat.getColor(ac, R.color.white)), choose22, choose22 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            style.setSpan(LinkSpan4(), choose22, choose22 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        }
        return style
    }

    //使用用户协议
    private class LinkSpan2(private val ac: BaseAC) : ClickableSpan() {
        override fun onClick(widget: View) {

        }
    }

    //隐私协议
    private class LinkSpan3(private val ac: BaseAC) : ClickableSpan() {
        override fun onClick(widget: View) {

        }
    }

    private class LinkSpan4 : ClickableSpan() {
        override fun onClick(widget: View) {
        }
    }

    //计数重复
    private fun onTimeCount(lastTime: Long) {
        counter?.cancel()
        isCounting = true
        view?.findViewById<TextView>(R.id.fmRegisterTime)?.isEnabled = false
        if (lastTime == 60000L)
            onSend()
        else {
            view?.findViewById<TextView>(R.id.fmRegisterTime)?.let { it.text = String.format(getString(R.string.fm_register_time), (lastTime / 1000).toInt().toString()) }
            counter = TimeCounter(fm = this, lastTime = lastTime)
            counter!!.start()
        }
        KeyBoardBox.onHide(get_mActivity(), view)
    }

    /**
     * With true, the server data is passed with account, code and type to Code.onAdd, the label
     * shows 60 and a new 60-second TimeCounter starts; isCounting is already true from
     * onTimeCount. With false, the send label is restored and enabled by the same per-type rules
     * as TimeCounter.onFinish, so the two must be kept alike.
     */
    private fun onNetTimeCount(status: Boolean,verify:String="") {
        if (status) {
            Code.onAdd(account, code,verify, type)
            view?.findViewById<TextView>(R.id.fmRegisterTime)?.let { it.text = String.format(getString(R.string.fm_register_time), "60") }
            counter = TimeCounter(fm = this, lastTime = 60000L)
            counter!!.start()
        } else {
            isCounting = false
            view?.findViewById<TextView>(R.id.fmRegisterTime)?.text = getString(R.string.fm_register_send)
            when (type) {
                REGISTER, FORGET -> view?.findViewById<TextView>(R.id.fmRegisterTime)?.isEnabled = !StringBox.isBlank(account) && (CommUtil.isMobileNo(get_mActivity(), account) || CommUtil.checkEmail(account))
                CHANGE_TO_NEW_PHONE , CHANGE_TO_NEW_EMAIL-> view?.findViewById<TextView>(R.id.fmRegisterTime)?.isEnabled = true
                CHANGE_KEY_PHONE -> view?.findViewById<TextView>(R.id.fmRegisterTime)?.isEnabled = !StringBox.isBlank(account) && CommUtil.isMobileNo(get_mActivity(), account)
                CHANGE_KEY_EMAIL -> view?.findViewById<TextView>(R.id.fmRegisterTime)?.isEnabled = !StringBox.isBlank(account) && CommUtil.checkEmail(account)
            }
        }

    }

    /**
     * A countdown with a one-second interval. It is nested rather than inner, so it reaches the
     * fragment through fm, whose view may be null after the view is destroyed. onTick shows whole
     * seconds, for example 59400 shows 59. onFinish clears isCounting and re-enables the label
     * like onNetTimeCount(false).
     */
    private class TimeCounter(val fm: RegisterFM, lastTime: Long) : CountDownTimer(lastTime, 1000) {
        override fun onTick(counting: Long) {
            fm.view?.findViewById<TextView>(R.id.fmRegisterTime)?.let { it.text = String.format(fm.getString(R.string.fm_register_time), (counting / 1000).toInt().toString()) }
        }

        override fun onFinish() {
            fm.isCounting = false
            fm.view?.findViewById<TextView>(R.id.fmRegisterTime)?.text = fm.getString(R.string.fm_register_send)
            when (fm.type) {
                REGISTER, FORGET -> fm.view?.findViewById<TextView>(R.id.fmRegisterTime)?.isEnabled = !StringBox.isBlank(fm.account) && (CommUtil.isMobileNo(fm.get_mActivity(), fm.account) || CommUtil.checkEmail(fm.account))
                CHANGE_TO_NEW_PHONE , CHANGE_TO_NEW_EMAIL-> fm.view?.findViewById<TextView>(R.id.fmRegisterTime)?.isEnabled = true
                CHANGE_KEY_PHONE -> fm.view?.findViewById<TextView>(R.id.fmRegisterTime)?.isEnabled = !StringBox.isBlank(fm.account) && CommUtil.isMobileNo(fm.get_mActivity(), fm.account)
                CHANGE_KEY_EMAIL -> fm.view?.findViewById<TextView>(R.id.fmRegisterTime)?.isEnabled = !StringBox.isBlank(fm.account) && CommUtil.checkEmail(fm.account)
            }
        }
    }

    /**
     * Checks the account in the way each type needs before calling onTimeCount(60000). An invalid
     * account shows the warning and turns the label off until the next account edit. With no
     * network only a message is shown, and isCounting stays unchanged. The CHANGE_TO_NEW flows
     * skip the check, since their account came from the arguments.
     */
    private fun onCheckTime(view: View) {
        when (type) {
            REGISTER, FORGET -> {//注册、忘记密码
                if (CommUtil.isMobileNo(get_mActivity(), account) || CommUtil.checkEmail(account)) {
                    if (CommUtil.isNetworkAvailable(get_mActivity()))
                        onTimeCount(60000L)
                    else
                        IoCtrl.showMesg(get_mActivity(), getString(R.string.net_work_err))
                } else {
                    visible(view.findViewById(R.id.fmRegisterAccountWarn))
                    view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = false
                }
            }
            CHANGE_KEY_PHONE -> {//修改密钥手机号

                if (CommUtil.isMobileNo(get_mActivity(), account))
                    if (CommUtil.isNetworkAvailable(get_mActivity()))
                        onTimeCount(60000L)
                    else
                        IoCtrl.showMesg(get_mActivity(), getString(R.string.net_work_err))
                else {
                    view.findViewById<TextView>(R.id.fmRegisterAccountWarn).setText(R.string.fm_register_phone_account_warn)
                    visible(view.findViewById(R.id.fmRegisterAccountWarn))
                    view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = false
                }
            }
            CHANGE_KEY_EMAIL -> {//修改密钥邮箱
                if (CommUtil.checkEmail(account))
                    if (CommUtil.isNetworkAvailable(get_mActivity()))
                        onTimeCount(60000L)
                    else
                        IoCtrl.showMesg(get_mActivity(), getString(R.string.net_work_err))
                else {
                    view.findViewById<TextView>(R.id.fmRegisterAccountWarn).setText(R.string.fm_register_email_account_warn)
                    visible(view.findViewById(R.id.fmRegisterAccountWarn))
                    view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = false
                }
            }
            else -> {//修改登录手机号、邮箱
                if (CommUtil.isNetworkAvailable(get_mActivity()))
                    onTimeCount(60000L)
                else
                    IoCtrl.showMesg(get_mActivity(), getString(R.string.net_work_err))
            }
        }
    }


    /**
     * The checks run in order: account format, then a code length of exactly 6, then the agreement
     * box for REGISTER. A failed check shows its warning and turns confirm off; the next edit in
     * either field lets the watchers turn it back on.
     */
    private fun onCheckSure(view: View) {
        when (type) {
            REGISTER -> {
                if (!CommUtil.isMobileNo(get_mActivity(), account) && !CommUtil.checkEmail(account)) {
                    visible(view.findViewById(R.id.fmRegisterAccountWarn))
                    view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = false
                } else {
                    if (code.length == 6) {
                        if (view.findViewById<CheckBox>(R.id.fmRegisterCheck).isChecked)
                            onCheckCode()
                        else
                            IoCtrl.showMesg2(get_mActivity(), getString(R.string.fm_register_choose_warn))
                    } else {
                        visible(view.findViewById(R.id.fmRegisterCodeWarn))
                        view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = false
                    }
                }
            }
            FORGET -> {
                if (!CommUtil.isMobileNo(get_mActivity(), account) && !CommUtil.checkEmail(account)) {
                    visible(view.findViewById(R.id.fmRegisterAccountWarn))
                    view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = false
                } else {
                    if (code.length == 6)
                        onCheckCode()
                    else {
                        visible(view.findViewById(R.id.fmRegisterCodeWarn))
                        view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = false
                    }
                }
            }
            CHANGE_TO_NEW_EMAIL, CHANGE_TO_NEW_PHONE -> {
                if (code.length == 6)
                    onCheckCode()
                else {
                    visible(view.findViewById(R.id.fmRegisterCodeWarn))
                    view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = false
                }
            }
            CHANGE_KEY_PHONE -> {
                if (CommUtil.isMobileNo(get_mActivity(), account)) {
                    if (code.length == 6) {
                        // After a successful code check, the waiting box is shown and the account
                        // change is sent. Otherwise onCheckCode is called, which for this type
                        // also goes to onChangeAccount, but without the waiting box.
                        if (isCheck) {
                            KeyBoardBox.onHide(get_mActivity(), view)
                            RunningBox.show(get_mActivity())
                            onChangeAccount()
                        } else onCheckCode()
                    } else {
                        visible(view.findViewById(R.id.fmRegisterCodeWarn))
                        view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = false
                    }
                } else {
                    view.findViewById<TextView>(R.id.fmRegisterAccountWarn).setText(R.string.fm_register_phone_account_warn)
                    visible(view.findViewById(R.id.fmRegisterAccountWarn))
                    view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = false
                }
            }
            CHANGE_KEY_EMAIL -> {
                if (CommUtil.checkEmail(account))
                    if (code.length == 6)
                        if (isCheck) {
                            KeyBoardBox.onHide(get_mActivity(), view)
                            RunningBox.show(get_mActivity())
                            onChangeAccount()
                        } else onCheckCode()
                    else {
                        visible(view.findViewById(R.id.fmRegisterCodeWarn))
                        view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = false
                    }
                else {
                    view.findViewById<TextView>(R.id.fmRegisterAccountWarn).setText(R.string.fm_register_email_account_warn)
                    visible(view.findViewById(R.id.fmRegisterAccountWarn))
                    view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = false
                }
            }
        }
    }

    /**
     * REGISTER and FORGET do not check the code here; they pass account, code, key and country
     * servercode to KeyFM under request 3. The CHANGE_KEY flows send the account change directly.
     * The CHANGE_TO_NEW flows post CHECK_CODE with the code, the stored token and, in a separate
     * third map, a sid read from Code.onVerify.
     */
    private fun onCheckCode() {
        when (type) {
            REGISTER -> {//注册时
                RunningBox.dismiss()//关闭打开的等待框
                startForResult(KeyFM.newInstance(Bundle(arguments).apply {
                    putInt("bundle_default_key_type", 0)
                    putString("bundle_default_account", account)
                    putString("bundle_default_code", code)
                    putString("bundle_default_key", key)
                    putString("bundle_default_place", if (null == countryCode) "" else countryCode!!.servercode)
                }), 3)
            }
            FORGET -> {//忘记密码
                RunningBox.dismiss()//关闭打开的等待框
                startForResult(KeyFM.newInstance(Bundle(arguments).apply {
                    putInt("bundle_default_key_type", 1)
                    putString("bundle_default_account", account)
                    putString("bundle_default_code", code)
                    putString("bundle_default_key", key)
                    putString("bundle_default_place", if (null == countryCode) "" else countryCode!!.servercode)
                }), 3)
            }
            CHANGE_KEY_PHONE, CHANGE_KEY_EMAIL -> onChangeAccount()//修改手机号、邮箱
            CHANGE_TO_NEW_PHONE , CHANGE_TO_NEW_EMAIL-> {
                KeyBoardBox.onHide(get_mActivity(), view)
                RunningBox.show(get_mActivity())
                var map = HashMap<String, String>()
                map.put("appkey", "${get_mActivity().packageName}")
                map.put("secret", "YOUR_APP_SECRET")
                map.put("vfcode", code)
                // The token is read from PreferBox, and an empty string is sent when none is
                // stored.
                map.put("token",(PreferBox.getString(Power.Prefer.TOKEN, "")))
                val map1 = HashMap<String, String>()
                map1.put("url", Power.Url.CHECK_VFCODE_URL)
                val param2 = HashMap<String, String>()
                param2.put("sid", Code.onVerify(account, type))
                HttpSyncPostUtil(registerHandler, CHECK_CODE).execute(map1, map, param2)
            }
        }
    }


    /**
     * When LanguageBox reports Chinese, the default country follows LanguageBox.getPlace, with
     * values 0 to 4; any other language gets the US entry. Its countryname is shown in the picker.
     * Only REGISTER, FORGET and CHANGE_KEY_PHONE call this, so the CHANGE_TO_NEW flows keep
     * countryCode null.
     */
    private fun onLanguage(view: View) {
        if (LanguageBox.isChina()) {
            when (LanguageBox.getPlace()) {
                0 -> countryCode = Friends("86", "CN", getString(R.string.fm_register_place_hint))
                1 -> countryCode = Friends("852", "HK", "中國香港")
                2 -> countryCode = Friends("853", "MO", "中國澳门")
                3 -> countryCode = Friends("886", "TW", "中國台湾")
                4 -> countryCode = Friends("1", "US", "United States")
            }
        } else {
            countryCode = Friends("1", "US", "United States")
        }
        view.findViewById<TextView>(R.id.fmRegisterPlace).setText(countryCode!!.countryname)
    }

    /**
     * Nested rather than inner, so it writes the fragment's state through fm. It acts only for the
     * four types that show an account field. A blank entry clears account and turns off both send
     * and confirm. Otherwise it stores the text, enables send unless a countdown runs, and enables
     * confirm once any code is typed, leaving format checks to onCheckSure.
     */
    class AccountWater(val fm: RegisterFM) : TextWatcher {
        private lateinit var view: View
        fun onWater(view: View) {
            this.view = view
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            when (fm.type) {
                REGISTER, FORGET, CHANGE_KEY_PHONE, CHANGE_KEY_EMAIL -> {
                    val string = s.toString()
                    // The account warning is hidden on every edit and shows again only when
                    // onCheckTime or onCheckSure finds the account invalid.
                    invisible(view.findViewById(R.id.fmRegisterAccountWarn))
                    if (StringBox.isBlank(string)) {
                        fm.account = ""
                        gone(view.findViewById(R.id.fmRegisterAccountDelete))
                        view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = false
                        view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = false
                    } else {
                        visible(view.findViewById(R.id.fmRegisterAccountDelete))
                        fm.account = string
                        when (fm.type) {
                            REGISTER, FORGET -> {
                                // false == fm.isCounting enables the send label only when no
                                // request or countdown is in progress.
                                view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = false == fm.isCounting
                                view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = !StringBox.isBlank(fm.code)
                            }
                            CHANGE_KEY_PHONE -> {
                                view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = false == fm.isCounting
                                view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = !StringBox.isBlank(fm.code)
                            }
                            CHANGE_KEY_EMAIL -> {
                                view.findViewById<TextView>(R.id.fmRegisterTime).isEnabled = false == fm.isCounting
                                view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = !StringBox.isBlank(fm.code)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the code into fm.code and updates the delete icon and confirm button. Each non-empty
     * edit restarts a 5000 ms delay before the keyboard is hidden: a last digit typed at 3 s hides
     * it at 8 s. Clearing the field cancels the pending hide.
     */
    class CodeWater(val fm: RegisterFM) : TextWatcher {
        lateinit var view: View
        fun onWater(view: View) {
            this.view = view
        }

        /**
         * Created on first use, on the thread that runs afterTextChanged, which also runs the
         * delayed hide.
         */
        private val time: Handler by lazy { Handler() }
        //输入验证码后延时隐藏键盘
        private val task: Runnable by lazy {
            Runnable {
                KeyBoardBox.onHide(fm.get_mActivity(), view)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        /**
         * The code warning is hidden on every edit, much like the account warning in AccountWater.
         */
        override fun afterTextChanged(s: Editable?) {
            val string = s.toString()
            invisible(view.findViewById(R.id.fmRegisterCodeWarn))
            if (StringBox.isBlank(string)) {
                fm.code = ""
                gone(view.findViewById(R.id.fmRegisterCodeDelete))
                view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = false
                time.removeCallbacks(task)
            } else {
                visible(view.findViewById(R.id.fmRegisterCodeDelete))
                fm.code = string
                time.removeCallbacks(task)
                time.postDelayed(task, 5000)
                when (fm.type) {
                    // Types with an account field also need a non-blank account. The CHANGE_TO_NEW
                    // flows need only a non-empty code, and onCheckSure checks the length later.
                    REGISTER, FORGET, CHANGE_KEY_PHONE, CHANGE_KEY_EMAIL -> view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = !StringBox.isBlank(fm.account)
                    CHANGE_TO_NEW_PHONE, CHANGE_TO_NEW_EMAIL -> view.findViewById<Button>(R.id.fmRegisterSure).isEnabled = true
                }
            }
        }
    }

    //网络请求
    //信息校验
    private fun onSend() {
        // REGISTER, FORGET and both CHANGE_KEY flows first ask API_USER_CHECK_ACCOUNT_URL about
        // email_phone. The CHECK_ACCOUNT branch then decides whether onCode runs. The
        // CHANGE_TO_NEW flows go straight to onCode with server type 4 for email or 2 for phone.
        when (type) {
            REGISTER, FORGET -> {
                val param = HashMap<String, String>()
                param.put("email_phone", account)
                val map = HashMap<String, String>()
                map.put("url", Power.Url.API_USER_CHECK_ACCOUNT_URL)
                HttpSyncPostUtil(registerHandler, CHECK_ACCOUNT).execute(map, param)
            }
            CHANGE_TO_NEW_EMAIL -> {
                onCode(4)
            }
            CHANGE_TO_NEW_PHONE -> {
                onCode(2)
            }
            CHANGE_KEY_PHONE, CHANGE_KEY_EMAIL -> {
                var param = HashMap<String, String>()
                param.put("email_phone", account)
                val map = HashMap<String, String>()
                map.put("url", Power.Url.API_USER_CHECK_ACCOUNT_URL)
                HttpSyncPostUtil(registerHandler, CHECK_ACCOUNT).execute(map, param)
            }
        }
    }

    /**
     * The parameter hides the field type, so this.type is the fragment's flow and type is the
     * server code; typeNew keeps the latter for onCodeNext. Phone numbers get a country prefix
     * from countryCode, or else from PreferBox under the account. Without one, only
     * CHANGE_TO_NEW_PHONE still sends, with an empty countryCode. Every request goes to
     * API_USER_VFCODE_URL under GET_CODE.
     */
    private fun onCode(type: Int) {
        typeNew=type.toString()
        if (CommUtil.isMobileNo(get_mActivity(), account)) {
            if (countryCode == null) {
                LogBox.v("----countryCode is null")

                // The preference is read with the account string itself as the key.
                var countryPrex=PreferBox.getString(account,"")
                if(StringBox.isBlank(countryPrex))
                {
                    if (this.type==RegisterFM.CHANGE_TO_NEW_PHONE) {
                        var paramData = HashMap<String, String>()
                        paramData.put("email_phone", account)// String
                        paramData.put("type", type.toString())//@String 0=注册 2=修改
                        paramData.put("countryCode", "")
                        paramData.put("appkey", get_mActivity().packageName)//@String 目标appkey
                        paramData.put("lang", LanguageBox.onCheckForString())
                        var map = HashMap<String, String>()
                        map.put("url", Power.Url.API_USER_VFCODE_URL)
                        HttpSyncPostUtil(registerHandler, GET_CODE).execute(map, paramData)
                    } else {
                        // Without a prefix the flow ends here. The send label is given back and
                        // register_country_tip is shown.
                        onNetTimeCount(false)
                        IoCtrl.showMesg(get_mActivity(), getString(R.string.register_country_tip))
                    }
                }
                else{
                    // Kept in countryCodeNew so that a signed retry from onCodeNext carries the
                    // same prefix as this request.
                    countryCodeNew=countryPrex
                    var countryCode=countryCodeNew
                    var paramData = HashMap<String, String>()
                    paramData.put("email_phone", account)// String
                    paramData.put("type", type.toString())//@String 0=注册 2=修改
                    paramData.put("appkey", get_mActivity().packageName)//@String 目标appkey
                    paramData.put("countryCode", countryCode)// @String 国家区号:86
                    paramData.put("lang", LanguageBox.onCheckForString())

                    var map = HashMap<String, String>()
                    map.put("url", Power.Url.API_USER_VFCODE_URL)
                    HttpSyncPostUtil(registerHandler, GET_CODE).execute(map, paramData)
                }

            } else {
                // A prefix from the picker or onLanguage takes priority over the stored one, and
                // it also becomes the value onCodeNext will sign.
                countryCodeNew=countryCode!!.servercode
                LogBox.v("----countryCode is not null")

                var paramData = HashMap<String, String>()
                paramData.put("email_phone", account)// String
                paramData.put("type", type.toString())//@String 0=注册 2=修改
                paramData.put("appkey", get_mActivity().packageName)//@String 目标appkey
                paramData.put("countryCode", countryCode!!.servercode)// @String 国家区号:86
                paramData.put("lang", LanguageBox.onCheckForString())

                var map = HashMap<String, String>()
                map.put("url", Power.Url.API_USER_VFCODE_URL)
                HttpSyncPostUtil(registerHandler, GET_CODE).execute(map, paramData)
            }
        } else {
            // On the email path countryCode is not sent, and countryCodeNew is cleared so a later
            // onCodeNext signs without it.
            countryCodeNew = ""
            var paramData = HashMap<String, String>()
            paramData.put("email_phone", account)// String
            paramData.put("type", type.toString())
            paramData.put("lang", LanguageBox.onCheckForString())
            paramData.put("appkey", get_mActivity().packageName)//@String 目标appkey


            var map = HashMap<String, String>()
            map.put("url", Power.Url.API_USER_VFCODE_URL)
            HttpSyncPostUtil(registerHandler, GET_CODE).execute(map, paramData)
        }
    }

    //用服务端返回的签名密钥组装参数并加密后再次请求验证码
    private fun onCodeNext( key: String) {
        // Builds a query-like string in a fixed order: platform, countryCode only when
        // countryCodeNew is non-empty, type, email_phone, lang, appkey and signKey. With
        // countryCodeNew "86" and typeNew "0" it starts "platform=ANDROID&countryCode=86&type=0".
        // The whole string is RSA-encrypted and sent as the only parameter, sign. It relies on
        // onCode having run just before for the same account.
        var theSignKey = key
        var preParam =""
        if(!TextUtils.isEmpty(countryCodeNew))
        {
            preParam+= "platform=ANDROID&"+"countryCode="+countryCodeNew
        }else{
            preParam+= "platform=ANDROID"
        }
        preParam+="&type="+typeNew
        preParam+="&email_phone="+account
        preParam+="&lang="+LanguageBox.onCheckForString()

        preParam+="&appkey=YOUR_APP_KEY"


        preParam+="&signKey="+theSignKey
        var sign=preParam
        sign=RSAUtils.Encrypt(sign)


        var paramData = HashMap<String, String>()
        paramData.put("sign", sign)

        var map = HashMap<String, String>()
        map.put("url", Power.Url.API_USER_VFCODE_URL)
        // The reply reaches the GET_CODE branch again, where "0" starts the countdown and another
        // "1" with data causes another signed request.
        HttpSyncPostUtil(registerHandler, GET_CODE).execute(map, paramData)
    }
    //更换登录账号
    private fun onChangeAccount() {
        // The same Code.onVerify value is sent twice: as sid in the third map and as JSESSIONID
        // among the parameters, next to token, appkey and vfcode. CHANGE_KEY_PHONE sends phone to
        // API_CHANG_PHONE_URL, and every other type sends email to API_CHANG_EAMIL_URL. The reply
        // is handled in the CHANGE_ACCOUNT branch.
        val map3 = HashMap<String, String>()
        map3.put("sid", Code.onVerify(account, type))

        var param2: MutableMap<String, String> = HashMap()
        param2.put("token", PreferBox.getString(Power.Prefer.TOKEN, ""))
        param2.put("JSESSIONID", Code.onVerify(account, type))
        param2.put("appkey", get_mActivity().packageName)//@String 目标appkey
        param2.put("vfcode", code)
        param2.put("secret", "YOUR_APP_SECRET")
        val map1 = HashMap<String, String>()

        if (type == CHANGE_KEY_PHONE)
        {
            param2.put("phone", account)
            map1.put("url", Power.Url.API_CHANG_PHONE_URL)
        }else{
            param2.put("email", account)
            map1.put("url", Power.Url.API_CHANG_EAMIL_URL)

        }

        // The third map goes as a separate argument, as it does for CHECK_CODE in onCheckCode.
        HttpSyncPostUtil(registerHandler, CHANGE_ACCOUNT).execute(map1, param2, map3)
    }
}
