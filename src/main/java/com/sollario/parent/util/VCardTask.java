/*
 * Loads a user's avatar Bitmap off the UI thread, first from a file named after the normalised jid
 * in the app cache directory, then from UserManager.getUserImage if that file is missing or fails
 * to decode. A bitmap fetched from UserManager is written back to the cache directory, and on the
 * UI thread any non-null result is put in ImageCache's memory cache under the same jid key. The
 * result is then shown in the bound ImageView and handed to the callback, when either is present.
 * The caller must pass the user identifier to execute(), because the remote fetch reads params[0]
 * rather than the stored jid.
 */
package com.sollario.parent.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.sollario.parent.im.manager.UserManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class VCardTask extends AsyncTask<String, Integer, Bitmap> {
    private static final String TAG = VCardTask.class.getName();

    private Context context;
    private String jid;
    private ImageView imageView;
    private VCardCallback vCardCallback;

    public VCardTask(Context context, String jid, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
        // The value from XMPPHelper.splitJidAndServer serves as both the cache file name and the
        // memory-cache key.
        this.jid = XMPPHelper.splitJidAndServer(jid);
    }

    /**
     * 不绑定imageView，结果只写入缓存并通过回调返回
     */
    public VCardTask(Context context, String jid) {
        this.context = context;
        this.jid = XMPPHelper.splitJidAndServer(jid);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        String path = StorageUtils.getCacheDirectory(context).getPath() + File.separator + jid;
        Log.d(TAG, "Avatar local path:" + path);
        File localAvatar = new File(path);
        // A decode OutOfMemoryError is logged and leaves bitmap null, so control falls through to
        // the remote fetch instead of failing.
        if (localAvatar.exists()) {
            try {
                bitmap = BitmapFactory.decodeFile(path);
            } catch (OutOfMemoryError e) {
                System.gc();
                Log.e(TAG, "decode bitmap out of memort error:", e);
            }
            if (bitmap != null) {
                Log.d(TAG, "load avatar from external storage");
                return bitmap;
            }
        }

        // params[0] comes from execute(), and a missing argument throws
        // ArrayIndexOutOfBoundsException on the worker thread.
        InputStream is = UserManager.getUserImage(params[0]);
        if (is != null) {
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Loader avatar OutOfMemoryError:", e);
                return bitmap;
            }
            if (bitmap != null) {/** 存储于sd卡缓存目录 **/
                try {
                    Log.d(TAG, "load avatar from server");
                    BitmapHelper.saveBitmapToSDCard(StorageUtils.getCacheDirectory(context).getPath(), jid, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the UI thread, so touching imageView is allowed; a null result skips the cache,
        // the view and the callback alike.
        if (result != null) {
            /** 存于内存缓存 **/
            ImageCache.getInstance().addBitmapToMemoryCache(jid, result);
            if (imageView != null) {
                imageView.setImageBitmap(result);
            }
            if (vCardCallback != null) {
                vCardCallback.onFinish(result);
            }
        }

    }

    /**
     * Set this before the task finishes; onPostExecute reads the field only once, when it runs.
     */
    public void setVCardCallback(VCardCallback vCardCallback) {
        this.vCardCallback = vCardCallback;
    }

    public interface VCardCallback {
        public void onFinish(Bitmap result);
    }

}
