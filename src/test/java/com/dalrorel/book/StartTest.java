/*
 * Tests the launch screen. It fetches a version file from the test server and may show a
 * new-version dialog. It then shows the terms page or, once the terms are agreed, goes straight to
 * the books activity. serveVersion swaps the body the server returns, so each test controls the
 * release and deprecated versions. startMain waits until a dialog, the terms or finishing shows
 * that the launch has settled. One test runs the version download task on its own to check its
 * failure callback.
 */
package com.dalrorel.book;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrorel.utils.TinyDB;
import com.dordalor.activity.BooksMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    private MainActivity startMain() {
        // The dialog record is reset first, so a dialog left by an earlier start cannot satisfy
        // the wait or the caller's getLatestDialog checks.
        ShadowDialog.reset();
        MainActivity activity = start(MainActivity.class, null);
        // The launch counts as settled on any of three outcomes: a dialog, the activity finishing,
        // or the terms layout shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null || activity.isFinishing()
                || activity.findViewById(R.id.termslayout).getVisibility() == View.VISIBLE);
        return activity;
    }

    private void serveVersion(String body) throws IOException {
        // A temp file holds the body, so any text, even non-JSON, can be served as the version
        // file.
        File file = File.createTempFile("version", ".html");
        Files.write(file.toPath(), body.getBytes("UTF-8"));
        mServer.setVersionFile(file);
    }

    private static boolean termsShown(MainActivity activity) {
        return activity.findViewById(R.id.termslayout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void newVersionDialogOffersThreeAnswersAndASkippedVersionIsRemembered() {
        MainActivity activity = startMain();
        // The version line ends with the app's own version, 1.0.0. A newer release is served here,
        // so a dialog appears.
        assertEquals("©Copyright 2017 Example Studio(Example Corporation)\n(1.0.0)",
                ((TextView) activity.findViewById(R.id.versionTextView)).getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version 1.1.0", shadowOf(dialog).getTitle().toString());
        assertEquals("Update now", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("I know", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The negative button skips this version and the terms follow. On the next launch no
        // dialog shows, because the skipped version is remembered.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(termsShown(activity));

        MainActivity again = startMain();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(termsShown(again));
    }

    @Test
    public void versionDownloadFailureIsReportedOnceOnTheMainThread() {
        List<String> calls = new ArrayList<>();
        // The address uses port 1, where nothing is expected to answer, so the task fails. The
        // callback records whether it ran on the main looper.
        new AppVersionDownloadTask("https://updates.example:1/ebook/ebook_android.html",
                new AppVersionDownloadTask.AppVersionDownloadCallBack() {
                    @Override
                    public void onFinish(String result) {
                        calls.add("finish");
                    }

                    @Override
                    public void onFailed(String failedMsg) {
                        calls.add(Looper.myLooper() == Looper.getMainLooper() ? "failed" : "failed off the main thread");
                    }
                }).execute();
        // After the first call arrives, idle runs queued main-thread work so a second report would
        // be caught. Exactly one failed entry must remain.
        waitFor(() -> !calls.isEmpty());
        idle();
        assertEquals(List.of("failed"), calls);
    }

    @Test
    public void deprecatedVersionOnlyOffersUpdateNow() throws IOException {
        // The installed 1.0.0 equals the deprecated version and still counts as unsupported. Only
        // the update button stays, and the message gains a suffix.
        serveVersion("{\"release_message\":\"Please update\",\"last_release_ver\":\"2.0.0\",\"deprecated_ver\":\"1.0.0\"}");
        startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("(Your version is no longer supported)"));
        // Update now opens this package's store page through a market URI.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("market://details?id=com.dalrorel.book", nextStarted().getDataString());
    }

    @Test
    public void versionsCompareByTheirParts() throws IOException {
        // A release equal to the installed 1.0.0 shows no dialog and goes on to the terms.
        serveVersion("{\"release_message\":\"\",\"last_release_ver\":\"1.0.0\",\"deprecated_ver\":\"0.9.0\"}");
        assertTrue(termsShown(startMain()));
        assertNull(ShadowDialog.getLatestDialog());

        // Parts compare in turn: 1 and 0 match, then 10 against 0 makes this release newer, giving
        // the dialog.
        serveVersion("{\"release_message\":\"\",\"last_release_ver\":\"1.0.10\",\"deprecated_ver\":\"0.9.0\"}");
        startMain();
        assertEquals("New version 1.0.10", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void noAnswerOrBadJsonGoesOnToTheTerms() throws IOException {
        // Both a body that is not JSON and a version file the server cannot find skip the dialog
        // and show the terms.
        serveVersion("<html>not json</html>");
        assertTrue(termsShown(startMain()));
        assertNull(ShadowDialog.getLatestDialog());

        mServer.setVersionFile(new File("no-such-version-file"));
        assertTrue(termsShown(startMain()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void agreedTermsAreRememberedAndOpenTheBooks() throws IOException {
        serveVersion("{\"release_message\":\"\",\"last_release_ver\":\"1.0.0\",\"deprecated_ver\":\"0.9.0\"}");
        MainActivity activity = startMain();
        // With the test's default locale, the English terms page is loaded from assets.
        WebView terms = activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/copyright/tou_en.html", shadowOf(terms).getLastLoadedUrl());
        // Agreeing stores isReadTerms, starts the books activity and closes the launch screen. The
        // stored flag then sends later launches straight on without the terms.
        click(activity, R.id.agreeButton);
        assertTrue(new TinyDB(mApp).getBoolean("isReadTerms"));
        assertEquals(BooksMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        MainActivity later = startMain();
        assertTrue(later.isFinishing());
        assertFalse(termsShown(later));
        assertEquals(BooksMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void disagreeingCloses() throws IOException {
        serveVersion("{\"release_message\":\"\",\"last_release_ver\":\"1.0.0\",\"deprecated_ver\":\"0.9.0\"}");
        MainActivity activity = startMain();
        // Disagreeing finishes without starting anything and leaves the flag false.
        click(activity, R.id.disButton);
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
        assertFalse(new TinyDB(mApp).getBoolean("isReadTerms"));
    }

    @Test
    public void termsPageFollowsTheLocale() throws IOException {
        serveVersion("{\"release_message\":\"\",\"last_release_ver\":\"1.0.0\",\"deprecated_ver\":\"0.9.0\"}");
        // The default locale is saved and put back in finally, so later tests do not run in the
        // last locale of the loop.
        Locale before = Locale.getDefault();
        try {
            // Each case is language, country and page suffix. Both TW and HK map to cht, CN to cn
            // and Japanese to ja, while French falls back to en.
            String[][] cases = {{"zh", "TW", "cht"}, {"zh", "HK", "cht"}, {"zh", "CN", "cn"}, {"ja", "JP", "ja"}, {"fr", "FR", "en"}};
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], c[1]));
                WebView terms = startMain().findViewById(R.id.webView);
                assertEquals("file:///android_asset/copyright/tou_" + c[2] + ".html", shadowOf(terms).getLastLoadedUrl());
                // Reading the first byte checks that the page exists in assets and starts with
                // content; read returns -1 on an empty stream.
                assertTrue(mApp.getAssets().open("copyright/tou_" + c[2] + ".html").read() > 0);
            }
        } finally {
            Locale.setDefault(before);
        }
    }
}
