package com.belsato.hapseemate.console;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The console start: runs the app under Robolectric as Android would (the manifest's Application, then its
 * launcher Activity), prints the current screen and takes commands from -Dconsole.args (';'-separated) and stdin:
 * click <id|text>, type <id> <text>, back, start <activity class> [key=value ...], wait <ms>, png <file>, quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Console {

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

    private final Deque<Activity> stack = new ArrayDeque<>();
    private String lastToast;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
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
                    while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                    v.performClick();
                    break;
                }
                case "type": {
                    View v = find(w[1]);
                    if (v instanceof TextView) ((TextView) v).setText(w.length > 2 ? w[2] : "");
                    else System.out.println("no text view " + w[1]);
                    break;
                }
                case "back": {
                    Dialog d = ShadowDialog.getLatestDialog();
                    if (d != null && d.isShowing()) d.onBackPressed(); else if (top() != null) top().onBackPressed();
                    break;
                }
                case "start": {
                    String[] p = line.split("\\s+");
                    Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), p[1]);
                    for (int k = 2; k < p.length; k++) extra(i, p[k]);
                    open(i);
                    break;
                }
                case "wait":
                    pass(Long.parseLong(w[1]));
                    break;
                case "png":
                    png(w[1]);
                    return true;
                case "push": StandIns.push(line.split("\\s+")); break;
                case "broadcast": StandIns.broadcast(line.split("\\s+"), Console::extra); break;
                case "alarm": StandIns.alarm(line.split("\\s+")); break;
                case "qr": StandIns.qr(top()); break;
                default:
                    System.out.println("commands: click <id|text>, type <id> <text>, back, start <class> [k=v ...], wait <ms>, png <file>, quit,"
                            + " push <k=v ...>, broadcast <receiver class> <action> [k=v ...], alarm <did> [type], qr");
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

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== starting " + cls.getName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        stack.push(a);
    }

    private Activity top() {
        return stack.peek();
    }

    /** Runs what is due on the main thread, follows started and finished activities. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && top() != null) next = shadowOf(top()).getNextStartedActivity();
            boolean changed = false;
            while (!stack.isEmpty() && (top().isFinishing() || top().isDestroyed())) { stack.pop(); changed = true; }
            if (next != null && next.getComponent() != null) { open(next); changed = true; }
            if (!changed) break;
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("toast: " + toast);
        lastToast = toast;
    }

    /** Lets real time pass (background threads, sockets) while the main thread's clock goes on with it. */
    private void pass(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        }
    }

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) return d.getWindow().getDecorView();
        return top() == null ? null : top().getWindow().getDecorView();
    }

    private View find(String key) {
        View r = root();
        View v = r == null ? null : find(r, key);
        if (v == null && top() != null && r != top().getWindow().getDecorView()) v = find(top().getWindow().getDecorView(), key);
        return v;
    }

    private View find(View v, String key) {
        if (!v.isShown()) return null;
        if (key.equals(idName(v))) return v;
        if (v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key);
                if (f != null) return f;
            }
        }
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

    private void show() {
        if (top() == null) { System.out.println("== no screen (app finished)"); return; }
        System.out.println("== " + top().getClass().getName());
        dump(top().getWindow().getDecorView(), "  ");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            System.out.println("== dialog " + d.getClass().getName());
            dump(d.getWindow().getDecorView(), "  ");
        }
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = "";
        if (v instanceof EditText) text = " [" + ((EditText) v).getText() + "] hint=\"" + ((EditText) v).getHint() + "\"";
        else if (v instanceof TextView && ((TextView) v).getText().length() > 0) text = " \"" + ((TextView) v).getText() + "\"";
        boolean plain = id == null && text.isEmpty();
        if (!plain) System.out.println(indent + v.getClass().getSimpleName() + (id == null ? "" : " #" + id) + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), plain ? indent : indent + "  ");
        }
    }

    private void png(String file) throws Exception {
        View r = root();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, r.getWidth()), Math.max(1, r.getHeight()), Bitmap.Config.ARGB_8888);
        r.draw(new Canvas(bmp));
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
