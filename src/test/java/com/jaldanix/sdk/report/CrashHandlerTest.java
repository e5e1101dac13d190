package com.jaldanix.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The crash log. CrashHandler.uncaughtException runs handleException (log, toast,
 * report) and then pauses 3 s, calls Process.killProcess and System.exit(10); the exit would end
 * the test JVM, so the crashing thread hands its exception to handleException, the part that
 * writes the report.
 */
public class CrashHandlerTest extends SdkTestCase {

    @Test
    public void uncaughtExceptionOnAThreadWritesItsReport() throws Exception {
        JaldaNixPlatform.getInstance().initAppInfo(app, CLIENT_ID, CLIENT_SECRET, CHANNEL_ID);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        final Method handleException = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handleException.setAccessible(true);

        Thread game = new Thread(() -> {
            throw new IllegalStateException("level data missing", new ArithmeticException("/ by zero"));
        }, "game-logic");
        // In place of the default handler: the same step on the dying thread, without the exit.
        game.setUncaughtExceptionHandler((thread, e) -> {
            try {
                handleException.invoke(CrashHandler.getInstance(), e);
            } catch (ReflectiveOperationException failure) {
                throw new AssertionError(failure);
            }
        });
        game.start();
        game.join();

        File[] reports = new File(Environment.getExternalStorageDirectory(), app.getPackageName()).listFiles();
        assertNotNull("no report directory", reports);
        assertEquals(1, reports.length);
        String name = reports[0].getName();
        assertTrue(name, name.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.txt"));
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("STACK_TRACE=java.lang.IllegalStateException: level data missing\n"));
        assertTrue(report, report.contains("Caused by: java.lang.ArithmeticException: / by zero"));
        assertTrue(report, report.contains("CURRENT_TIME=" + name.substring(0, name.length() - 4) + "\n"));
        assertTrue(report, report.contains("MODEL=" + Build.MODEL + "\n"));
        assertTrue(report, report.contains("VERSION.RELEASE=" + Build.VERSION.RELEASE + "\n"));
        assertTrue(report, report.contains("versionCode="));
        waitUntil("the crash toast", () -> "对不起，程序出错了，请重试。".equals(ShadowToast.getTextOfLatestToast()));
    }
}
