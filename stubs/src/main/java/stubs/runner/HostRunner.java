/*
 * Stand-in for the Unity engine's host (no engine is served): boots the app on Robolectric,
 * launches an activity and plays a script the way the game's scripts call the Java side, doing
 * the device's part for a person (clicks, typing, keys, permission answers, the screen).
 */
package stubs.runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import com.unity3d.player.UnityPlayer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import stubs.gameserver.GameServer;

/**
 * Start: java -Dscript=FILE [-Dactivity=CLASS] stubs.runner.HostRunner (see README.md).
 * The named activity is launched, else the manifest's launcher.
 * Each script line is one JSON array; blank lines and lines starting with # are skipped.
 */
public final class HostRunner {
    public static void main(String[] args) throws Exception {
        // On a daemon thread, so Robolectric's main-looper thread is a daemon too; exit at the end,
        // as threads that Robolectric or the game leave behind would keep the JVM alive.
        AtomicReference<Result> result = new AtomicReference<>();
        Thread thread = new Thread(() -> result.set(new JUnitCore().run(Player.class)), "host-runner");
        thread.setDaemon(true);
        thread.start();
        thread.join();
        result.get().getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.get().wasSuccessful() ? 0 : 1);
    }

    /** Plays the script inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Player {
        private final PrintStream out = System.out;
        private final AtomicInteger tasks = new AtomicInteger();
        private Set<Thread> startThreads;
        private GameServer server;
        private ActivityController<? extends Activity> controller;
        private Activity activity;
        private int seen;
        private int posted;
        private Toast toast;
        /** The last call's return value, and what ["keep", ...] lines kept, by "@name". */
        private Object returned;
        private final Map<Object, Object> kept = new HashMap<>();

        @Test
        public void play() throws Exception {
            server = GameServer.start();
            startThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
            // AsyncTasks keep their serial executor, counted so that settle() waits for each one.
            ShadowPausedAsyncTask.overrideExecutor(task -> {
                tasks.incrementAndGet();
                AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        tasks.decrementAndGet();
                    }
                });
            });
            List<String> lines = Files.readAllLines(new File(System.getProperty("script")).toPath());
            // What the game's code prints is left out; the runner prints what Unity receives.
            System.setOut(new PrintStream(OutputStream.nullOutputStream()));
            try {
                // Android grants the manifest's install-time permission when the app is installed.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
                // alarms go off when the clock reaches them, as on a device
                ShadowAlarmManager.setAutoSchedule(true);
                // -Dlocale=ko-KR: the device's language and country
                String locale = System.getProperty("locale", "");
                if (!locale.isEmpty()) {
                    Locale.setDefault(Locale.forLanguageTag(locale));
                    RuntimeEnvironment.setQualifiers("+" + locale.replace("-", "-r"));
                }
                launch(activityIntent());
                for (String line : lines) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    out.println("> " + line);
                    step(new JSONArray(line));
                    settle();
                }
            } finally {
                System.setOut(out);
                server.stop();
            }
        }

        private Intent activityIntent() {
            Application app = RuntimeEnvironment.getApplication();
            String name = System.getProperty("activity", "");
            return name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent(Intent.ACTION_MAIN).setClassName(app, name);
        }

        @SuppressWarnings("unchecked")
        private void launch(Intent intent) throws Exception {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup();
            activity = controller.get();
            out.println("started " + type.getName());
            settle();
        }

        private void step(JSONArray command) throws Exception {
            switch (command.getString(0)) {
                case "click": click(command.getString(1)); break;
                case "type": type(command.getString(1)); break;
                case "key": key(command.getString(1)); break;
                case "touch": touch(command.getInt(1), command.getInt(2)); break;
                case "permission": permission(command.getString(1).equals("grant")); break;
                case "screen": dump(windows().get(0), "  "); break;
                case "screenshot": screenshot(command.getString(1)); break;
                case "keep": keep(command.getString(1), command.optInt(2, -1)); break;
                case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(command.getInt(1))); break;
                case "intent": controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(command.getString(1)))); break;
                case "rotate": RuntimeEnvironment.setQualifiers("+" + command.getString(1)); controller.configurationChange(); break;
                default: call(command);
            }
        }

        /**
         * ["class", "static method", args...], or ["@activity", "method", args...] on the current
         * activity as Unity calls it: the overload whose parameters take the arguments.
         */
        private void call(JSONArray command) throws Exception {
            Object target = "@activity".equals(command.getString(0)) ? activity : null;
            Class<?> type = target != null ? target.getClass() : Class.forName(command.getString(0));
            List<Method> methods = new ArrayList<>(Arrays.asList(type.getDeclaredMethods()));
            methods.addAll(Arrays.asList(type.getMethods()));
            for (Method method : methods) {
                Class<?>[] params = method.getParameterTypes();
                if (!method.getName().equals(command.getString(1)) || Modifier.isStatic(method.getModifiers()) != (target == null)
                        || params.length != command.length() - 2) continue;
                Object[] args = new Object[params.length];
                // Unlike Unity, which finds the method by a JNI signature built from the C# types
                // of the arguments, this takes the first method that fits, in the order reflection
                // lists them, whose parameters the JSON values convert to. A JSON number fits an
                // int, long, float or double parameter alike, so where overloads differ only in
                // numeric types, this can call a different one than Unity would.
                for (int i = 0; i < params.length; i++) args[i] = argument(command.get(i + 2), params[i]);
                if (Arrays.asList(args).contains(NO_FIT)) continue;
                method.setAccessible(true);
                try {
                    returned = method.invoke(target, args);
                    out.println(method.getReturnType() == void.class ? "  (void)" : "  = " + returned);
                } catch (InvocationTargetException e) {
                    throw new Exception(e.getCause());
                }
                return;
            }
            throw new NoSuchMethodException(command.getString(0) + "." + command.getString(1) + " for " + (command.length() - 2) + " arguments");
        }

        private static final Object NO_FIT = new Object();

        private Object argument(Object value, Class<?> param) {
            if (kept.containsKey(value)) value = kept.get(value);
            if ("@activity".equals(value)) value = activity;
            else if (value instanceof String) {
                String text = ((String) value).replace("@server", server.url());
                for (Map.Entry<Object, Object> entry : kept.entrySet()) {
                    text = text.replace((String) entry.getKey(), String.valueOf(entry.getValue()));
                }
                value = text;
            }
            if (value == JSONObject.NULL) return param.isPrimitive() ? NO_FIT : null;
            if (value instanceof Boolean) return param == boolean.class || param == Boolean.class ? value : NO_FIT;
            if (value instanceof Number) {
                Number n = (Number) value;
                if (param == int.class || param == Integer.class) return n.intValue();
                if (param == long.class || param == Long.class) return n.longValue();
                if (param == float.class || param == Float.class) return n.floatValue();
                if (param == double.class || param == Double.class) return n.doubleValue();
                return NO_FIT;
            }
            if (value instanceof JSONArray && param.isArray()) {
                JSONArray items = (JSONArray) value;
                Object array = Array.newInstance(param.getComponentType(), items.length());
                for (int i = 0; i < items.length(); i++) {
                    Object item = argument(items.opt(i), param.getComponentType());
                    if (item == NO_FIT) return NO_FIT;
                    Array.set(array, i, item);
                }
                return array;
            }
            return param.isInstance(value) ? value : NO_FIT;
        }

        /** ["keep", "name"]: the last call's return value; ["keep", "name", n]: field n of the last Unity message. */
        private void keep(String name, int field) {
            Object value = returned;
            if (field >= 0) {
                String line;
                synchronized (UnityPlayer.messages) {
                    line = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
                }
                value = line.substring(line.indexOf('(') + 1, line.length() - 1).split("\\$", -1)[field];
            }
            kept.put("@" + name, value);
            out.println("  @" + name + " = " + value);
        }

        /** Runs the main looper until it and the game's background work (AsyncTasks, threads) are idle. */
        private void settle() throws Exception {
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                boolean busy = tasks.get() > 0;
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    busy |= thread != Thread.currentThread() && !startThreads.contains(thread)
                            && thread.getThreadGroup() == Thread.currentThread().getThreadGroup()
                            && thread.getState() == Thread.State.RUNNABLE;
                }
                if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) break;
                Thread.sleep(50);
            }
            synchronized (UnityPlayer.messages) {
                for (; seen < UnityPlayer.messages.size(); seen++) {
                    out.println("  Unity <- " + UnityPlayer.messages.get(seen));
                }
            }
            NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            for (; posted < shadowOf(notifications).size(); posted++) {
                out.println("  notification \"" + shadowOf(notifications).getAllNotifications().get(posted).extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
            }
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
            ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) launch(next);
            else if (next != null) out.println("  intent " + next + (forResult != null ? " requestCode " + forResult.requestCode : ""));
        }

        /** Shown window roots, the top one first. */
        private static List<View> windows() {
            List<View> roots = new ArrayList<>();
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (root.isShown()) roots.add(root);
            }
            Collections.reverse(roots);
            // a dialog shown while its activity started still lies above the activity's window
            roots.sort((a, b) -> ((WindowManager.LayoutParams) b.getLayoutParams()).type - ((WindowManager.LayoutParams) a.getLayoutParams()).type);
            return roots;
        }

        private void click(String text) {
            for (View root : windows()) {
                View view = find(root, text);
                if (view != null) {
                    while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                    view.performClick();
                    return;
                }
            }
            throw new IllegalStateException("no view shows \"" + text + "\"");
        }

        private static View find(View view, String text) {
            if (!view.isShown()) return null;
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View found = find(group.getChildAt(i), text);
                    if (found != null) return found;
                }
            }
            return view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text) ? view : null;
        }

        private static TextView editor() {
            for (View root : windows()) {
                View focus = root.findFocus();
                if (focus instanceof TextView && focus.onCheckIsTextEditor()) return (TextView) focus;
            }
            throw new IllegalStateException("no editor has the focus");
        }

        /** Commits the text into the focused editor through its input connection. */
        private void type(String text) {
            InputConnection connection = editor().onCreateInputConnection(new EditorInfo());
            if (connection == null) throw new IllegalStateException("the focused editor takes no input");
            connection.commitText(text, 1);
        }

        /** ENTER is the soft keyboard's: its action when the editor asks for one, else the key. */
        private void key(String name) {
            View target = windows().get(0);
            if (name.equals("ENTER")) {
                TextView editor = editor();
                EditorInfo info = new EditorInfo();
                InputConnection connection = editor.onCreateInputConnection(info);
                int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
                if (connection != null && action > EditorInfo.IME_ACTION_NONE
                        && (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
                    connection.performEditorAction(action);
                    return;
                }
                target = editor.getRootView();
            }
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent event = new KeyEvent(action, code);
                if (name.equals("ENTER") || !target.dispatchKeyEventPreIme(event)) target.dispatchKeyEvent(event);
            }
        }

        /** A tap (down, then up) at the point of the top window. */
        private static void touch(int x, int y) {
            long now = SystemClock.uptimeMillis();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                windows().get(0).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            }
        }

        private void permission(boolean grant) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null) throw new IllegalStateException("no permission was requested");
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }

        /** ["screen"]: the top window's views. */
        private void dump(View view, String indent) {
            if (!view.isShown()) return;
            String line = indent + view.getClass().getName();
            if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
            if (view instanceof WebView) line += " url=" + shadowOf((WebView) view).getLastLoadedUrl();
            out.println(line);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }

        /** Every shown window drawn at its place on one bitmap the size of the bottom one. */
        private void screenshot(String file) throws Exception {
            List<View> roots = windows();
            Collections.reverse(roots);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, roots.get(0).getWidth()), Math.max(1, roots.get(0).getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View root : roots) {
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                root.draw(canvas);
                canvas.restore();
            }
            File png = new File(file).getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            out.println("  " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + png);
        }
    }
}
