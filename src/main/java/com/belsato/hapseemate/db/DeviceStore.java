package com.belsato.hapseemate.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belsato.hapseemate.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the devices added on the older setup screens in the device table of the app's device
 * database (the one com.belsato.own.sql.DatabaseHelper reads).
 */
public class DeviceStore {

    private static DeviceStore instance;

    private final SQLiteDatabase db;

    private DeviceStore(Context context) {
        db = context.getApplicationContext().openOrCreateDatabase("siteEnforcementRecorder.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS device (d_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "d_dev_type TEXT, d_devid TEXT, d_name TEXT, d_pwd TEXT, d_userid INTEGER)");
        if (db.getVersion() == 0) {
            db.setVersion(1);
        }
    }

    public static synchronized DeviceStore getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceStore(context);
        }
        return instance;
    }

    /** Adds a device and returns its row id, or -1 when the write fails. */
    public long insertDevice(String type, String name, String password, String did, int userId) {
        ContentValues values = new ContentValues();
        values.put("d_dev_type", type);
        values.put("d_name", name);
        values.put("d_pwd", password);
        values.put("d_devid", did);
        values.put("d_userid", userId);
        return db.insert("device", null, values);
    }

    public long addDevice(String type, String name, String password, String did, int userId) {
        return insertDevice(type, name, password, did, userId);
    }

    /** Sets one column (d_name or d_pwd) of the device row with this id. */
    public void update(long id, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update("device", values, "d_id = ?", new String[]{String.valueOf(id)});
    }

    /** Every device row, each as a DeviceInfo whose dbId is its row id. */
    public List<DeviceInfo> getDevices() {
        List<DeviceInfo> list = new ArrayList<>();
        try (Cursor c = db.query("device", new String[]{"d_id", "d_devid", "d_name", "d_pwd", "d_dev_type"},
                null, null, null, null, "d_id")) {
            while (c.moveToNext()) {
                DeviceInfo d = new DeviceInfo();
                d.dbId = c.getLong(0);
                d.did = c.getString(1);
                d.name = c.getString(2);
                d.password = c.getString(3);
                d.type = c.getString(4);
                list.add(d);
            }
        }
        return list;
    }
}
