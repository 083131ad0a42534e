/*
 * Stand-in for the phone (the app's host is Robolectric here, there is no device): it launches
 * MainActivity as Android's launcher would, lets the main looper run along real time, delivers a
 * person's input (typing, taps, list rows, dialog choices, back key), runs the app's own activities
 * and services that the app starts (the pay SDK stand-in, UpdateService) and hands their results
 * back, and shows what is on the screen as text and as a PNG. Used by the start command (StartApp)
 * and by the tests.
 */
package com.zalnolia.todayprice.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.utils.ThreadPoolFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class AppHost {
    /** A person's pace between two taps: more than MainActivity's LAST_CLICK_GAP. */
    private static final long TAP_GAP_MS = 1000;

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /** Intents for outside apps (calls, the package installer...) the app has started. */
    public final List<Intent> outsideIntents = new ArrayList<>();
    /** The app's own services started on its request. */
    public final List<Service> services = new ArrayList<>();
    private int toastsSeen;

    private AppHost(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Starts MainActivity as the launcher does (with extras for a push action when given). */
    public static AppHost launch(Intent extras) {
        // A phone has been up for a while when the app is opened.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        AppHost host = new AppHost(Robolectric.buildActivity(MainActivity.class, intent).setup());
        host.settle();
        return host;
    }

    /** Runs the main looper along real time until the app's background work is done. */
    public void settle() {
        long deadline = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolFactory.getCommonThreadPool();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            handOn();
            sleep(20);
        }
        // let screen transitions (300 ms view animations) run out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Robolectric runs view animations without drawing, so a removed view whose exit animation
     * has ended stays among its parent's disappearing children; the display would not draw it.
     */
    private static void dropEndedAnimations(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.clearDisappearingChildren();
            for (int i = 0; i < group.getChildCount(); i++) {
                dropEndedAnimations(group.getChildAt(i));
            }
        }
    }

    /** Lets the given real time pass (timers of the app run on real time), then settles. */
    public void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            handOn();
            sleep(50);
        }
        settle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Does Android's part for what the app started: its own activities run and answer
     * (startActivityForResult), its own services start; other apps' intents are kept.
     */
    private void handOn() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> own = ownClass(intent, Activity.class);
            if (own == null || own == MainActivity.class) {
                outsideIntents.add(intent);
                continue;
            }
            ActivityController<? extends Activity> started = Robolectric.buildActivity(own, intent).setup();
            shadowOf(activity).receiveResult(intent, shadowOf(started.get()).getResultCode(), shadowOf(started.get()).getResultIntent());
            started.destroy();
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> own = ownClass(intent, Service.class);
            if (own != null) {
                services.add(Robolectric.buildService(own, intent).create().startCommand(0, services.size() + 1).get());
            }
        }
    }

    private static <T> Class<? extends T> ownClass(Intent intent, Class<T> kind) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    /** The windows on screen, bottom first: the activity's, then dialogs and popups over it. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** The shown view with that id name (e.g. "login_btn"), or else with exactly that text. */
    public View find(String idOrText) {
        int id = activity.getResources().getIdentifier(idOrText, "id", activity.getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), id, idOrText);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("not on screen: " + idOrText);
    }

    private static View find(View view, int id, String text) {
        if (!view.isShown()) {
            return null;
        }
        if ((id != 0 && view.getId() == id)
                || (view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tapPause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TAP_GAP_MS));
    }

    public void type(String id, String text) {
        ((EditText) find(id)).setText(text);
        settle();
    }

    /** Taps a view; a text inside a list row with no click handler of its own taps the row. */
    public void click(String idOrText) {
        tapPause();
        View view = find(idOrText);
        ViewParent parent = view.getParent();
        while (!view.hasOnClickListeners() && parent instanceof View && !(parent instanceof AdapterView)) {
            parent = parent.getParent();
        }
        if (!view.hasOnClickListeners() && parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(view);
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    /** Taps row `position` of the list or grid with that id (list headers count as rows). */
    public void clickItem(String id, int position) {
        tapPause();
        AdapterView<?> list = (AdapterView<?>) find(id);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        settle();
    }

    /** Picks entry `index` of the list dialog on screen. */
    public void choose(int index) {
        tapPause();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        settle();
    }

    public void back() {
        tapPause();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Texts shown since the last call: new toasts first ("toast: ..."), then the screen's texts. */
    public List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            texts.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (View root : roots()) {
            collect(root, texts);
        }
        return texts;
    }

    private void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            String hint = textView.getHint() == null ? "" : textView.getHint().toString();
            if (!text.isEmpty() || !hint.isEmpty()) {
                String name = view.getId() > 0 ? "[" + activity.getResources().getResourceEntryName(view.getId()) + "] " : "";
                texts.add(name + (text.isEmpty() ? "(" + hint + ")" : text));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // of a pager's pages only the one scrolled into view is on screen
                if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) {
                    collect(child, texts);
                }
            }
        }
    }

    /** Draws the activity's window, with the top dialog over it, into a PNG file. */
    public void screenshot(File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> roots = roots();
        for (View window : roots) {
            dropEndedAnimations(window);
        }
        root.draw(canvas);
        View top = roots.get(roots.size() - 1);
        if (top != root) {
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
