/*
 * Runs one password screen in three modes, chosen by the bundle_default_key_type argument: 0
 * registers an account, 1 sets a new password after a forgotten one, and 2 changes the password of
 * a signed-in account. Three TextWatcher classes copy each field into the fragment's oldKey,
 * onceKey and twiceKey and turn the confirm button on or off. On tap, onCheckAll validates those
 * strings and shows warning labels, and onSure shows a progress dialog and posts the request
 * through HttpSyncPostUtil. Replies arrive in keyHandler by message code; it stores tokens and
 * user data in PreferBox, starts a login after registration, and reports errors by toast. EventBus
 * subscribers move a layout guideline on keyboard events and finish the flow after the change
 * dialog or the logout event.
 */
package com.belsato.hapseemate.fm.other

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.dialog.SureDialog
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.OWN
import com.belsato.own.app.Opera
import com.belsato.own.app.Power
import com.belsato.own.box.CommUtil
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.KeyBoardBox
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
import com.belsato.own.md.old.GsonResultBean
import com.belsato.own.md.old.UserInfo
import com.belsato.own.net.httputil.AESUtil
import com.belsato.own.net.httputil.HttpSyncPostUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fm_key.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dimen
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textResource

/**
 * type is assigned only in onCreate and never changes afterwards, so every branch in the view,
 * validation, request and event code switches on the same value for the whole life of the
 * fragment.
 */
class KeyFM : BaseFM() {

    companion object {
        /**
         * onCreate unwraps bundle_default_account with !!, and also bundle_default_code in modes 0
         * and 1 and bundle_default_key in mode 2, so callers must put those keys in the bundle.
         * The default empty Bundle fails there with a NullPointerException. A missing type reads
         * as 0, which means register mode.
         */
        fun newInstance(bundle: Bundle = Bundle()): KeyFM {
            val fm = KeyFM()
            // The bundle is kept as the fragment arguments, so it survives recreation, and the
            // back handlers can copy it or write into it when returning a result.
            fm.arguments = bundle
            return fm
        }
    }

    /**
     * Guideline end offset in pixels, read from a dimension resource in onCreateView. It is kept
     * so the keyboard event subscriber can compare it with OWN.own().onKeyBoard() later. It stays
     * 0 if the fragment was not added when the view was built.
     */
    private var nowLength = 0

    //0注册1忘记2修改
    private var type = 0
    /**
     * These are message codes for keyHandler's msg.what, not values of type. REGISTER tags the
     * registration reply and LOGIN tags the login chained after it. CHANGE_KEY tags the replies of
     * both mode 1 and mode 2.
     */
    private val REGISTER = 1
    private val LOGIN = 2
    private val CHANGE_KEY = 3

    /**
     * account and code come from the arguments. code is never read in mode 2, so there it stays
     * empty and onSure sends an empty vfcode.
     */
    private var account: String = ""
    private var code: String = ""
    /**
     * These are the current texts of the old, first and second password fields. onCreate may
     * prefill them, and after that the watchers rewrite them on every edit. Blank input is stored
     * as an empty string, never as spaces.
     */
    private var oldKey: String = ""
    private var onceKey: String = ""
    private var twiceKey: String = ""
    /**
     * Used only in mode 2. It is treated as the stored password in the form AESUtil.encryptDataweb
     * produces, because onCheckAll compares it with the encrypted typed old key. An empty value
     * skips that local comparison.
     */
    private var checkKey: String = ""
    private var place: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bus registration made here is undone in onDestroyView, so the subscribers at the end
        // of the class receive events only between those two calls.
        EventBusBox.getDefault(_mActivity).register(this)
        // arguments!! throws if the fragment was created without newInstance or without arguments.
        val bundle = arguments!!
        type = bundle.getInt("bundle_default_key_type")
        // Mode 2 reads only the account and the stored key; mode 2 has no verification code and no
        // prefill.
        if (type == 2) {
            account = bundle.getString("bundle_default_account")!!
            checkKey = bundle.getString("bundle_default_key")!!
        } else {
            account = bundle.getString("bundle_default_account")!!
            code = bundle.getString("bundle_default_code")!!
            // A key returned from an earlier visit by the back handlers prefills both fields, so
            // they start out equal. A blank or missing key leaves both empty.
            val temp = bundle.getString("bundle_default_key")
            if (!StringBox.isBlank(temp)) {
                onceKey = temp!!
                twiceKey = temp
            }
            val tempPlace = bundle.getString("bundle_default_place")
            if (!StringBox.isBlank(tempPlace)) {
                place = tempPlace!!
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The Guideline with id fmKeyLine is positioned here, before the view is attached, so the
        // first layout already uses the right offset.
        val view = inflater.inflate(R.layout.fm_key, container, false)
        // Each mode uses its own dimension, with a separate one for screens at most 1920 pixels
        // tall. When OWN.own().onKeyBoard() returns -1, the dimension alone is the offset.
        // Otherwise taller screens take the larger value and shorter ones the smaller. For
        // example, with a dimension of 600 and a returned value of 800, a 2340-pixel screen gets
        // 800 and a 1280-pixel screen gets 600.
        when (type) {
            0 -> {
                // resources can only be read while the fragment is attached, so the whole
                // computation is skipped otherwise, leaving nowLength at 0.
                if (isAdded) {
                    if (resources.displayMetrics.heightPixels > 1920) {
                        nowLength = view.context.dimen(R.dimen.fm_key_keyboard_register)
                        if (OWN.own().onKeyBoard() == -1) {
                            (view.findViewById<Guideline>(R.id.fmKeyLine)).setGuidelineEnd(nowLength)
                        } else {
                            (view.findViewById<Guideline>(R.id.fmKeyLine)).setGuidelineEnd(
                                Math.max(
                                    OWN.own().onKeyBoard(), nowLength
                                )
                            )
                        }
                    } else {
                        nowLength = view.context.dimen(R.dimen.fm_key_keyboard_register_old)
                        if (OWN.own().onKeyBoard() == -1) {
                            (view.findViewById<Guideline>(R.id.fmKeyLine)).setGuidelineEnd(nowLength)
                        } else {
                            (view.findViewById<Guideline>(R.id.fmKeyLine)).setGuidelineEnd(
                                Math.min(
                                    OWN.own().onKeyBoard(), nowLength
                                )
                            )
                        }
                    }
                }
            }
            1 -> {
                if (isAdded) {
                    if (resources.displayMetrics.heightPixels > 1920) {
                        nowLength = view.context.dimen(R.dimen.fm_key_keyboard_forget)
                        if (OWN.own().onKeyBoard() == -1) {
                            (view.findViewById<Guideline>(R.id.fmKeyLine)).setGuidelineEnd(nowLength)
                        } else {
                            (view.findViewById<Guideline>(R.id.fmKeyLine)).setGuidelineEnd(
                                Math.max(
                                    OWN.own().onKeyBoard(), nowLength
                                )
                            )
                        }
                    } else {
                        nowLength = view.context.dimen(R.dimen.fm_key_keyboard_forget_old)
                        if (OWN.own().onKeyBoard() == -1) {
                            (view.findViewById<Guideline>(R.id.fmKeyLine)).setGuidelineEnd(nowLength)
                        } else {
                            (view.findViewById<Guideline>(R.id.fmKeyLine)).setGuidelineEnd(
                                Math.min(
                                    OWN.own().onKeyBoard(), nowLength
                                )
                            )
                        }
                    }
                }
            }
            // Unlike modes 0 and 1, change mode takes the smaller value on tall screens as well,
            // so its offset never grows past the dimension.
            2 -> {
                if (isAdded) {
                    if (resources.displayMetrics.heightPixels > 1920) {
                        nowLength = view.context.dimen(R.dimen.fm_key_keyboard_setting)
                        if (OWN.own().onKeyBoard() == -1) {
                            (view.findViewById<Guideline>(R.id.fmKeyLine)).setGuidelineEnd(nowLength)
                        } else {
                            (view.findViewById<Guideline>(R.id.fmKeyLine)).setGuidelineEnd(
                                Math.min(
                                    OWN.own().onKeyBoard(), nowLength
                                )
                            )
                        }
                    } else {
                        nowLength = view.context.dimen(R.dimen.fm_key_keyboard_setting_old)
                        if (OWN.own().onKeyBoard() == -1) {
                            (view.findViewById<Guideline>(R.id.fmKeyLine)).setGuidelineEnd(nowLength)
                        } else {
                            (view.findViewById<Guideline>(R.id.fmKeyLine)).setGuidelineEnd(
                                Math.min(
                                    OWN.own().onKeyBoard(), nowLength
                                )
                            )
                        }
                    }
                }
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The title starts fully transparent. onEnterAnimationEnd hands it to MoveBox.onTitle once
        // the enter transition is over.
        view.fmKeyTitleLayout.alpha = 0f
        //处理软键盘
        KeyBoardBox.onAutoHide(_mActivity, view)
        when (type) {
            0 -> {
                // Register mode has no old-password row, so its title, field and warning are
                // removed from the layout entirely.
                view.fmKeyOldTitle.gone()
                view.fmKeyOldLayout.gone()
                view.fmKeyOldWarn.gone()
                view.fmKeyBack.setOnClickListener {
                    // This builds a copy of the arguments that carries the key to return. onceKey
                    // is returned only when it is non-blank, equals twiceKey and
                    // CommUtil.checkPwdInvalid returns true for it; otherwise the key is an empty
                    // string. For example, abc123 and abc124 return an empty key, so a reopened
                    // screen starts with empty fields.
                    val bundle = Bundle(arguments as Bundle)
                    bundle.putString(
                        "bundle_default_key",
                        if (StringBox.isBlank(onceKey)) "" else if (onceKey == twiceKey) if (CommUtil.checkPwdInvalid(
                                onceKey
                            )
                        ) onceKey else "" else ""
                    )
                    // RESULT_OK plus the bundle goes to the fragment that started this one for a
                    // result, which can pass the key back in on the next visit.
                    setFragmentResult(Activity.RESULT_OK, bundle)
                    pop()
                }
                // Each watcher must get the view through onWater before its listener is added and
                // before any setText below. The watchers read a lateinit view in afterTextChanged
                // and would throw if it were still unset.
                onceWatcher.onWater(view)
                twiceWatcher.onWater(view)
                view.fmKeyOnce.addTextChangedListener(onceWatcher)
                view.fmKeyTwice.addTextChangedListener(twiceWatcher)
                // Done on the first field moves focus to the second only when the first already
                // holds text. The listener returns true in every case, so the IME action is always
                // consumed and never falls back to the default behaviour.
                view.fmKeyOnce.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE && !StringBox.isBlank(onceKey)) {
                        view.fmKeyTwice.requestFocus()
                        StringBox.putTextFocusEnd(view.fmKeyTwice)
                    }
                    true
                }
                // Done on the last field only hides the keyboard. Submitting still needs a tap on
                // the confirm button.
                view.fmKeyTwice.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE && !StringBox.isBlank(twiceKey)) {
                        KeyBoardBox.onHide(_mActivity, view)
                    }
                    true
                }
                // When a key was prefilled, the eye and clear icons start visible and the confirm
                // button is enabled at once, because both fields are about to receive the same
                // text.
                if (StringBox.isBlank(onceKey)) {
                    view.fmKeyOnceEye.gone()
                    view.fmKeyOnceDelete.gone()
                    view.fmKeyTwiceEye.gone()
                    view.fmKeyTwiceDelete.gone()
                } else {
                    view.fmKeyOnceEye.visible()
                    view.fmKeyOnceDelete.visible()
                    view.fmKeyTwiceEye.visible()
                    view.fmKeyTwiceDelete.visible()
                    view.fmKeySure.isEnabled = true
                }
                // Clearing goes through setText, so the watcher runs and empties the mirrored key,
                // hides the icons and disables the confirm button.
                view.fmKeyOnceDelete.setOnClickListener {
                    view.fmKeyOnce.setText("")
                }
                view.fmKeyTwiceDelete.setOnClickListener {
                    view.fmKeyTwice.setText("")
                }
                // Each tap switches the field's input type between 144 and 129 and swaps the icon
                // to match. Any type other than exactly 144 takes the 144 branch, so the first tap
                // from some other starting type shows default_visible. The cursor is then moved to
                // the end of the text.
                view.fmKeyOnceEye.setOnClickListener {
                    if (view.fmKeyOnce.inputType == 144) {
                        view.fmKeyOnceEye.imageResource = R.mipmap.default_gone
                        view.fmKeyOnce.inputType = 129
                    } else {
                        view.fmKeyOnceEye.imageResource = R.mipmap.default_visible
                        view.fmKeyOnce.inputType = 144
                    }
                    StringBox.putTextFocusEnd(view.fmKeyOnce)
                }
                view.fmKeyTwiceEye.setOnClickListener {
                    if (view.fmKeyTwice.inputType == 144) {
                        view.fmKeyTwiceEye.imageResource = R.mipmap.default_gone
                        view.fmKeyTwice.inputType = 129
                    } else {
                        view.fmKeyTwiceEye.imageResource = R.mipmap.default_visible
                        view.fmKeyTwice.inputType = 144
                    }
                    StringBox.putTextFocusEnd(view.fmKeyTwice)
                    // The second field's eye also cancels the pending keyboard hide started by its
                    // last edit, so that timer does not close the keyboard afterwards.
                    twiceWatcher.onCleanTime()
                }
                // Setting the text fires the watchers added above. They copy the value back into
                // onceKey and twiceKey, show the icons, and for the second field start the hide
                // timer. Both fields take onceKey, which equals twiceKey after onCreate's prefill.
                view.fmKeyOnce.setText(onceKey)
                view.fmKeyTwice.setText(onceKey)
            }
            1 -> {
                // Forget mode uses the same two-field wiring as register mode, with the title,
                // field labels and button text swapped for the new-password strings.
                view.fmKeyOldTitle.gone()
                view.fmKeyOldLayout.gone()
                view.fmKeyOldWarn.gone()
                view.fmKeyBack.setOnClickListener {
                    val bundle = Bundle(arguments as Bundle)
                    bundle.putString(
                        "bundle_default_key",
                        if (StringBox.isBlank(onceKey)) "" else if (onceKey == twiceKey) if (CommUtil.checkPwdInvalid(
                                onceKey
                            )
                        ) onceKey else "" else ""
                    )
                    setFragmentResult(Activity.RESULT_OK, bundle)
                    pop()
                }
                onceWatcher.onWater(view)
                twiceWatcher.onWater(view)
                view.fmKeyOnce.addTextChangedListener(onceWatcher)
                view.fmKeyTwice.addTextChangedListener(twiceWatcher)
                view.fmKeyOnce.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE && !StringBox.isBlank(onceKey)) {
                        view.fmKeyTwice.requestFocus()
                        StringBox.putTextFocusEnd(view.fmKeyTwice)
                    }
                    true
                }
                view.fmKeyTwice.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE && !StringBox.isBlank(twiceKey)) {
                        KeyBoardBox.onHide(_mActivity, view)
                    }
                    true
                }
                if (StringBox.isBlank(onceKey)) {
                    view.fmKeyOnceEye.gone()
                    view.fmKeyOnceDelete.gone()
                    view.fmKeyTwiceEye.gone()
                    view.fmKeyTwiceDelete.gone()
                } else {
                    view.fmKeyOnceEye.visible()
                    view.fmKeyOnceDelete.visible()
                    view.fmKeyTwiceEye.visible()
                    view.fmKeyTwiceDelete.visible()
                    view.fmKeySure.isEnabled = true
                }

                // Only the texts differ from register mode. The fields, watchers and returned key
                // behave the same.
                view.fmKeyTitle.textResource = R.string.fm_key_new_title
                view.fmKeyOnceTitle.textResource = R.string.fm_key_new_once_title
                view.fmKeyTwiceTitle.textResource = R.string.fm_key_new_twice_title
                view.fmKeySure.textResource = R.string.fm_key_new_sure

                // The listeners are already attached, so these calls update the mirrored keys and
                // icons just as in register mode.
                view.fmKeyOnce.setText(onceKey)
                view.fmKeyTwice.setText(onceKey)

                view.fmKeyOnceDelete.setOnClickListener {
                    view.fmKeyOnce.setText("")
                }
                view.fmKeyTwiceDelete.setOnClickListener {
                    view.fmKeyTwice.setText("")
                }
                view.fmKeyOnceEye.setOnClickListener {
                    if (view.fmKeyOnce.inputType == 144) {
                        view.fmKeyOnceEye.imageResource = R.mipmap.default_gone
                        view.fmKeyOnce.inputType = 129
                    } else {
                        view.fmKeyOnceEye.imageResource = R.mipmap.default_visible
                        view.fmKeyOnce.inputType = 144
                    }
                    StringBox.putTextFocusEnd(view.fmKeyOnce)
                }
                view.fmKeyTwiceEye.setOnClickListener {
                    if (view.fmKeyTwice.inputType == 144) {
                        view.fmKeyTwiceEye.imageResource = R.mipmap.default_gone
                        view.fmKeyTwice.inputType = 129
                    } else {
                        view.fmKeyTwiceEye.imageResource = R.mipmap.default_visible
                        view.fmKeyTwice.inputType = 144
                    }
                    StringBox.putTextFocusEnd(view.fmKeyTwice)
                    twiceWatcher.onCleanTime()
                }
            }
            2 -> {
                // Change mode keeps the old-password row visible and adds a third watcher. Its
                // back button only pops and returns no key or result.
                view.fmKeyTitle.textResource = R.string.fm_key_change_title
                view.fmKeyOnceTitle.textResource = R.string.fm_key_change_once_title
                view.fmKeyTwiceTitle.textResource = R.string.fm_key_change_twice_title
                view.fmKeySure.textResource = R.string.fm_key_change_sure

                view.fmKeyBack.setOnClickListener {
                    pop()
                }
                // As in the other modes, all three watchers get the view before any listener can
                // fire.
                oldWatcher.onWater(view)
                onceWatcher.onWater(view)
                twiceWatcher.onWater(view)
                view.fmKeyOld.addTextChangedListener(oldWatcher)
                view.fmKeyOnce.addTextChangedListener(onceWatcher)
                view.fmKeyTwice.addTextChangedListener(twiceWatcher)
                // Done moves focus down the fields in order, old to first to second, each step
                // requiring the current field to hold text.
                view.fmKeyOld.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE && !StringBox.isBlank(oldKey)) {
                        view.fmKeyOnce.requestFocus()
                        StringBox.putTextFocusEnd(view.fmKeyOnce)
                    }
                    true
                }
                view.fmKeyOnce.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE && !StringBox.isBlank(onceKey)) {
                        view.fmKeyTwice.requestFocus()
                        StringBox.putTextFocusEnd(view.fmKeyTwice)
                    }
                    true
                }
                view.fmKeyTwice.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE && !StringBox.isBlank(twiceKey)) {
                        KeyBoardBox.onHide(_mActivity, view)
                    }
                    true
                }

                // The old field always starts empty, so its icons start hidden. This mode never
                // enables the confirm button here; only the watchers do.
                view.fmKeyOldEye.gone()
                view.fmKeyOldDelete.gone()
                if (StringBox.isBlank(onceKey)) {
                    view.fmKeyOnceEye.gone()
                    view.fmKeyOnceDelete.gone()
                    view.fmKeyTwiceEye.gone()
                    view.fmKeyTwiceDelete.gone()
                } else {
                    view.fmKeyOnceEye.visible()
                    view.fmKeyOnceDelete.visible()
                    view.fmKeyTwiceEye.visible()
                    view.fmKeyTwiceDelete.visible()
                }
                // The old field's clear and eye buttons mirror the handlers of the other two
                // fields. Only the second field's eye touches the hide timer.
                view.fmKeyOldDelete.setOnClickListener {
                    view.fmKeyOld.setText("")
                }
                view.fmKeyOnceDelete.setOnClickListener {
                    view.fmKeyOnce.setText("")
                }
                view.fmKeyTwiceDelete.setOnClickListener {
                    view.fmKeyTwice.setText("")
                }
                view.fmKeyOldEye.setOnClickListener {
                    if (view.fmKeyOld.inputType == 144) {
                        view.fmKeyOldEye.imageResource = R.mipmap.default_gone
                        view.fmKeyOld.inputType = 129
                    } else {
                        view.fmKeyOldEye.imageResource = R.mipmap.default_visible
                        view.fmKeyOld.inputType = 144
                    }
                    StringBox.putTextFocusEnd(view.fmKeyOld)
                }
                view.fmKeyOnceEye.setOnClickListener {
                    if (view.fmKeyOnce.inputType == 144) {
                        view.fmKeyOnceEye.imageResource = R.mipmap.default_gone
                        view.fmKeyOnce.inputType = 129
                    } else {
                        view.fmKeyOnceEye.imageResource = R.mipmap.default_visible
                        view.fmKeyOnce.inputType = 144
                    }
                    StringBox.putTextFocusEnd(view.fmKeyOnce)
                }
                view.fmKeyTwiceEye.setOnClickListener {
                    if (view.fmKeyTwice.inputType == 144) {
                        view.fmKeyTwiceEye.imageResource = R.mipmap.default_gone
                        view.fmKeyTwice.inputType = 129
                    } else {
                        view.fmKeyTwiceEye.imageResource = R.mipmap.default_visible
                        view.fmKeyTwice.inputType = 144
                    }
                    StringBox.putTextFocusEnd(view.fmKeyTwice)
                    twiceWatcher.onCleanTime()
                }
            }
        }
        // All three modes share this button. onCheckAll decides whether a request is sent at all.
        view.fmKeySure.setOnClickListener {
            onCheckAll()
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // view is null if the view was destroyed before the enter animation finished, and the !!
        // below would then throw, so the title animation is skipped.
        if (view != null) {
            MoveBox.onTitle(view!!.fmKeyTitleLayout)
        }
    }

    /**
     * In modes 0 and 1 this computes the same returned key as the back buttons, but writes it into
     * the arguments bundle itself rather than a copy, then pops. Returning true tells the caller
     * the back press has been handled.
     */
    override fun onBackPressedSupport(): Boolean {
        if (type == 0 || type == 1) {
            val bundle = arguments!!
            bundle.putString(
                "bundle_default_key",
                if (StringBox.isBlank(onceKey)) "" else if (onceKey == twiceKey) if (CommUtil.checkPwdInvalid(
                        onceKey
                    )
                ) onceKey else "" else ""
            )
            setFragmentResult(Activity.RESULT_OK, bundle)
        }
        pop()
        return true
    }

    /**
     * Detaches the watchers from the fields; the old-field watcher was only ever attached in mode
     * 2. It then undoes the bus registration made in onCreate.
     */
    override fun onDestroyView() {
        if (type == 2) {
            view?.fmKeyOld?.removeTextChangedListener(oldWatcher)
        }
        view?.fmKeyOnce?.removeTextChangedListener(onceWatcher)
        view?.fmKeyTwice?.removeTextChangedListener(twiceWatcher)
        EventBusBox.getDefault(_mActivity).unregister(this)
        super.onDestroyView()
    }

    /**
     * Each watcher is created on first use in onViewCreated and then kept by lazy. The same
     * instance that is added there is removed in onDestroyView.
     */
    private val oldWatcher: OldWater by lazy {
        OldWater(this)
    }

    /**
     * OldWater is a nested class, not an inner one, so it reaches the fragment only through fm.
     * Because it is declared inside KeyFM, it may still write fm's private fields.
     */
    class OldWater(val fm: KeyFM) : TextWatcher {

        private lateinit var view: View

        fun onWater(view: View) {
            this.view = view
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        /**
         * Every edit hides the old-field warning. The confirm button turns on only when all three
         * fields hold text, so clearing this field always disables it. For example, old x, first a
         * and an empty second field leave it off.
         */
        override fun afterTextChanged(s: Editable?) {
            val temp = s.toString()
            view.fmKeyOldWarn.invisible()
            if (StringBox.isBlank(temp)) {
                fm.oldKey = ""
                view.fmKeyOldEye.gone()
                view.fmKeyOldDelete.gone()
                view.fmKeySure.isEnabled = false
            } else {
                fm.oldKey = temp
                view.fmKeyOldEye.visible()
                view.fmKeyOldDelete.visible()
                view.fmKeySure.isEnabled = !StringBox.isBlank(fm.onceKey) && !StringBox.isBlank(
                    fm.twiceKey
                )
            }
        }

        override fun beforeTextChanged(
            s: CharSequence?, start: Int, count: Int,
            after: Int
        ) {
        }
    }

    private val onceWatcher: OnceWater by lazy {
        OnceWater(this)
    }

    class OnceWater(val fm: KeyFM) : TextWatcher {

        private lateinit var view: View

        fun onWater(view: View) {
            this.view = view
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            val temp = s.toString()
            // Any edit clears this field's warning, so a warning shown by onCheckAll lasts only
            // until the next keystroke.
            view.fmKeyOnceWarn.invisible()
            if (StringBox.isBlank(temp)) {
                fm.onceKey = ""
                view.fmKeyOnceEye.gone()
                view.fmKeyOnceDelete.gone()
                // A blank first field disables the button in every mode, whatever the other fields
                // hold.
                view.fmKeySure.isEnabled = false
            } else {
                fm.onceKey = temp
                view.fmKeyOnceEye.visible()
                view.fmKeyOnceDelete.visible()
                // In mode 2 the button also needs the old and second fields; in modes 0 and 1 it
                // needs only the second. Matching is not checked here; onCheckAll does that on
                // tap.
                if (fm.type == 2) {
                    view.fmKeySure.isEnabled = !StringBox.isBlank(fm.oldKey) && !StringBox.isBlank(
                        fm.twiceKey
                    )
                } else {
                    view.fmKeySure.isEnabled = !StringBox.isBlank(fm.twiceKey)
                }
            }
        }

        override fun beforeTextChanged(
            s: CharSequence?, start: Int, count: Int,
            after: Int
        ) {
        }
    }

    private val twiceWatcher: TwiceWater by lazy {
        TwiceWater(this)
    }

    /**
     * Besides mirroring the second field, this watcher keeps a one-shot timer that hides the
     * keyboard five seconds after the last non-blank edit. Each edit restarts the timer and
     * clearing the field cancels it.
     */
    class TwiceWater(val fm: KeyFM) : TextWatcher {

        lateinit var view: View

        /**
         * The no-argument Handler binds to the looper of the thread that first reads time. That is
         * the main thread, because it is first reached from afterTextChanged or onCleanTime.
         */
        private val time: Handler by lazy {
            Handler()
        }

        /**
         * The runnable reads view and fm._mActivity only when it runs, so onWater must have been
         * called by then.
         */
        private val task: Runnable by lazy {
            Runnable {
                KeyBoardBox.onHide(fm._mActivity, view)
            }
        }

        fun onWater(view: View) {
            this.view = view
        }

        /**
         * Called by the second field's eye button to drop a pending hide without touching the
         * text.
         */
        fun onCleanTime() {
            time.removeCallbacks(task)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            val temp = s.toString()
            view.fmKeyTwiceWarn.invisible()
            // A cleared field also cancels any pending hide, so an emptied field never closes the
            // keyboard later.
            if (StringBox.isBlank(temp)) {
                fm.twiceKey = ""
                view.fmKeyTwiceEye.gone()
                view.fmKeyTwiceDelete.gone()
                view.fmKeySure.isEnabled = false
                time.removeCallbacks(task)
            } else {
                fm.twiceKey = temp
                view.fmKeyTwiceEye.visible()
                view.fmKeyTwiceDelete.visible()
                //计时5秒自动隐藏

                time.removeCallbacks(task)
                time.postDelayed(task, 5000)

                // This mirrors OnceWater's rule: mode 2 needs the old and first fields as well,
                // while other modes need only the first.
                if (fm.type == 2) {
                    view.fmKeySure.isEnabled = !StringBox.isBlank(fm.oldKey) && !StringBox.isBlank(
                        fm.onceKey
                    )
                } else {
                    view.fmKeySure.isEnabled = !StringBox.isBlank(fm.onceKey)
                }
            }
        }

        override fun beforeTextChanged(
            s: CharSequence?, start: Int, count: Int,
            after: Int
        ) {
        }
    }

    /**
     * keyHandler is built on the main thread together with the fragment, so replies run there.
     * Each branch parses msg.obj as a JSON GsonResultBean and switches on its string status. A
     * null obj is treated as a request that brought no reply.
     */
    @SuppressLint("HandlerLeak")
    private val keyHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Replies from mode 1 and mode 2 share this branch. The steps that differ by mode
                // are chosen by type only after a success status.
                CHANGE_KEY -> {
                    if (msg.obj != null) {
                        // The data type is Any here, because this branch only needs the status and
                        // an optional token.
                        val object1 = Gson().fromJson(
                            msg.obj.toString(),
                            object : TypeToken<GsonResultBean<Any>>() {}.type
                        ) as GsonResultBean<*>
                        when (object1.status) {
                            "0" -> {
                                // On success a non-null data is stored as the new token. It must
                                // have parsed as a String, or the cast throws.
                                if (object1.data != null) {
                                    PreferBox.putString(
                                        "token",
                                        object1.data as String
                                    )
                                }
                                // The new password is stored in the same encrypted form that
                                // onSure sent.
                                PreferBox.putString(
                                    "user_pwd",
                                    AESUtil.encryptDataweb(onceKey)
                                )
                                when (type) {
                                    // Forget mode marks loignUse and returns RESULT_CANCELED with
                                    // a plain copy of the arguments. The back paths, by contrast,
                                    // return RESULT_OK together with a key.
                                    1 -> {
                                        IoCtrl.showMesg(
                                            _mActivity,
                                            getString(R.string.pwd_change_succes)
                                        )
                                        RunningBox.dismiss()
                                        PreferBox.putString(
                                            "loignUse",
                                            "ic"
                                        )
                                        // The try only catches what setFragmentResult or pop might
                                        // throw. The two log lines show how far the call got.
                                        try {
                                            LogBox.v("------01010101")
                                            setFragmentResult(
                                                Activity.RESULT_CANCELED,
                                                Bundle(arguments)
                                            )
                                            pop()
                                            LogBox.v("------11111111")
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                    2 -> {
                                        RunningBox.dismiss()
                                        // Change mode passes an Opera.KeyDialog event to
                                        // SureDialog. The KeyDialog subscriber at the end of this
                                        // class refreshes the account and pops this screen, but
                                        // only in mode 2.
                                        SureDialog(
                                            _mActivity,
                                            0,
                                            R.string.host_setting_success,
                                            0,
                                            -1,
                                            Opera.KeyDialog()
                                        )
                                    }
                                }
                            }
                            "-2" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(
                                    _mActivity,
                                    getString(R.string.email_or_phone_invalid)
                                )
                            }
                            "-3" -> {
                                // In mode 2, status -3 posts CameraDisConnect and shows a dialog
                                // whose Opera.KeyLogout event logs out through Util.logout. Other
                                // modes dismiss the progress dialog and show a failure message.
                                if (type == 2) {
                                    RunningBox.dismiss()
                                    EventBusBox.getDefault(_mActivity)
                                        .post(Opera.CameraDisConnect())
                                    SureDialog(
                                        _mActivity,
                                        R.string.dialog_hint,
                                        R.string.message,
                                        0,
                                        0,
                                        Opera.KeyLogout()
                                    )
                                } else {
                                    RunningBox.dismiss()
                                    IoCtrl.showMesg(
                                        _mActivity,
                                        getString(R.string.update_pwd_fail_please_try_again_later)
                                    )
                                }
                            }
                            "-4" -> {
                                // This status and the ones after it each dismiss the progress
                                // dialog and show their own message. -8 reuses the failure text of
                                // -3, and -12 and -13 share one text.
                                RunningBox.dismiss()
                                IoCtrl.showMesg(_mActivity, getString(R.string.not_login))
                            }
                            "-5" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(_mActivity, getString(R.string.old_pwd_error))
                            }
                            "-6" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(
                                    _mActivity,
                                    getString(R.string.the_new_password_or_the_old_password_is_empty)
                                )
                            }
                            "-7" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(
                                    _mActivity,
                                    getString(R.string.host_setting_pwd_rule)
                                )
                            }
                            "-8" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(
                                    _mActivity,
                                    getString(R.string.update_pwd_fail_please_try_again_later)
                                )
                            }
                            "-9" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(
                                    _mActivity,
                                    getString(R.string.update_token_failed)
                                )
                            }
                            "-12", "-13" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(
                                    _mActivity,
                                    getString(R.string.verification_code_overdue)
                                )
                            }
                            "-14" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(
                                    _mActivity,
                                    getString(R.string.verification_code_invalid)
                                )
                            }
                        }
                    } else {
                        // A null reply also dismisses the progress dialog, so the screen never
                        // stays blocked after a request that brought no reply.
                        RunningBox.dismiss()
                        IoCtrl.showMesg(_mActivity, getString(R.string.http_request_failed))
                    }
                }
                REGISTER -> {
                    // Registration replies use their own status meanings: -2 here gives the
                    // expired-code text that -12 and -13 also use.
                    if (msg.obj != null) {
                        val object1 = Gson().fromJson(
                            msg.obj.toString(),
                            object : TypeToken<GsonResultBean<Any>>() {}.type
                        ) as GsonResultBean<*>
                        when (object1.status) {
                            "0" -> {
                                // On success the progress dialog stays up. This branch starts a
                                // login with the same account and encrypted password, and only the
                                // LOGIN reply dismisses the dialog.
                                IoCtrl.showMesg(_mActivity, getString(R.string.fm_key_tips))
                                PreferBox.putString(
                                    "loignUse",
                                    "ic"
                                )
                                val params = HashMap<String, String>()
                                params["appkey"] = _mActivity.packageName
                                params["secret"] = "YOUR_APP_SECRET"
                                params["name"] = account
                                params["pwd"] = AESUtil.encryptDataweb(onceKey)
                                val urlParams = HashMap<String, String>()
                                urlParams["url"] = Power.Url.API_USER_LOGIN_URL
                                // Inside this object this is keyHandler itself, so the login reply
                                // comes back to the LOGIN branch below.
                                HttpSyncPostUtil(this, LOGIN).execute(
                                    urlParams,
                                    params
                                )
                            }
                            "-2" -> {
                                // -2 and -3 share their texts with -12/-13 and -14 respectively.
                                // The remaining codes each name one invalid input.
                                RunningBox.dismiss()
                                IoCtrl.showMesg(
                                    _mActivity,
                                    getString(R.string.verification_code_overdue)
                                )
                            }
                            "-3" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(
                                    _mActivity,
                                    getString(R.string.verification_code_invalid)
                                )
                            }
                            "-4" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(_mActivity, getString(R.string.user_name_invalid))
                            }
                            "-5" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(_mActivity, getString(R.string.password_invalid))
                            }
                            "-6" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(_mActivity, getString(R.string.email_invalid))
                            }
                            "-7" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(_mActivity, getString(R.string.phone_is_invalid))
                            }
                            "-12", "-13" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(
                                    _mActivity,
                                    getString(R.string.verification_code_overdue)
                                )
                            }
                            "-14" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(
                                    _mActivity,
                                    getString(R.string.verification_code_invalid)
                                )
                            }
                        }
                    } else {
                        // Unlike the other two branches, a missing reply here shows the
                        // net_work_err text instead of http_request_failed.
                        RunningBox.dismiss()
                        IoCtrl.showMesg(_mActivity, getString(R.string.net_work_err))
                    }
                }
                LOGIN -> {
                    if (msg.obj != null) {
                        // The reply is parsed with UserInfo as the data type, so id, phone, email,
                        // pwd and token can be read directly.
                        val object1 = Gson().fromJson(
                            msg.obj.toString(),
                            object : TypeToken<GsonResultBean<UserInfo>>() {}.type
                        ) as GsonResultBean<UserInfo>
                        when (object1.status) {
                            "0" -> {
                                val useInfos = object1.data
                                // data!! throws if a status-0 reply carries no data. The id is
                                // kept both in OWN and as a string preference.
                                OWN.own().userID = object1.data!!.id
                                PreferBox.putString(
                                    "user_id",
                                    object1.data!!.id.toString()
                                )
                                // Each profile field is stored only when the reply contains it, so
                                // an absent field keeps whatever PreferBox already held for that
                                // key.
                                if (useInfos?.phone != null) {
                                    PreferBox.putString(
                                        "user_phone",
                                        useInfos?.phone ?: ""
                                    )
                                }
                                if (useInfos?.email != null) {
                                    PreferBox.putString(
                                        "user_email",
                                        useInfos?.email ?: ""
                                    )
                                }
                                if (useInfos?.pwd != null) {
                                    PreferBox.putString(
                                        "user_pwd",
                                        useInfos?.pwd ?: ""
                                    )
                                }
                                if (useInfos?.token != null) {
                                    PreferBox.putString(
                                        "token",
                                        useInfos?.token ?: ""
                                    )
                                }
                                // After setting the two Util flags, this dismisses the progress
                                // dialog opened by onSure and posts LoginSure for subscribers
                                // elsewhere.
                                Util.isgettoken = true
                                Util.isfromlogin = false
                                RunningBox.dismiss()
                                LogBox.v("---keyfm登录成功")
                                EventBusBox.getDefault(_mActivity).post(Opera.LoginSure())
                            }
                            "-2" -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(
                                    _mActivity,
                                    getString(R.string.user_name_or_password_invalid)
                                )
                            }
                            else -> {
                                RunningBox.dismiss()
                                IoCtrl.showMesg(_mActivity, getString(R.string.login_failed))
                            }
                        }
                    } else {
                        RunningBox.dismiss()
                        IoCtrl.showMesg(_mActivity, getString(R.string.http_request_failed))
                    }
                }
            }
            // The base Handler implementation does nothing here, so this call adds no behaviour.
            super.handleMessage(msg)
        }
    }

    /**
     * onCheckAll checks the fields in display order and stops at the first problem. It shows only
     * that field's warning and hides the warnings of fields that passed. onSure runs only when
     * every check passes. Warnings are looked up on the current view, so a missing view makes each
     * step a no-op.
     */
    private fun onCheckAll() {
        when (type) {
            // In modes 0 and 1 the first key must be non-blank and CommUtil.checkPwdInvalid must
            // return true for it; the true result is the passing one. The second key must then
            // equal it. For example, abc123 twice reaches onSure when that check returns true,
            // while abc123 and abc12 show the second warning.
            0, 1 -> {
                when {
                    StringBox.isBlank(onceKey) -> {
                        view?.findViewById<TextView>(R.id.fmKeyOnceWarn)?.visible()
                    }
                    CommUtil.checkPwdInvalid(onceKey) -> {
                        view?.findViewById<TextView>(R.id.fmKeyOnceWarn)?.invisible()
                        when {
                            StringBox.isBlank(twiceKey) -> {
                                view?.findViewById<TextView>(R.id.fmKeyTwiceWarn)?.visible()
                            }
                            onceKey == twiceKey -> {
                                view?.findViewById<TextView>(R.id.fmKeyTwiceWarn)?.invisible()
                                onSure()
                            }
                            else -> {
                                view?.findViewById<TextView>(R.id.fmKeyTwiceWarn)?.visible()
                            }
                        }
                    }
                    else -> {
                        view?.findViewById<TextView>(R.id.fmKeyOnceWarn)?.visible()
                    }
                }
            }
            // In mode 2 the old key must first be non-blank. With an empty checkKey it is not
            // compared here; it is sent encrypted, and a wrong value comes back as status -5 in
            // keyHandler. Otherwise its encrypted form must equal checkKey. The new-key checks
            // that follow repeat those of modes 0 and 1.
            2 -> {
                when {
                    StringBox.isBlank(oldKey) -> {
                        view?.findViewById<TextView>(R.id.fmKeyOldWarn)?.visible()
                    }
                    "" == checkKey -> {
                        view?.findViewById<TextView>(R.id.fmKeyOldWarn)?.invisible()
                        when {
                            StringBox.isBlank(onceKey) -> {
                                view?.findViewById<TextView>(R.id.fmKeyOnceWarn)?.visible()
                            }
                            CommUtil.checkPwdInvalid(onceKey) -> {
                                view?.findViewById<TextView>(R.id.fmKeyOnceWarn)?.invisible()
                                when {
                                    StringBox.isBlank(twiceKey) -> {
                                        view?.findViewById<TextView>(R.id.fmKeyTwiceWarn)?.visible()
                                    }
                                    onceKey == twiceKey -> {
                                        view?.findViewById<TextView>(R.id.fmKeyTwiceWarn)
                                            ?.invisible()
                                        onSure()
                                    }
                                    else -> {
                                        view?.findViewById<TextView>(R.id.fmKeyTwiceWarn)?.visible()
                                    }
                                }
                            }
                            else -> {
                                view?.findViewById<TextView>(R.id.fmKeyOnceWarn)?.visible()
                            }
                        }
                    }
                    else -> {
                        // The old key is encrypted before comparing, because checkKey holds the
                        // encrypted form. Plain text would never match.
                        if (AESUtil.encryptDataweb(oldKey) == checkKey) {
                            view?.findViewById<TextView>(R.id.fmKeyOldWarn)?.invisible()
                            when {
                                StringBox.isBlank(onceKey) -> {
                                    view?.findViewById<TextView>(R.id.fmKeyOnceWarn)?.visible()
                                }
                                CommUtil.checkPwdInvalid(onceKey) -> {
                                    view?.findViewById<TextView>(R.id.fmKeyOnceWarn)?.invisible()
                                    when {
                                        StringBox.isBlank(twiceKey) -> {
                                            view?.findViewById<TextView>(R.id.fmKeyTwiceWarn)
                                                ?.visible()
                                        }
                                        onceKey == twiceKey -> {
                                            view?.findViewById<TextView>(R.id.fmKeyTwiceWarn)
                                                ?.invisible()
                                            onSure()
                                        }
                                        else -> {
                                            view?.findViewById<TextView>(R.id.fmKeyTwiceWarn)
                                                ?.visible()
                                        }
                                    }
                                }
                                else -> {
                                    view?.findViewById<TextView>(R.id.fmKeyOnceWarn)?.visible()
                                }
                            }
                        } else {
                            view?.findViewById<TextView>(R.id.fmKeyOldWarn)?.visible()
                        }
                    }
                }
            }
        }
    }

    private fun onSure() {
        // The progress dialog is shown before the request. keyHandler dismisses it when the reply
        // arrives, except after a registration success, where the chained login reply does so.
        RunningBox.show(_mActivity)
        when (type) {
            //0注册1忘记2修改
            0 -> {
                //注册
                val params = HashMap<String, String>()
                // Registration sends the account as name, the encrypted first key as pwd and the
                // code received in the arguments as vfcode.
                params["appkey"] = _mActivity.packageName
                params["secret"] = "YOUR_APP_SECRET"
                params["name"] = account
                params["pwd"] = AESUtil.encryptDataweb(onceKey)
                params["vfcode"] = code
                // Code.onVerify(account, type) is sent twice: as the JSESSIONID form field and as
                // the sid entry in the third map passed to HttpSyncPostUtil.
                params["JSESSIONID"] = Code.onVerify(account, type)
                val urlParams = HashMap<String, String>()
                urlParams["url"] = Power.Url.API_USER_REG_URL
                val sidParams = HashMap<String, String>()
                sidParams["sid"] = Code.onVerify(account, type)
                HttpSyncPostUtil(keyHandler, REGISTER).execute(urlParams, params, sidParams)
            }
            1 -> {
                //忘记密码
                val params = HashMap<String, String>()
                // The token comes from preferences and is the empty default if none was stored.
                params["token"] = PreferBox.getString("token", "")
                params["appkey"] = _mActivity.packageName
                params["secret"] = "YOUR_APP_SECRET"
                params["email_phone"] = account
                // Forget mode has no old password, so oldp carries the same encrypted new key as
                // newp.
                val temp = AESUtil.encryptDataweb(onceKey)
                params["newp"] = temp
                params["oldp"] = temp
                params["vfcode"] = code
                params["JSESSIONID"] = Code.onVerify(account, type)

                val sidParams = HashMap<String, String>()
                sidParams["sid"] = Code.onVerify(account, type)
                val urlParams = HashMap<String, String>()
                // The reply is tagged CHANGE_KEY, so it shares a handler branch with change mode.
                urlParams["url"] = Power.Url.API_USER_FORGET_PWD_URL
                HttpSyncPostUtil(keyHandler, CHANGE_KEY).execute(
                    urlParams,
                    params, sidParams
                )
            }
            2 -> {
                //修改密码
                val params = HashMap<String, String>()
                params["token"] = PreferBox.getString("token", "")
                params["appkey"] = _mActivity.packageName
                params["secret"] = "YOUR_CHANGE_SECRET"
                params["email_phone"] = account
                params["newp"] = AESUtil.encryptDataweb(onceKey)
                params["JSESSIONID"] = Code.onVerify(account, type)
                params["vfcode"] = code
                // oldp is the typed old key in encrypted form when checkKey is empty, and checkKey
                // itself otherwise; onCheckAll has already matched checkKey against the encrypted
                // typed key. Unlike the other modes, no sid map is passed.
                if ("" == checkKey) {
                    params["oldp"] = AESUtil.encryptDataweb(oldKey)
                } else {
                    params["oldp"] = checkKey
                }
                val urlParams = HashMap<String, String>()
                urlParams["url"] = Power.Url.API_USER_FORGET_PWD_URL
                HttpSyncPostUtil(keyHandler, CHANGE_KEY).execute(
                    urlParams,
                    params
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeyFM(event: Opera.LoginKeyBoard) {
        // Only show events move the guideline; a hide event leaves it at its last offset.
        if (event.show) {
            when (type) {
                0 -> {
                    if (isAdded) {
                        // As in onCreateView, tall screens in modes 0 and 1 take the larger of
                        // OWN.own().onKeyBoard() and nowLength, and shorter screens take the
                        // smaller.
                        if (resources.displayMetrics.heightPixels > 1920) {
                            view?.findViewById<Guideline>(R.id.fmKeyLine)
                                ?.setGuidelineEnd(
                                    Math.max(
                                        OWN.own().onKeyBoard(),
                                        nowLength
                                    )
                                )
                        } else {
                            view?.findViewById<Guideline>(R.id.fmKeyLine)
                                ?.setGuidelineEnd(
                                    Math.min(
                                        OWN.own().onKeyBoard(),
                                        nowLength
                                    )
                                )
                        }
                    }
                }
                1 -> {
                    if (isAdded) {
                        if (resources.displayMetrics.heightPixels > 1920) {
                            view?.findViewById<Guideline>(R.id.fmKeyLine)
                                ?.setGuidelineEnd(
                                    Math.max(
                                        OWN.own().onKeyBoard(), nowLength
                                    )
                                )
                        } else {
                            view?.findViewById<Guideline>(R.id.fmKeyLine)
                                ?.setGuidelineEnd(
                                    Math.min(
                                        OWN.own().onKeyBoard(), nowLength
                                    )
                                )
                        }
                    }
                }
                // Change mode always takes the smaller value, which matches onCreateView.
                2 -> {
                    view?.findViewById<Guideline>(R.id.fmKeyLine)
                        ?.setGuidelineEnd(
                            Math.min(
                                OWN.own().onKeyBoard(),
                                nowLength
                            )
                        )
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeyFM(event: Opera.MainKeyBoard) {
        // The main-screen keyboard event is converted into the login one and handled by a direct
        // call, not a bus post, so both events move the guideline the same way.
        onKeyFM(Opera.LoginKeyBoard(event.show))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeyFM(event: Opera.KeyDialog) {
        // This subscriber receives any KeyDialog posted on the bus while registered. Only mode 2
        // acts, posting AccountRefresh before popping this screen.
        if (type == 2) {
            EventBusBox.getDefault(_mActivity).post(Opera.AccountRefresh())
            pop()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeyFM(event: Opera.KeyLogout) {
        // Unlike the KeyDialog subscriber, this one does not check the mode and logs out whenever
        // the event arrives.
        Util.logout(_mActivity)
    }
}
