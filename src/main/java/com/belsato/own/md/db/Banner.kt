/*
 * LitePal table of banner entries, with static helpers to upsert one entry by its id, read all
 * entries and clear the table.
 */
package com.belsato.own.md.db

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class Banner : LitePalSupport()
{
    var id = 0
    var title: String? = null
    var url: String? = null
    var imgPath: String? = null
    var imgType = 0

    companion object
    {
        @JvmStatic
        fun onAdd(id: Int, title: String, url: String, imgPath: String, imgType: Int): Long
        {
            // Reuses the stored row with the same id if one exists, so calling again with an
            // existing id overwrites it instead of adding a duplicate; the return value is
            // LitePal's own row id, not the id field.
            val list = LitePal.where("id = ?", id.toString()).limit(1).find(Banner::class.java)
            var banner: Banner
            if (list == null || list.size == 0)
            {
                banner = Banner()
            } else
            {
                banner = list.first()
            }
            banner.id = id
            banner.title = title
            banner.url = url
            banner.imgPath = imgPath
            banner.imgType = imgType
            banner.save()
            return banner.baseObjId
        }

        @JvmStatic
        fun onList(): List<Banner>
        {
            return LitePal.findAll(Banner::class.java)
        }

        @JvmStatic
        fun onDelete()
        {
            LitePal.deleteAll(Banner::class.java)
        }
    }
}
