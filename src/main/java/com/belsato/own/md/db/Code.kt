/*
 * LitePal table of sent codes keyed by account and type. onAdd stores or overwrites the record and
 * stamps it one minute ahead, onCheck reads that stamp as the remaining wait before a resend, and
 * onVerify returns the stored verify value.
 */
package com.belsato.own.md.db

import com.belsato.own.box.StringBox
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport
import java.util.Date

class Code : LitePalSupport()
{
    var account:String? = null
    var type = 0
    var code:String? = null
    var verify:String? = null
    var time:Date? = null
    
    companion object
    {
        @JvmStatic
        fun onAdd(account:String, code:String, verify:String, type:Int)
        {
            // One record per account and type, so a new code replaces the previous one.
            val list = LitePal.where("account = ? and type = ?", account, type.toString()).limit(1).find(Code::class.java)
            val record: Code
            if (list == null || list.size == 0)
            {
                record = Code()
            }else
            {
                record = list.first()
            }
            record.account = account
            record.code = code
            record.verify = verify
            record.type = type
            // time marks when the record stops blocking a resend: now plus 60000 ms.
            record.time = Date(System.currentTimeMillis() + (1000 * 60))
            record.save()
        }

        @JvmStatic
        fun onVerify(account: String, type: Int): String{
            val list = LitePal.where("account = ? and type = ?", account, type.toString()).limit(1).find(Code::class.java)
            // A missing record and a blank verify value both give an empty string.
            if (list == null || list.size <= 0){
                return ""
            }else if (StringBox.isBlank(list.first().verify)){
                return ""
            }
            return list.first().verify!!
        }

        //判断是否发送过验证码  -1就是空
        @JvmStatic
        fun onCheck(account:String, type:Int):Long
        {
            val list = LitePal.where("account = ? and type = ?", account, type.toString()).limit(1).find(Code::class.java)
            return if (list == null || list.size == 0)
            {
                -1
            } else
            {
                // Returns the milliseconds left before the stamp, e.g. 45000 when 15 s have
                // passed; once the stamp is reached the record is deleted and -1 is returned, the
                // same as when no record exists.
                val cTime = System.currentTimeMillis()
                val aTime = list.first().time!!.time
                val time = aTime - cTime
                if (time > 0)
                {
                    time
                } else if (time < (1000 * 60 * 10))
                {
                    list.first().delete()
                    -1
                } else
                {
                    -1
                }
            }
        }
    }
}
