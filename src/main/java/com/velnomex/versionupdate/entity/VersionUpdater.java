package com.velnomex.versionupdate.entity;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：在后台下载新版本安装包（通知栏显示进度），下载完成后打开系统安装界面。
 */
public class VersionUpdater {
    private static final String TAG = "VersionUpdater";
    private static final String CHANNEL_ID = "version_update";
    private static VersionUpdater instance;

    private Activity activity;
    private String downloadUrl;
    private String newVersion;
    private int notifyId;
    private int iconRes;
    private String fileName;

    public static synchronized VersionUpdater getInstance() {
        if (instance == null) {
            instance = new VersionUpdater();
        }
        return instance;
    }

    public VersionUpdater setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public VersionUpdater setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public VersionUpdater setNewVersion(String newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public VersionUpdater setNotifyId(int notifyId) {
        this.notifyId = notifyId;
        return this;
    }

    public VersionUpdater setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public VersionUpdater setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /** 开始下载；下载完成后打开安装界面，失败时提示。 */
    public void startUpdate() {
        final Activity activity = this.activity;
        final String url = downloadUrl;
        final int id = notifyId;
        final File apk = new File(new File(activity.getCacheDir(), "update"), fileName + "_" + newVersion + ".apk");
        final NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(fileName + " " + newVersion)
                .setContentText("正在下载…")
                .setOngoing(true);
        manager.notify(id, builder.build());
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean downloaded = download(url, apk, manager, builder, id);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.cancel(id);
                        if (downloaded) {
                            install(activity, apk);
                        } else {
                            Toast.makeText(activity, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean download(String url, File apk, NotificationManager manager,
                                    NotificationCompat.Builder builder, int id) {
        try {
            apk.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                int done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        manager.notify(id, builder.setProgress(total, done, false).build());
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "download failed: " + e);
            return false;
        }
    }

    private static void install(Activity activity, File apk) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
