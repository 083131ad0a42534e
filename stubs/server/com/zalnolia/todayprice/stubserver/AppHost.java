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
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowEnvironment;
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
    public static AppHost launch(Bundle extras) {
        // A phone has been up for a while when the app is opened, and has its storage mounted.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

    /**
     * The first shown view, in the top window, with that id name (e.g. "login_btn", or Android's
     * "button1"), or else with exactly that text; "name#n" is the n-th such view.
     */
    public View find(String idOrText) {
        int n = 1;
        int hash = idOrText.lastIndexOf('#');
        if (hash > 0 && idOrText.substring(hash + 1).matches("\\d+")) {
            n = Integer.parseInt(idOrText.substring(hash + 1));
            idOrText = idOrText.substring(0, hash);
        }
        int id = activity.getResources().getIdentifier(idOrText, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(idOrText, "id", "android");
        }
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            find(roots.get(i), id, idOrText, found);
            if (found.size() >= n) {
                return found.get(n - 1);
            }
        }
        throw new IllegalArgumentException("not on screen: " + idOrText + (n > 1 ? "#" + n : ""));
    }

    private static void find(View view, int id, String text, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if ((id != 0 && view.getId() == id)
                || (view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (inView(group, group.getChildAt(i))) {
                    find(group.getChildAt(i), id, text, found);
                }
            }
        }
    }

    /**
     * Of a pager's pages only the one scrolled into view is on screen; a child that a later sibling
     * with an opaque background covers whole (a screen over the one below) is not.
     */
    private static boolean inView(ViewGroup parent, View child) {
        if (parent instanceof ViewPager && child.getLeft() != parent.getScrollX()) {
            return false;
        }
        for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
            View over = parent.getChildAt(i);
            if (over.isShown() && over.getBackground() != null && over.getBackground().getOpacity() == PixelFormat.OPAQUE
                    && over.getLeft() <= child.getLeft() && over.getTop() <= child.getTop()
                    && over.getRight() >= child.getRight() && over.getBottom() >= child.getBottom()) {
                return false;
            }
        }
        return true;
    }

    private void tapPause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TAP_GAP_MS));
    }

    /**
     * Sets the whole text at once with no key events or input method, unlike typing on a device.
     */
    public void type(String id, String text) {
        ((EditText) find(id)).setText(text);
        settle();
    }

    /**
     * Taps a view as a finger would: the tap goes to the view or its nearest clickable ancestor; a
     * tap inside a list row that nothing takes is a tap on the row.
     */
    public void click(String idOrText) {
        tapPause();
        View view = find(idOrText);
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        // Neither branch dispatches touch events: listeners are called directly, so touch
        // listeners and pressed states never see the tap, unlike a finger.
        if (!target.isClickable() && target.getParent() instanceof AdapterView) {
            tapRow((AdapterView<?>) target.getParent(), ((AdapterView<?>) target.getParent()).getPositionForView(target));
        } else {
            (target.isClickable() ? target : view).performClick();
        }
        settle();
    }

    private static void tapRow(AdapterView<?> list, int position) {
        // rows that are not enabled (such as a list's footer) take no item clicks
        if (!(list.getAdapter() instanceof ListAdapter) || ((ListAdapter) list.getAdapter()).isEnabled(position)) {
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        }
    }

    /** Taps row `position` of the list or grid with that id (list headers count as rows). */
    public void clickItem(String id, int position) {
        tapPause();
        tapRow((AdapterView<?>) find(id), position);
        settle();
    }

    /** Scrolls the list with that id to its last row, as a person's swipe up would. */
    public void scrollToEnd(String id) {
        AbsListView list = (AbsListView) find(id);
        int last = list.getCount() - 1;
        while (last > 0 && !list.getAdapter().isEnabled(last)) {
            last--;
        }
        list.setSelection(last);
        settle();
    }

    /** Pulls the view with that id down from its top by 400 px and lets go. */
    public void pullDown(String id) {
        View view = find(id);
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 250, MotionEvent.ACTION_UP, x, 410, 0));
        settle();
    }

    /** Picks entry `index` of the list dialog on screen. */
    public void choose(int index) {
        tapPause();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        settle();
    }

    /** The back key, down then up, to the top window that takes keys (a dialog or a focusable popup), else to the activity. */
    public void back() {
        tapPause();
        View top = activity.getWindow().getDecorView();
        for (View root : roots()) {
            if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                top = root;
            }
        }
        if (top == activity.getWindow().getDecorView()) {
            // Only the key-down reaches the activity; a device would send the key-up as well.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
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
                if (inView(group, group.getChildAt(i))) {
                    collect(group.getChildAt(i), texts);
                }
            }
        }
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
        // Only the top window is drawn over the activity, centred rather than at its own position;
        // any windows between them are left out.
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
