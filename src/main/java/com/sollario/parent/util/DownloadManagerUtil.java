/*
 * Queues a file download with the system DownloadManager, keeps its id in preferences, and reports
 * progress to a Handler as message 10025. When a completion broadcast arrives for that id with a
 * successful status, the inner receiver rebuilds the saved file's path and opens it with the
 * package installer. downloadId is shared by every member and holds 0 until startDownLoad sets it.
 * Static helpers format sizes and percentages and classify download statuses.
 */
package com.sollario.parent.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.text.DecimalFormat;

// 下载工具类
public class DownloadManagerUtil {
    public static final int KB_2_BYTE = 1024;
    public static final int MB_2_BYTE = 1024 * 1024;
    static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");
    public static final String KEY_NAME_DOWNLOAD_ID = "downloadId";
 
    private CompleteReceiver completeReceiver;
    private DownloadChangeObserver downloadObserver;
    private DownloadManager downloadManager;
    private DownloadManagerPro downloadManagerPro;
    /**
     * Starts at 0, is replaced by the saved preference value and then by the id the queue returns;
     * the receiver, stopDownLoad and updateView all read it.
     */
    private long downloadId = 0;
    private Context context;
    private Handler handler;
    private String folderName;// 文件存储根目录
    private String downLoadUrl;// 请求下载地址
    private String fileName; // 文件存储名字
 
    public DownloadManagerUtil(Context context, Handler handler,
                               String folderName, String downLoadUrl, String fileName) {
        this.handler = handler;
        this.folderName = folderName;
        this.downLoadUrl = downLoadUrl;
        this.fileName = fileName;
        this.context = context;
 
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManagerPro = new DownloadManagerPro(downloadManager);
    }
 
    public long startDownLoad() {
        // 查询是否已经下载过这个文件
        downloadId = PreferencesUtils.getLong(context, KEY_NAME_DOWNLOAD_ID);
        // This first refresh reports the previously saved download, before the new one is queued.
        updateView();// 更新界面
 
        // 判断文件夹是否存在
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }
 
        Uri resource = Uri.parse(downLoadUrl);
        DownloadManager.Request request = new DownloadManager.Request(resource);
 
        // 设置下载路径和文件名
        request.setDestinationInExternalPublicDir(folderName, fileName);
        // request 的一些其他设置
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        // Downloads proceed only over Wi-Fi; on other networks the request waits in the queue.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setMimeType("application/cn.sollario.download.file");
 
        // 将下载请求加入下载队列,返回一个下载ID
        downloadId = downloadManager.enqueue(request);
        // 下载ID保存
        PreferencesUtils.putLong(context, KEY_NAME_DOWNLOAD_ID, downloadId);
        // 更新界面
        updateView();
        return downloadId;
    }
 
    public void stopDownLoad() {
        downloadManager.remove(downloadId);
        updateView();
    }
 
    /** 下载完毕后，广播来这里了 */
    class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 判断下载的ID是否存在且下载状态是否成功
            long completeDownloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (completeDownloadId == downloadId) {
                // A matching id alone is not enough, because failed downloads also broadcast
                // completion, so the status is checked before installing.
                if (downloadManagerPro.getStatusById(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                    String apkFilePath  = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append(folderName).append(File.separator).append(fileName).toString();
                    install(context, apkFilePath);
                }
            }
        }
    }
 
    public static boolean install(Context context, String filePath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        boolean canInstall = false;
        // Only a non-empty regular file is opened; otherwise nothing is started and false is
        // returned.
        if (file != null && file.length() > 0 && file.exists() && file.isFile()) {
            i.setDataAndType( Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
            // NEW_TASK is needed because the context can be a receiver's or the application's
            // rather than an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            canInstall = true;
        }
        return canInstall;
    }
 
    /** UI界面刷新（走的handler） */
    class DownloadChangeObserver extends ContentObserver {
 
        public DownloadChangeObserver() {
            super(handler);
        }
 
        @Override
        public void onChange(boolean selfChange) {
            updateView();
        }
    }
 
    public void updateView() {
        int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(downloadId);
        // The three values from getBytesAndStatus go out as arg1, arg2 and the boxed object of
        // message 10025, delivered on the handler's thread.
        handler.obtainMessage(10025, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]).sendToTarget();// 下载进度
    }
 
    /**
     * @param size
     */
    public static CharSequence getAppSize(long size) {
        if (size <= 0) {
            return "0M";
        }
        // DecimalFormat "0.##" keeps at most two decimals and drops trailing zeros: 1536 gives
        // "1.5K", 1048576 gives "1M", and 500 gives "500B".
        if (size >= MB_2_BYTE) {
            return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE)).append("M");
        } else if (size >= KB_2_BYTE) {
            return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE)).append("K");
        } else {
            return String.valueOf(size).concat("B");
        }
    }
 
    /**
     * @param current 已经下载字节数
     * @param total   总需下载字节数
     */
    public static String getNotiPercent(long current, long total) {
        int rate = 0;
        if (current > 0 && total > 0) {
            if (current > total) {
                rate = 100;
            } else {
                // Truncates rather than rounds, so 1 of 3 bytes gives "33%"; non-positive input
                // gives "0%" and more than the total is capped at "100%".
                rate = (int) (((double) current / (double) total) * 100);
            }
        }
        return new StringBuilder(16).append(rate).append("%").toString();
    }
 
    /**
     * 是否正在下载
     *
     * @param status
     */
    public static boolean isDownloading(int status) {
        // Paused and pending count as downloading, so only finished, failed or other statuses
        // return false.
        return status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING;
    }
 
}
