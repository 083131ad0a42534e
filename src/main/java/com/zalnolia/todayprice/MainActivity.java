/*
 * Hosts every screen as a fragment in one container and keeps its own list of fragment tags
 * alongside the FragmentManager back stack. onCreate shows a welcome fragment outside the back
 * stack, then runs any action carried by the launch intent; onNewIntent does the same for later
 * intents. startFragment removes the welcome fragment on the first navigation, then adds each new
 * fragment with slide animations and a back stack entry and records its tag. getCurrentFragment
 * finds the top fragment by the last tag. The back key first asks that fragment's onBack and only
 * then calls goBack, which pops both stacks or, on the last entry, exits after a second press.
 */
package com.zalnolia.todayprice;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.fragment.WelcomeFragment;
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.ToastUtil;

import java.util.LinkedList;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity {
    /**
     * Minimum gap in milliseconds between two accepted startFragment calls.
     */
    public static final int LAST_CLICK_GAP = 600;
    /**
     * Window in milliseconds in which a second back press on the last screen finishes the
     * activity.
     */
    public static final int EXIT_TIME_GAP =2000;
    /**
     * Kept in step with the back stack: each accepted startFragment adds one tag and each pop
     * removes the last one.
     */
    private LinkedList<String> mFragments = new LinkedList<String>();
    private FragmentManager fm;
    /**
     * Holds the welcome fragment until the first startFragment removes it, then stays null.
     */
    private BaseFragment startFragment;
    public long lastClickTime=0;
    private long mExitTime=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before the content view is set, and the xUtils injection
        // sets it from @ContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        x.view().inject(this);

        fm = getSupportFragmentManager();
        startFragment=new WelcomeFragment();
        String tag=startFragment.getFTag();
        // Added without addToBackStack and without a tag in mFragments, so getCurrentFragment
        // returns null while only the welcome fragment shows.
        fm.beginTransaction().add(R.id.main_container, startFragment,tag).commit();

        // Runs after the welcome fragment is queued, so a launch action can push its fragment on
        // top of it.
        ActionProcessor.ProcessAction(this,getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActionProcessor.ProcessAction(this,intent);
    }

    /**
     * 重写onKeyDown，处理back键：当前Fragment未处理返回时执行goBack
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            hideIputKeyboard();
            // onBack returning false means the fragment left back handling to the activity.
            if (!backCurrentFragment()) {
                goBack();
            }
            // The back key is always consumed here; the framework's default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void goBack() {
        hideIputKeyboard();
        if (fm.getBackStackEntryCount() == 1) {
            // Example: a press at 10000 ms with mExitTime 0 shows the toast and stores 10000; a
            // press at 11500 (gap 1500, not above 2000) finishes.
            if(SystemClock.uptimeMillis()-mExitTime>EXIT_TIME_GAP) {
                ToastUtil.showToastInUIThread("再按一次退出");
                mExitTime=SystemClock.uptimeMillis();
            }else{
                finish();
            }
        } else {
            if (mFragments.size() > 0)
                mFragments.pollLast();
            fm.popBackStack();
        }
    }
    private boolean backCurrentFragment(){
        BaseFragment fragment=getCurrentFragment();
        if(fragment!=null){
            return fragment.onBack();
        }
        // With no tracked fragment, back counts as handled, so goBack is skipped while only the
        // welcome fragment shows.
        return true;
    }

    public void startFragment(BaseFragment fragment,Bundle args){
        hideIputKeyboard();
        if (fragment == null) throw new IllegalArgumentException("fragment is null");

        // Example: with lastClickTime 5000, a call at 5600 is ignored and one at 5601 proceeds;
        // ignored calls do nothing and throw nothing.
        if(lastClickTime+LAST_CLICK_GAP<SystemClock.uptimeMillis()) {
            // The welcome fragment is removed in its own transaction with no back stack entry, so
            // back never returns to it.
            if(startFragment!=null){
                FragmentTransaction ft = fm.beginTransaction();
                ft.hide(startFragment);
                ft.remove(startFragment);
                ft.commit();
                startFragment=null;
            }
            String tag = fragment.getFTag();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            ft.add(R.id.main_container, fragment, tag);
            // Arguments are set before commit, while the fragment is not yet attached.
            if (args != null) fragment.setArguments(args);

            // Read before the new tag is pushed, so this is the previous top fragment.
            BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                // A fragment whose finish() returns true is popped from both stacks instead of
                // hidden, so back skips over it.
                if (currentFragment.finish()) {
                    mFragments.pollLast();
                    fm.popBackStack();
                } else {
                    ft.hide(currentFragment);
                }
            }
            mFragments.add(tag);
            ft.addToBackStack(null);
            ft.commit();
            // Updated only when a call is accepted, so ignored calls do not extend the gap.
            lastClickTime = SystemClock.uptimeMillis();
        }
    }


    public BaseFragment getCurrentFragment(){
       // The tag of the top fragment is the last entry in mFragments.
       return mFragments.size()>0?(BaseFragment)fm.findFragmentByTag(mFragments.peekLast()):null;
    }

    /**
     * 隐藏输入法
     */
    public void hideIputKeyboard() {
        // Posting with runOnUiThread lets any thread call this; on the UI thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mInputKeyBoard = (InputMethodManager)
                        AppUtil.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {// 如果不为空 说明此时焦点在输入框中 即正常状态下
                    // 隐藏输入法
                    mInputKeyBoard.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
