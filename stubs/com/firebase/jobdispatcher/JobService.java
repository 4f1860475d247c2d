// Stand-in for Firebase JobDispatcher's job service (com.firebase.jobdispatcher), under the obfuscated names the app overrides: a = onStartJob, b = onStopJob. Nothing schedules jobs here.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /** onStartJob: true while work is still running. */
    public abstract boolean a(JobParameters job);

    /** onStopJob: true to have the job retried. */
    public abstract boolean b(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
