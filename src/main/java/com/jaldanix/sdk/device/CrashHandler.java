/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it logs the
 * stack trace, shows a toast from a helper thread, gathers app version and Build fields into a
 * shared Properties object, writes them with the trace to a timestamped text file on external
 * storage, then kills the process. init must run before any crash so mContext and the previous
 * handler are set. deviceInfo lives in the singleton, so each collection overwrites keys of the
 * same name.
 */
package com.jaldanix.sdk.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * 崩溃捕获处理，采集应用的错误信息和设备信息
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    
    public static final String TAG = "CrashHandler";

    // 单例
    private static final CrashHandler INSTANCE = new CrashHandler();

    // 上下文对象
    private Context mContext;
    // 系统默认的未捕获异常处理器
    private Thread.UncaughtExceptionHandler defaultHandler;
    // 收集的设备信息和异常信息
    private Properties deviceInfo = new Properties();

    // 版本信息的键名
    private static final String VERSION_NAME_KEY = "versionName";
    private static final String VERSION_CODE_KEY = "versionCode";
    // 堆栈信息的键名
    private static final String STACK_TRACE_KEY = "STACK_TRACE";
    // 当前时间的键名
    private static final String CURRENT_TIME_KEY = "CURRENT_TIME";
    // 报告文件后缀
    private static final String REPORT_SUFFIX = ".txt";

    private CrashHandler() {

    }

    /**
     * @return 崩溃处理器的单例
     */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * The previous default handler is read before this one is installed, so it stays reachable
     * from uncaughtException.
     */
    public void init(Context ctx) {
        mContext = ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns true on every path shown, so the else branch is the one taken: a
        // pause, then the process is killed; the previous handler runs only if handleException
        // returns false.
        if (!handleException(ex) && null != defaultHandler) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The 3-second pause leaves time for the toast thread to show its message before
                // the process ends.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Logger.e(TAG, "Error : ", e);
            }
            // killProcess ends this process; System.exit(10) follows with a nonzero status should
            // execution continue.
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }

    /**
     * 处理异常：提示用户、收集设备信息并保存崩溃报告.
     * @return 总是返回 true
     */
    private boolean handleException(Throwable ex) {
        // A null throwable counts as handled, which also sends uncaughtException down the kill
        // path.
        if (null == ex) {
            return true;
        }
        
        Logger.e(TAG, getStackTraceString(ex));
        // A toast needs a thread with a Looper, so a new thread prepares its own and keeps looping
        // until the process is killed.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                ToastUtils.showToast(mContext, "对不起，程序出错了，请重试。");
                Looper.loop();
            }
        }.start();

        Logger.e(TAG, getStackTraceString(ex));
        // 收集设备信息
        collectDeviceInfo(mContext);
        // 保存崩溃报告
        String reportPath = saveCrashReport(ex);
        // reportPath is null when writing failed, and is then logged as the text "null".
        Logger.d(TAG, "lib project crashed, message saved to:" + reportPath);
        return true;
    }

    /**
     * Returns the printed trace, with causes as printStackTrace prints them, or "No Exception" for
     * null.
     */
    private String getStackTraceString(Throwable ex) {
        if (ex != null) {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            return writer.toString();
        }
        return "No Exception";
    }

    /**
     * 收集应用版本和系统信息
     */
    public void collectDeviceInfo(Context ctx) {
        // 应用版本信息
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as "not set" because Properties, being a
                // Hashtable, rejects null values.
                String versionName = pi.versionName == null ? "not set"
                        : pi.versionName;
                deviceInfo.put(VERSION_NAME_KEY, versionName);
                deviceInfo.put(VERSION_CODE_KEY, pi.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Error while collect package info", e);
        }
        // 系统信息
        Field[] fields = Build.class.getDeclaredFields();
        // Each declared field of Build is read with get(null) and stored under its bare name; a
        // non-static field or a null value throws, which the catch logs before moving to the next
        // field.
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null));
                Logger.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Logger.e(TAG, "Error while collect crash info", e);
            }
        }
        // Values from nested classes are added by hand, since getDeclaredFields on Build does not
        // return fields of Build.VERSION or Build.VERSION_CODES.
        deviceInfo.put("VERSION_CODES.BASE", Build.VERSION_CODES.BASE);
        deviceInfo.put("SDK", Build.VERSION.SDK);
        deviceInfo.put("VERSION.RELEASE", Build.VERSION.RELEASE);
    }

    /**
     * 将设备信息和异常信息保存到文件.
     * @return 报告文件路径，失败时为 null
     */
    private String saveCrashReport(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // printStackTrace already includes "Caused by" sections, so this loop prints each cause's
        // trace again as a separate block.
        for (Throwable cause = ex.getCause(); cause != null; cause = cause
                .getCause()) {
            cause.printStackTrace(printWriter);
        }
        String result = writer.toString();
        printWriter.close();
        // 以当前时间作为文件名
        String time = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss")
                .format(new Date());
        // time uses hyphens in the clock part so it can form a file name; the same string is
        // stored in the report and names the file.
        deviceInfo.put(CURRENT_TIME_KEY, time);
        deviceInfo.put(STACK_TRACE_KEY, result);
        // 生成报告内容
        StringBuilder reportStr = new StringBuilder();
        // Properties keeps no order, so lines come out in hash order, one key=value per line.
        for (Map.Entry<Object, Object> entry : deviceInfo.entrySet()) {
            reportStr.append(entry.getKey()).append("=").append(entry.getValue())
                    .append("\n");
        }
        try {
            File sdcard = Environment.getExternalStorageDirectory();
    		StringBuilder sb = new StringBuilder();
            // Path is <external storage>/<package name>/<time>.txt; two crashes within the same
            // second write to the same file and the later one replaces it.
            sb.append(sdcard).append("/").append(mContext.getPackageName())
                    .append("/").append(time).append(REPORT_SUFFIX);
            File storagePath = new File(sb.toString());
            // The mkdirs result is not checked; if it fails, the FileOutputStream constructor
            // throws and the method returns null.
            if (false == storagePath.getParentFile().exists()) {
                // 目录不存在时创建
                storagePath.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(storagePath);
            // getBytes() encodes with the platform default charset.
            fos.write(reportStr.toString().getBytes());
            fos.close();
            return storagePath.getPath();
        } catch (Exception e) {
            Logger.e(TAG, "an error occured while writing report file...", e);
        }
        return null;
    }

}
