package com.belsato.hapseemate.e;

import android.content.Context;

/**
 * The older settings hub's name for the device table (com.belsato.hapseemate.db.DeviceStore): a
 * new name, b new password, of the device row with the given id.
 */
public class DeviceStore {

    private final com.belsato.hapseemate.db.DeviceStore store;

    private DeviceStore(com.belsato.hapseemate.db.DeviceStore store) {
        this.store = store;
    }

    public static DeviceStore a(Context context) {
        return new DeviceStore(com.belsato.hapseemate.db.DeviceStore.getInstance(context));
    }

    public void a(String name, long id) {
        store.update(id, "d_name", name);
    }

    public void b(String password, long id) {
        store.update(id, "d_pwd", password);
    }
}
