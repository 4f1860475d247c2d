/*
 * Keeps task rows keyed by mode and key, and never stores two rows with the same pair. Rows of the
 * query-day deletion mode can be listed back.
 */
package com.belsato.own.md.db

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport
import java.util.ArrayList

class Task : LitePalSupport() {

    var mode = 0
    var key: String? = null

    companion object{

        @JvmStatic
        fun onAdd(mode:Int,key:String):Task?{
            var result:Task? = null
            val list = LitePal.where("mode = ? and key = ?",mode.toString(),key).limit(1).find(Task::class.java)
            if(list == null || list.size == 0){
                result = Task()
                result.mode = mode
                result.key = key
                result.save()
            }
            return result
        }

        @JvmStatic
        fun onCheckDelete():ArrayList<Task>{
            val result = ArrayList<Task>()
            // Only 云存储查询日删除任务 rows are returned. 云存储全部删除任务 rows are never read by this method.
            val list = LitePal.where("mode = ?",MODE.云存储查询日删除任务.toString()).find(Task::class.java)
            if(list != null){
                result.addAll(list)
            }
            return result
        }
    }

    object MODE{
        const val 云存储查询日删除任务 = 0
        const val 云存储全部删除任务 = 1
    }
}
