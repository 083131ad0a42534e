/*
 * Registers a JPush alias and tag set only when they differ from the values last saved in app
 * preferences. ensureAliasAndTags wraps the request in an AliasAndTags and posts it to mHandler,
 * whose handleMessage calls _ensureAliasAndTags. That method drops the parts already stored and
 * sends the rest to JPushInterface. mAliasCallback then saves accepted values back to preferences,
 * or on code 6002, which it logs as a timeout, re-posts the request to mHandler after 60 seconds.
 */
package com.zalnolia.todayprice.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zalnolia.todayprice.base.BaseApplication;

import java.util.HashSet;
import java.util.Set;

public class PushRegister {
    private Context mContext;
    private final String TAG_PUSH_REGISTER = "PushRegister";

    public PushRegister(Context context)
    {
        mContext = context;
    }

    private static final int MSG_ENSURE_ALIAS_AND_TAGS = 1001;
    private static final String PREFERENCE_ALIAS = "JPush_Alias";
    private static final String PREFERENCE_TAGS = "JPush_Tags";

    /**
     * Produces the comma-joined string used to store and compare tags; a null or empty set gives
     * null.
     */
    private static String GetFlatTags(Set<String> tags)
    {
        return StringUtils.Join(tags, ",");
    }

    /**
     * Only posts a message, so the comparison and registration run later on mHandler's Looper
     * thread. tags must not be null, because the String[] constructor iterates it.
     */
    public void ensureAliasAndTags(String alias, String[] tags)
    {
        AliasAndTags aliasAndTags = new AliasAndTags(alias, tags);

        mHandler.sendMessage(mHandler.obtainMessage(MSG_ENSURE_ALIAS_AND_TAGS, aliasAndTags));
    }

    private void _ensureAliasAndTags(AliasAndTags aliasAndTags)
    {
        String alias = aliasAndTags.getAlias();
        Set<String> tags = aliasAndTags.getTags();
        String flatTags = GetFlatTags(tags);

        String storedAlias = BaseApplication.getString(PREFERENCE_ALIAS);
        String storedTags = BaseApplication.getString(PREFERENCE_TAGS);

        /* 如果新的别名、标签与原有值相同，则无须再注册 */
        if(storedAlias != null && storedAlias.equals(alias))
        {
            // Nulling a matching part both leaves it out of the JPush call and lets the both-null
            // test detect that nothing changed. For example, an unchanged alias with new tags
            // sends a null alias and the new set.
            alias = null;
        }
        if(storedTags != null && storedTags.equals(flatTags))
        {
            tags = null;
            flatTags = null;
        }

        if(alias == null && tags == null)
        {
            Log.i(TAG_PUSH_REGISTER, String.format("Alias:[%s] Tags:[%s] 要注册的标签、别名与原有值相同，忽略注册。", storedAlias, storedTags));
        }
        else
        {
            // The outcome arrives in mAliasCallback, and preferences change only there on success.
            // A failed registration is therefore attempted again on the next ensureAliasAndTags.
            JPushInterface.setAliasAndTags(mContext, alias, tags, mAliasCallback);
            Log.i(TAG_PUSH_REGISTER, String.format("Alias:[%s] -> [%s] Tags:[%s] -> [%s] 注册新的标签、别名。", storedAlias, alias, storedTags, flatTags));
        }
    }

    /*
     * 推送别名与标签对象类
     */
    private static class AliasAndTags
    {
        private String mAlias;
        private Set<String> mTags;

        public AliasAndTags(String alias, Set<String> tags)
        {
            setAlias(alias);
            setTags(tags);
        }

        public AliasAndTags(String alias, String[] tags)
        {
            setAlias(alias);
            setTags(tags);
        }

        public void setAlias(String alias)
        {
            this.mAlias = alias;
        }

        public String getAlias()
        {
            return this.mAlias;
        }

        public void setTags(Set<String> tags)
        {
            this.mTags = tags;
        }

        public Set<String> getTags()
        {
            return this.mTags;
        }

        /**
         * Adds into a HashSet, so duplicate tags collapse to one. A second call adds to the
         * existing set rather than replacing it.
         */
        public void setTags(String[] tags)
        {
            if(this.mTags == null)
            {
                this.mTags = new HashSet<String>();
            }

            for (String tag : tags)
            {
                this.mTags.add(tag);
            }
        }
    }

    /**
     * Receives the result code together with the alias and tags of the request; a part skipped as
     * unchanged arrives as null.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback()
    {
        @Override
        public void gotResult(int code, String alias, Set<String> tags)
        {
            String logs;

            switch (code)
            {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG_PUSH_REGISTER, logs);

                    // Only non-null parts are saved, so a skipped part keeps its stored value.
                    if(alias != null)
                    {
                        /* 将别名保存到共享参数 */
                        BaseApplication.putString(PREFERENCE_ALIAS, alias);
                    }

                    if(tags != null)
                    {
                        /* 将标签集合保存为字符串并存入共享参数 */
                        String flatTags = GetFlatTags(tags);
                        BaseApplication.putString(PREFERENCE_TAGS, flatTags);
                    }

                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG_PUSH_REGISTER, logs);

                    // The delay is 1000 * 60 = 60000 ms. The retry goes back through
                    // _ensureAliasAndTags, so values saved in the meantime are compared again
                    // before resending.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ENSURE_ALIAS_AND_TAGS, new AliasAndTags(alias, tags)), 1000 * 60);

                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG_PUSH_REGISTER, logs);
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs PushRegister, so
     * that thread must have one, such as the main thread.
     */
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_ENSURE_ALIAS_AND_TAGS:
                    Log.d(TAG_PUSH_REGISTER, "Ensure alias and tags in handler.");
                    _ensureAliasAndTags((AliasAndTags) msg.obj);

                    break;

                default:
                    Log.i(TAG_PUSH_REGISTER, "Unhandled msg - " + msg.what);
            }
        }
    };
}
