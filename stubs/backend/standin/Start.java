/*
 * Each script line goes through execute, which either works the top window's views or calls a
 * receiver method of UnityPlayer.currentActivity by reflection. Then pump idles the main looper
 * and repeats startNext and closeFinished until neither of them changes anything, so the
 * activities the app starts or finishes in response are handled before the next line. The tasks
 * list is the only back stack: its last entry is the top activity, and each entry keeps its caller
 * and its start request. launch pauses the old top before it sets up the new activity. Tests call
 * open first, then run, and read the results through top, texts, shows and outside.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.unity3d.player.UnityPlayer;

/**
 * Start console (stubs/, test scope): the host's part of a run. Robolectric creates the Application
 * from the manifest; this starts the backend stand-in, launches the manifest's launcher activity and
 * plays Unity and the person from the script named by -Dstart.script (a file, or a pipe: it is read
 * as it comes), one command a line:
 * <ul>
 * <li>{@code <receiver method> [args]}: a public method of the game activity (the player's
 * currentActivity); a {...} object is one argument, the last argument takes the rest of the line;</li>
 * <li>{@code type <view id> <text>}, {@code click <view id | text>}, {@code back}: on the
 * top window;</li>
 * <li>{@code phone <number>}: the device's line number (SIM ready);</li>
 * <li>{@code wait [seconds]}: runs the main looper and pending network replies (default 2 s);</li>
 * <li>{@code screen}: prints the top window's visible texts and saves it as target/screens/NN.png.</li>
 * </ul>
 * It also does the system's part: activities the app starts are launched on top (results go back
 * to the caller when they finish), finished ones are closed, permission requests are answered
 * "allow", toasts are printed. The log (logcat) and each UnitySendMessage print as they happen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** An activity the console runs, with who started it for a result. */
    private static class Task {
        ActivityController<? extends Activity> controller;
        Activity caller;
        /** The app's start request, null for the launcher activity. */
        ShadowActivity.IntentForResult started;
        boolean paused;
    }

    private final List<Task> tasks = new ArrayList<Task>();
    private final List<Intent> outside = new ArrayList<Intent>();
    private Application app;
    private int toasts;
    private int screens;

    @Test
    public void run() throws Exception {
        if (ShadowLog.stream == null) {
            // the Application's log so far, then the rest as it happens
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                System.out.println("VDIWEA".charAt(Math.max(0, Math.min(5, item.type - 2))) + "/" + item.tag + ": " + item.msg);
            }
            ShadowLog.stream = System.out;
        }
        open();
        // read as it comes, so a pipe can feed it while the person reads the log (an SMS code)
        BufferedReader script = Files.newBufferedReader(Paths.get(System.getProperty("start.script")), StandardCharsets.UTF_8);
        for (String line = script.readLine(); line != null; line = script.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                execute(line);
                pump();
            } catch (IllegalStateException | IllegalArgumentException e) {
                System.out.println("  " + e.getMessage());
            } catch (Throwable e) {
                (e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace(System.out);
            }
        }
    }

    /** Starts the backend stand-in (it lives as long as the JVM) and launches the manifest's launcher activity, as the home screen does; tests drive the app from here. */
    public Start open() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        launch(launch, null, null);
        pump();
        return this;
    }

    /** Runs script lines as the start does, for a test: a failing command throws. */
    public Start run(String... lines) throws Exception {
        for (String line : lines) {
            try {
                execute(line);
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            }
            pump();
        }
        return this;
    }

    /** The activity on top of the console's stack. */
    public Activity top() {
        return tasks.isEmpty() ? null : tasks.get(tasks.size() - 1).controller.get();
    }

    /** The intents the app started that no activity of the app takes (browser, gallery, QQ ...), oldest first. */
    public List<Intent> outside() {
        return new ArrayList<Intent>(outside);
    }

    /** Whether a line of the top window's visible texts holds this text. */
    public boolean shows(String text) {
        for (String line : texts()) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The top window's visible texts, as screen prints them. */
    public List<String> texts() {
        List<String> lines = new ArrayList<String>();
        for (View v : shown(topWindow(), new ArrayList<View>())) {
            String line = describe(v);
            if (line != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    private void execute(String line) throws Exception {
        String[] split = firstArg(line);
        String command = split[0];
        String rest = split[1];
        if (command.equals("wait")) {
            long end = System.currentTimeMillis() + (long) (1000 * (rest.isEmpty() ? 2 : Double.parseDouble(rest)));
            do {
                pump();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            } while (System.currentTimeMillis() < end);
        } else if (command.equals("screen")) {
            screen();
        } else if (command.equals("phone")) {
            TelephonyManager manager = app.getSystemService(TelephonyManager.class);
            shadowOf(manager).setLine1Number(rest);
            shadowOf(manager).setSimState(TelephonyManager.SIM_STATE_READY);
        } else if (command.equals("back")) {
            View root = topWindow();
            long now = SystemClock.uptimeMillis();
            root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        } else if (command.equals("type")) {
            String[] arg = firstArg(rest);
            View view = find(topWindow(), arg[0]);
            if (!(view instanceof EditText)) {
                throw new IllegalStateException("no edit field " + arg[0]);
            } else {
                ((EditText) view).setText(arg[1]);
            }
        } else if (command.equals("click")) {
            View view = find(topWindow(), rest);
            if (view == null || !view.isShown() || !view.isEnabled()) {
                throw new IllegalStateException("nothing shown and enabled to click: " + rest);
            } else {
                view.performClick();
            }
        } else {
            receive(command, rest);
        }
    }

    /** Unity's call of a receiver method of the player activity (the launched game activity). */
    private void receive(String name, String rest) throws Exception {
        Activity game = UnityPlayer.currentActivity;
        Method method = null;
        for (Method m : game.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getDeclaringClass() != Object.class && !m.getDeclaringClass().getName().startsWith("android.")) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("unknown command " + name);
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String[] arg = i < types.length - 1 ? firstArg(rest) : new String[]{rest, ""};
            rest = arg[1];
            Class<?> t = types[i];
            args[i] = t == int.class ? (Object) Integer.valueOf(arg[0]) : t == long.class ? (Object) Long.valueOf(arg[0])
                    : t == float.class ? (Object) Float.valueOf(arg[0]) : t == boolean.class ? (Object) Boolean.valueOf(arg[0]) : arg[0];
        }
        Object result = method.invoke(game, args);
        if (method.getReturnType() != void.class) {
            System.out.println("  = " + result);
        }
    }

    /** The first argument of s (a {...} object is one) and the rest: {argument, rest}. */
    private static String[] firstArg(String s) {
        int end = s.indexOf(' ');
        if (s.startsWith("{")) {
            int depth = 0;
            boolean quoted = false;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (quoted) {
                    if (c == '\\') {
                        i++;
                    } else if (c == '"') {
                        quoted = false;
                    }
                } else if (c == '"') {
                    quoted = true;
                } else if (c == '{') {
                    depth++;
                } else if (c == '}' && --depth == 0) {
                    end = i + 1;
                    break;
                }
            }
        }
        if (end < 0) {
            end = s.length();
        }
        return new String[]{s.substring(0, end), s.substring(end).trim()};
    }

    /** The view with this id name, else a shown text view with this text. */
    public View find(View root, String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(key, "id", "android");
        }
        View view = id != 0 ? root.findViewById(id) : null;
        if (view != null) {
            return view;
        }
        for (View v : shown(root, new ArrayList<View>())) {
            if (v instanceof TextView && key.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /** The last added visible root of the window manager that takes touches (no toast), an activity's own window below its dialogs and popups. */
    public static View topWindow() {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        View top = null;
        for (View root : roots) {
            boolean touchable = (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
            if (root.getVisibility() == View.VISIBLE && touchable && (top == null || layer(root) >= layer(top))) {
                top = root;
            }
        }
        if (top == null) {
            throw new IllegalStateException("no window");
        }
        return top;
    }

    private static int layer(View root) {
        return ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : 1;
    }

    /** The view and its shown descendants, in drawing order. */
    private static List<View> shown(View view, List<View> out) {
        if (view.getVisibility() == View.VISIBLE) {
            out.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** One screen line of a view, or null: [id] text, edit fields, check state. */
    private String describe(View view) {
        // a resource id has a package byte; an id made in code has none, and no name
        String id = view.getId() != View.NO_ID && (view.getId() >>> 24) != 0 ? "[" + app.getResources().getResourceEntryName(view.getId()) + "] " : "";
        if (!(view instanceof TextView)) {
            return view.isClickable() && !id.isEmpty() ? id + "(clickable)" : null;
        }
        TextView t = (TextView) view;
        String text = t.getText().toString();
        if (t.getTransformationMethod() instanceof PasswordTransformationMethod) {
            text = text.replaceAll(".", "*");
        }
        if (view instanceof EditText) {
            text = "edit: " + (text.isEmpty() ? "(" + t.getHint() + ")" : text);
        } else if (view instanceof CompoundButton) {
            text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text;
        } else if (text.isEmpty()) {
            return null;
        }
        return id + (view.isEnabled() ? "" : "(disabled) ") + text.replace("\n", "\n    ");
    }

    private void screen() throws Exception {
        View root = topWindow();
        for (String line : texts()) {
            System.out.println("  " + line);
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens", String.format(Locale.ROOT, "%02d.png", ++screens));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + file.getPath());
        }
    }

    /** Runs the main looper and the system's part until nothing more happens. */
    private void pump() throws Exception {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = startNext() | closeFinished();
        }
        if (toasts < shadowOf(app).getShownToasts().size()) {
            // the latest toast: its text, or the texts of its own view
            toasts = shadowOf(app).getShownToasts().size();
            View view = ShadowToast.getLatestToast().getView();
            String text = view == null ? ShadowToast.getTextOfLatestToast() : "";
            for (View v : view == null ? new ArrayList<View>() : shown(view, new ArrayList<View>())) {
                text += describe(v) != null ? " " + describe(v) : "";
            }
            System.out.println("(toast) " + text);
        }
    }

    private void launch(Intent intent, Activity caller, ShadowActivity.IntentForResult started) throws Exception {
        Task top = tasks.isEmpty() ? null : tasks.get(tasks.size() - 1);
        if (top != null && !top.paused) {
            // Only onPause runs for the covered activity. On a device the system also stops an
            // activity once a new one covers it, so here it stays started, and it gets no onStop
            // until it finishes.
            top.controller.pause();
            top.paused = true;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("(activity) " + cls.getSimpleName() + " starts");
        Task task = new Task();
        task.caller = caller;
        task.started = started;
        task.controller = Robolectric.buildActivity(cls, intent).setup();
        tasks.add(task);
    }

    /** Launches the next activity the app started; outside the app it is only printed. */
    private boolean startNext() throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
        if (next == null) {
            return false;
        }
        Intent intent = next.intent;
        Activity caller = tasks.isEmpty() ? null : tasks.get(tasks.size() - 1).controller.get();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && caller != null) {
            // an activity's or fragment's permission request: the system dialog, answered "allow"
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, allow(names));
            shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, data);
            return true;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        ComponentName component = info == null ? intent.getComponent() : new ComponentName(info.activityInfo.packageName,
                // an activity-alias starts its target
                info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : info.activityInfo.name);
        // Such an intent is only recorded. On a device it opens the other app, and startActivity
        // throws ActivityNotFoundException when nothing resolves it, but this step raises no error
        // in that case.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("(outside the app) " + intent);
            outside.add(intent);
            return true;
        }
        launch(new Intent(intent).setComponent(component), caller, next);
        return true;
    }

    /** Closes finished activities; a result goes to its caller, the one below resumes. */
    private boolean closeFinished() {
        boolean changed = false;
        for (int i = tasks.size() - 1; i >= 0; i--) {
            Task task = tasks.get(i);
            Activity activity = task.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == tasks.size() - 1;
            tasks.remove(i);
            if (!task.paused) {
                task.controller.pause();
            }
            if (task.started != null && task.started.requestCode >= 0 && task.caller != null && !task.caller.isDestroyed()) {
                shadowOf(task.caller).receiveResult(task.started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            Task below = tasks.isEmpty() ? null : tasks.get(tasks.size() - 1);
            if (wasTop && below != null && below.paused) {
                below.controller.resume();
                below.paused = false;
            }
            task.controller.stop().destroy();
            System.out.println("(activity) " + activity.getClass().getSimpleName() + " finished");
            changed = true;
        }
        return changed;
    }

    private int[] allow(String[] permissions) {
        shadowOf(app).grantPermissions(permissions);
        System.out.println("(system) permissions allowed: " + Arrays.toString(permissions));
        // A zero-filled array reports every permission as PackageManager.PERMISSION_GRANTED. The
        // real system reports the user's choice for each permission, and a denied one is
        // PERMISSION_DENIED (-1).
        return new int[permissions.length];
    }
}
