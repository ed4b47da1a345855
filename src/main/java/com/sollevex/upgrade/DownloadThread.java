/*
 * Downloads an upgrade package on a background thread into a temporary file, then renames it to a
 * versioned package name and keeps it only if its signing certificates match the installed app's.
 * It resumes from a byte offset saved in preferences when the server still reports the same
 * content length. run loads the saved state, picks the paths and opens the temp file, downloads,
 * and sends MESSAGE_DOWNLOAD_OVER or MESSAGE_DOWNLOAD_ERROR to the caller's handler. Offset, state
 * and length live in preferences, so a later thread can continue where this one stopped.
 */
package com.sollevex.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Handler;

import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * Title: DownloadThread
 * Description:下载线程
 */
public class DownloadThread extends Thread {
    public static int DOWNLOADING;
    public static int AFTER_DOWNLOAD;
    public static int PRE_DOWNLOAD;
    public static int BUFFER_SIZE = 1024;
    private String mStrUrl;
    private int mVersionCode;
    /**
     * Byte offset to resume from. It is loaded from preferences and reset to 0 when the temp file
     * has to be created.
     */
    private long mStartPoint;
    private int mState;
    /**
     * Content length saved by an earlier run. Resuming is allowed only when the server still
     * reports this same length.
     */
    private long mLastContentLength;
    private RandomAccessFile mFile;
    /**
     * Set by quitDownload from another thread. Once it is true, downLoadPackage closes the stream,
     * connection and file after the current chunk and returns false.
     */
    private boolean mQuitDownload = false;
    private Context mContext;
    private PreferenceUtil mPrefrenceUtil;
    private Handler mHandler;
    private File tempFile;
    private File destFile;

    public DownloadThread(Context context, String strUrl, Handler handler, int versionCode) {
        mPrefrenceUtil = new PreferenceUtil(context);
        this.mContext = context;
        this.mStrUrl = strUrl;
        this.mVersionCode = versionCode;
        this.mHandler = handler;
    }

    public void run() {
        // Must run first, because it loads mStartPoint, which the file check may reset to 0 before
        // downLoadPackage uses it.
        initDownloadParam();
        // Without mounted external storage the thread ends without sending the handler any
        // message.
        if (!checkSDCardStateAndInitFile())
            return;
        if (downLoadPackage(mStartPoint)) {
            mHandler.sendEmptyMessage(UpgradeService.MESSAGE_DOWNLOAD_OVER);
        } else {
            mHandler.sendEmptyMessage(UpgradeService.MESSAGE_DOWNLOAD_ERROR);
        }
    }

    /**
     * Returns false only when external storage is not mounted. Failures creating or opening the
     * temp file are logged, and the method still returns true.
     */
    private boolean checkSDCardStateAndInitFile() {
        LogManager.d("DownloadThread", "checkSDCardStateAndInitFile check begin");
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File fileDir = new File(mContext.getExternalFilesDir(null), "apkFile");
            if (!fileDir.exists())
                fileDir.mkdirs();
            // The temp name comes from the URL's last path segment, e.g. a URL ending in /app.apk
            // gives app.apk.temp.
            String tmpFile = fileDir.getAbsolutePath() + "/" + mStrUrl.substring(mStrUrl.lastIndexOf("/"), mStrUrl.length()) + ".temp";
            String destFileStr = fileDir.getAbsolutePath() + "/Voice360" + mVersionCode + ".apk";

            tempFile = new File(tmpFile);
            destFile = new File(destFileStr);

            // A freshly created temp file holds no bytes, so any saved offset is discarded.
            if (!tempFile.exists()) {
                try {
                    tempFile.createNewFile();
                    mStartPoint = 0;
                } catch (IOException e) {
                    LogManager.printStackTrace(e);
                }
            }
            try {
                mFile = new RandomAccessFile(tempFile, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            LogManager.e("DownloadThread", "The sd card is not available!!!");
            return false;
        }
        return true;
    }

    /**
     * Makes two requests: the first only reads the content length, the second asks for bytes from
     * the resume point on. Returns true when the package already exists with the right length and
     * signature, or when a download completes and passes the signature check. Every other path,
     * including any exception, returns false.
     */
    private boolean downLoadPackage(long startPoint) {
        LogManager.d("DownloadThread", "downloadPackage startPoint-" + startPoint);
        URL url = null;
        try {
            url = new URL(mStrUrl);
        } catch (MalformedURLException e) {
            LogManager.printStackTrace(e);
            return false;
        }
        try {
            HttpURLConnection httpConnection = (HttpURLConnection) url
                    .openConnection();
            httpConnection.setConnectTimeout(10 * 1000);
            httpConnection.connect();
            // getContentLength gives -1 when the length is unknown, so the check below rejects
            // that case as well as an empty body.
            int contentLength = httpConnection.getContentLength();
            httpConnection.disconnect();
            if (contentLength <= 0)
                return false;

            mPrefrenceUtil.setPrefrence("PKEY_DOWNLOAD_CONTENT_LENGTH", contentLength);

            // Example: the saved offset is 5000 and the saved length is 20000. If the server now
            // reports 20000, the request starts at byte 5000; if it reports 21000, it starts again
            // from 0.
            startPoint = (contentLength == mLastContentLength) ? startPoint : 0;
            httpConnection = (HttpURLConnection) url
                    .openConnection();
            httpConnection.setRequestProperty("Range", "bytes=" + startPoint
                    + "-");
            httpConnection.setConnectTimeout(10 * 1000);
            httpConnection.connect();
            // An already complete, correctly signed package skips the download, and its leftover
            // temp file is removed.
            if (destFile.exists() && destFile.length() == contentLength && hasSameSignature(destFile)) {
                LogManager.i("", "I'm already exist!");
                tempFile.delete();
                return true;
            }
            if (httpConnection.getResponseCode() / 100 != 2) {
                LogManager.d("DownloadThread", "downloadPackage responseCode-" + httpConnection.getResponseCode());
                return false;
            }
            // A server that ignores the range answers 200 with the whole file, written from 0; the
            // file is cut at the start point so no stale bytes stay past the new end.
            if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                startPoint = 0;
            // Trims anything past the resume point, so the file ends exactly where the incoming
            // bytes begin.
            mFile.setLength(startPoint);
            InputStream input = httpConnection.getInputStream();
            byte[] b = new byte[BUFFER_SIZE];
            int offset = 0;
            while ((offset = input.read(b)) != -1) {
                mFile.seek(startPoint);
                mFile.write(b, 0, offset);
                startPoint += offset;
                // Saved after every chunk, so an interrupted run resumes from the last byte
                // actually written.
                mPrefrenceUtil.setPrefrence("PKEY_DOWNLOAD_WHERE", startPoint);
                mPrefrenceUtil.setPrefrence("PKEY_DOWNLOAD_STATE", DOWNLOADING);
                // On quit, the partial temp file and the saved offset are kept for a later run.
                if (mQuitDownload) {
                    input.close();
                    httpConnection.disconnect();
                    mFile.close();
                    return false;
                }
            }
            if (offset != -1) return false;
            mFile.close();
            input.close();
            httpConnection.disconnect();
            mState = AFTER_DOWNLOAD;
            mPrefrenceUtil.setPrefrence("PKEY_DOWNLOAD_STATE", mState);
            // The offset is reset so the next download starts from the beginning instead of
            // resuming past the end.
            mPrefrenceUtil.setPrefrence("PKEY_DOWNLOAD_WHERE", 0l);

            tempFile.renameTo(destFile);
            tempFile.delete();
            // A package that fails the check is deleted, and the run reports an error.
            if (!hasSameSignature(destFile)) {
                LogManager.e("DownloadThread", "downloadPackage signature mismatch");
                destFile.delete();
                return false;
            }
            return true;
        } catch (Exception e) {
            LogManager.printStackTrace(e);
            return false;
        }
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, and has the
     * same number of signatures as the installed app, with each one present among the installed
     * ones. Any missing data or exception gives false.
     */
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            Signature[] a = archive.signatures.clone();
            Signature[] b = installed.signatures.clone();
            if (a.length != b.length) {
                return false;
            }
            for (Signature s : a) {
                if (!Arrays.asList(b).contains(s)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            LogManager.printStackTrace(e);
            return false;
        }
    }

    public void initDownloadParam() {
        mState = mPrefrenceUtil.getInt("PKEY_DOWNLOAD_STATE", PRE_DOWNLOAD);
        mStartPoint = mPrefrenceUtil.getLong("PKEY_DOWNLOAD_WHERE", 0);
        mLastContentLength = mPrefrenceUtil.getInt("PKEY_DOWNLOAD_CONTENT_LENGTH", 0);
    }

    /**
     * Only sets the flag. It takes effect after the next chunk is written, not during a blocked
     * connect or read.
     */
    public void quitDownload() {
        this.mQuitDownload = true;
    }
}
