/*
 * Stores saved devices in a LitePal table where each row's device ID is unique, and converts those
 * rows into CameraMate objects. onAdd and onSave insert a row or overwrite the existing row with
 * the same device ID. onAddNew always builds a fresh row. Each single-field updater loads a row by
 * its database id (the baseObjId that the save methods return and onList hands to CameraMate) and
 * does nothing when that id is missing. onDelete removes rows by device ID, and onList reads every
 * row back.
 */
package com.belsato.own.md.db

import com.belsato.own.box.LogBox
import com.belsato.own.md.mate.CameraMate
import java.util.Date
import org.litepal.LitePal
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

class Device:LitePalSupport() {
    /**
     * 名字
     */
    var name:String?=null
    /**
     * 设备id
     */
    @Column(unique = true)
    var device:String?=null
    /**
     * 设备key
     */
    var key:String?=null
    /**
     * 设备类型
     */
    var type:String?=null
    /**
     * 保存时间
     */
    var time:Date?=null
    /**
     * 是否开启推送
     */
    var mob:Boolean = false

    /**
     * 是否是共享设备，true=是，false=不是
     */
    var isShare:Boolean = false

    /**
     * 主账号的account
     */
    var masterAccount:String? = null

    /**
     * 设备在当前账号的访问权限
     */
    private var access:Int = 0

    /**
     * Written only by onBuildInfo; onList does not copy it into CameraMate.
     */
    var versionBuild:String? = null

    /**
     * Written by onIccid and copied into CameraMate by onList; onAdd leaves it untouched, so it
     * survives a re-save.
     */
    var iccid:String? = null

    /**
     * 获取access
     * @return Int
     */
    fun getAccess(): Int {
        return this.access
    }

    /**
     * 设置访问权限
     * @param access 访问权限
     */
    fun setAccess(access:Int) {
        this.access = access
    }

    companion object{
        /**
         * 保存设备，已存在相同设备ID时更新该记录
         * @param device 设备ID
         * @param key 设备key
         * @param type 设备类型
         * @return Long 返回id
         */
        @JvmStatic
        fun onAdd(device:String?, key:String?, mob:Boolean, type:String?, name:String?,access:Int,isShare:Boolean,masterAccount:String?):Long{
            // Looks up the existing row for this device ID; limit(1) matches the unique column.
            var dev = LitePal.where("device = ?", device).limit(1).find(Device::class.java)
            var list: Device
            // With no match a new object is inserted; otherwise the loaded row is changed in
            // place, so save() updates it and keeps its baseObjId.
            if (dev==null|| dev.size==0){
                list = Device()
            }else{
                list = dev.first()
            }
            list.device = device
            list.key = key
            list.mob = mob
            list.name = name
            list.type = type
            list.setAccess(access)
            // The timestamp is refreshed on every call, including updates of an existing row.
            list.time = Date()
            list.isShare = isShare
            list.masterAccount = masterAccount
            list.save()
            // baseObjId is filled in by save(), so this is the row id for both new and updated
            // rows.
            return list.baseObjId
        }

        /**
         * 保存摄像机当前的数据（did、密码、名字、类型、推送方式、分享），同 onAdd
         */
        @JvmStatic
        fun onSave(mate: CameraMate): Long {
            // The camera password is stored as the key, isMobPush as mob, dev_type as type and
            // isShareDevice as isShare.
            return onAdd(mate.did, mate.pw, mate.isMobPush, mate.dev_type, mate.name, mate.access, mate.isShareDevice, mate.masterAccount)
        }

        /**
         * 删除设备ID的记录
         */
        @JvmStatic
        fun onDelete(device: String?): Int {
            // Returns the number of deleted rows, which is 0 when no row has this device ID.
            return LitePal.deleteAll(Device::class.java, "device = ?", device)
        }

        /**
         * 新建并保存设备
         * @param device 设备ID
         * @param key 设备key
         * @param type 设备类型
         * @return Long 返回id
         */
        @JvmStatic
        fun onAddNew(device:String?, key:String?, mob:Boolean, type:String?, name:String?,access:Int,isShare:Boolean,masterAccount:String?):Long{
            // Unlike onAdd, this skips the lookup by device ID and always starts from a new
            // object.
            var list = Device()
            list.device = device
            list.key = key
            list.mob = mob
            list.name = name
            list.type = type
            list.setAccess(access)
            list.time = Date()
            list.isShare = isShare
            list.masterAccount = masterAccount
            list.saveOrUpdate()
            return list.baseObjId
        }

        /**
         * 用于修改设备名字
         * @param id 数据库id
         * @param name 名字
         */
        @JvmStatic
        fun onName(id:Int,name:String?){
            // find returns null when no row has this id, and the update is then skipped.
            val list = LitePal.find(Device::class.java,id.toLong())

            if (list!=null){
                list.name = name
                list.save()
            }
        }

        /**
         * 更新iccid
         * @param id Int
         * @param iccid String
         */
        @JvmStatic
        fun onIccid(id:Int,iccid:String?){
            val list = LitePal.find(Device::class.java,id.toLong())
            if (list!=null){
                list.iccid = iccid
                list.save()
            }
        }

        /**
         * 更新key
         * @param id 数据库id
         * @param key 新的key
         */
        @JvmStatic
        fun onKey(id:Int,key:String?){
            val list = LitePal.find(Device::class.java,id.toLong())

            if (list!=null){
                // Logs the row's access and share flag before the key is overwritten.
                LogBox.v("-----Device-onKey:access>${list.getAccess()},isshare>${list.isShare}")
                list.key = key
                list.save()
            }
        }

        /**
         * 更新key和访问权限
         * @param id 数据库id
         * @param key 新的key
         */
        @JvmStatic
        fun onKey(id:Int,key:String?,access:Int){
            val list = LitePal.find(Device::class.java,id.toLong())

            if (list!=null){
                // Unlike the two-argument overload, this one also replaces the stored access
                // value.
                LogBox.v("-----Device-onKey:access>${list.getAccess()},isshare>${list.isShare}")
                list.key = key
                list.setAccess(access)
                list.save()
            }
        }

        /**
         * 用于修改主账号
         * @param id 数据库id
         * @param masterAccount 主账号
         */
        @JvmStatic
        fun onMasterAccount(id:Int,masterAccount:String?){
            val list = LitePal.find(Device::class.java,id.toLong())

            if (list!=null){
                list.masterAccount = masterAccount
                list.save()
            }
        }

        /**
         * 用于获取所有设备
         * @return ArrayList<CameraMate> 返回设备集合
         */
        @JvmStatic
        fun onList():ArrayList<CameraMate>{
            // Each row becomes one CameraMate, and baseObjId is narrowed from Long to Int for its
            // id.
            val list = LitePal.findAll(Device::class.java)
            val poc = ArrayList<CameraMate>()
            list.forEach { i->
                poc.add(CameraMate(i.baseObjId.toInt(),i.name,i.device,i.key,i.type,i.isShare,i.masterAccount).also {c->
                    c.isMobPush = i.mob
                    // mob, access and iccid are not constructor arguments, so they are copied onto
                    // the new CameraMate afterwards.
                    c.access = i.getAccess()
                    c.iccid = i.iccid
                })
            }
            return poc
        }

        /**
         * Saves the build string in versionBuild on the row with this id; a missing id does
         * nothing.
         */
        @JvmStatic
        fun onBuildInfo(id:Int,buildInfo:String?){
            val list = LitePal.find(Device::class.java,id.toLong())

            if (list!=null){
                list.versionBuild = buildInfo
                list.save()
            }
        }
    }
}
