/*
 * Static helpers for picked images: turning a Uri into a filesystem path, summing a file or folder
 * size in a chosen unit, reading the lowercase extension, and scaling a Bitmap by one factor. The
 * methods share no state and can be called in any order. Null or empty input gives null, 0 or an
 * empty string rather than an exception.
 */
package com.privirix.qcsdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * 相册图片的路径、大小、类型和缩放。
 */
public class UriUtil {
    private static final int SIZE_TYPE_B = 1;
    private static final int SIZE_TYPE_KB = 2;
    private static final int SIZE_TYPE_MB = 3;
    private static final int SIZE_TYPE_GB = 4;

    /**
     * file:// 直接取路径，content:// 查询媒体库的文件路径，取不到返回 null。
     */
    @SuppressWarnings("deprecation")
    public static String convertUriToPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme counts as a plain path, so a Uri parsed from "/sdcard/a.jpg" comes
        // back as "/sdcard/a.jpg".
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        // Any other scheme, such as http, skips the query and returns null.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                // Only the first row is read. An empty cursor, or a provider without the DATA
                // column, leaves path null.
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;
    }

    /**
     * 文件或文件夹的大小，sizeType: 1 B, 2 KB, 3 MB, 4 GB。取不到时为 0。
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        // The byte total is divided by 1024 per unit step: 3,145,728 bytes with sizeType 3 gives
        // 3.0. An unknown sizeType returns plain bytes.
        long size = getSize(new File(filePath));
        switch (sizeType) {
            case SIZE_TYPE_KB:
                return size / 1024.0;
            case SIZE_TYPE_MB:
                return size / 1048576.0;
            case SIZE_TYPE_GB:
                return size / 1073741824.0;
            default:
                return size;
        }
    }

    /**
     * Adds up file lengths recursively. listFiles gives null for a folder it cannot read, which
     * then counts as 0, and File.length gives 0 for a missing path.
     */
    private static long getSize(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += getSize(child);
                }
            }
            return size;
        }
        return file.length();
    }

    /**
     * 文件类型，即小写的扩展名（如 jpg、png），没有扩展名时为空串。
     */
    public static String getMIMEType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // Only the last path element is looked at, so a dot in a folder name is ignored:
        // "/a.b/photo" gives "" and "/x/IMG.JPG" gives "jpg". A name ending in a dot also gives
        // "".
        String name = new File(filePath).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * 按比例缩放，返回新的 Bitmap。
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        // The same factor applies to both axes, so 0.5 turns 800x600 into 400x300. The filter flag
        // passed to createBitmap smooths the result, and the source bitmap is left as it was.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
