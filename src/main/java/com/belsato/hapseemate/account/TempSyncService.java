/*
 * A sync service that binds the system to one shared sync adapter. Each sync run only tells
 * observers of TempAccountProvider.CONTENT_URI that its data changed, and no data is moved.
 */
package com.belsato.hapseemate.account;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

/**
 * 本地驱动(数据同步服务驱动)
 */
public class TempSyncService  extends Service {

    /**
     * Static and created under syncLock, so every instance of this service hands out the same
     * adapter.
     */
    private static TempSyncAdapter syncAdapter;
    private static final Object syncLock = new Object();

    @Override
    public void onCreate() {
        synchronized (syncLock) {
            if (syncAdapter == null)
                syncAdapter = new TempSyncAdapter(getApplicationContext(), true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }


    static class TempSyncAdapter extends AbstractThreadedSyncAdapter{

        public TempSyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
            // The false argument (syncToNetwork) keeps this notification from itself asking for an
            // upload sync.
            getContext().getContentResolver().notifyChange(TempAccountProvider.CONTENT_URI, null, false);
        }
    }



}
