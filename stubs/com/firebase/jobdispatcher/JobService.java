// Stand-in for Firebase JobDispatcher's job service (com.firebase.jobdispatcher). Nothing schedules jobs here.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /** True while work is still running. */
    public abstract boolean onStartJob(JobParameters job);

    /** True to have the job retried. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
