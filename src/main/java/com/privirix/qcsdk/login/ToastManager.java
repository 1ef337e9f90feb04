/*
 * All state is static. init stores the application, installs a dispatcher (HandlerToastDispatcher
 * if none is given) and attaches it, and sets a layout provider (DefaultToastLayoutProvider if
 * none is given). show fills each toast's missing dispatcher, interceptor and layout provider from
 * these globals, then enqueues it unless the interceptor vetoes it. init must run before show,
 * because a null dispatcher would fail at enqueue. It must also run before isDebuggable.
 */
package com.privirix.qcsdk.login;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

/**
 * 吐司显示入口，保存全局配置并分发吐司
 */
public final class ToastManager {
    private static Application application;
    private static Boolean debuggable;
    private static ToastDispatcher dispatcher;
    private static ToastInterceptor interceptor;
    /**
     * The display time in milliseconds that ToastWindow uses for every duration other than
     * Toast.LENGTH_LONG.
     */
    private static int shortDuration = 4 * 1000;
    /**
     * Computed once when the class loads (8000). setShortDuration does not change it.
     */
    private static int longDuration = 2 * shortDuration;
    private static ToastLayoutProvider<?> layoutProvider;

    private ToastManager() {}

    public static int getLongDuration() {
        return longDuration;
    }

    /**
     * 更换吐司出现位置
     */
    public static void setGravity(int gravity) {
        // Also resets both offsets and both margins to zero.
        setOffset(gravity, 0, 0);
    }

    public static void setOffset(int gravity, int xOffset, int yOffset) {
        setLayoutConfig(gravity, xOffset, yOffset, 0f, 0f);
    }

    public static void setLayoutConfig(int gravity, int xOffset, int yOffset, float horizontalMargin, float verticalMargin) {
        // Wraps the current provider, so each call adds another layer. Gravity set before init is
        // kept, because init(context) passes this provider on.
        layoutProvider = new GravityToastLayoutProvider(layoutProvider, gravity, xOffset, yOffset, horizontalMargin, verticalMargin);
    }

    public static void init(Application context) {
        // Passes on whatever provider is current. With no earlier layout call that is null, so the
        // three-argument init falls back to DefaultToastLayoutProvider.
        init(context, layoutProvider);
    }

    public static void init(Application context, ToastDispatcher dispatcher, ToastLayoutProvider<?> layoutProvider) {
        // Assigned first because setDispatcher passes it to attach().
        ToastManager.application = context;
        // A null argument selects the default. Because of that, both the dispatcher and
        // layoutProvider fields are non-null once init returns.
        setDispatcher(dispatcher != null ? dispatcher : new HandlerToastDispatcher());
        setLayoutProvider(layoutProvider != null ? layoutProvider : new DefaultToastLayoutProvider());
    }

    public static void init(Application context, ToastLayoutProvider<?> layoutProvider) {
        init(context, null, layoutProvider);
    }

    /**
     * item must be non-null. Its fields are filled in place, so a reused ToastParams keeps the
     * dispatcher, interceptor, provider and duration from its first show.
     */
    public static void show(ToastParams item) {
        // Null or empty text is dropped before any defaults are filled in.
        if (item.text == null || item.text.length() == 0) {
            return;
        }

        if (item.dispatcher == null) {
            item.dispatcher = dispatcher;
        }

        if (item.interceptor == null) {
            if (interceptor == null) {
                // Created lazily once and then shared by every toast that supplies no interceptor
                // of its own.
                interceptor = new StackLogger();
            }
            item.interceptor = interceptor;
        }

        if (item.layoutProvider == null) {
            item.layoutProvider = layoutProvider;
        }

        // If the interceptor returns true, the toast is dropped. Index -1 means the duration is
        // chosen by length: 21 or more characters shows long.
        if (!item.interceptor.intercept(item)) {
            if (item.duration == -1) {
                item.duration = item.text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            }
            // The chosen duration is written back into item. ToastWindow later maps
            // Toast.LENGTH_LONG to getLongDuration() and any other value to getShortDuration().
            item.dispatcher.enqueue(item);
        }
    }

    /**
     * 设置吐司显示分发
     */
    public static void setDispatcher(ToastDispatcher dispatcher) {
        ToastManager.dispatcher = dispatcher;
        // attach receives whatever application holds now, which is null if this is called before
        // init.
        dispatcher.attach(application);
    }

    public static void setLayoutProvider(ToastLayoutProvider<?> layoutProvider) {
        ToastManager.layoutProvider = layoutProvider;
    }

    public static int getShortDuration() {
        return shortDuration;
    }

    /**
     * 设置短显示时长
     */
    public static void setShortDuration(int duration) {
        // Takes effect on the next ToastWindow.show, which reads the value only when it schedules
        // the removal.
        ToastManager.shortDuration = duration;
    }

    static boolean isDebuggable() {
        // Cached after the first call. It needs init() to have set application.
        if (debuggable == null) {
            // Tests the FLAG_DEBUGGABLE bit of the application flags. The Boolean stays null until
            // this first call.
            debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return debuggable;
    }
}
