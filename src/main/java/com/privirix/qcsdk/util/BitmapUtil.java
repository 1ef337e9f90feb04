package com.privirix.qcsdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

public class BitmapUtil {

    /**
     * On API 17 and up, getRealMetrics includes the system bar areas, so the target size is the
     * full physical screen.
     */
    public static Bitmap loadScreenSizedBitmap(Activity activity, String picPath) {
        // Get width and height of screen by DisplayMetrics
        DisplayMetrics metrics = new DisplayMetrics();
        Display dps = activity.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dps.getRealMetrics(metrics);
        } else {
            dps.getMetrics(metrics);
        }

        int scrWidth = metrics.widthPixels;
        int scrHeight = metrics.heightPixels;
        return decodeSampledBitmap(picPath, scrWidth, scrHeight);
    }

    /**
     * Example: a 4000x3000 image with 1080x1920 requested gives round(3000/1920)=2 and
     * round(4000/1080)=4, so the result is 2. Images within both bounds keep 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee a final image with both dimensions larger than or
            // equal to the requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Cuts the largest centered region with the aspectWidth:aspectHeight ratio. For example,
     * 1000x1000 at 16:9 keeps 1000x562 starting at y=218. On success src is recycled unless it is
     * the result itself, so callers must not touch it afterwards. On failure this returns null and
     * src stays intact.
     */
    public static Bitmap cropToAspect(Bitmap src, float aspectWidth, float aspectHeight){
        int width = src.getWidth();
        int height = src.getHeight();
        //计算放大缩小的比例
        float scaleWidth = 0;
        float scaleHeight = 0;
        float cropLengthX = 0;
        float cropLengthY = 0;

        if (aspectWidth > aspectHeight) {
            // 缩放比例
            float scale = aspectWidth / aspectHeight;

            // 对生成的图片进行裁剪的边长
            float cropLength = width / scale;

            // 判断如果cropLenth比原始图片宽，则对比例做调整
            if (height > cropLength) {
                scaleWidth = width;
                scaleHeight = cropLength;

                cropLengthX = 0;
                cropLengthY = (height - cropLength) / 2;
            } else {
                scaleWidth = height * scale;
                scaleHeight = height;

                cropLengthX = (width - scaleWidth) / 2;
                cropLengthY = 0;
            }

            QCLog.e("jdoe", "scale:" + scale + " scaleWidth:" + scaleWidth + " scaleHeight:" + scaleHeight);

        } else if (aspectWidth < aspectHeight) {
            // 缩放比例
            float scale = aspectHeight / aspectWidth;

            // 对生成的图片进行裁剪的边长
            float cropLength = height / scale;

            // 判断如果cropLenth比原始图片宽，则对比例做调整
            if (width > cropLength) {
                scaleWidth = cropLength;
                scaleHeight = height;

                cropLengthX = (width - cropLength) / 2;
                cropLengthY = 0;
            } else {
                scaleWidth = width;

                scaleHeight = scale * width;

                cropLengthX = 0;
                cropLengthY = (height - scaleHeight) / 2;
            }
        } else {
            if (width > height) {
                scaleWidth = height;
                scaleHeight = scaleWidth;

                cropLengthX = (width - scaleWidth) / 2;
                cropLengthY = 0;
            } else {
                scaleWidth = width;
                scaleHeight = scaleWidth;

                cropLengthX = 0;
                cropLengthY = (height - scaleHeight) / 2;
            }
        }

        try {
            // Offsets and sizes are truncated to int, so a fractional crop loses up to one pixel
            // per edge.
            Bitmap bmp = Bitmap.createBitmap(src, (int)cropLengthX, (int)cropLengthY, (int) scaleWidth, (int) scaleHeight, null, false);
            // An immutable src that needs no crop comes back as the result itself.
            if (bmp != src) {
                src.recycle();
            }
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    //按图片原始使用比例快速加载全屏图片
    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 尝试回收位图
     * 帮助虚拟机更快速地回收内存
     * 防止OOM
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // Null or already recycled bitmaps are ignored.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }
}
