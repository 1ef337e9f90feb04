/*
 * Formats SDK log lines as a timestamp, a one-letter level, the tag and the message, and posts
 * them to a LogWriter whose handler runs on its own HandlerThread and writes under a logs folder
 * resolved by FileUtil. The single instance must get a Context through init before any line is
 * kept; until then every write is dropped, and only warn still reaches logcat.
 */
package com.privirix.qcsdk.util;

import android.content.Context;
import android.os.HandlerThread;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 日志写入文件（LogWriter，后台线程），目录为应用文件目录下的 logs。
 * init 之前的日志只进 logcat 或丢弃。
 */
public class ChannelLogger {
    private static final String TAG = "QcSdk";
    private static final int MAX_FILE_SIZE = 1024 * 1024;
    private static ChannelLogger instance;
    /**
     * Volatile so that a thread logging after init, on another thread, sees the new writer without
     * taking the lock.
     */
    private volatile LogWriter writer;

    private ChannelLogger() {
    }

    public static synchronized ChannelLogger getInstance() {
        if (instance == null) {
            instance = new ChannelLogger();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // A repeated init returns here, so at most one writer thread is ever started.
        if (writer != null) {
            return;
        }
        HandlerThread thread = new HandlerThread("QcSdkLogWriter");
        thread.start();
        String logDir = FileUtil.getFilePath(context.getApplicationContext(), "logs");
        writer = new LogWriter(new LogWriter.LogFileHandler(thread.getLooper(), logDir, MAX_FILE_SIZE));
    }

    public void logDebug(String msg) {
        write(Log.DEBUG, msg);
    }

    public void logInfo(String msg) {
        write(Log.INFO, msg);
    }

    public void logWarn(String msg) {
        write(Log.WARN, msg);
    }

    public void logError(String msg) {
        write(Log.ERROR, msg);
    }

    /**
     * 警告：同时输出到 logcat
     */
    public void warn(String msg) {
        Log.w(TAG, msg);
        write(Log.WARN, msg);
    }

    /**
     * @param isError true 按错误级别记录（如崩溃信息），否则按信息级别
     */
    public void log(String msg, boolean isError) {
        write(isError ? Log.ERROR : Log.INFO, msg);
    }

    private void write(int priority, String msg) {
        // Read once into a local so the null check and the post use the same writer.
        LogWriter logWriter = writer;
        if (logWriter == null) {
            return;
        }
        // A new SimpleDateFormat is made per call because that class is not thread-safe, and write
        // runs on callers' threads without a lock.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The level letter indexes VDIWE from Log.VERBOSE: WARN is 5, 5 - 2 = 3, giving 'W'. Only
        // DEBUG through ERROR are passed here, so the index stays within the five letters.
        logWriter.postLog(priority, TAG, time + " " + "VDIWE".charAt(priority - Log.VERBOSE) + "/" + TAG + ": " + msg);
    }
}
