/*
 * Records event entries (name, device, event code and creation time) in a LitePal table. It reads
 * them all back as EventBaseBean objects for display.
 */
package com.belsato.own.md.db

import com.belsato.own.box.DateUtils
import com.belsato.own.md.old.EventBaseBean
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport
import java.util.ArrayList
import java.util.Date

class P2P : LitePalSupport() {

    var name: String? = null
    var device: String? = null
    var event = 0
    var time: Date? =null

    /**
     * Fills this instance, stamps it with the current time and saves it. It returns baseObjId, the
     * row id LitePal assigns on save.
     */
    fun onAdd(name:String?,device:String?,event:Int):Long{
        this.name = name
        this.device = device
        this.event = event
        this.time = Date()
        this.save()
        return baseObjId
    }

    companion object{

        @JvmStatic
        fun onList():ArrayList<EventBaseBean>{
            // Loads every row with no filter or ordering. Each row becomes a bean carrying its row
            // id, its time formatted by DateUtils.getCurrentDayTime, and a fixed -1 as the last
            // argument.
            var list = LitePal.findAll(P2P::class.java)
            var array = ArrayList<EventBaseBean>()
            list.forEach {
                val id = it.baseObjId
                val name = it.name
                val device = it.device
                val event_type = it.event
                val time = DateUtils.getCurrentDayTime(it.time)
                val bean = EventBaseBean(id,name,device,event_type,time,-1)
                array.add(bean)
            }
            return array
        }
    }
}
