/*
 * Downloads an APK over HTTP on a background thread into a product-specific directory and reports
 * progress to the caller's Handler with message codes. download starts a thread only when none is
 * running, writes to a timestamp-named file, and renames it to the requested name at end of
 * stream. The handler gets code 2 once the size is known, 3 after each read, 5 on completion, 6 on
 * cancel and 4 with the exception message on error. The handler reads progress through the
 * megabyte getters, and cancel sets a volatile flag that the loop checks once per chunk.
 */
package com.quicksdk.download;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.quicksdk.ex.ExUtils;
import com.quicksdk.utility.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用来下载APK包.
 */
public final class ApkDownloader {

    /** Log tag. */
    private static final String TAG = "BaseLib U";
    
    /** 活动. */
    private Activity activity;
    
    /** 是否正在下载. */
    private volatile boolean downloading = false;
    
    /** 是否需要取消下载. */
    private volatile boolean cancelled = false;
    
    /** 消息句柄. */
    private Handler handler;
    
    /** 下载的APK文件名. */
    public String apkFileName = "";
    
    /** 下载目录. */
    private String downloadDir = "";
    
    /** APK大小. */
    private int totalMb = 0;
    
    /** 已下载大小. */
    private int downloadedMb = 0;
    
    
    /**构造函数.
     * @param activity
     *            活动
     * @param handler
     *            消息句柄
     */
    public ApkDownloader(final Activity activity, final Handler handler) {
        this.activity = activity;
        this.handler = handler;
        // getDownloadDir uses activity, so the activity must be assigned before this line runs.
        this.downloadDir = getDownloadDir();
    }

    /**
     * 下载APK.
     * @param downloadUrl
     *            下载URL
     * @param apkName
     *            下载到本地后的名字
     */
    public final void download(final String downloadUrl, final String apkName) {
        // A call made while a download is running is ignored without any message.
        if (!downloading) {
            downloading = true;
            // Resetting the flag stops a cancel from an earlier download from stopping this one.
            cancelled = false;
            new Thread() {
                public final void run() {
                    HttpURLConnection conn = null;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        conn = (HttpURLConnection) new URL(
                                downloadUrl).openConnection();
                        // Asks the server not to compress the body, so the content length counts
                        // the bytes actually read.
                        conn.setRequestProperty("Accept-Encoding", "identity");
                        conn.connect();
                        int contentLength = conn.getContentLength();
                        // Integer division truncates to whole megabytes: 5,500,000 bytes gives 5,
                        // and anything under 1 MiB, or an unknown length of -1, gives 0.
                        totalMb = contentLength / 1024 / 1024;
                        handler.sendMessage(handler.obtainMessage(2));
                        is = conn.getInputStream();

                        // The temporary name is also the file that deleteApk removes on cancel or
                        // error.
                        apkFileName = System.currentTimeMillis() + ".apk";
                        File file = new File(downloadDir, apkFileName);

                        fos = new FileOutputStream(file);
                        int numread = 0;
                        byte[] buf = new byte[512];
                        int totalReadCount = 0;
                        do {
                            numread = is.read(buf);
                            totalReadCount += numread;
                            // For example, after 3,145,728 bytes this gives 3; code 3 is sent
                            // after every 512-byte read, even when the megabyte value has not
                            // changed.
                            downloadedMb = totalReadCount / 1024 / 1024;
                            handler.sendMessage(handler.obtainMessage(3));
                            // End of stream gives -1; a zero-length read is also treated as the
                            // end, and the finished file is renamed to apkName in the same
                            // directory.
                            if (numread <= 0) {
                                // 成功下载完
                                file.renameTo(new File(downloadDir, apkName));
                                handler.sendEmptyMessage(5);
                                break;
                            }
                            // 写到文件中
                            fos.write(buf, 0, numread);
                        } while (!cancelled); // 取消时停止循环
                        // The loop ends either through the break on completion or because cancel
                        // was called; only the cancel case deletes the partial file and sends code
                        // 6.
                        if (cancelled) {
                            deleteApk();
                            cancelled = false;
                            handler.sendEmptyMessage(6);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "beginDownload ex");
                        ExUtils.printThrowableInfo(ex);
                        // The exception message travels as the message's obj, and the partial file
                        // is then removed.
                        handler.sendMessage(handler.obtainMessage(4,
                                ex.getMessage()));
                        deleteApk();
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException e) {
                            ExUtils.printThrowableInfo(e);
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                        Log.d(TAG, "download finish");
                        // Clearing the flag in finally lets a new download start after success,
                        // cancel or error alike.
                        downloading = false;
                    }
                }
            }.start();
        }
    }
    
    /**
     * 取消下载.
     */
    public final void cancel() {
        this.cancelled = true;
        
    }
    
    /** Getter method.
     * @return 已下载大小
     */
    public final int getDownloadedMb() {
        return downloadedMb;
    }
    
    /** Getter method.
     * @return APK大小
     */
    public final int getTotalMb() {
        return totalMb;
    }
    
    /**
     * 删除APK文件.
     */
    private void deleteApk() {
        File file = new File(downloadDir, apkFileName);
        if (file.isFile()) {
            file.delete();
        }
    }
    
    /**
     * 获取下载目录.
     * @return 下载目录
     */
    public final String getDownloadDir() {
        // The path is "/gameApk/<productCode>" under external storage when it is mounted,
        // otherwise under the app cache. The directory is created if it is missing.
        String productCode = AppConfig.getInstance().getProductCode();
        String dir = "/gameApk/" + productCode;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // SD卡挂载正常
            dir = Environment.getExternalStorageDirectory() + dir;
        } else {
            dir = activity.getCacheDir() + dir;
        }
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }
}
