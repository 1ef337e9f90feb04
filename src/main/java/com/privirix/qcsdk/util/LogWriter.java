/*
 * Appends log lines to numbered files in one directory on a handler thread. postLog queues a
 * message whose what is the priority and whose obj is the text. LogFileHandler then picks a file
 * and appends the line, opening and closing a writer for each message.
 */
package com.privirix.qcsdk.util;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.privirix.android.channel.util.CtxUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class LogWriter {

    private final Handler handler;
    public LogWriter(Handler handler){
        this.handler = handler;
    }

    /**
     * The tag is not put into the message.
     */
    public void postLog(int priority, String tag, String log) {
        handler.sendMessage(handler.obtainMessage(priority, log));
    }

    static class LogFileHandler extends Handler {
        private final String logDir;
        private final int maxFileSize;

        LogFileHandler(Looper looper, String logDir, int maxFileSize) {
            super(looper);
            this.logDir = logDir;
            this.maxFileSize = maxFileSize;
        }

        /**
         * Example with maxFileSize 1024: if QcSdkLogs_0.log and _1.log exist and _1 holds 900
         * bytes, _1 is reused; at 1024 bytes or more, _2 is used; with no files, _0. Size is
         * checked before writing, so a file can pass the limit by one line.
         */
        private File findLogFile(File dir, String prefix) {
            int i = 0;
            File file = new File(dir, String.format("%s_%s.log", prefix, i));
            File lastFile = null;
            // 找到第一个不存在的日志文件序号，并记录最后一个已存在的文件
            while (file.exists()) {
                i++;
                lastFile = file;
                file = new File(dir, String.format("%s_%s.log", prefix, i));
            }
            // 已存在日志文件时，大小未超过上限则继续写该文件，否则使用新文件
            if (lastFile != null) {
                if (lastFile.length() < maxFileSize) {
                    file = lastFile;
                }
            }
            return file;
        }

        private void writeLine(final FileWriter writer, final String data) throws IOException {
            // The newline goes before each line, so every file starts with an empty line and ends
            // without a newline.
            writer.append("\n").append(data);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            String line = (String) msg.obj;
            ActivityCompat.checkSelfPermission(CtxUtil.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // If the directory is missing and cannot be created, the line is dropped.
            File dir = new File(logDir);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.println(Log.ERROR, "saveLog", "文件未创建成功，可能是读写权限没给");
                    return;
                }
            }
            String fileName = "QcSdkLogs";
            File file = findLogFile(dir, fileName);
            FileWriter writer = null;
            try {
                // Append mode keeps the lines already in the file.
                writer = new FileWriter(file, true);
                writeLine(writer, line);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.flush();
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
