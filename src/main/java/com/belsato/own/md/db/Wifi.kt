/*
 * Tracks wifi and key pairs in a LitePal table, each with a map flag and a last-touched time.
 * onCheckAdd inserts or refreshes a pair, and onMap marks a row as mapped. onListTarget picks the
 * most recently touched mapped row for a wifi and prunes the others.
 */
package com.belsato.own.md.db

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport
import java.util.ArrayList
import java.util.Date

class Wifi : LitePalSupport() {

    var wifi: String? = null
    var key: String? = null
    var map = false
    var time: Date? =null

    fun onMap(){
        this.map = true
        this.time = Date()
        this.save()
    }

    companion object{

        @JvmStatic
        fun onCheckAdd(wifi:String?,key:String?): Wifi {
            var result:Wifi? = null
            val list = LitePal.where("wifi = ? and key = ?",wifi,key).limit(1).find(Wifi::class.java)
            if(list ==null || list.size == 0){
                result = Wifi()
                result.wifi = wifi
                result.key = key
                result.map = false
                result.time = Date()
                result.save()
            }else{
                result = list[0]!!
                result.time = Date()
                result.save()
            }
            return result!!
        }

        @JvmStatic
        fun onListTarget(wifi:String?):Wifi?{
            var result:Wifi? = null
            // Ordered by time ascending, so the last mapped row in the list is the most recently
            // touched one.
            val list = LitePal.where("wifi = ?",wifi).order("time").find(Wifi::class.java)
            if(list != null && !list.isEmpty()){
                val delete = ArrayList<Wifi>()
                list.forEach {
                    if(it.map){
                        delete.add(it)
                    }
                }
                // If no row is mapped, every row for this wifi is deleted and null is returned.
                if(delete.isEmpty()){
                    list.forEach {
                        it.delete()
                    }
                }else{
                    // Only mapped rows other than the newest are deleted, and unmapped rows
                    // survive. For example, with A mapped at t1, B unmapped at t2 and C mapped at
                    // t3, the method returns C, deletes A and keeps B.
                    result = delete[delete.size-1]
                    delete.remove(result)
                    delete.forEach {
                        it.delete()
                    }
                }
            }
            return result
        }
    }
}
