/*
 * Static helpers that choose an app storage directory and write, read or check files by path.
 * getFilePath builds the paths that writeFile, readFile and fileExists take, and every failure is
 * printed rather than thrown.
 */
package com.privirix.qcsdk.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtil {
    public static String getFilePath(Context context, String fileName) {
        // Prefer the external files dir, fall back to the internal one
        String extFilePath = "";
        // External storage is used when it is mounted, or when it is built in and not removable.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable())) {
            File fileRoot = context.getExternalFilesDir(null);
            // The directory counts only if it already exists as a directory or mkdirs creates it.
            // Otherwise extFilePath stays empty and the internal files dir is used.
            if (fileRoot != null && (fileRoot.exists() && fileRoot.isDirectory() || fileRoot.mkdirs())) {
                extFilePath = fileRoot.getAbsolutePath();
            }
        }

        if (TextUtils.isEmpty(extFilePath)) {
            extFilePath = context.getFilesDir().getAbsolutePath();
        }

        // A null or empty fileName returns the directory itself. Otherwise "cfg.txt", for example,
        // becomes the directory path, a separator, then "cfg.txt".
        if (TextUtils.isEmpty(fileName)) {
            return extFilePath;
        } else {
            return extFilePath + File.separatorChar + fileName;
        }
    }

    public static void writeFile(String fileName,String result) {
        Writer writer = null;
        try {
            File file = new File(fileName);
            // Expects a path that has a parent directory, such as one built by getFilePath.
            File parentFile = file.getParentFile();
            if(!parentFile.exists()){
                parentFile.mkdirs();
            }
            if(!file.exists())
                file.createNewFile();
            // FileOutputStream without append truncates an existing file, so it ends up holding
            // only result, written in the platform default charset.
            FileOutputStream fos = new FileOutputStream(file);
            writer =new OutputStreamWriter(fos);
            writer.write(result);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(writer!=null)
                    writer.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static boolean fileExists(String fileName)
    {
        File file = new File(fileName);
        return file.exists();
    }

    public static String readFile(String fileName){

        StringBuffer sb =new StringBuffer();
        String result = null;
        BufferedReader reader = null;
        try{
            FileInputStream fis = new FileInputStream(fileName);
            reader =new BufferedReader(new InputStreamReader(fis));
            String readLine = null;
            // readLine drops line terminators and lines are appended with no separator, so a file
            // holding "a" and "b" on two lines reads back as "ab".
            while((readLine=reader.readLine())!=null){
                sb.append(readLine);
            }
            result = sb.toString();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if (reader!=null)
                    reader.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Null when the file cannot be opened or read.
        return result;
    }
}
