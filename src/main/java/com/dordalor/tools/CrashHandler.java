/*
 * Handles uncaught exceptions for the whole process. getInstance returns one shared object, and
 * init installs it as the default handler while keeping the previous one. On a crash,
 * uncaughtException writes the stack trace to a timestamped text file in the public
 * Downloads/CrashLog folder, then passes the crash on to the previous handler. If there was no
 * previous handler, it ends the process itself.
 */
package com.dordalor.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    String TAG = "CrashHandler";
    /**
     * Builds the crash file name; with one-second resolution, two crashes in the same second write
     * to the same file, and the later one replaces the earlier.
     */
    SimpleDateFormat dateformat = new SimpleDateFormat("範例書店-yyyy年MM月dd日 HH點mm分ss秒", Locale.CHINESE);
    private static CrashHandler INSTANCE;
    /**
     * The handler that was the default before init; null if there was none.
     */
    Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    private Context context;

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e(TAG, "執行緒名稱:" + t.getName() + "\t錯誤名稱:" + e.getMessage());
        // The file write runs on a new thread and is waited for, so the log is written before the
        // process ends.
        this.saveThrowableMessage(getStackTraceInfo(e));
        if (this.uncaughtExceptionHandler != null) {
            this.uncaughtExceptionHandler.uncaughtException(t, e);
        } else {
            // No earlier handler exists to end the app, so the process is killed directly.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    /**
     * 初始化
     */
    public void init(Context context) {
        // Every screen calls init; once installed, keeping itself as the previous handler would
        // hand each crash back to itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        // The previous default must be read before replacing it, or the chain would be lost.
        this.uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        context = context.getApplicationContext();
    }

    /**
     * 获取实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        // Created on first call and reused afterwards.
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler();
        }
        return INSTANCE;
    }


    /**
     * 保存异常信息到本地
     *
     * @param msg 异常信息
     */
    private void saveThrowableMessage(String msg) {
        // An empty trace writes no file.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // If the folder cannot be created, the failure is only logged; opening the file then
        // throws and that IOException is printed.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CrashLog");
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (mkdirs) {
                Log.e(TAG, "建立成功");
            } else {
                Log.e(TAG, "建立失敗");
            }
        }
        writeStringToFile(msg, file);
    }


    /**
     * 将全部的异常堆栈信息 ,转换成字符传
     */
    private String getStackTraceInfo(final Throwable e) {
        final StringWriter writer = new StringWriter();
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(writer);
            e.printStackTrace(pw);
        } catch (final Exception e2) {
            e2.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        return writer.toString();

    }

    /**
     * byte复制到某个目录.
     *
     * @param msg        要复制的内容
     * @param outputFile 文件
     */
    private void writeStringToFile(String msg, File outputFile) {
        Thread writer = new Thread(() -> {
            FileOutputStream fos = null;
            ByteArrayInputStream in = null;//字节流/二進制
            try {
                in = new ByteArrayInputStream(msg.getBytes());
                long now = System.currentTimeMillis();
                fos = new FileOutputStream(
                        new File(outputFile, dateformat.format(now) + ".txt"));

                int len = -1;
                byte[] b = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1.
                while ((len = in.read(b)) != -1) {//读取
                    fos.write(b, 0, len);//写出
                }
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();//close
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        writer.start();
        try {
            // Waiting here means the file is written before the crash is passed on.
            writer.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
