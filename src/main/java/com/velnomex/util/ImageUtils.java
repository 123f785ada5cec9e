/*
 * Loads images into views with Glide, putting the CDN base in front of relative paths. It also
 * offers bitmap helpers: PNG encoding, screen capture, a timed background download and recycling a
 * view's bitmap. The three load methods run the same checks, and only loadImage logs the URL.
 * isContextValid keeps Glide requests away from destroyed activities.
 */
package com.velnomex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Pattern;

/**
 * 加载网络图片等
 */
public class ImageUtils{

    /**
     * Shared between downloadBitmap's worker thread and its caller; each download that succeeds
     * overwrites it.
     */
    private static Bitmap bitmap;

    /**
     * Matches a URL that starts with a scheme made of letters, digits, '.', '+' or '-' followed by
     * "://", in any letter case.
     */
    private static final Pattern urlPattern = Pattern.compile("\\A[a-z0-9.+-]+://.*",
            Pattern.CASE_INSENSITIVE);

    /**
     * 加载图片
     * @param context   上下文
     * @param url       图片地址
     * @param view      ImageView
     */
    public static void loadImage(Context context, String url, ImageView view) {
        // An empty url, a null view or a null context skips loading without error.
        if(!TextUtils.isEmpty(url) && view != null && context != null){
            // A relative path gets the CDN base put in front as it is. A leading slash in the path
            // is kept, which gives a double slash.
            if(!isAbsoluteUrl(url)) {
                url = "http://cdn.kidstudy.example/" + url;
            }
            Log.i("ImageUtils", "loadUrl="+url);
            if(isContextValid(context)) {
                // DiskCacheStrategy.SOURCE keeps the original downloaded data in Glide's disk
                // cache.
                Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
            }
        }
    }

    /**
     * 加载图片，不输出日志
     * @param context
     * @param url imageurl
     * @param view ImageView
     */
    public static void loadImageQuietly(Context context, String url, ImageView view) {
        if(!TextUtils.isEmpty(url) && view != null && context != null){
            if(!isAbsoluteUrl(url)) {
                url = "http://cdn.kidstudy.example/" + url;
            }
            if(isContextValid(context)) {
                Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
            }
        }
    }

    /**
     * 加载图片
     * @param context   上下文
     * @param url       图片地址
     * @param view      ImageView
     */
    public static void loadImageSafely(Context context, String url, ImageView view) {
        if(!TextUtils.isEmpty(url) && view != null && context != null){
            if(!isAbsoluteUrl(url)) {
                url = "http://cdn.kidstudy.example/" + url;
            }
            if(isContextValid(context)) {
                Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
            }
        }
    }

    /**
     * 判断是否为完整的url
     * @param url   url地址
     * @return      true or false
     */
    public static boolean isAbsoluteUrl(String url) {
        if (url == null) return false;

        return urlPattern.matcher(url).matches();
    }

    public static byte[] compressToPng(Bitmap bitmap, boolean isRecycle){
        ByteArrayOutputStream baos= new  ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. When isRecycle is true the
        // source bitmap is recycled right after encoding, and the caller must not use it again.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if(isRecycle){
            bitmap.recycle();
        }
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 截取屏幕bitmap，去掉状态栏部分
     * @param activity
     * @return
     */
    public static Bitmap captureScreen(Activity activity){
        // Uses the decor view's drawing cache, which is destroyed once the crop is made.
        View decorView = activity.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bmp = decorView.getDrawingCache();
        //如果是有状态栏的
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // The crop starts at the top (y = 0) and is shortened by statusBarHeight. A
        // 1920-pixel-tall screen with a 72-pixel bar gives the top 1848 rows.
        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, DensityUtil.getScreenWidth(activity), DensityUtil.getScreenHeight(activity) - statusBarHeight);
        decorView.destroyDrawingCache();
        return bitmap;

    }

    /**
     * Downloads on a new thread while the caller blocks for 800 ms, then returns whatever the
     * static bitmap holds at that moment. A download that finishes later only updates the field. A
     * slow or failed download returns null or the bitmap from an earlier call.
     */
    public static Bitmap downloadBitmap(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imageUrl = "";
                // Relative paths get the same CDN base as the load methods.
                if (!isAbsoluteUrl(url)) {
                    imageUrl = "http://cdn.kidstudy.example/" + url;
                } else {
                    imageUrl = url;
                }
                try {
                    URL uri = new URL(imageUrl);
                    URLConnection conn = uri.openConnection();
                    conn.connect();
                    bitmap = BitmapFactory.decodeStream(conn.getInputStream());

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        try {
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } finally {
            return bitmap;
        }
    }

    /**
     * Recycles the view's bitmap but leaves the drawable set, so the view needs a new image before
     * it draws again.
     */
    public static void recycleImage(ImageView view){
        if(view != null){
            Drawable drawable = view.getDrawable();
            if(drawable != null && drawable instanceof BitmapDrawable){
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap() ;
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Only an Activity is checked for being destroyed; any other non-null context counts as valid.
     */
    private static boolean isContextValid(Context context) {
        if(context == null){
            Log.i("ImageUtils", "context == null");
            return false;
        } else    if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                Log.i("ImageUtils", "activity isDestroyed");
                return false;
            }
        }
        return true;
    }
}
