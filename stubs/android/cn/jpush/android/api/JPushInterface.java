/**
 * Stand-in for the JPush SDK's JPushInterface (the real SDK is not available here): no push server
 * is reached; the alias and tags given are kept here and reported as set.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static boolean initialised;
    private static String alias;
    private static Set<String> tags;

    public static void init(Context context) {
        initialised = true;
    }

    /** A null alias or null tags leaves that value unchanged. Answers success (code 0). */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            if (alias != null) {
                JPushInterface.alias = alias;
            }
            if (tags != null) {
                JPushInterface.tags = new HashSet<String>(tags);
            }
        }
        // Answers at once here; JPush answers later, asynchronously.
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}
