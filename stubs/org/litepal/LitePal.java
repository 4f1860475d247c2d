// Stand-in for LitePal's entry point: finds and deletes model rows in Android's SQLite (one table per model class).
package org.litepal;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class LitePal {

    public static void initialize(Context context) {
        LitePalDatabase.initialize(context);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /**
     * This takes no ids, unlike LitePal's findAll(Class, long...), which limits the rows to the
     * ids it is given.
     */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return LitePalDatabase.query(modelClass, null, null, null, null);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = LitePalDatabase.query(modelClass, LitePalDatabase.ID + " = ?", new String[]{String.valueOf(id)}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static int delete(Class<?> modelClass, long id) {
        return LitePalDatabase.delete(modelClass, LitePalDatabase.ID + " = ?", new String[]{String.valueOf(id)});
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return LitePalDatabase.delete(modelClass, where, args);
    }
}
