/*
 * Runs the in-app update check. getVersionInfo reads the current version code on a background
 * thread, then posts to SoHandler to log a "checkVersion" request and ask the game server whether
 * an update exists. A positive answer with a passing storage check shows an update dialog. A "no
 * update" answer, an error code, a null response or a failed call reports UPDATE_SUCCESS so the
 * caller can continue, while a failed storage check only shows a toast. Choosing Update starts a
 * FileDownload, shows a progress dialog and, on success, launches the system installer for the
 * apk. The context, listener, bean and dialog live in static fields, so the dialog handlers use
 * whatever the latest check stored.
 */
package com.evrovan.game.sdk.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.FileUtils;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.SoHandler;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.sdk.bean.VersionBean;
import com.evrovan.game.sdk.network.GameSDKServerClient;
import com.evrovan.game.user.UserManager;

import java.io.File;

public class VersionUtil {
    /**
     * Written by getVersionInfo and onResponse and read later by the dialog and download
     * callbacks; a new check replaces them.
     */
    private static VersionListener versionListener;
    private static ProgressDialog mProgressDialog;
    private static Context mContext;
    private static VersionBean versionBean;
    /**
     * Matches the 0–100 percent range that FileDownload reports.
     */
    private static int MAX_PROGRESS = 100;

    /**
     * UPDATE_SUCCESS also means "no update needed" or "check skipped", so the caller may proceed;
     * UPDATE_ERROR is sent only when the download or the installer launch fails.
     */
    public static final int UPDATE_SUCCESS = 1003;
    public static final int UPDATE_ERROR = 1004;

    public static void getVersionInfo(final Context context, final VersionListener listener) {
        mContext = context;
        versionListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The version code is read off the caller's thread and captured for the request
                // built in the posted Runnable.
                final int versionCode = GameUtils.getVersionCode(context);
                SoHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        PVManager.getInstance().sendPbRequest(CommonUtil.getHostId(UserManager.getInstance().getUserInfo()), "checkVersion", "checkVersion");
                        GameSDKServerClient.getGameServerService().checkUpdate(versionCode).enqueue(new SdkCallback<JsonDataBaseResponse<VersionBean>>() {
                            @Override
                            public void onResponse(JsonDataBaseResponse<VersionBean> responseObj) {
                                if (responseObj != null) {
                                    // Stored before the code is checked, so an error response
                                    // still overwrites the static bean.
                                    versionBean = responseObj.getData();
                                    if (responseObj.getCode() == 0&&versionBean!=null) {
                                        if (versionBean.shouldUpdate) {
                                            // If the storage check fails, only a toast is shown
                                            // and the listener is not called for this check.
                                            if (GameUtils.checkUpdateDirectory(context)) {
                                                showDialog(context, versionBean);
                                            }else{
                                                ToastUtil.showShortMessage("请开启系统存储权限");
                                            }
                                        } else {
                                            listener.checkVersionProcess(UPDATE_SUCCESS);
                                        }
                                    } else {
                                        listener.checkVersionProcess(UPDATE_SUCCESS);
                                    }
                                } else {
                                    listener.checkVersionProcess(UPDATE_SUCCESS);
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                // A network failure is treated like "no update", so the game is
                                // not held up.
                                listener.checkVersionProcess(UPDATE_SUCCESS);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private static void showDialog(final Context context, VersionBean versionBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("版本更新公告：");
        builder.setMessage(versionBean.updateInfo);
        // A forced update gets no Cancel button and, with setCancelable(false), the dialog can
        // only be left through Update.
        if (!versionBean.isForceUpdate) {
            builder.setNegativeButton("取消", onClickListener);
        }
        builder.setPositiveButton("更新", onClickListener);
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Shared by both dialog buttons; it reads the static versionListener rather than a captured
     * one.
     */
    private static DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    versionListener.checkVersionProcess(UPDATE_SUCCESS);
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // The alert is dismissed inside updateVersion, after the download thread has
                    // started.
                    updateVersion(dialog);
                    break;
            }
        }
    };

    private static void updateVersion(final DialogInterface dialog) {
        if (versionBean != null) {
            // A missing URL falls back to UPDATE_SUCCESS, so the caller continues without
            // updating.
            if (TextUtils.isEmpty(versionBean.downloadUrl)) {
                ToastUtil.showShortMessage("下载地址解析错误!");
                versionListener.checkVersionProcess(UPDATE_SUCCESS);
            } else {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setTitle("下载中...");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMax(MAX_PROGRESS);
                // setDialogProgress receives the 0–100 percent computed by
                // FileDownload.setProgress.
                FileDownload thread = new FileDownload(versionBean, new FileDownload.FileDownloadListener() {
                    @Override
                    public void setDialogProgress(int progress) {
                        mProgressDialog.setProgress(progress);
                    }

                    @Override
                    public void onDownloadSuccess() {
                        // Rebuilds the same path that FileDownload wrote to, so both must use the
                        // same naming rule.
                        String path = GameUtils.getDownLoadDir() + versionBean.versionName + ".apk";
                        if (FileUtils.fileIsExist(path)) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                File apkFile = new File(path);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", apkFile);
                                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                    // From Android O, installing needs the "install unknown apps"
                                    // permission; if it is missing, the settings screen is opened,
                                    // and the installer intent is still started afterwards.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        boolean hasInstallPermission = mContext.getPackageManager().canRequestPackageInstalls();
                                        if (!hasInstallPermission) {
                                            startInstallPermissionSettingActivity();
                                        }
                                    }
                                } else {
                                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                // The intent starts only if some activity can handle it; otherwise
                                // only the progress dialog is dismissed.
                                if (mContext.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                                    mContext.startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // On an exception the caller gets UPDATE_ERROR, and the progress
                                // dialog is still dismissed below.
                                versionListener.checkVersionProcess(UPDATE_ERROR);
                            }
                        }
                        // Also reached when the file is not found, in which case no listener call
                        // is made.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onDownloadFail() {
                        mProgressDialog.dismiss();
                        versionListener.checkVersionProcess(UPDATE_ERROR);
                    }
                });
                if (!thread.isAlive()) {
                    thread.start();
                }
                dialog.dismiss();
                // Shows the directory and version name without the ".apk" suffix.
                mProgressDialog.setMessage("路径:" + GameUtils.getDownLoadDir() + versionBean.versionName);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        }
    }

    //适配android 8.0 跳转应用安装权限弹窗
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void startInstallPermissionSettingActivity() {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Receives UPDATE_SUCCESS or UPDATE_ERROR.
     */
    public interface VersionListener {
        void checkVersionProcess(int flag);
    }

}
