package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/) for the Qiyu (Unicorn) customer-service SDK: the SDK is not a served package and
 * its consult screens need the Qiyu service. No chat is shown: openServiceActivity records each
 * consult request (title, source, and the user info last set) for a run or a test to read through
 * {@link #getConsults()}, and logs it. The unread count starts at 0; registered listeners are called
 * whenever it changes, through logout or through {@link #setUnreadCount(int)}, which stands for
 * messages arriving from staff.
 */
public class Unicorn {
    private static final String TAG = "Unicorn";

    private static Context context;
    private static String appKey;
    private static boolean init;
    private static YSFUserInfo userInfo;
    private static int unreadCount;
    private static final List<UnreadCountChangeListener> listeners = new ArrayList<UnreadCountChangeListener>();
    private static final List<Consult> consults = new ArrayList<Consult>();

    /**
     * Keeps the app key and context; the SDK starts in {@link #initSdk()}. The stand-in shows no
     * screen, so the options and the image loader go unused.
     */
    public static void config(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        Unicorn.context = context;
        Unicorn.appKey = appKey;
    }

    /** Starts the SDK if it was configured. */
    public static void initSdk() {
        init = context != null;
        Log.i(TAG, "initSdk appKey=" + appKey + " init=" + init);
    }

    public static boolean isInit() {
        return init;
    }

    /** The stand-in keeps no cached messages or files, so there is nothing to clear. */
    public static void clearCache() {
    }

    public static synchronized void setUserInfo(YSFUserInfo info) {
        userInfo = info;
    }

    /** Drops the user info; the unread messages were that user's, so the count goes back to 0. */
    public static void logout() {
        synchronized (Unicorn.class) {
            userInfo = null;
        }
        setUnreadCount(0);
    }

    public static synchronized void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (!add) {
            listeners.remove(listener);
        } else if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized int getUnreadCount() {
        return unreadCount;
    }

    /** For a run or a test: the unread count as if staff had sent messages; listeners hear a change. */
    public static void setUnreadCount(int count) {
        List<UnreadCountChangeListener> notified;
        synchronized (Unicorn.class) {
            if (count == unreadCount) {
                return;
            }
            unreadCount = count;
            notified = new ArrayList<UnreadCountChangeListener>(listeners);
        }
        for (UnreadCountChangeListener listener : notified) {
            listener.onUnreadCountChange(count);
        }
    }

    /** Records the consult request with the user info last set, instead of opening a chat. */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Consult consult;
        synchronized (Unicorn.class) {
            consult = new Consult(title, source, userInfo);
            consults.add(consult);
        }
        Log.i(TAG, "openServiceActivity " + consult);
    }

    /** The consult requests so far, oldest first. */
    public static synchronized List<Consult> getConsults() {
        return new ArrayList<Consult>(consults);
    }

    public static final class Consult {
        public final String title;
        public final ConsultSource source;
        public final YSFUserInfo userInfo;

        Consult(String title, ConsultSource source, YSFUserInfo userInfo) {
            this.title = title;
            this.source = source;
            this.userInfo = userInfo;
        }

        @Override
        public String toString() {
            return "title=" + title
                    + " source={uri=" + source.uri + ", title=" + source.title + ", custom=" + source.custom
                    + ", robotFirst=" + source.robotFirst + ", robotId=" + source.robotId
                    + ", vipLevel=" + source.vipLevel + ", groupId=" + source.groupId + "}"
                    + " user=" + (userInfo == null ? "null" : "{userId=" + userInfo.userId + ", data=" + userInfo.data + "}");
        }
    }
}
