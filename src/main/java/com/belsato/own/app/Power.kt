/*
 * Holds the server roots, every request URL derived from them, and a preference key. Each root
 * starts as the value of the system property named by SERVER, or else the BuildConfig value. The
 * init block then builds all endpoint strings by appending fixed paths to the roots. Assigning
 * ACCESS_ROOT, USER_ROOT, USER_DO_ROOT or PUSH_MOB_ROOT through its setter rebuilds every endpoint
 * at once, so the endpoint fields always match the latest roots. SUPPORT and PRIVACY_POLICY are
 * used as they stand: no endpoint is built from them, and setting them rebuilds nothing.
 */
package com.belsato.own.app

import com.belsato.hapseemate.BuildConfig

/**
 * The app's server addresses and preference keys.
 */
object Power {

    /**
     * The six roots start from BuildConfig, or all from the setting [SERVER] (a system property
     * holding e.g. http://127.0.0.1:8090) when it is set; App replaces them with the answer of its
     * root lookup. Every request URL is rebuilt from the roots whenever a root is set.
     */
    object Url {
        const val SERVER = "hapseemate.server"

        /** The root to use for [root]: the setting [SERVER] when it is set, else [root]. */
        @JvmStatic
        fun server(root: String): String = System.getProperty(SERVER) ?: root

        /**
         * The setter stores the new value before calling onBuild, so the rebuild reads the new
         * root. Every endpoint is rebuilt on each assignment, including those under the other
         * roots. Initializers write the backing field directly and do not run the setter.
         */
        @JvmStatic
        var ACCESS_ROOT: String = server(BuildConfig.ACCESS_ROOT)
            set(value) { field = value; onBuild() }
        @JvmStatic
        var USER_ROOT: String = server(BuildConfig.USER_ROOT)
            set(value) { field = value; onBuild() }
        @JvmStatic
        var USER_DO_ROOT: String = server(BuildConfig.USER_DO_ROOT)
            set(value) { field = value; onBuild() }
        @JvmStatic
        var PUSH_MOB_ROOT: String = server(BuildConfig.PUSH_MOB_ROOT)
            set(value) { field = value; onBuild() }
        /**
         * This has no custom setter: changing SUPPORT or PRIVACY_POLICY never triggers onBuild,
         * and no endpoint string is derived from either of them.
         */
        @JvmStatic
        var SUPPORT: String = server(BuildConfig.SUPPORT)
        @JvmStatic
        var PRIVACY_POLICY: String = server(BuildConfig.PRIVACY_POLICY)

        // account (USER_ROOT)
        @JvmField var API_USER_LOGIN_URL = ""
        @JvmField var API_USER_TOKEN_LOGIN_URL = ""
        @JvmField var API_USER_THREE_LOGIN_URL = ""
        @JvmField var API_USER_THREE_OFF_URL = ""
        @JvmField var API_USER_REG_URL = ""
        @JvmField var API_USER_VFCODE_URL = ""
        @JvmField var CHECK_VFCODE_URL = ""
        @JvmField var API_USER_CHECK_ACCOUNT_URL = ""
        @JvmField var API_USER_FORGET_PWD_URL = ""
        @JvmField var API_USER_DELETE = ""
        @JvmField var API_CHANG_PHONE_URL = ""
        @JvmField var API_CHANG_EAMIL_URL = ""

        // devices and sharing (USER_ROOT)
        @JvmField var API_DEV_ADD_URL = ""
        @JvmField var API_DEV_GET_URL = ""
        @JvmField var API_DEV_DEL_URL = ""
        @JvmField var API_DEV_UPDATE_NAME_URL = ""
        @JvmField var API_DEV_UPDATE_PWD_URL = ""
        @JvmField var API_DEV_SHARE_URL = ""
        @JvmField var API_DEV_SHARE_USER_LIST_URL = ""
        @JvmField var API_DEV_UNSHARE_URL = ""
        @JvmField var API_DEV_SHARE_EDIT_AUTHORITY = ""
        @JvmField var API_DEV_SHARE_SIGN_URL = ""
        @JvmField var API_DEV_SHARE_BY_QRCODE_URL = ""
        @JvmField var API_DEVICE_DID = ""

        // versions, device types, banners, ads (USER_DO_ROOT)
        @JvmField var FORCE = ""
        @JvmField var DEVICETYPE = ""
        @JvmField var API_BANNER_URL = ""
        @JvmField var API_ADV_SWITCH = ""
        @JvmField var API_ADV_STATUS = ""
        @JvmField var API_FILE_LIST = ""

        // cloud storage, orders and service pages (ACCESS_ROOT)
        @JvmField var API_CLOUD_AUTH_URL = ""
        @JvmField var API_CLOUD_RECORD_SWITCH_URL = ""
        @JvmField var API_CLOUD_MONTH_FLG_INFO = ""
        @JvmField var API_CLOUD_TS_LIST_INFO = ""
        @JvmField var API_CLOUD_DOWN = ""
        @JvmField var API_CLOUD_DEL = ""
        @JvmField var API_SHARE_CLOUD_BUY = ""
        @JvmField var API_MALL_ORDER_INFO = ""
        @JvmField var API_GGGG_R = ""
        @JvmField var WECHAT_URL = ""
        @JvmField var YEJIANBAOZHANG = ""

        // push mappings, messages and firmware versions (PUSH_MOB_ROOT)
        @JvmField var MAPPING_MOB = ""
        @JvmField var UNMAPPING_MOB = ""
        @JvmField var DELMAPPINGS_MOB = ""
        @JvmField var SYNC_MOB = ""
        @JvmField var ALARM_MOB = ""
        @JvmField var PUSH_MESSAGE = ""
        @JvmField var PUSH_MESSAGE_CLEAN = ""
        @JvmField var PUSH_NET_VERSION_CHECK = ""

        /**
         * Kotlin runs property initializers and init blocks in the order they appear. Placing this
         * block after every field means the roots are already resolved and the "" initializers
         * have already run. If it were placed above the field declarations, those initializers
         * would run afterwards and reset every built URL back to "".
         */
        init {
            onBuild()
        }

        /**
         * Writes every endpoint from the current values of the four rebuilding roots. It is a pure
         * overwrite with no other state, so calling it repeatedly is harmless and the last root
         * assignment wins.
         */
        private fun onBuild() {
            API_USER_LOGIN_URL = "$USER_ROOT/user/login"
            API_USER_TOKEN_LOGIN_URL = "$USER_ROOT/user/tokenLogin"
            API_USER_THREE_LOGIN_URL = "$USER_ROOT/user/threeLogin"
            API_USER_THREE_OFF_URL = "$USER_ROOT/user/threeOff"
            API_USER_REG_URL = "$USER_ROOT/user/register"
            API_USER_VFCODE_URL = "$USER_ROOT/user/vfcode"
            CHECK_VFCODE_URL = "$USER_ROOT/user/checkVfcode"
            API_USER_CHECK_ACCOUNT_URL = "$USER_ROOT/user/checkAccount"
            API_USER_FORGET_PWD_URL = "$USER_ROOT/user/forgetPwd"
            API_USER_DELETE = "$USER_ROOT/user/delete"
            API_CHANG_PHONE_URL = "$USER_ROOT/user/changePhone"
            API_CHANG_EAMIL_URL = "$USER_ROOT/user/changeEmail"

            API_DEV_ADD_URL = "$USER_ROOT/device/add"
            API_DEV_GET_URL = "$USER_ROOT/device/list"
            API_DEV_DEL_URL = "$USER_ROOT/device/delete"
            API_DEV_UPDATE_NAME_URL = "$USER_ROOT/device/updateName"
            API_DEV_UPDATE_PWD_URL = "$USER_ROOT/device/updatePwd"
            API_DEV_SHARE_URL = "$USER_ROOT/device/share"
            API_DEV_SHARE_USER_LIST_URL = "$USER_ROOT/device/shareUsers"
            API_DEV_UNSHARE_URL = "$USER_ROOT/device/unshare"
            API_DEV_SHARE_EDIT_AUTHORITY = "$USER_ROOT/device/shareAccess"
            API_DEV_SHARE_SIGN_URL = "$USER_ROOT/device/shareSign"
            API_DEV_SHARE_BY_QRCODE_URL = "$USER_ROOT/device/shareByQrcode"
            API_DEVICE_DID = "$USER_ROOT/device/did"

            FORCE = "$USER_DO_ROOT/public/checkVer"
            DEVICETYPE = "$USER_DO_ROOT/public/deviceType"
            API_BANNER_URL = "$USER_DO_ROOT/public/banner"
            API_ADV_SWITCH = "$USER_DO_ROOT/public/advSwitch"
            API_ADV_STATUS = "$USER_DO_ROOT/public/advStatus"
            API_FILE_LIST = "$USER_DO_ROOT/public/fileList"

            API_CLOUD_AUTH_URL = "$ACCESS_ROOT/cloud/auth"
            API_CLOUD_RECORD_SWITCH_URL = "$ACCESS_ROOT/cloud/recordSwitch"
            API_CLOUD_MONTH_FLG_INFO = "$ACCESS_ROOT/cloud/monthFlag"
            API_CLOUD_TS_LIST_INFO = "$ACCESS_ROOT/cloud/tsList"
            API_CLOUD_DOWN = "$ACCESS_ROOT/cloud/download"
            API_CLOUD_DEL = "$ACCESS_ROOT/cloud/delete"
            API_SHARE_CLOUD_BUY = "$ACCESS_ROOT/cloud/buy"
            API_MALL_ORDER_INFO = "$ACCESS_ROOT/cloud/orderInfo"
            // This URL ends with an empty token query parameter, so the token value has to be
            // appended after it before the request carries one.
            API_GGGG_R = "$ACCESS_ROOT/cloud/card?token="
            WECHAT_URL = "$ACCESS_ROOT/cloud/wechatToken"
            YEJIANBAOZHANG = "$ACCESS_ROOT/cloud/warranty"

            MAPPING_MOB = "$PUSH_MOB_ROOT/push/mapping"
            UNMAPPING_MOB = "$PUSH_MOB_ROOT/push/unmapping"
            DELMAPPINGS_MOB = "$PUSH_MOB_ROOT/push/delMappings"
            SYNC_MOB = "$PUSH_MOB_ROOT/push/sync"
            ALARM_MOB = "$PUSH_MOB_ROOT/push/alarm"
            PUSH_MESSAGE = "$PUSH_MOB_ROOT/push/messages"
            PUSH_MESSAGE_CLEAN = "$PUSH_MOB_ROOT/push/cleanMessages"
            PUSH_NET_VERSION_CHECK = "$PUSH_MOB_ROOT/push/versionCheck"
        }
    }

    /** Preference keys. */
    object Prefer {
        /**
         * The key under which the login token is stored in preferences.
         */
        const val TOKEN = "token"
    }
}
