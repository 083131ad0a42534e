/*
 * Static helpers used across the app: a cached Gson, keyword splitting, device identification,
 * view-tree queries, asset and file-system helpers, byte-size formatting, toasts and soft-keyboard
 * control. Most methods stand alone. The view helpers build on each other: IsSelfOrParentView
 * calls IsParentView, and IsVisualViewPager combines GetParentViewPager with a recursive call on
 * itself to climb nested pagers. The only shared state is the lazily created Gson held in a static
 * field.
 */
package com.zalnolia.todayprice.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Utils {
    /**
     * Created on the first GetGson call and reused after that; dates are formatted with the
     * pattern in DateUtils.ExchangedFormatStr.
     */
    private static Gson gson;

    public static Gson GetGson() {
        if (gson == null) {
            gson = new GsonBuilder().setDateFormat(DateUtils.ExchangedFormatStr).create();
        }
        return gson;
    }

    /**
     * Each whitespace run, slash, ASCII comma or full-width comma is one split point. So "a b/c，d"
     * gives [a, b, c, d], while "a,,b" gives [a, "", b] because two adjacent separators leave an
     * empty token.
     */
    private final static String REGEX_KEYWORDS_SPLITER = "\\s+|/|,|，";

    /**
     * Null or empty input gives an empty array rather than the single empty string that split
     * would return.
     */
    public static String[] SplitKeywords(String keywords) {
        return StringUtils.IsNullOrEmpty(keywords) ? new String[0] : keywords.split(REGEX_KEYWORDS_SPLITER);
    }

    // 获取设备的唯一标识，其由IMEI与IMSI拼接而成，
    // 若IMEI与IMSI均无法取得时，再取得Android ID
    public static String GetDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // Either value can be null, e.g. the IMSI is null when no subscriber is available. The
        // result is then just the other value, and ANDROID_ID is read only when both are null.
        String imsi = tm.getSubscriberId();
        String deviceId = null;
        if (imei != null) {
            if (deviceId == null) {
                deviceId = imei;
            } else {
                deviceId += imei;
            }
        }
        if (imsi != null) {
            if (deviceId == null) {
                deviceId = imsi;
            } else {
                deviceId += imsi;
            }
        }
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    // 判断view是否为container的子View
    public static boolean IsParentView(View container, View view) {
        // The view itself does not count as its own parent: only ancestors reached through
        // getParent are compared. A null argument gives false.
        if (container != null && view != null) {
            ViewParent pview = view.getParent();
            while (pview != null) {
                if (pview == container) {
                    return true;
                }
                pview = pview.getParent();
            }
            return false;
        }
        return false;
    }

    // Api Level小于等于10时，按键属于物理实体按键，
    // Api Level大于等于14时由系统判断是否有永久性按键，其他情况视为没有永久性按键
    public static boolean HasPermanentMenuKey(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return ViewConfiguration.get(context).hasPermanentMenuKey();
        }
        return false;
    }

    // 获取父ViewPager
    private static ViewPager GetParentViewPager(View view) {
        // Returns the nearest enclosing ViewPager, or null. The view itself is not tested, only
        // its ancestors.
        if (view != null) {
            ViewParent pview = view.getParent();
            while (pview != null) {
                if (pview instanceof ViewPager) {
                    return (ViewPager) pview;
                }
                pview = pview.getParent();
            }
        }
        return null;
    }

    // 判断container是否view的父或者本身
    private static boolean IsSelfOrParentView(View container, View view) {
        // Unlike IsParentView, identity counts as a match here.
        if (container != null && view != null)
            return container == view ? true : IsParentView(container, view);
        else
            return false;
    }

    // 判断view所有父ViewPager可见的所有子View包含view
    private static boolean IsVisualViewPager(View view) {
        // Asks the adapter for the current page object and accepts either a Fragment's root view
        // or a View. The view counts as visible only if it lies in that page and the pager itself
        // is visible inside any outer pager, which the recursive call checks. With no pager, or a
        // page object of another type, the answer is true.
        ViewPager pager = GetParentViewPager(view);
        if (pager != null) {
            Object currentPageObj = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            View currentPageView = null;
            if (currentPageObj instanceof Fragment) {
                currentPageView = ((Fragment) currentPageObj).getView();
            } else if (currentPageObj instanceof View) {
                currentPageView = (View) currentPageObj;
            }

            if (currentPageView != null) {
                return IsSelfOrParentView(currentPageView, view) && IsVisualViewPager(pager);
            }
        }
        return true;
    }

    // 判断Fragment是否为对用户可见，目前始终视为可见
    public static boolean IsFragmentMenuVisibility(Fragment fragment) {
        return true;
    }

    public static String GetAssetText(Context context, String fileName) {
        String text;
        AssetManager am = context.getAssets();
        BufferedReader bufReader = null;
        // Returns null when the asset cannot be opened or read. The text is built by concatenating
        // strings, one line at a time.
        try {
            InputStreamReader inputReader = new InputStreamReader(am.open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            text = "";
            // Lines are joined without their line breaks; the reader is closed in finally.
            while ((line = bufReader.readLine()) != null) {
                text += line;
            }
        } catch (IOException err) {
            err.printStackTrace();
            text = null;
        } finally {
            try {
                if (bufReader != null)
                    bufReader.close();
            } catch (IOException err) {
                err.printStackTrace();
            }
        }
        return text;
    }

    // 获取指定应用程序的桌面启动Action
    public static Intent GetLaunchIntentForPackage(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        return manager.getLaunchIntentForPackage(packageName);
    }

    // 根据key获取value，假如key为空或map中不存在key，则使用defaultKey
    public static <K, V> V GetMapValue(Map<K, V> map, K key, K defaultKey) {
        // Worked case with the map {a=1, d=0} and defaultKey d: key a gives 1, while key b or null
        // gives 0. If defaultKey is itself missing, the result is whatever map.get returns for it.
        K k = key == null ? defaultKey : key;
        if (!map.containsKey(k)) {
            k = defaultKey;
        }
        return map.get(k);
    }

    /**
     * Always shows the toast, for the long duration. The CharSequence overload below shows nothing
     * for a null or empty message.
     */
    public static void ShowToast(Context context, int resId) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void ShowToast(Context context, CharSequence msg) {
        if (!StringUtils.IsNullOrEmpty(msg)) {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Collects depth first in pre-order: the view itself if it matches, then each child subtree in
     * index order. The unchecked cast is guarded by isInstance.
     */
    public static <T extends View> List<T> GetChildrenByType(View view, Class<T> t) {
        List<T> children = new ArrayList<T>();
        if (t.isInstance(view)) {
            children.add((T) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                children.addAll(GetChildrenByType(viewGroup.getChildAt(i), t));
            }
        }
        return children;
    }

    /**
     * Sums file lengths recursively, and directories add nothing of their own. A directory that
     * cannot be listed counts as 0, and a missing path prints a message and gives 0.
     */
    public static long CalculateDirSize(File file) {
        // 如果文件或者文件夹存在
        if (file.exists()) {
            // 如果是文件夹
            if (file.isDirectory()) {
                long size = 0;
                // 获取该文件夹下的所有文件和文件夹
                File[] listFiles = file.listFiles();
                // 无法读取文件夹内容时视为空
                if (listFiles != null) {
                    // 遍历该文件夹下的所有文件
                    for (File f : listFiles) {
                        // 递归调用
                        size += CalculateDirSize(f);
                    }
                }

                return size;
            } else {
                // 如果不是文件夹，直接返回大小
                return file.length();
            }
        } else {
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
            return 0;
        }
    }

    /**
     * Convert number of bytes into proper scale.
     *
     * @param bytes
     *            Number of bytes to be converted.
     * @return A string that represents the bytes in a proper scale.
     */
    public static String GetFriendlyFileSizeText(long bytes) {
        return GetFriendlyFileSizeText(bytes, false);
    }

    /**
     * Convert number of bytes into proper scale.
     *
     * @param bytes
     *            Number of bytes to be converted.
     * @param si
     *            Whether to use metric (SI) prefix or binary prefix.
     * @return A string that represents the bytes in a proper scale.
     */
    public static String GetFriendlyFileSizeText(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        // The exponent is the floor of the logarithm in the chosen unit. For 1536 bytes, binary
        // gives exp 1, prefix "Ki" and "1.5 KiB", and SI gives "1.5 kB". Values below the unit
        // print as plain bytes, e.g. "999 B".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    // 清除文件夹中的文件，返回被删除的文件数目
    public static int ClearDir(File dir) {
        // Deletes depth first, so a subdirectory is emptied before its own delete is attempted.
        // Both files and emptied directories add to the count, and dir itself is kept. An
        // exception, such as the NullPointerException when listFiles returns null, ends that loop
        // and returns the count reached so far.
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += ClearDir(child);
                    }
                    if (child.delete()) {
                        deletedFiles++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    // 开启软键盘输入
    public static void ShowSoftKeyboard(Context context, View focusedView) {
        // Focus is requested first so the input method has a view to attach to.
        focusedView.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
    }

    // 退出软键盘输入
    public static void HideSoftKeyboard(Context context, View focusedView) {
        // Focus is cleared before hiding. The focused view's window token tells
        // hideSoftInputFromWindow which window to act on, and the hide is skipped when the input
        // method is not active.
        if (focusedView.hasFocus()) {
            focusedView.clearFocus();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
