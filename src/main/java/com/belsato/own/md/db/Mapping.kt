/*
 * Stores mapping records in a LitePal table, where the mode column separates ordinary entries from
 * two kinds of deletion marker. Each save helper looks up at most one row by its mode's key
 * columns, reuses it or builds a new one, overwrites the fields and saves it, so repeated calls
 * update in place instead of adding rows. The list helpers filter rows by mode, device, mob or
 * delete. The delete helpers remove every row that shares the given record's key columns.
 */
package com.belsato.own.md.db

import com.belsato.own.box.LogBox
import com.belsato.own.box.StringBox
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport
import java.util.ArrayList

class Mapping : LitePalSupport() {

    /**
     * Holds one of the MODE constants. The default 0 equals MODE.普通类型, and the ordinary-row save
     * helpers rely on this because they never assign mode.
     */
    var mode = 0
    var device: String? = null
    /**
     * This is a key column only for MODE.普通类型 rows. The two deletion modes always store null here.
     */
    var mapping: String? = null
    /**
     * This is a key column only for MODE.删除分享类型 rows. The other deletion save helper nulls it.
     */
    var friend: String? = null
    var mob = false
    var delete = false
    /**
     * Both overloads named onSave that write ordinary rows set this to true. onSaveForNoSync never
     * touches it.
     */
    var sync = false


    companion object{

        @JvmStatic
        fun onSave(device:String,mapping:String,mob:Boolean): Mapping {
            LogBox.v("-------Mapping onSave1,普通类型, device>" + device+",mapping:"+mapping+",mob:"+mob)
            var result: Mapping? = null
            // The lookup key is mode, device and mapping, limited to one row. If duplicates exist,
            // only the first one found is updated.
            val list = LitePal.where("mode = ? and device = ? and mapping = ?", MODE.普通类型.toString(), device, mapping).limit(1).find(Mapping::class.java)
            if(list== null || list.size ==0){
                // A new row keeps mode 0, so it matches this same query on the next call.
                result = Mapping()
            }else{
                result = list.first() as Mapping
            }
            result.device = device
            result.mapping = mapping
            result.mob = mob
            // Re-saving an ordinary entry always clears its delete flag.
            result.delete = false
            result.sync = true
            result.save()
            return result
        }

        @JvmStatic
        fun onSave(device:String,mapping:String,mob:Boolean,delete:Boolean): Mapping {
            LogBox.v("-------Mapping onSave1,普通类型, device>" + device+",mapping:"+mapping+",mob:"+mob+",delete:"+delete)
            var result: Mapping? = null
            val list = LitePal.where("mode = ? and device = ? and mapping = ?", MODE.普通类型.toString(), device, mapping).limit(1).find(Mapping::class.java)
            if(list== null || list.size ==0){
                result = Mapping()
            }else{
                result = list.first() as Mapping
            }
            result.device = device
            result.mapping = mapping
            result.mob = mob
            // The caller decides the delete flag here. Otherwise this matches the three-argument
            // overload, including setting sync to true.
            result.delete = delete
            result.sync = true
            result.save()
            return result
        }

        //保存时不改动sync标记
        @JvmStatic
        fun onSaveForNoSync(device:String,mapping:String,mob:Boolean): Mapping {
            LogBox.v("-------Mapping onSaveForNoSync,普通类型, device>" + device+",mapping:"+mapping+",mob:"+mob)
            var result: Mapping? = null
            // A new row is saved with sync at its default of false. An existing row keeps whatever
            // sync value it already had.
            val list = LitePal.where("mode = ? and device = ? and mapping = ?", MODE.普通类型.toString(), device, mapping).limit(1).find(Mapping::class.java)
            if(list== null || list.size ==0){
                result = Mapping()
            }else{
                result = list.first() as Mapping
            }
            result.device = device
            result.mapping = mapping
            result.mob = mob
            result.delete = false
            result.save()
            return result
        }

        @JvmStatic
        fun onSave(device:String): Mapping {
            LogBox.v("-------Mapping onSave2,删除主账号类型, device>" + device)
            var result: Mapping? = null
            // There is at most one row per device in this mode. Both mapping and friend are
            // cleared, and mob and delete are always true.
            val list = LitePal.where("mode = ? and device = ?", MODE.删除主账号类型.toString(), device).limit(1).find(Mapping::class.java)
            if(list== null || list.size ==0){
                result = Mapping()
            }else{
                result = list.first() as Mapping
            }
            result.mode = MODE.删除主账号类型
            result.device = device
            result.mapping = null
            result.friend = null
            result.mob = true
            result.delete = true
            result.save()
            return result
        }

        @JvmStatic
        fun onSave(device:String,friend:String): Mapping {
            LogBox.v("-------Mapping onSave,删除分享类型, device>" + device+",friend:"+friend)
            var result: Mapping? = null
            // Rows in this mode are keyed by device plus friend, so each friend of a device gets
            // its own marker row.
            val list = LitePal.where("mode = ? and device = ? and friend = ?", MODE.删除分享类型.toString(), device, friend).limit(1).find(Mapping::class.java)
            if(list== null || list.size ==0){
                result = Mapping()
            }else{
                result = list.first() as Mapping
            }
            result.mode = MODE.删除分享类型
            result.device = device
            result.mapping = null
            result.friend = friend
            result.mob = true
            result.delete = true
            result.save()
            return result
        }

        @JvmStatic
        fun onDeviceList(device:String): ArrayList<Mapping> {
            var result = ArrayList<Mapping>()
            // Returns only ordinary rows. Deletion markers for the same device are excluded.
            result.addAll(LitePal.where("mode = ? and device = ?", MODE.普通类型.toString(), device).find(Mapping::class.java))
            return result
        }

        @JvmStatic
        fun onDeviceList(device:String,mob:Boolean): ArrayList<Mapping> {
            var result = ArrayList<Mapping>()
            // Boolean columns are compared against the strings "1" and "0". The same encoding
            // appears in every mob and delete filter here.
            result.addAll(LitePal.where("mode = ? and device = ? and mob = ?", MODE.普通类型.toString(), device,if(mob){"1"}else{"0"}).find(Mapping::class.java))
            return result
        }

        @JvmStatic
        fun onTypeList(mob:Boolean): ArrayList<Mapping> {
            var result = ArrayList<Mapping>()
            result.addAll(LitePal.where("mode = ? and mob = ?", MODE.普通类型.toString(),if(mob){"1"}else{"0"}).find(Mapping::class.java))
            return result
        }

        @JvmStatic
        fun onDeleteList(delete:Boolean): ArrayList<Mapping> {
            var result = ArrayList<Mapping>()
            // This query does not filter by mode. Both deletion-marker kinds always have delete
            // true, so they appear in the list for true.
            result.addAll(LitePal.where("delete = ?",if(delete){"1"}else{"0"}).find(Mapping::class.java))
            return result
        }

        @JvmStatic
        fun onTypeDelete(mob:Boolean){
            // Removes ordinary rows with this mob value across all devices.
            LitePal.deleteAll(Mapping::class.java,"mode = ? and mob = ?",MODE.普通类型.toString(),if(mob){"1"}else{"0"})
        }

        @JvmStatic
        fun onDelete(mapping: Mapping){
            // Nothing is deleted for non-ordinary modes or blank keys. Every row sharing device
            // and mapping is removed, not only the instance passed in.
            if(mapping.mode == MODE.普通类型 && !StringBox.isBlank(mapping.device) && !StringBox.isBlank(mapping.mapping)){
                LitePal.deleteAll(Mapping::class.java,"mode = ? and device = ? and mapping = ?",MODE.普通类型.toString(),mapping.device,mapping.mapping)
            }
        }

        @JvmStatic
        fun onTaskDelete(mapping: Mapping){
            when(mapping.mode){
                // Ordinary rows are deliberately left alone here. Only onDelete removes them.
                MODE.普通类型->{
                }
                MODE.删除主账号类型->{
                    if(!StringBox.isBlank(mapping.device)){
                        // The mode value is turned into its numeric string for the query. For
                        // example, 删除主账号类型 becomes "1".
                        LitePal.deleteAll(Mapping::class.java,"mode = ? and device = ?",mapping.mode.toString(),mapping.device)
                    }
                }
                MODE.删除分享类型->{
                    if(!StringBox.isBlank(mapping.device) && !StringBox.isBlank(mapping.friend)){
                        LitePal.deleteAll(Mapping::class.java,"mode = ? and device = ? and friend = ?",mapping.mode.toString(),mapping.device,mapping.friend)
                    }
                }
            }
        }
    }

    /**
     * These are the values stored in the mode column. Queries pass them as strings, so 删除分享类型 is
     * matched as "2".
     */
    object MODE{
        const val 普通类型 = 0
        const val 删除主账号类型 = 1
        const val 删除分享类型 = 2
    }
}
