/*
 * Declares message types as nested classes of one object, Opera, with no methods and no shared
 * state. Each class only holds read-only constructor properties. A class with no properties
 * carries meaning solely through its type. None are data classes, so two instances with equal
 * values are still not equal under equals and print without their fields.
 */
package com.belsato.own.app

import android.view.View
import com.belsato.own.md.mate.CameraMate
import com.belsato.own.md.mate.Push
import com.belsato.own.md.mate.Ts
import com.belsato.own.md.old.EpdBean
import com.belsato.own.md.old.EventBaseBean
import com.belsato.own.md.old.LightBean
import com.belsato.own.md.old.ProContentBean

/**
 * 事件传递
 */
object Opera {

    class LoginKeyBoard(val show: Boolean)
    class LoginSure
    class LoginPlaying(val playing: Boolean)

    class MainBottom(val show: Boolean)
    class MainBack
    class MainCamera
    class MainNews
    class MainSave
    class MainMe
    class MainKeyBoard(val show: Boolean)
    class MainBg(val type: Int)
    class MainShareAddSu
    class MainChangeBg
    class MainSign(val pre: Int, val num: Int)
    class MainSync
    class MainClose
    class PrivacyAgree
    class PrivacyUnAgree

    /**
     * state defaults to false, so senders may pass only num.
     */
    class RealSign(val num: Int, val state: Boolean = false)
    /**
     * Both properties are nullable, so a receiver must handle a missing list or path.
     */
    class RealCloudDownloadDialog(val result: ArrayList<Ts>?, val path: String?)
    class RealCloudDownloadNewDialog(val startTs: String?, val durationTime: String?, val path: String?)
    class RealCloudDownloadRunningDialog(val isOK: Boolean)
    class RealCloudDeleteRunningDialog(val isOK: Boolean)
    class RealCloudDeleteDialog(val sameKey: String?)
    class RealQualty(val qualty: Int?)
    class RealLiveContinue
    class RealLiveDisContinue
    class RealFinish
    class RealCloudDeleteDialogNew
    class MorePicEnd(val speed: String)


    /**
     * hour and minute are plain Ints with no range check here; any limit must be enforced where
     * the event is built or read.
     */
    class LightDialog(val enable: Boolean,val channel: Int, val isOpen: Boolean,val hour: Int,val minute: Int)
    class LightView(val position: Int, val isDelete: Boolean)
    class Temp


    class CloudClose
    class HostSettingLEDMode(val mode: Int)
    //声光关闭
    class HostSettingClose

    //账号与安全关闭
    class ChangeAccountClose

    class NetChangeWifi

    class LoginGuide
    class ForgetSue
    /**
     * ForgetSue and ForgetSuee differ only by type, so code matching one never matches the other.
     */
    class ForgetSuee

    class CameraStyle(val isBig: Boolean)
    class CameraListRefresh
    class CameraIP
    class CameraIPRefresh(val path: String, val device: String)
    class CameraDisConnect
    class CameraAdapterRefresh(val device: String?)
    /**
     * The yes flag travels with the id it applies to.
     */
    class CameraKeyError(val yes: Boolean, val id: String)
    class CameraDataBaseKeyError(val cameras: ArrayList<CameraMate>?)
    class CameraUpdate
    class CameraUpdateByDid(val did: String?)

    class NewsSelect
    class NewsDelete
    class NewsDeletebByid(val ids: String)
    class NewsSelectBydid(val dids: String)
    /**
     * The constructor stores the passed EventBaseBean reference itself, so later changes to that
     * bean are visible through data.
     */
    class NewsAdd(val data: EventBaseBean)
    class NewsImgLargen(val yes: Boolean)

    /**
     * The Save and Me events all identify their target by an Int page.
     */
    class SaveSelect(val page: Int)
    class SaveResult(val page: Int)
    class SaveRefresh(val page: Int)
    class MeRefresh(val page: Int)

    class AccountRefresh
    class AccountLogout
    class AccountNewPhone
    class AccountNewEmail

    class KeyDialog
    class KeyLogout

    class RegisterLogout
    class RegisterExist

    class SaveDeletePhoto
    class SaveDeleteVideo

    /**
     * The moved ProContentBean is paired with its index.
     */
    class ProitemMove(val value: ProContentBean, val index: Int)
    class ProitemRefresh(val index: Int)

    class PirSet(val index: Int)
    class AiSet(val index: Int)

    class LightSet(val value: LightBean)

    class ExplosionProofDisassemblySet(val value: EpdBean)

    class NetBox(val type: Int)

    class DeviceReset
    class Finish
    // 更改设备名称后刷新
    class ChangeDevName(val didName: String, val name: String)

    // 实时画质切换
    class RealQQQualty(val qualty: Int?, val type: String?)

    class RealQQSGY(val sgy: Int?, val type: String?)


    class RealSGY(val sgy: Int?)

    class DeleteDev

    /**
     * Both coordinates are nullable Shorts, so either may be absent.
     */
    class ADJUST(val x: Short?, val y: Short?)

    class RealCall(val push: Push, val mobNotifyId: String?)
    class RealCallUp(val did: String, val dev_name: String, val mesg_type: String, val mobNotifyId: String?)

    class isInRegist

    class SettingReBoot

    /**
     * UNADFeedAdView2 has the same fields as this class, but the two are distinct types.
     */
    class UNADFeedAdView(val view: View?, val isAdd: Boolean)

    class UNADFeedAdView2(val view: View?, val isAdd: Boolean)

    class ChangeDevVersion(val did: String, val version: String, val isSuccess: Boolean)
}
