/*
 * Service that checks whether a newer version exists and, only while Wi-Fi is connected, starts a
 * DownloadThread for the fixed package URL; otherwise it stops itself. A connectivity receiver
 * registered in onCreate tells the running thread to quit when Wi-Fi drops, and onDestroy
 * unregisters it. The handler takes the thread's result message. On success it deletes every file
 * in apkFile except the package for newVersionCode, and in both cases it stops the service.
 */
package com.sollevex.upgrade;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;

import java.io.File;

/**
 * Title: UpgradeService
 * Description:升级service,用来检测网络变化时对下载线程的干扰
 */
public class UpgradeService extends Service {
    //下载apk的url地址
    public static final String DOWN_URL = "https://down.example/download/v360/voice360_common.apk";
    //下载失败message
    public static final int MESSAGE_DOWNLOAD_ERROR = 0x0000;
    //下载成功message
    public static final int MESSAGE_DOWNLOAD_OVER = 0x0001;
    /**
     * The version being downloaded. checkUpgrade sets it, and the handler uses it to pick the file
     * to keep.
     */
    private int newVersionCode;
    private DownloadThread downLoadThread;
    private PreferenceUtil preferenceUtil;

    /**
     * 下载Handler
     */
    private Handler mHandler = new Handler() {

        // The handler is created with the service, so the download thread's messages are handled
        // on the main thread.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_DOWNLOAD_OVER) {
                // The same directory DownloadThread writes into. It is created if missing so
                // listFiles has a folder to list.
                File fileDir = new File(getExternalFilesDir(null), "apkFile");
                if (!fileDir.exists())
                    fileDir.mkdirs();
                File[] files = fileDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    // Removes leftover temp files and packages of other versions, keeping only the
                    // name DownloadThread gives newVersionCode.
                    if (!files[i].getName().equals("Voice360" + newVersionCode + ".apk")) {
                        files[i].delete();
                    }
                }
                LogManager.d("DownloadThread", "DownloadOver");
            }
            // Runs after both success and error, so the service ends once the thread reports.
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(mReceiver, filter);
    }

    private void unRegisterReceiver() {
        this.unregisterReceiver(mReceiver);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferenceUtil = new PreferenceUtil(this);
        registerReceiver();
        // checkUpgrade must run before the thread is built, since it sets newVersionCode. The
        // receiver is registered even if the service stops at once, and onDestroy removes it.
        if (checkUpgrade() && checkNetWork()) {
            downLoadThread = new DownloadThread(this, DOWN_URL, mHandler, newVersionCode);
            downLoadThread.start();
        } else
            stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    /**
     * Only the Wi-Fi network is checked, so a mobile data connection counts as no network.
     */
    private boolean checkNetWork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Stores newVersionCode under PKEY_NEWEST_VERSION. Returns true only when it exceeds the
     * installed versionCode; an unknown package gives false.
     */
    private boolean checkUpgrade() {
        newVersionCode = 0;
        preferenceUtil.setPrefrence("PKEY_NEWEST_VERSION", newVersionCode);
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(
                    this.getPackageName(), 0);
            int currentVersionCode = info.versionCode;
            if (newVersionCode > currentVersionCode) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A connectivity change that leaves Wi-Fi down stops the download after its current
            // chunk. The thread's saved offset lets a later run resume.
            if (!checkNetWork()) {
                if (null != downLoadThread)
                    downLoadThread.quitDownload();
            }
        }
    };

}
