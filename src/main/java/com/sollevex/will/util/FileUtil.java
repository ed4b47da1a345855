/*
 * Helpers for files under a fixed folder on external storage. They cover an optional log, an error
 * log, a test file used to check storage access, and size and time formatting. getPath creates the
 * folder on demand, and every file method builds its path from it. The log writers append
 * timestamped entries, and the test pair writes a known line and reads it back.
 */
package com.sollevex.will.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

    /**
     * Gates writeLog; it is false here and package-private, so only code in this package can
     * switch that log on.
     */
    static boolean isExportLog = false;

    public static String getPath() {

        String path = android.os.Environment.getExternalStorageDirectory().getPath()
                + "/luyin/";// 路径 

        File f = new File(path);
        if (!f.exists()) {
            // mkdir creates only the last directory level, and its result is ignored, so the path
            // is returned even if creation failed.
            f.mkdir();
        }
        return path;
    }

    public static String getExportPath() {

        String path = Environment.getExternalStorageDirectory().getPath()
                + "/luyin/export/";// 路径 

        File f = new File(path);
        if (!f.exists()) {
            // This creates only the export level, so it succeeds only where the parent folder
            // already exists, for example after getPath has run.
            f.mkdir();
        }
        return path;
    }

    public static File writeLog(String message) {

        // Returns null without touching the disk while logging is off.
        if(isExportLog == false){
            return null;
        }
        String entry = null;

        String time = getTime();

        entry = time +"\n" + message + "\n-------------------------------------\n";
        File logFile = null;
        try {
            logFile = new File(getPath()+"log.txt");
            if(!logFile.exists())
            {
                logFile.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(logFile, "rwd");
            // Seeking to the current length appends the entry; "rwd" mode writes the content
            // through to the device on each write.
            raf.seek(logFile.length());
            raf.write(entry.getBytes());
            raf.close();
        }catch (IOException e)
        {
            e.printStackTrace();
        }

        // An IOException is printed and the file object is still returned, so a non-null result
        // does not prove that the entry was written.
        return logFile;
    }



    /**
     * Works like writeLog but is always on and writes to error.txt.
     */
    public static File writeErrorLog(String message) {

        String entry = null;
        String time = getTime();

        entry = time +"\n" + message + "\n-------------------------------------\n";
        File logFile = null;
        try {
            logFile = new File(getPath()+"error.txt");
            if(!logFile.exists())
            {
                logFile.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(logFile, "rwd");
            raf.seek(logFile.length());
            raf.write(entry.getBytes());
            raf.close();
        }catch (IOException e)
        {
            e.printStackTrace();
        }

        return logFile;
    }

    // 格式化文件长度
    public static String formatSize(float length) {
        long d = 1024;
        if (length < d) {
            // Example: 500 gives "500 B", 1536 gives "1.50 KB" and 3145728 gives "3.00 MB"; the
            // decimal separator follows the default locale.
            return String.format("%d B", (int) length);
        } else if ((length < d * d)) {
            return String.format("%.2f KB", (float) length / d);
        } else if (length < d * d * d) {
            return String.format("%.2f MB", (float) length / (d * d));
        } else {
            return String.format("%.2f GB", (float) length / (d * d * d));
        }
    }

    // 格式化时间
    public static String getTime() {
        // The time part uses dots between its fields, and the returned string carries a fixed
        // label before the date.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
        long curr = System.currentTimeMillis();
        String str = formatter.format(new Date(curr));
        return "时间：" + str;
    }

    public static int writeTestFile() {

        String text = "test write file";
        File logFile = null;
        try {
            logFile = new File(getPath()+"test.txt");
            if(!logFile.exists())
            {
                logFile.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(logFile, "rwd");
            // There is no seek, so the text overwrites the file from offset 0 and any later bytes
            // of a longer file are kept.
            raf.write(text.getBytes());
            raf.close();
        }catch (IOException e)
        {
            e.printStackTrace();
            return -1;
        }

        return 1;
    }

    public static int readTestFile() {

        File logFile = null;
        try {
            logFile = new File(getPath()+"test.txt");
            if(!logFile.exists())
            {
                return -1;
            }

            String line;
            RandomAccessFile raf = new RandomAccessFile(logFile, "rwd");
            while ((line = raf.readLine()) != null)
            {
                // Returns 1 if any line equals the written text exactly; a missing file, no
                // matching line or an IOException gives -1.
                if(line.equals("test write file") == true){
                    return 1;
                }
            }
        }catch (IOException e)
        {
            return -1;
        }

        return -1;
    }
}
