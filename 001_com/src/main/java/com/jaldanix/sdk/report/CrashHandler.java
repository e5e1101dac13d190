/*
 * Replaces the process-wide default uncaught-exception handler with a singleton. On a crash it
 * logs the stack trace, shows a toast from a helper thread, and gathers package and Build fields
 * into a shared Properties table. That table and the trace are then written to a timestamped text
 * file under external storage, after which the process is killed. init must run first, because
 * handleException, collectDeviceInfo and saveCrashReport all read mContext. Entries in infos
 * persist across collections, and a later put overwrites the value under the same key.
 */
package com.jaldanix.sdk.report;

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
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

public class CrashHandler implements UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    private static final String KEY_STACK_TRACE = "STACK_TRACE";

    private static final String KEY_VERSION_NAME = "versionName";

    private static final String KEY_VERSION_CODE = "versionCode";

    private static final String KEY_CURRENT_TIME = "CURRENT_TIME";

    private static final String REPORT_FILE_SUFFIX = ".txt";

    /**
     * Eagerly created singleton; getInstance only returns it.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;

    /**
     * Whatever default handler was installed before init, kept so uncaughtException can hand over
     * to it when handleException returns false.
     */
    private UncaughtExceptionHandler defaultHandler;

    /**
     * Properties is a Hashtable, so put with a null value throws NullPointerException. Iteration
     * order is hash order, not insertion order.
     */
    private Properties infos = new Properties();

    private CrashHandler() {
    }

    /**
     * Returns true on every path, including a null throwable. That sends uncaughtException to the
     * sleep-and-kill branch.
     */
    private boolean handleException(Throwable throwable) {
        if (throwable == null) {
            return true;
        }
        Logger.e(TAG, getStackTraceText(throwable));
        // A toast needs a Looper on the posting thread, and the crashing thread may not have a
        // running one. This thread prepares its own Looper and loops forever, so the toast can
        // appear during the 3-second sleep in uncaughtException, and the thread lives until the
        // process is killed.
        new Thread() {
            public void run() {
                Looper.prepare();
                ToastUtils.showToast(CrashHandler.this.mContext, "对不起，程序出错了，请重试。");
                Looper.loop();
            }
        }.start();
        Logger.e(TAG, getStackTraceText(throwable));
        // Has to run before saveCrashReport so the version and Build entries are already in infos
        // when the report is built.
        collectDeviceInfo(this.mContext);
        String msg = "lib project crashed, message saved to:"
                + saveCrashReport(throwable);
        Logger.d(TAG, msg);
        return true;
    }

    private String getStackTraceText(Throwable throwable) {
        String txt = "No Exception";
        if (throwable != null) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            txt = writer.toString();
        }
        return txt;
    }

    private String saveCrashReport(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        // printStackTrace is called once more for every throwable in the getCause chain, so each
        // cause is printed again after the top-level trace.
        for (Throwable cause = throwable.getCause(); cause != null; cause = cause
                .getCause()) {
            cause.printStackTrace(printWriter);
        }
        String result = writer.toString();
        printWriter.close();
        // Hyphens also separate the time fields, giving file names such as yyyy-MM-dd
        // HH-mm-ss.txt. Two crashes within the same second produce the same name, and the later
        // report overwrites the earlier one.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH-mm-ss");
        String time = formatter.format(new Date());
        String filePath = time + REPORT_FILE_SUFFIX;
        this.infos.put(KEY_CURRENT_TIME, time);
        this.infos.put(KEY_STACK_TRACE, result);
        StringBuilder errReport = new StringBuilder();
        for (Map.Entry<Object, Object> entry : this.infos.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            // Writes one key=value line per entry. The stack-trace value runs over many lines, and
            // its place in the file depends on the Hashtable order.
            errReport.append(key).append("=").append(value).append("\n");
        }
        try {
            File reportFile;
            // The path is the external storage root, then the package name, then the timestamp
            // file. Any exception while creating the folder or writing is caught below, so the
            // method returns null and the caller's log message ends in "null".
            File dir = Environment.getExternalStorageDirectory();
            StringBuilder pathBuilder = new StringBuilder();
            pathBuilder.append(dir);
            pathBuilder.append("/");
            pathBuilder.append(this.mContext.getPackageName());
            pathBuilder.append("/");
            pathBuilder.append(filePath);
            filePath = pathBuilder.toString();
            reportFile = new File(filePath);
            if (!reportFile.getParentFile().exists()) {
                reportFile.getParentFile().mkdirs();
            }
            FileOutputStream os = new FileOutputStream(reportFile);
            try {
                os.write(errReport.toString().getBytes());
            } finally {
                os.close();
            }
            return reportFile.getPath();
        } catch (Exception e) {
            Logger.e(TAG, "an error occured while writing report file...", e);
        }
        return null;
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * A missing versionName is recorded as "not set", and the int versionCode is boxed before it
     * is stored.
     */
    public void collectDeviceInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info != null) {
                this.infos.put(KEY_VERSION_NAME, info.versionName == null ? "not set"
                        : info.versionName);
                this.infos.put(KEY_VERSION_CODE, Integer.valueOf(info.versionCode));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Error while collect package info", e);
        }
        // Reads each declared Build field with get(null) and logs it. A field that fails to read
        // or put is caught on its own, so one failure does not stop the loop.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                this.infos.put(field.getName(), field.get(null));
                Logger.d(TAG, field.getName() + " : "
                        + field.get(null));
            } catch (Exception e) {
                Logger.e(TAG, "Error while collect crash info", e);
            }
        }
        // These three fixed entries are added after the reflective loop, so they overwrite any
        // same-named key from earlier.
        this.infos.put("VERSION_CODES.BASE", Integer.valueOf(1));
        this.infos.put("SDK", Build.VERSION.SDK);
        this.infos.put("VERSION.RELEASE", Build.VERSION.RELEASE);
    }

    /**
     * Must be called before the first crash. The handler that was current at this moment is the
     * one kept for delegation.
     */
    public void init(Context context) {
        this.mContext = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Delegation happens only when handleException returns false and a previous handler
        // exists. In that case this method returns without sleeping or killing the process.
        if (!handleException(throwable) && this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, throwable);
            return;
        }
        try {
            // The pause gives the toast thread about three seconds to display its message before
            // the process ends.
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
            Logger.e(TAG, "Error : ", e);
        }
        // killProcess normally ends the process at once. System.exit(10) is reached only if the
        // process is still running.
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

}
