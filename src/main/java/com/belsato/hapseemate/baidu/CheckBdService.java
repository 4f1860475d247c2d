/*
 * Keeps the Baidu push service alive. onCreate stores the instance in a static field and puts the
 * service in the foreground. Each start then launches a thread whose loop calls keepPushAlive,
 * which checks the running services every ten seconds and restarts push work through PushManager
 * when the push service is absent. InnerService runs the same loop on a second thread, using the
 * static instance as its Runnable, so CheckBdService.onCreate must run before it. Removing the
 * task from either service starts CheckBdService again.
 */
package com.belsato.hapseemate.baidu;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.belsato.hapseemate.R;
import com.belsato.hapseemate.SplashScreenActivity;

import java.util.List;

/**
 * 双进程守护+心跳保活 百度推送服务
 */
public class CheckBdService extends Service implements Runnable {
    /**
     * Set in onCreate and read by isServiceRunning, keepPushAlive and InnerService; those static
     * paths need it non-null, so they depend on this service having been created first.
     */
    private static CheckBdService serviceInstance; //将类的本身赋值给该变量，以便于调用该类以外的方法，同时也可以作为判断是此类是否开启
    private final String processName = "com.raltazo.ihomecare:bdservice_v1"; //此Service运行的进程名称
    /**
     * Holds only the thread started by onStartCommand; InnerService keeps its own thread
     * separately.
     */
    private Thread workerThread = null; //放在后台的工作线程
    private static boolean running = false; //是否运行

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before startForegroundCompat, because that call starts InnerService, whose
        // onStartCommand passes this instance to a new Thread.
        serviceInstance = this;
        startForegroundCompat();
    }

    //启动service
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This notification, with a fixed title and running text, is posted under id 2018, apart
        // from the 20112 id used by startForegroundCompat and InnerService.
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, SplashScreenActivity.class), 0))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle("iHomeCare")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("iHomeCare is running")
                .setWhen(System.currentTimeMillis());
        // A worker thread is started only when none is alive, so repeated starts keep one loop;
        // keepPushAlive is synchronized, so it takes turns with the inner loop.
        startForeground(2018, builder.build());
        //里面有各种配置，可以配小图标，大图标，title,desc,声音，震动等。
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new Thread(this, "out_thread"); //开始运行，当线程父类(Runnable)传入时，会调用run()方法
            workerThread.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again and starts a new loop if the old thread is gone.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);

        // Only this service's thread is interrupted here; the inner_thread loop stops only in
        // InnerService.onDestroy.
        if (workerThread != null) {
            try {
                workerThread.interrupt(); //尝试中断线程并结束出了问题的线程
            } catch (Exception ignored) {
            }
        }
        super.onDestroy(); //杀掉服务
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent localIntent = new Intent(this, CheckBdService.class); //当Service被移除，系统清理，或者滑掉终止应用；重新启动该Service
        startService(localIntent); //重启该Service
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void run() {
        // Exits once the thread is interrupted; each pass calls keepPushAlive, which blocks for about ten seconds.
        while (!Thread.currentThread().isInterrupted()) {
            keepPushAlive();
        }
    }

    /**
     * 判断指定类名的service是否在运行
     *
     * @param serviceClassName:要检查的service的完整类名
     * @return 是否在运行
     */
    private static boolean isServiceRunning(String serviceClassName) {
        // Scans every running service that ActivityManager reports and stops at the first whose
        // class name matches exactly. That entry counts as running only with a nonzero pid, so an
        // entry with pid 0, an empty list or no match all return false.
        final ActivityManager activityManager = (ActivityManager) (serviceInstance.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services.size() <= 0)
            return false;
        boolean isRunning = false;
        int i = 0;
        for (i = 0; i < services.size(); i++) {
            ActivityManager.RunningServiceInfo info = services.get(i);
            if (info.service.getClassName().toString().equals(serviceClassName)) {
                isRunning = (info.pid == 0) ? false : true;
                break;
            }
        }
        return isRunning;
    }

    /*
     * 百度推送服务未运行时重新启动推送，每10秒检查一次
     */
    private static synchronized void keepPushAlive() {

        // When the push SDK's service is absent: if push is disabled, resumeWork turns it back on;
        // otherwise startWork binds again with the key from the baidu_push_key resource, and
        // PushRecevice.onBind receives the result.
        if (!isServiceRunning("com.baidu.android.pushservice.PushService")) {
            if (!PushManager.isPushEnabled(serviceInstance.getApplicationContext())) {

                PushManager.resumeWork(serviceInstance.getApplicationContext());

            } else {

                PushManager.startWork(serviceInstance.getApplicationContext(), 0, serviceInstance.getString(R.string.baidu_push_key));
            }
        }

        try {
            // This sleep is the only pacing of run()'s loop; an interrupt is printed and the
            // interrupt flag is restored, so the loop ends after the service is destroyed.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Holds foreground id 20112 just long enough to stop itself, and runs a second copy of the
     * keep-alive loop on inner_thread, with CheckBdService's instance as the Runnable.
     */
    public static class InnerService extends Service      //辅助移除前台通知的Service
    {
        private Thread innerThread = null; //利用2个Service运行的不同的线程，双线程给Service进行同步任务检查，如果没有被启动即进行启动

        @Override
        public void onCreate() {
            super.onCreate();
            // Uses the same id 20112 that CheckBdService.startForegroundCompat uses, so both
            // services refer to one notification.
            startForeground(20112, buildForegroundNotification(this));
            stopSelf(); //停止自身，同一ID的前台通知随之移除
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // This thread runs the outer service's run() loop and shares the static lock on
            // keepPushAlive. A new thread is made on every start, with no alive check as in the
            // outer service.
            innerThread = new Thread(serviceInstance, "inner_thread"); //开始运行线程
            innerThread.start();
            return START_STICKY;
        }


        @Override
        public void onDestroy() {
            stopForeground(true);
            if (innerThread != null) {
                try {
                    innerThread.interrupt();
                } catch (Exception ignored) {
                }
            }
            super.onDestroy();
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            Log.i("onTaskRemoved", "inner------");
            Intent localIntent = new Intent(this, CheckBdService.class); //尝试重启主Service
            startService(localIntent);
            super.onTaskRemoved(rootIntent);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private void startForegroundCompat() {
        if (Build.VERSION.SDK_INT < 18) // Android 4.3(18)以前 给service设置前台Notification
        {
            // Below API 18 an empty Notification is passed and InnerService is not started.
            startForeground(20112, new Notification());
        } else // Android 4.3(18)及以后 用同一个通知ID启动InnerService，InnerService停止时通知被移除
        {
            startForeground(20112, buildForegroundNotification(this));
            // InnerService is started only after this service holds id 20112, so its
            // startForeground and stopSelf act on the same id.
            startService(new Intent(this, InnerService.class));
        }
    }


    /*
     * 构造要在前台显示的Notification
     */
    private static Notification buildForegroundNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
        //这些配置包括声音，震动，未读信息个数，图片等
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, SplashScreenActivity.class), 0))     //设置PendingIntent
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))          //设置下拉列表中的图标(大图标)
                .setContentTitle("下拉列表中的Title")                    //设置下拉列表中的标题
                .setSmallIcon(R.mipmap.ic_launcher)                      //设置状态栏内的小图标
                .setContentText("要显示的内容")                            //设置下拉显示的内容
                .setWhen(System.currentTimeMillis());                     //设置该通知发生的时间

        Notification notification = builder.build();
        // Assigning rather than adding leaves the default sound as the only default applied.
        notification.defaults = Notification.DEFAULT_SOUND;        //设置默认声音
        return notification;
    }
}
