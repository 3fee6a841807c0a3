/*
 * Maps sizes and bitmaps from a fixed 1080x1920 design layout to the real screen, and lists
 * candidate storage directories. The constructor reads an Activity's display metrics and stores
 * the width and height ratios in static fields, which getViewW, getViewH and getAppropriateBmp
 * then read. Until one instance has been built those ratios are 0, so the scaled sizes come out as
 * 0. scaleImage fits a bitmap inside a box while keeping its aspect ratio.
 */
package com.sollario.parent.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 字体适配
 */
public class FontUtil {
    public static float screenWidth,screenHeight;//实际屏幕宽高
    public static float scaleW,scaleH;//实际布局参数-->本地布局参数比例
    public float localW = 1080;//UI布局假定参数宽
    public float localH = 1920;//UI布局假定参数高

    /**
     * Each new instance overwrites the static fields, so the last Activity measured decides every
     * later scaled size.
     */
    public FontUtil(Activity act) {
        //获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = (float) dm.widthPixels;
        screenHeight = (float) dm.heightPixels;
        //实际布局参数除以本地布局参数
        scaleW = screenWidth / localW;
        scaleH = screenHeight / localH;
    }
    /**
     * 根据屏幕的宽度调整字体的大小
     * @param dpi 屏幕的宽度
     * @param textSize 设置的字体大小
     * @return 根据屏幕大小动态调整字体大小的值
     */
    public static int fontSize(int dpi, int textSize) {
        // Scales textSize linearly against a 1080 reference and floors the result at 12. For
        // example, textSize 40 with dpi 720 gives 26, while textSize 15 with dpi 720 gives 10 and
        // is raised to 12.
        int rate = (int) (((float) textSize * (float) dpi) / 1080);
        if (rate < 12) {
            rate = 12;
        }
        return rate;
    }
    /**
     * 获取适合的宽
     * @param w
     * @return 当前布局宽
     */
    public static int getViewW(int w){
        // Truncates toward zero. For example, on a 720-pixel-wide screen scaleW is about 0.667, so
        // w 300 gives 200.
        return (int)(w*scaleW);
    }
    /**
     * 获取适合的高
     * @param h
     * @return 当前布局高
     */
    public static int getViewH(int h){
        return (int)(h*scaleH);
    }


    /**
     * 给出当前图片大小改变原图比例
     * @param org
     * @param dstWidth
     * @param dstHeight
     * @return scaleimg
     */
    public static Bitmap scaleImage(Bitmap org, int dstWidth, int dstHeight) {
        Bitmap scaleimg = org;
        int orgWidth = scaleimg.getWidth();
        int orgHeight = scaleimg.getHeight();
        float scale;
        // Takes the smaller of the two ratios so the result fits inside dstWidth x dstHeight. For
        // example, 400x200 into 100x100 gives ratios 0.5 for height and 0.25 for width, so scale
        // 0.25 and an output of 100x50. Matching sizes return the original object itself.
        if(orgWidth != dstWidth || orgHeight != dstHeight){
            float scaleHeight = (float)dstHeight/(float)orgHeight;
            float scaleWidth = (float)dstWidth/(float)orgWidth;
            if(scaleHeight > scaleWidth){
                scale = scaleWidth;
            }else{
                scale = scaleHeight;
            }
            scaleimg = Bitmap.createScaledBitmap(org, (int)(orgWidth*scale), (int)(orgHeight*scale), true);
        }
        return scaleimg;
    }

    public static Bitmap getAppropriateBmp(Bitmap profileBmp, int dstWidth,
                                           int dstHeight, float bmpScale) {
        if (profileBmp == null) {
            return null;
        }
        float radio = (float) profileBmp.getWidth() / profileBmp.getHeight();
        int h, w ;
        h = dstHeight;
        w = dstWidth;
        // When both sizes are zero, the size comes from the bitmap divided by bmpScale and then
        // mapped through the screen ratios. When one is zero, it follows the bitmap's aspect
        // ratio; for example, a 200x100 bitmap with dstHeight 50 gets width 100.
        if (dstWidth == 0 && dstHeight == 0) {
            int sh, sw;
            sh = (int) ((float) profileBmp.getHeight() / bmpScale);
            sw = (int) ((float) profileBmp.getWidth() / bmpScale);
            w = getViewW(sw);
            h = getViewH(sh);
        } else if (dstWidth == 0) {
            w = (int) (h * radio);
        } else if (dstHeight == 0) {
            h = (int) (w / radio);
        }
        profileBmp = scaleImage(profileBmp, w, h);
        return profileBmp;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();   //取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        //取drawable的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE      ?Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;
        // Needs a drawable with positive intrinsic width and height, since createBitmap rejects
        // sizes of zero or less. A drawable that is not fully opaque gets an alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(width, height, config); //建立对应bitmap
        Canvas canvas = new Canvas(bitmap);   //建立对应bitmap的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      //把drawable内容画到画布中
        return bitmap;
    }

    private static HashMap<String, Object> verifySDCardFile(String filePath) {
        HashMap<String, Object> map = null;
        File fileSD = new File(filePath);
        File[] file = fileSD.listFiles();
        // Only a directory that lists at least one entry counts. A missing, unreadable or empty
        // path gives null, so the caller skips it.
        if(file != null && file.length >0){
            map = new HashMap<String, Object>();
            map.put("path", filePath);
            map.put("dir_name", fileSD.getName());
        }
        return map;
    }

    public static List<HashMap<String, Object>> getExteneralStorage(
            String rootPath) {
        List<HashMap<String, Object>> listDir = new ArrayList<HashMap<String, Object>>();
        //外部sdcard
        HashMap<String, Object> mapSD = verifySDCardFile("/mnt/sdcard");
        if(mapSD != null){
            listDir.add(mapSD);
        }
        //内部sdcard
        HashMap<String, Object> mapInternalSD = verifySDCardFile("/mnt/external_sd");
        if(mapInternalSD != null){
            listDir.add(mapInternalSD);
        }
        //拓展SD卡
        File mFile = new File(rootPath);
        File[] fileArr = mFile.listFiles();
        if (fileArr != null && fileArr.length > 0) {
            int lenght = fileArr.length;
            for (int i = 0; i < lenght; i++) {
                HashMap<String, Object> hash = new HashMap<String, Object>();
                final File tfile = fileArr[i];
                // Only subdirectories of rootPath are added, as path and dir_name maps shaped like
                // the fixed entries. Plain files are skipped, and an unreadable or empty root
                // leaves just the fixed entries.
                if (tfile.isDirectory()) {
                    hash.put("path", tfile.getAbsolutePath());
                    hash.put("dir_name", tfile.getName());
                    listDir.add(hash);
                }
            }
        } else {
            return listDir;
        }
        return listDir;
    }

}
