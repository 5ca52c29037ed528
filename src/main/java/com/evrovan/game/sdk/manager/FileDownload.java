/*
 * Downloads the update package described by a VersionBean on its own thread and writes it to the
 * download directory as "<versionName>.apk", reporting whole-percent progress, success or failure
 * through a FileDownloadListener. run() keeps calling downloading() while isStop is false, and
 * downloading() sets isStop itself through stopThread() when the stream ends or an exception is
 * caught. Because isStop is also read inside the copy loop, setting it from outside stops writing
 * after the current chunk, and then no callback fires.
 */
package com.evrovan.game.sdk.manager;

import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.sdk.bean.VersionBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownload extends Thread {
    private String path;
    /**
     * Starts false; set by stopThread() or by the owner to end both the copy loop and run().
     */
    public boolean isStop = false;
    private VersionBean versionBean;
    private FileDownloadListener listener;

    public FileDownload(VersionBean bean,FileDownloadListener listener){
        this.versionBean = bean;
        this.listener = listener;
    }

    @Override
    public void run() {
        while (!isStop){
            downloading();
        }
    }

  //下载过程
    private void downloading() {
        if (versionBean!=null){
            // path first holds the directory so it can be created, then is reassigned to the full
            // file path; the name is appended to the directory string with no separator added
            // here.
            path = GameUtils.getDownLoadDir();
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            path = path+ versionBean.versionName+".apk";
            HttpURLConnection conn = null;
            RandomAccessFile accessFile = null;
            try {
                // Rejects names that would place the apk outside the download directory; the
                // IOException goes to the catch below and is reported as a failure.
                if (!isPlainFileName(versionBean.versionName)) {
                    throw new IOException("Invalid version name: " + versionBean.versionName);
                }
                URL url = new URL(versionBean.downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setReadTimeout(5000);
                conn.setInstanceFollowRedirects(true);
                InputStream is = conn.getInputStream();
                // Total size as declared by the response, used only to compute progress.
                long max = conn.getContentLength();
                // "rws" writes content and metadata synchronously; seek(0) and setLength(0)
                // truncate any earlier file of the same name, so each attempt starts from an empty
                // file.
                accessFile = new RandomAccessFile(path, "rws");
                accessFile.seek(0);
                accessFile.setLength(0);

                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024*2];
                int len = 0;
                int count = 0;
                long endPostion = 0;
                while (!isStop&&((len = bis.read(buffer)) != -1)) {
                    accessFile.write(buffer, 0, len);
                    endPostion += len;
                    // Reports every 100 reads, which is at most about 200 KB apart with the 2 KB
                    // buffer, and once more when the byte total reaches max, so the dialog
                    // finishes at 100.
                    if ((++count % 100 == 0)||endPostion == max) {
                        setProgress(endPostion, max);
                    }
                }
                // len is -1 only when the stream is exhausted; the thread is stopped before
                // success is reported.
                if(len == -1){
                    stopThread();
                    listener.onDownloadSuccess();
                }
                accessFile.close();
                bis.close();
                is.close();
            }catch (Exception e){
                e.printStackTrace();
                stopThread();
                listener.onDownloadFail();
            } finally {
                if (accessFile != null) {
                    try {
                        accessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Called from the download thread itself, so run() exits after the current downloading() call
     * returns.
     */
    private void stopThread(){
        isStop = true;
        this.interrupt();
    }

    /**
     * Returns false for null or for any name containing '/', '\\', the platform separator or NUL.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
    }

    private void setProgress(long progress, long maxProgress) {
        // Uses long arithmetic so that 100 * progress cannot overflow an int on large files; for
        // example, 300,000 of 1,200,000 bytes gives 25.
        listener.setDialogProgress((int) (100L * progress / maxProgress));
    }

    /**
     * All three methods are invoked on the download thread.
     */
    public interface FileDownloadListener{
        void setDialogProgress(int progress);
        void onDownloadSuccess();
        void onDownloadFail();
    }
}
