package com.sgcp.cthy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PlatformServer;

/**
 * Test support: runs the main looper while the app talks to the platform stand-in, and reads what
 * the windows on screen show.
 */
public final class Screen {
    /**
     * One server for the whole run, shared by every test.
     */
    private static PlatformServer server;

    private Screen() {
    }

    /** The platform stand-in, started once for the whole run. */
    public static synchronized PlatformServer server() {
        if (server == null) {
            server = PlatformServer.start();
        }
        return server;
    }

    /**
     * Puts the app's static state (singletons, the API root, the click gate) back as a fresh
     * process has it. Robolectric keeps one class loader for a whole run but makes a new
     * Application for each test, so this runs after every test, before the next app is made.
     */
    public static void reset() throws Exception {
        // Relative to the working directory; a missing directory gives null from listFiles and is
        // skipped.
        File classes = new File("target/classes");
        for (String pkg : new String[]{"com/lorsadex", "com/veltarex", "com/test", "standin/channel"}) {
            reset(new File(classes, pkg), classes);
        }
    }

    private static void reset(File dir, File classes) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                reset(f, classes);
                continue;
            }
            // For example "target/classes/com/lorsadex/A$B.class" becomes
            // "com/lorsadex/A$B.class", then the class name "com.lorsadex.A$B".
            String path = f.getPath().substring(classes.getPath().length() + 1);
            if (!path.endsWith(".class")) {
                continue;
            }
            // Loaded without initializing, so finding a class runs no static initializer by
            // itself.
            Class<?> c = Class.forName(path.replace(".class", "").replace('/', '.'), false, Screen.class.getClassLoader());
            for (Field field : c.getDeclaredFields()) {
                int m = field.getModifiers();
                // Static finals are constants and synthetic fields belong to the compiler, so
                // neither is reset.
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getName().equals("BASE_URL")) {
                    // BASE_URL is restored from the same class's MAIN_URL, which must be a public
                    // static field, or the reset fails.
                    field.set(null, c.getField("MAIN_URL").get(null));
                } else if (field.getName().equals("lastClickTime")) {
                    // The click gate goes to -1, not to 0 as other number fields do.
                    field.setLong(null, -1);
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(null, false);
                } else if (field.getType() == int.class) {
                    field.setInt(null, 0);
                } else if (!field.getType().isPrimitive() && !field.getName().equals("TAG")) {
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(String what, Callable<Boolean> condition, long timeoutMs) {
        // The deadline is fixed before the loop, so slow conditions count against the same
        // timeout.
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                // Runs posted main-thread work before checking, so the condition sees its results.
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                // The deadline is checked only after a check of the condition, so even a zero
                // timeout checks once.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what + "; screen: " + texts());
                }
                // Sleeping gives background threads, such as network calls, time to finish.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void waitFor(String what, Callable<Boolean> condition) {
        waitFor(what, condition, 10000);
    }

    /** Waits until some window shows the text. */
    public static void waitForText(final String text) {
        waitFor("text " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches any part of the joined list text, so unlike click, a partial text
                // matches.
                return texts().toString().contains(text);
            }
        });
    }

    /** The shown window roots, bottom first. */
    public static List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Hidden window roots are left out of every search.
            if (v.isShown()) {
                shown.add(v);
            }
        }
        return shown;
    }

    /** Every visible text on screen, in window and view order. */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : windows()) {
            collect(root, out);
        }
        return out;
    }

    /** Whether a progress spinner shows anywhere, i.e. the app is still waiting for an answer. */
    public static boolean loading() {
        List<View> found = new ArrayList<>();
        for (View root : windows()) {
            spinners(root, found);
        }
        return !found.isEmpty();
    }

    private static void spinners(View v, List<View> out) {
        // A hidden view hides its whole subtree, so the walk stops there.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof ProgressBar) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                spinners(g.getChildAt(i), out);
            }
        }
    }

    /** Clicks the last shown view whose text is exactly the given one (the topmost window wins). */
    public static void click(String text) {
        List<View> found = new ArrayList<>();
        for (View root : windows()) {
            find(root, text, found);
        }
        if (found.isEmpty()) {
            throw new AssertionError("no view shows " + text + "; screen: " + texts());
        }
        // The last match is in the topmost window, and within it the last in view order.
        found.get(found.size() - 1).performClick();
        // Runs the work the click posted before returning.
        ShadowLooper.idleMainLooper();
    }

    private static void find(View v, String text, List<View> out) {
        if (!v.isShown()) {
            return;
        }
        // The text is trimmed and must match exactly.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                find(g.getChildAt(i), text, out);
            }
        }
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            // Blank texts are left out.
            if (s != null && s.toString().trim().length() > 0) {
                out.add(s.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws every shown window, bottom first, into one PNG. */
    public static void shot(File file) throws IOException {
        List<View> roots = windows();
        // Starts at 1 because createBitmap throws on a zero width or height, as with no windows
        // shown.
        int w = 1, h = 1;
        for (View v : roots) {
            w = Math.max(w, v.getWidth());
            h = Math.max(h, v.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View v : roots) {
            int[] at = new int[2];
            // Each window is drawn at its own place on screen.
            v.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            v.draw(canvas);
            canvas.restore();
        }
        // The file needs a parent directory in its path; a bare file name has none.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
