/*
 * A scheduled job that only logs. Returning false from onStartJob tells the dispatcher that no
 * work is still running, and returning false from onStopJob means a stopped job is not retried.
 */
package com.belsato.hapseemate.gcm;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i("aaaa","Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
