/*
 * Logs toast text under the "ToastUtils" tag and, in debuggable builds, can tag a message with the
 * source file and line of the first stack frame outside the toast machinery.
 */
package com.privirix.qcsdk.login;

import android.util.Log;

import java.lang.reflect.Modifier;

public class StackLogger implements ToastInterceptor {
    protected boolean isLogEnabled() {
        return ToastManager.isDebuggable();
    }

    protected void logCaller(CharSequence info) {
        // Caller lookup walks the stack, so it runs only when ToastManager reports a debuggable build.
        if (!isLogEnabled())
            return;

        // Frames come innermost first, and frames with no line number (zero or below) are skipped.
        // The first frame whose class is not excluded is logged, for example
        // "(LoginActivity.java:42) hello", and the walk stops there.
        StackTraceElement[] elems = new Throwable().getStackTrace();
        for (StackTraceElement elem : elems) {
            int line = elem.getLineNumber();
            if (line > 0) {
                String className = elem.getClassName();

                try {
                    Class<?> clazz = Class.forName(className);
                    if (!isExcludedClass(clazz)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("(").append(elem.getFileName()).append(":").append(line).append(") ");
                        sb.append(info.toString());
                        logInfo(sb.toString());
                        break;
                    }
                } catch (ClassNotFoundException e) {
                    // A class that cannot be loaded is printed, and the walk goes on to the next
                    // frame.
                    e.printStackTrace();
                }
            }
        }
    }

    protected boolean isExcludedClass(Class<?> clazz) {
        // These are exact-class comparisons, so subclasses of StackLogger or ToastManager are not
        // skipped.
        if (StackLogger.class.equals(clazz))
            return true;

        if (ToastManager.class.equals(clazz))
            return true;

        if (clazz.isInterface())
            return true;

        if (Modifier.isAbstract(clazz.getModifiers()))
            return true;

        return false;
    }

    protected void logInfo(String log) {
        Log.i("ToastUtils", log);
    }


    @Override
    public boolean intercept(ToastParams info) {
        // Always returns false after logging; a null text is logged as "null".
        logInfo(String.valueOf(info.text));
        return false;
    }

}
