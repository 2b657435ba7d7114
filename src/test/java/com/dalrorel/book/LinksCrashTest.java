/*
 * Checks two app-wide behaviours. Outside links on the community and group tabs start view intents
 * or a named app's launcher. The default uncaught exception handler must write a crash log file
 * before passing the error on to the handler that was in place earlier.
 */
package com.dalrorel.book;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.dordalor.activity.BooksMainActivity;
import com.dordalor.activity.LoginActivity;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LinksCrashTest extends AppTestBase {

    @Test
    public void communityAndGroupLinksOpenOutsideAndWeChatNeedsItsApp() {
        BooksMainActivity activity = startBooks();
        click(activity, R.id.rlayout_tab_3);
        click(activity, R.id.iview_dalrorel_facebook);
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/examplegroup", page.getDataString());

        // Without that app installed, the tap shows a toast and starts nothing. Once its package
        // is registered with the shadow package manager, the same tap starts that app's launcher
        // activity.
        click(activity, R.id.iview_dalrorel_wechat);
        assertEquals("The page could not be opened", toast());
        assertNull(nextStarted());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(mApp.getPackageManager()).installPackage(weChat);
        click(activity, R.id.iview_dalrorel_wechat);
        assertEquals("com.tencent.mm.ui.LauncherUI", nextStarted().getComponent().getClassName());

        click(activity, R.id.rlayout_tab_4);
        click(activity, R.id.tview_group_official_website);
        assertEquals("https://www.portal-a.example/", nextStarted().getDataString());
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheCrashLogBeforeItIsHandedOn() {
        // The log folder sits in the public Downloads directory. The logged helper expects exactly
        // one file there.
        File logs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CrashLog");
        List<Throwable> handedOn = new ArrayList<>();
        List<Boolean> loggedBefore = new ArrayList<>();
        // The recording handler is installed before any activity starts. The assertions then
        // require the handler in place at crash time to log the error and still reach this one.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            handedOn.add(error);
            // Checking the log inside the handler proves the order: the file must already hold the
            // message when the error is handed on.
            loggedBefore.add(logged(logs, error.getMessage()));
        });
        startBooks();
        start(LoginActivity.class, new Intent(mApp, LoginActivity.class));
        IllegalStateException crash = new IllegalStateException("crash in a test");
        // The error is passed straight to the current default handler rather than thrown, so the
        // test thread keeps running to check both lists.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), handedOn);
        assertEquals(List.of(true), loggedBefore);
    }

    private static boolean logged(File logs, String text) {
        File[] files = logs.listFiles();
        try {
            // False when the folder is missing, empty or unreadable, or holds more than one file,
            // so a second log file also fails the check.
            return files != null && files.length == 1
                    && new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains(text);
        } catch (IOException e) {
            return false;
        }
    }
}
