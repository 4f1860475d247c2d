// Stand-in for Firebase JobDispatcher's job parameters (com.firebase.jobdispatcher).
package com.firebase.jobdispatcher;

public class JobParameters {
}
