// Stand-in for LitePal's model base class: saves, updates and deletes the model's row in Android's SQLite.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePalDatabase;

public class LitePalSupport {
    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean save() {
        ContentValues values = LitePalDatabase.values(this);
        if (baseObjId > 0) {
            return LitePalDatabase.update(getClass(), values, LitePalDatabase.ID + " = ?",
                    new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = LitePalDatabase.insert(getClass(), values);
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        return true;
    }

    public boolean saveOrUpdate(String... conditions) {
        if (conditions.length == 0) {
            return save();
        }
        long[] ids = LitePalDatabase.ids(getClass(), conditions);
        if (ids.length == 0) {
            return save();
        }
        ContentValues values = LitePalDatabase.values(this);
        for (long id : ids) {
            LitePalDatabase.update(getClass(), values, LitePalDatabase.ID + " = ?", new String[]{String.valueOf(id)});
        }
        baseObjId = ids[0];
        return true;
    }

    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = LitePalDatabase.delete(getClass(), LitePalDatabase.ID + " = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }
}
