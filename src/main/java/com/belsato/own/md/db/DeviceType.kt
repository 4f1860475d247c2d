/*
 * Holds device type configuration rows in a LitePal table, and each row also serves as a
 * SectionEntity whose isHeader flag marks section headers. Both onAdd overloads upsert a row: they
 * search for one matching bigType, id and isHead, overwrite it if found, and otherwise create a
 * new one. onList returns every row, and onDelete empties the table.
 */
package com.belsato.own.md.db

import com.chad.library.adapter.base.entity.SectionEntity
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

/**
 * 设备类型配置表。
 * @param isHeader Boolean
 */
class DeviceType(override val isHeader: Boolean) : LitePalSupport(),SectionEntity {
    var id:Int = 0
    var bigType:Int = 0
    var bigName:String?=null
    var devType:String?=null
    var devName:String?=null
    var connectType:String?=null
    var imgPath:String?=null
    /**
     * Persisted copy of the header flag; queries in onAdd match on this column, not on isHeader.
     */
    var isHead:Boolean = false

    override fun toString(): String {
        return "DeviceType(id=$id, bigType=$bigType, bigName=$bigName, devType=$devType, devName=$devName, connectType=$connectType, imgPath=$imgPath, isHead=$isHead)"
    }

    companion object{
        /**
         * 保存设备类型，已存在时更新该记录
         */
        @JvmStatic
        fun onAdd(id:Int, bigType:Int, bigName:String, devType:String, devName:String, connectType:String, imgPath:String,isHead:Boolean):Long{
            // The boolean column is compared as "1" or "0"; for bigType 2, id 5 and a header, the
            // arguments are "2", "5", "1".
            val dev = LitePal.where("bigType = ? and id = ? and isHead = ? ", bigType.toString(),id.toString(),if (isHead) "1" else "0").limit(1).find(DeviceType::class.java)
            val list: DeviceType = if (dev==null|| dev.size==0){
                // A new row gets isHead as its isHeader too, so both flags agree.
                DeviceType(isHead)
            }else{
                dev.first()
            }
            list.id = id
            list.bigType = bigType
            list.bigName = bigName
            list.devType = devType
            list.devName = devName
            list.connectType = connectType
            list.imgPath = imgPath
            list.isHead = isHead
            // Inserts when the object is new, otherwise updates the matched row; the returned
            // baseObjId identifies it either way.
            list.save()
            return list.baseObjId
        }

        /**
         * 保存设备类型，已存在时更新该记录
         * @param deviceType DeviceType
         * @return Long
         */
        @JvmStatic
        fun onAdd(deviceType:DeviceType):Long{
            val dev = LitePal.where("bigType = ? and id = ? and isHead = ? ", deviceType.bigType.toString(),deviceType.id.toString(),if (deviceType.isHead) "1" else "0").limit(1).find(DeviceType::class.java)
            val list: DeviceType = if (dev==null|| dev.size==0){
                // A new row takes isHeader from the argument, while the isHead column is copied
                // from deviceType.isHead below.
                DeviceType(deviceType.isHeader)
            }else{
                dev.first()
            }
            list.id = deviceType.id
            list.bigType = deviceType.bigType
            list.bigName = deviceType.bigName
            list.devType = deviceType.devType
            list.devName = deviceType.devName
            list.connectType = deviceType.connectType
            list.imgPath = deviceType.imgPath
            list.isHead = deviceType.isHead
            list.save()
            return list.baseObjId
        }

        /**
         * 用于获取所有设备类型
         * @return List<DeviceType> 返回设备类型集合
         */
        @JvmStatic
        fun onList():List<DeviceType>{
            // No conditions, so every stored type is returned, headers and non-headers alike.
            val list = LitePal.findAll(DeviceType::class.java)
            return list
        }

        @JvmStatic
        fun onDelete(){
            // Removes every row in the table.
            LitePal.deleteAll(DeviceType::class.java)
        }
    }
}
