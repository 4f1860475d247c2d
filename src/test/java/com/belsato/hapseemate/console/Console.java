package com.belsato.hapseemate.console;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.ixrelor.ipcam.lib.view.CameraOpenGLView.TextureCameraView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The console start: runs the app under Robolectric as Android would (the manifest's Application, then its
 * launcher Activity), prints the current screen and takes commands from -Dconsole.args (';'-separated) and stdin:
 * click <id|text>, type <id> <text>, back, start <activity class> [key=value ...], wait <ms>, png <file>,
 * wifi <ssid>, drag <id>, rotate, quit. It does the phone's part: screens are paused, stopped, restarted and
 * destroyed as on a phone, results go back to the screen that asked, task flags and launch modes are followed,
 * runtime permissions are granted, and laid-out video views get their surfaces.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {Console.FrameLayer.class, Console.Player.class, Console.OwnReceivers.class})
public class Console {

    /** The video view's hardware layer, which the test host lacks: once a decoded frame is drawn, its picture is a plain grey one (the test frames carry none). */
    @Implements(TextureView.class)
    public static class FrameLayer extends ShadowTextureView {
        @Implementation
        protected Bitmap getBitmap(Bitmap bitmap) {
            if (bitmap != null && realView instanceof TextureCameraView && ((TextureCameraView) realView).isHaveImage()) bitmap.eraseColor(Color.DKGRAY);
            return bitmap;
        }
    }

    /** A video view plays as the framework's own does, through the phone's media player (Robolectric's keeps no player). */
    @Implements(VideoView.class)
    public static class Player extends ShadowSurfaceView {
    }

    /** A phone keeps each screen's receivers apart: a screen that closes cannot unregister one that another screen registered. */
    @Implements(className = "android.app.ContextImpl")
    public static class OwnReceivers extends ShadowContextImpl {
        @Implementation
        @Override
        protected void unregisterReceiver(android.content.BroadcastReceiver receiver) {
            if (closing != null && registeredBy.containsKey(receiver) && registeredBy.get(receiver) != closing) throw new IllegalArgumentException("Receiver not registered: " + receiver);
            super.unregisterReceiver(receiver);
        }
    }

    public static void main(String[] args) {
        if (System.getProperty("robolectric.graphicsMode", "").isEmpty()) {
            System.setProperty("robolectric.graphicsMode",
                    System.getProperty("os.arch").contains("64") && !System.getProperty("os.arch").contains("aarch") ? "NATIVE" : "LEGACY");
        }
        StandIns.start();
        Result result = new JUnitCore().run(Console.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A screen of the task: its controller, who started it for which request, results waiting for it. */
    private static final class Screen {
        final ActivityController<? extends Activity> ctrl;
        final Screen caller;
        final int request;
        final List<Object[]> results = new ArrayList<>();
        boolean resumed, stopped;
        Object answered;

        Screen(ActivityController<? extends Activity> ctrl, Screen caller, int request) {
            this.ctrl = ctrl;
            this.caller = caller;
            this.request = request;
        }

        Activity a() {
            return ctrl.get();
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Set<View> surfaced = Collections.newSetFromMap(new WeakHashMap<>());
    private static final java.util.Map<android.content.BroadcastReceiver, Activity> registeredBy = new WeakHashMap<>();
    private static Activity closing; // the screen being destroyed
    private int toasts;
    private final Set<ShadowApplication.Wrapper> told = Collections.newSetFromMap(new WeakHashMap<>());
    private Intent sticky;

    @Test
    public void run() throws Exception {
        StandIns.phone();
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) shadowOf(app).grantPermissions(asked); // as by a user who taps Allow
        wifi("HomeNet"); // the phone starts on a Wi-Fi network
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch, -1);
        settle();
        show();
        List<String> commands = new ArrayList<>();
        for (String c : System.getProperty("console.args", "").split(";")) if (!c.trim().isEmpty()) commands.add(c.trim());
        for (String c : commands) if (!exec(c)) return;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty() && !exec(line.trim())) return;
        }
    }

    private boolean exec(String line) throws Exception {
        System.out.println("> " + line);
        String[] w = line.split("\\s+", 3);
        try {
            switch (w[0]) {
                case "quit":
                    return false;
                case "click": {
                    View v = find(line.substring(6).trim());
                    if (v == null) { System.out.println("no view " + line.substring(6)); return true; }
                    tap(v);
                    break;
                }
                case "type": {
                    View v = find(w[1]);
                    if (v instanceof TextView) {
                        v.requestFocus(); // as a tap on the field does
                        shadowOf(top().a()).setCurrentFocus(v);
                        ((TextView) v).setText(w.length > 2 ? w[2] : "");
                    } else System.out.println("no text view " + w[1]);
                    break;
                }
                case "back": {
                    List<View> ws = windows();
                    View win = ws.isEmpty() ? top().a().getWindow().getDecorView() : ws.get(ws.size() - 1);
                    long now = SystemClock.uptimeMillis();
                    win.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                    shadowOf(Looper.getMainLooper()).idle(); // the finger lifts after the down's frame is drawn
                    KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0);
                    // a window that opened on the down takes the focus: the page's up comes cancelled, as on a phone
                    win.dispatchKeyEvent(ws.containsAll(windows()) ? up : KeyEvent.changeFlags(up, KeyEvent.FLAG_CANCELED));
                    break;
                }
                case "start": {
                    String[] p = line.split("\\s+");
                    Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), p[1]);
                    for (int k = 2; k < p.length; k++) extra(i, p[k]);
                    open(i, -1);
                    break;
                }
                case "wait":
                    pass(Long.parseLong(w[1]));
                    break;
                case "wifi":
                    wifi(w[1]);
                    break;
                case "drag": {
                    View v = find(w[1]);
                    if (v == null) { System.out.println("no view " + w[1]); return true; }
                    drag(v, w.length > 2 && w[2].equals("up"));
                    break;
                }
                case "set": set(line.split("\\s+")); break;
                case "swipe": swipe(w[1]); break;
                case "rotate":
                    rotate();
                    break;
                case "png":
                    png(w[1]);
                    return true;
                case "push": StandIns.push(line.split("\\s+")); break;
                case "broadcast": StandIns.broadcast(line.split("\\s+"), Console::extra, this::registrar); break;
                case "alarm": StandIns.alarm(line.split("\\s+")); break;
                case "qr": StandIns.qr(top() == null ? null : top().a()); break;
                case "hear": StandIns.hear(); break;
                default:
                    System.out.println("commands: click <id|text>, type <id> <text>, back, start <class> [k=v ...], wait <ms>, png <file>, wifi <ssid>, drag <id> [up], set <id> [n] <value>, swipe <id>, rotate,"
                            + " push <k=v ...>, broadcast <receiver class> <action> [k=v ...], alarm <did> [type], qr, hear, quit");
                    return true;
            }
        } catch (RuntimeException e) {
            System.out.println("error: " + e);
        }
        settle();
        show();
        return true;
    }

    /** key=value (String), key=i:5 (int), key=l:5 (long), key=b:true (boolean). */
    private static void extra(Intent i, String kv) {
        int eq = kv.indexOf('=');
        String k = kv.substring(0, eq), v = kv.substring(eq + 1);
        if (v.startsWith("i:")) i.putExtra(k, Integer.parseInt(v.substring(2)));
        else if (v.startsWith("l:")) i.putExtra(k, Long.parseLong(v.substring(2)));
        else if (v.startsWith("b:")) i.putExtra(k, Boolean.parseBoolean(v.substring(2)));
        else i.putExtra(k, v);
    }

    private Screen top() {
        return stack.peek();
    }

    /** Starts an intent as the system would: from the top screen, for a result when request >= 0. */
    private void open(Intent intent, int request) {
        Screen from = top();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
            if (r != null && app.getPackageName().equals(r.activityInfo.packageName)) c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
        }
        Class<? extends Activity> cls = null;
        try {
            if (c != null) cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            cls = null;
        }
        if (cls == null) { // another app's screen: nothing answers here, as if the user backed out of it
            System.out.println("== another app: " + intent + (request >= 0 ? " (comes back cancelled)" : ""));
            if (from != null) {
                if (request >= 0) from.results.add(new Object[]{request, Activity.RESULT_CANCELED, null});
                pause(from);
                stop(from);
                resume(from);
            }
            return;
        }
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        String library = "";
        try {
            mode = app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // a library's screen that works through a service this phone lacks (Google's sign-in hub):
            // shown blank, so that back leaves it cancelled as the user would
            library = " (a library's screen, shown blank; back leaves it cancelled)";
            cls = Activity.class;
        }
        int flags = intent.getFlags();
        List<Screen> gone = new ArrayList<>();
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            gone.addAll(stack);
        } else {
            Screen same = null;
            for (Screen s : stack) if (s.a().getClass() == cls && !s.a().isFinishing()) { same = s; break; }
            boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
            if (same != null && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK)) {
                for (Screen s : stack) { if (s == same) break; gone.add(s); }
                if (!singleTop) gone.add(same);
                else { System.out.println("== to " + cls.getName() + " (new intent)"); newIntent(same, intent, gone); return; }
            } else if (same != null && same == from && singleTop) {
                System.out.println("== to " + cls.getName() + " (new intent)");
                newIntent(same, intent, gone);
                return;
            }
        }
        System.out.println("== starting " + c.getClassName() + library);
        if (from != null) pause(from);
        Screen s = new Screen(Robolectric.buildActivity(cls, intent), request >= 0 ? from : null, request);
        stack.push(s);
        step(() -> s.ctrl.setup().windowFocusChanged(true));
        noteReceivers();
        s.resumed = true;
        if (from != null && covers(s.a())) stop(from);
        for (Screen g : gone) finishAndClose(g);
    }

    private void newIntent(Screen s, Intent intent, List<Screen> gone) {
        Screen was = top();
        pause(was);
        for (Screen g : gone) finishAndClose(g);
        s.ctrl.newIntent(intent);
        resume(s);
    }

    /** A translucent or floating screen leaves the one below it visible (paused, not stopped). */
    private static boolean covers(Activity a) {
        TypedArray t = a.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        boolean see = t.getBoolean(0, false) || t.getBoolean(1, false);
        t.recycle();
        return !see;
    }

    private void pause(Screen s) {
        if (!s.resumed || s.a().isDestroyed()) return;
        s.resumed = false;
        step(() -> s.ctrl.windowFocusChanged(false).pause());
    }

    private void stop(Screen s) {
        if (s.stopped || s.a().isDestroyed()) return;
        s.stopped = true;
        step(() -> s.ctrl.saveInstanceState(new Bundle()).stop());
        shown(s, false); // a stopped screen is not drawn or laid out
    }

    /** What the window manager does for a screen that is stopped or started again. */
    private static void shown(Screen s, boolean shown) {
        View decor = s.a().getWindow().getDecorView();
        decor.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        if (decor.getViewRootImpl() == null) return;
        try {
            java.lang.reflect.Method m = decor.getViewRootImpl().getClass().getDeclaredMethod("setWindowStopped", boolean.class);
            m.setAccessible(true);
            m.invoke(decor.getViewRootImpl(), !shown);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Brings a screen back to the front: restarted if stopped, its waiting results delivered, then resumed. */
    private void resume(Screen s) {
        if (s.resumed || s.a().isDestroyed()) return;
        step(() -> {
            if (s.stopped) {
                shown(s, true);
                s.ctrl.restart();
                s.stopped = false;
            }
            for (Object[] r : s.results) shadowOf(s.a()).internalCallDispatchActivityResult(null, (Integer) r[0], (Integer) r[1], (Intent) r[2]);
            s.results.clear();
            s.ctrl.resume().windowFocusChanged(true);
        });
        s.resumed = true;
    }

    private void finishAndClose(Screen s) {
        if (!s.a().isFinishing()) s.a().finish();
        pause(s);
        close(s);
    }

    /** Takes a finished screen off the task and destroys it; its result waits for the screen that asked. */
    private void close(Screen s) {
        stack.remove(s);
        Activity a = s.a();
        if (s.caller != null && stack.contains(s.caller)) {
            ShadowActivity sa = shadowOf(a);
            s.caller.results.add(new Object[]{s.request, sa.getResultCode(), sa.getResultIntent()});
        }
        if (a.isDestroyed()) return;
        stop(s);
        closing = a;
        step(s.ctrl::destroy);
        closing = null;
    }

    /** A step of a screen's lifecycle; what the app throws is printed and the console goes on. */
    private static void step(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            System.out.println("error: " + e);
            e.printStackTrace(System.out);
        }
    }

    /** Runs what is due on the main thread, follows started and finished activities. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult r : started) { open(r.intent, r.requestCode); changed = true; }
            List<Screen> finished = new ArrayList<>();
            for (Screen s : stack) if (s.a().isFinishing() || s.a().isDestroyed()) finished.add(s);
            for (Screen s : finished) { pause(s); stack.remove(s); }
            if (!finished.isEmpty()) {
                for (Screen s : finished) close(s); // results reach the callers before they resume
                if (top() != null) resume(top());
                changed = true;
            }
            noteReceivers();
            if (top() != null) {
                changed |= answerPermissions(top());
                surfaces();
            }
            if (!changed) break;
        }
        toasts();
    }

    /** A runtime permission request is answered as by a user who taps Allow. */
    private static boolean answerPermissions(Screen s) {
        ShadowActivity.PermissionsRequest r = shadowOf(s.a()).getLastRequestedPermission();
        if (r == null || r == s.answered) return false;
        s.answered = r;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        int[] granted = new int[r.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        s.a().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
        return true;
    }

    /** Laid-out video views get their surface as a phone's renderer gives it; a decoded frame is drawn on it. */
    private void surfaces() {
        for (View w : windows()) forEach(w, v -> {
            if (v.getWidth() == 0 || !v.isShown()) return;
            if (v instanceof TextureView) {
                TextureView t = (TextureView) v;
                TextureView.SurfaceTextureListener l = t.getSurfaceTextureListener();
                if (t.getSurfaceTexture() == null) {
                    SurfaceTexture st = new SurfaceTexture(0);
                    t.setSurfaceTexture(st);
                    if (l != null) l.onSurfaceTextureAvailable(st, t.getWidth(), t.getHeight());
                } else if (l != null && t instanceof TextureCameraView && ((TextureCameraView) t).isHaveImage()) {
                    l.onSurfaceTextureUpdated(t.getSurfaceTexture());
                }
            } else if (v instanceof SurfaceView && surfaced.add(v)) {
                SurfaceHolder h = ((SurfaceView) v).getHolder();
                for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
                    cb.surfaceCreated(h);
                    cb.surfaceChanged(h, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
                }
            }
        });
    }

    /** Prints the toasts shown since the last look; a toast with its own view by the texts in it. */
    private void toasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = toasts; i < shown.size(); i++) {
            View v = shown.get(i).getView();
            StringBuilder text = new StringBuilder();
            if (v != null) forEach(v, t -> { if (t instanceof TextView) text.append(text.length() > 0 ? " " : "").append(((TextView) t).getText()); });
            else text.append(toastText(shown.get(i)));
            if (text.length() > 0) System.out.println("toast: " + text);
        }
        toasts = shown.size();
    }

    /** A text toast's text, which Robolectric keeps in its shadow alone. */
    private static String toastText(Toast toast) {
        try {
            Field f = ShadowToast.class.getDeclaredField("text");
            f.setAccessible(true);
            Object text = f.get(shadowOf(toast));
            return text == null ? "" : text.toString();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets real time pass (background threads, sockets) while the main thread's clock goes on with it. */
    private void pass(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        }
    }

    /** The phone joins that Wi-Fi network: connection info, scan results and the network-change broadcasts. */
    @SuppressWarnings("deprecation")
    private void wifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        String bssid = String.format("02:00:00:00:%02x:%02x", (ssid.hashCode() >> 8) & 0xff, ssid.hashCode() & 0xff);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setNetworkId(Math.abs(ssid.hashCode() % 1000) + 1);
        shadowOf(info).setRssi(-50);
        shadowOf(info).setFrequency(2412);
        shadowOf(wm).setConnectionInfo(info);
        List<ScanResult> scan = new ArrayList<>();
        if (wm.getScanResults() != null) for (ScanResult r : wm.getScanResults()) if (!ssid.equals(r.SSID)) scan.add(r);
        scan.add(ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", -50, 2412));
        shadowOf(wm).setScanResults(scan);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(net).setExtraInfo("\"" + ssid + "\"");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        shadowOf(cm).setActiveNetworkInfo(net);
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, net).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        sticky = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, net)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI);
        broadcast(sticky);
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) cb.onAvailable(cm.getActiveNetwork());
        if (top() != null) step(() -> top().ctrl.windowFocusChanged(false).windowFocusChanged(true)); // as back from the system's Wi-Fi settings
        System.out.println("wifi: joined " + ssid);
    }

    /** A system broadcast to the registered receivers, each handed the screen that registered it, as on a phone. */
    private void broadcast(Intent intent) {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (!w.intentFilter.matchAction(intent.getAction())) continue;
            Context to = registrar(w.broadcastReceiver, w.context);
            told.add(w);
            new Handler(Looper.getMainLooper()).post(() -> w.broadcastReceiver.onReceive(to, intent));
        }
    }

    /** The context a registered receiver is handed: the screen that registered it, else the one Robolectric kept. */
    private Context registrar(android.content.BroadcastReceiver receiver, Context kept) {
        return registeredBy.containsKey(receiver) ? registeredBy.get(receiver) : kept;
    }

    /**
     * Robolectric keeps the application's context for a receiver; a receiver is taken as registered by the screen in front.
     * A new registration for the connectivity broadcast gets the last one, as the system keeps it (sticky).
     */
    private void noteReceivers() {
        if (top() == null) return;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (!registeredBy.containsKey(w.broadcastReceiver)) registeredBy.put(w.broadcastReceiver, top().a());
            if (told.add(w) && sticky != null && w.intentFilter.matchAction(sticky.getAction())) {
                Context to = registrar(w.broadcastReceiver, w.context);
                new Handler(Looper.getMainLooper()).post(() -> w.broadcastReceiver.onReceive(to, sticky));
            }
        }
    }

    /** A finger pulls down over the view (pull to refresh), or pushes up from its bottom (load more at a list's end). */
    private static void drag(View v, boolean up) {
        float x = v.getWidth() / 2f, y = up ? v.getHeight() - 10 : 10;
        finger(v, x, y, x, up ? y - 600 : y + 600);
    }

    /** A finger goes down at (x0, y0) of the view, moves to (x1, y1) in 200 ms and is lifted there. */
    private static void finger(View v, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x0, at[1] + y0, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, at[0] + x0 + (x1 - x0) * i / 10, at[1] + y0 + (y1 - y0) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, at[0] + x1, at[1] + y1, 0));
    }

    /**
     * set <id> [n] <value>: the n-th seek bar or picker (default the first) in that view, else around it, is moved
     * as a finger does: a seek bar dragged from its thumb to that progress, a wheel turned item by item to the item
     * with that text (else that position).
     */
    private void set(String[] p) {
        View v = find(p[1]);
        v = v == null ? null : control(v, p.length > 3 ? Integer.parseInt(p[2]) : 1, SeekBar.class, NumberPicker.class);
        String value = p[p.length - 1];
        if (v instanceof SeekBar) {
            SeekBar bar = (SeekBar) v;
            float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight(), y = bar.getHeight() / 2f;
            float from = bar.getPaddingLeft() + width * (bar.getProgress() - bar.getMin()) / (bar.getMax() - bar.getMin());
            finger(bar, from, y, bar.getPaddingLeft() + width * (Integer.parseInt(value) - bar.getMin()) / (bar.getMax() - bar.getMin()), y);
            System.out.println("set: progress " + bar.getProgress());
        } else if (v instanceof NumberPicker) {
            NumberPicker wheel = (NumberPicker) v;
            String[] items = wheel.getDisplayedValues();
            int to = items == null ? Integer.parseInt(value) : wheel.getMinValue() + Arrays.asList(items).indexOf(value);
            if (items != null && to < wheel.getMinValue()) to = wheel.getMinValue() + Integer.parseInt(value);
            to = Math.max(wheel.getMinValue(), Math.min(wheel.getMaxValue(), to));
            try {
                java.lang.reflect.Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
                turn.setAccessible(true); // as the wheel does under a finger: the listener hears each item it passes
                for (int n = wheel.getMaxValue() - wheel.getMinValue(); n > 0 && wheel.getValue() != to; n--) {
                    turn.invoke(wheel, wheel.getValue() + (to > wheel.getValue() ? 1 : -1), true);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause() != null ? e.getCause() : e); // what the app throws is printed
            }
            System.out.println("set: item " + (items == null ? wheel.getValue() : items[wheel.getValue() - wheel.getMinValue()]));
        } else System.out.println("no seek bar or picker " + p[1]);
    }

    /** swipe <id>: a finger swipes the pager (that view, or the first one in or around it) from right to left, to its next page. */
    private void swipe(String key) {
        View v = find(key);
        ViewPager pager = v == null ? null : (ViewPager) control(v, 1, ViewPager.class);
        if (pager == null) { System.out.println("no pager " + key); return; }
        float y = pager.getHeight() / 2f;
        finger(pager, pager.getWidth() * 0.9f, y, pager.getWidth() * 0.2f, y);
        for (int frame = 0; frame < 50; frame++) { // the page settles, frame by frame as the screen is drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        System.out.println("swipe: page " + pager.getCurrentItem());
    }

    /** The n-th view of those kinds in the view, else in its parents, nearest first. */
    private static View control(View v, int n, Class<?>... kinds) {
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            List<View> found = new ArrayList<>();
            forEach(at, c -> { for (Class<?> k : kinds) if (k.isInstance(c) && c.isShown()) { found.add(c); break; } });
            if (found.size() >= n) return found.get(n - 1);
        }
        return null;
    }

    /** Turns the phone: the top screen is told of the new configuration or recreated, as its manifest entry says. */
    private void rotate() {
        boolean land = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        surfaced.clear();
        Activity was = top().a();
        top().ctrl.configurationChange();
        if (top().a() != was) top().ctrl.visible().windowFocusChanged(true); // recreated
        System.out.println("rotated to " + (land ? "portrait" : "landscape"));
    }

    /** A tap: a row of a list, grid or spinner is an item click with its position, else the clickable view's click.
     *  As on a phone, a disabled clickable view (or list) takes the touch and does nothing; a disabled plain view passes it on. */
    private static void tap(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable() || c.hasOnClickListeners()) { if (c.isEnabled()) c.performClick(); else disabled(c); return; }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                if (!list.isEnabled()) { disabled(list); return; }
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
    }

    private static void disabled(View v) {
        String id = idName(v);
        System.out.println((id == null ? v.getClass().getSimpleName() : id) + " is disabled");
    }

    /** The windows of the top screen (its own, its dialogs and popups), bottom first. */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        if (top() == null) return out;
        Activity a = top().a();
        try {
            Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field f = g.getClass().getDeclaredField("mViews");
            f.setAccessible(true);
            for (View w : new ArrayList<>((List<View>) f.get(g))) {
                if (w == a.getWindow().getDecorView()) out.add(0, w); // a screen's dialogs and popups lie over it
                else if (w.getVisibility() == View.VISIBLE && w.isAttachedToWindow() && activityOf(w.getContext()) == a) out.add(w);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The top-most view with that id name or text: windows top first, children last to first. */
    private View find(String key) {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View v = find(ws.get(i), key);
            if (v != null) return v;
        }
        return null;
    }

    private View find(View v, String key) {
        if (!v.isShown()) return null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View f = find(g.getChildAt(i), key);
                if (f != null) return f;
            }
        }
        if (key.equals(idName(v))) return v;
        if (v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText()))) return v;
        return null;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private interface Visit {
        void view(View v);
    }

    private static void forEach(View v, Visit visit) {
        visit.view(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) forEach(((ViewGroup) v).getChildAt(i), visit);
    }

    private void show() {
        if (top() == null) { System.out.println("== no screen (app finished)"); return; }
        System.out.println("== " + top().a().getClass().getName());
        for (View w : windows()) {
            if (w != top().a().getWindow().getDecorView()) {
                String kind = w.getClass().getSimpleName().startsWith("Popup") ? "popup" : "dialog";
                for (Dialog d : ShadowDialog.getShownDialogs()) if (d.getWindow() != null && d.getWindow().peekDecorView() == w) kind = "dialog " + d.getClass().getName();
                System.out.println("== " + kind);
            }
            dump(w, "  ");
        }
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = "";
        if (v instanceof EditText) text = " [" + ((EditText) v).getText() + "] hint=\"" + ((EditText) v).getHint() + "\"";
        else if (v instanceof TextView && ((TextView) v).getText().length() > 0) text = " \"" + ((TextView) v).getText() + "\"";
        if (v instanceof CompoundButton) text += ((CompoundButton) v).isChecked() ? " [on]" : " [off]";
        if (!v.isEnabled() && (v.isClickable() || v.hasOnClickListeners())) text += " [disabled]";
        boolean plain = id == null && text.isEmpty();
        if (!plain) System.out.println(indent + v.getClass().getSimpleName() + (id == null ? "" : " #" + id) + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), plain ? indent : indent + "  ");
        }
    }

    private void png(String file) throws Exception {
        List<View> ws = windows();
        View r = ws.get(ws.size() - 1);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, r.getWidth()), Math.max(1, r.getHeight()), Bitmap.Config.ARGB_8888);
        r.draw(new Canvas(bmp));
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
