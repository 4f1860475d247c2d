/*
 * Reads the saved camera list from a local SQLite file and turns each row of the device table into
 * a CameraMate. The isEmpty flag ties the open-helper callbacks to the read: onCreate and
 * onUpgrade create no tables and only raise the flag, so once either has run, getDevList returns
 * an empty list without querying. An SQLiteException while opening or querying also ends in an
 * empty list rather than an error reaching the caller.
 */
package com.belsato.own.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.belsato.own.md.mate.CameraMate;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set to true only by onCreate or onUpgrade; nothing sets it back, so once raised it
     * short-circuits getDevList for the life of this helper.
     */
    private boolean isEmpty; // 是否为空

    public DatabaseHelper(Context context) {
        super(context, "siteEnforcementRecorder.db", null, 1);
        isEmpty = false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        isEmpty = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        isEmpty = true;
    }

    /**
     * 设备信息表
     */
    private static class DeviceTable{
        // 表名
        static final String TABLE_NAME = "device";
        // id
        static final String COLUMN_ID = "d_id";
        // 类型
        static final String COLUMN_TYPE = "d_dev_type";
        // did
        static final String COLUMN_DEVID = "d_devid";
        // 设备名
        static final String COLUMN_NAME = "d_name";
        // 设备密码
        static final String COLUMN_PWD = "d_pwd";
        // 用户id
        static final String COLUMN_USERID = "d_userid";
    }

    /**
     * 获取摄像机列表
     */
    public List<CameraMate> getDevList() {
        List<CameraMate> devices_list = new ArrayList<>();
        // Checked before the database is opened, so on the first call onCreate has not run yet: if
        // the file does not exist, opening it runs onCreate, the query on the new file with no
        // tables throws, and the catch leaves cursor null.
        if (isEmpty) {
            return devices_list;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();// 获得可读数据库
            String table = DeviceTable.TABLE_NAME;
            String columns[] = { DeviceTable.COLUMN_ID, DeviceTable.COLUMN_TYPE, DeviceTable.COLUMN_DEVID, DeviceTable.COLUMN_NAME, DeviceTable.COLUMN_PWD, DeviceTable.COLUMN_USERID};
            String selection = null;
            String selectionArgs[] = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;
            // An SQLiteException from opening or querying, such as a missing device table, is
            // caught below and leaves cursor null, so the loop is skipped and the empty list is
            // returned.
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (SQLiteException e) {
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each column is looked up by name on every row, so the order of the columns array
                // does not matter here.
                int d_id = cursor.getInt(cursor.getColumnIndex(DeviceTable.COLUMN_ID)); // id
                String d_name = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_NAME)); // name
                String d_did = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_DEVID)); // did
                String d_pwd = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_PWD)); // pwd
                String d_type = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_TYPE)); // type
                int d_userId = cursor.getInt(cursor.getColumnIndex(DeviceTable.COLUMN_USERID)); // userid
                // CameraMate takes id, name, did, password and type in this order, which differs
                // from the order of the columns array.
                devices_list.add(new CameraMate(d_id, d_name, d_did, d_pwd, d_type));
            }
            cursor.close();
        }
        return devices_list;
    }
}
