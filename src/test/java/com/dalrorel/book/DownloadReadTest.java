/*
 * Covers what happens after a book is chosen. The Download button starts a download, which the
 * test completes by connecting DownloadService itself. The file is then compared byte for byte
 * with the served file, stored under the book's id, and recorded as a favorite. Other tests cover
 * a timed-out download that is started again, a hash mismatch, zip unpacking and its path check,
 * opening a PDF through the file provider, and paging through an unpacked book. The last test
 * covers a video that is only added and played from its address.
 */
package com.dalrorel.book;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.dalrorel.database.ECDBFactory;
import com.dalrorel.utils.UtilsZip;
import com.dordalor.activity.BooksMainActivity;
import com.dordalor.activity.WebViewActivity;
import com.dordalor.dialog.BookProcessDialog;
import com.dordalor.service.DownloadService;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import static com.dalrorel.book.BooksMainTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadReadTest extends AppTestBase {

    private static byte[] served(String name) throws Exception {
        // Reads a served book file from the books folder under the directory named by the
        // stub.data property, for byte comparison.
        return Files.readAllBytes(new File(System.getProperty("stub.data"), "books/" + name).toPath());
    }

    @Test
    public void pdfDownloadIsCheckedStoredAndAddedToTheFavorites() throws Exception {
        BooksMainActivity activity = startBooks();
        BookProcessDialog dialog = tapBook(activity, R.id.rlayout_product, 101);
        dialog.findViewById(R.id.btn_dlg_done).performClick();
        // Closing is refused while the book downloads.
        dialog.findViewById(R.id.llayout_dlg_close).performClick();
        // The service is not connected yet, so the status is still downloading when the close is
        // tried.
        assertEquals("Please wait until the download ends", toast());
        assertTrue(dialog.isShowing());
        // The download only goes on once the service's binder reaches the app's connection.
        connectDownloadService();

        waitFor(() -> dialog.getStatus() != BookProcessDialog.DEF_DIALOG_BOOKS_STATUS_DOWNLOADING);
        View content = dialog.getWindow().getDecorView();
        assertEquals("Read", text(content, R.id.btn_dlg_done));
        assertEquals("100%", text(content, R.id.tview_dlg_percentage));
        // Byte equality shows the PDF was kept unchanged and is named by the book id.
        assertArrayEquals(served("getting-started.pdf"), Files.readAllBytes(document("101.pdf").toPath()));
        assertNotNull(ECDBFactory.queryFavoriteById(MainApplication.getInstance().getDaoSession(), 101));
    }

    @Test
    public void timedOutDownloadWithProgressChecksStillQueuedCanBeStartedAgain() throws Exception {
        BooksMainActivity activity = startBooks();
        BookProcessDialog dialog = tapBook(activity, R.id.rlayout_product, 101);
        dialog.findViewById(R.id.btn_dlg_done).performClick();
        // mDlTimer is read by reflection; it becomes non-null once the app starts checking
        // progress.
        Field timer = BooksMainActivity.class.getDeclaredField("mDlTimer");
        timer.setAccessible(true);
        waitFor(() -> field(timer, activity) != null);
        // The service never answers; the download began long enough ago to time out.
        shadowOf(mApp).getNextStartedService();
        Field start = BooksMainActivity.class.getDeclaredField("mlDLStartTS");
        start.setAccessible(true);
        // A start time of 0 makes the time since the download began larger than any timeout.
        start.set(activity, 0L);
        // The real sleep gives the timer time for its next check; idle then runs what that check
        // posted to the main looper.
        Thread.sleep(200);
        idle();
        assertEquals("Download failed", toast());
        assertEquals("Download again", text(dialog.getWindow().getDecorView(), R.id.btn_dlg_done));

        // The retry is a full new download, finished through a fresh service connection.
        dialog.findViewById(R.id.btn_dlg_done).performClick();
        connectDownloadService();
        waitFor(() -> dialog.getStatus() != BookProcessDialog.DEF_DIALOG_BOOKS_STATUS_DOWNLOADING);
        assertEquals("Read", text(dialog.getWindow().getDecorView(), R.id.btn_dlg_done));
    }

    private static Object field(Field field, Object owner) {
        try {
            // Rethrows as AssertionError so the read can sit inside a BooleanSupplier lambda,
            // which cannot throw IllegalAccessException.
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void fileThatFailsItsMd5CheckIsRefused() {
        BooksMainActivity activity = startBooks();
        // Overwriting the expected hash before the download makes the check fail.
        bookList(activity, R.id.rlayout_product).getBookById(102).setFileHash("00000000000000000000000000000000");
        BookProcessDialog dialog = download(activity, R.id.rlayout_product, 102);
        assertEquals("Download again", text(dialog.getWindow().getDecorView(), R.id.btn_dlg_done));
        assertEquals("【MD5 check Fail】", toast());
        // A refused file is neither kept in the documents folder nor added to the favorites.
        assertFalse(document("102.pdf").exists());
        assertNull(ECDBFactory.queryFavoriteById(MainApplication.getInstance().getDaoSession(), 102));
    }

    @Test
    public void zipEntriesMustUnpackInsideTheBookFolder() throws Exception {
        // The method is private and static, so it is opened by reflection and invoked with a null
        // target.
        Method inside = DownloadService.class.getDeclaredMethod("isInsideFolder", File.class, String.class);
        inside.setAccessible(true);
        File folder = document("103");
        assertTrue((Boolean) inside.invoke(null, folder, "dalrorel/page.txt"));
        assertFalse((Boolean) inside.invoke(null, folder, "../evil.html"));
        // This path climbs out to a sibling folder whose name starts with 103, so a plain
        // string-prefix test on the path would accept it.
        assertFalse((Boolean) inside.invoke(null, folder, "dalrorel/../../103x/evil.html"));
    }

    @Test
    public void zippedFolderUnpacksWithItsSubfolders() throws Exception {
        // The source folder is relative to the working directory; nanoTime keeps its name unique
        // across runs.
        File folder = new File("zip-" + System.nanoTime());
        File out = Files.createTempDirectory("unzip").toFile();
        try {
            new File(folder, "pages").mkdirs();
            new File(folder, "empty").mkdirs();
            Files.write(new File(folder, "pages/p1.html").toPath(), "p1".getBytes());
            File zip = new File(out, "book.zip");
            // ZipFolder is given the folder's relative name, so entries are stored under that name
            // and unpack into a folder of the same name inside out.
            UtilsZip.ZipFolder(folder.getName(), zip.getPath());
            UtilsZip.UnZipFolder(zip.getPath(), out.getPath());
            assertEquals("p1", new String(Files.readAllBytes(new File(out, folder.getName() + "/pages/p1.html").toPath())));
            // The empty folder must survive the round trip as a directory.
            assertTrue(new File(out, folder.getName() + "/empty").isDirectory());
        } finally {
            FileUtils.deleteDirectory(folder);
        }
    }

    @Test
    public void downloadedPdfOpensInAnOutsideViewerThroughTheFileProvider() throws Exception {
        BooksMainActivity activity = startBooks();
        // After the download the dialog's button reads Read; pressing it hands the PDF to another
        // app.
        download(activity, R.id.rlayout_product, 101).findViewById(R.id.btn_dlg_done).performClick();
        idle();
        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        Uri uri = viewer.getData();
        // The file is shared through a content URI under the provider's documents path, not
        // through a file path, and read permission is granted with it.
        assertEquals("content://com.dalrorel.book.provider/documents/101.pdf", uri.toString());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver shows that the URI resolves to the stored PDF.
        try (InputStream in = mApp.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(served("getting-started.pdf"), in.readAllBytes());
        }
    }

    @Test
    public void downloadedZipIsUnpackedAndReadPageByPageInPageTxtOrder() {
        BooksMainActivity activity = startBooks();
        download(activity, R.id.rlayout_product, 103).findViewById(R.id.btn_dlg_done).performClick();
        idle();
        // The zip unpacks into a folder named by the book id.
        assertTrue(new File(document("103"), "dalrorel/p3.html").exists());
        // The reader is started from the Intent the app sent, as the system would start it.
        WebViewActivity reader = start(WebViewActivity.class, nextStarted());
        WebView page = reader.findViewById(R.id.webview_player);
        View back = reader.findViewById(R.id.iview_webview_back);
        View next = reader.findViewById(R.id.iview_webview_next);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/103/dalrorel/p1.html"));
        // Back is hidden on the first page and next is hidden on the last; the pages go p1, p2,
        // p3.
        assertEquals(View.INVISIBLE, back.getVisibility());
        next.performClick();
        next.performClick();
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/103/dalrorel/p3.html"));
        assertEquals(View.INVISIBLE, next.getVisibility());
        back.performClick();
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/103/dalrorel/p2.html"));
        assertEquals(View.VISIBLE, next.getVisibility());
        reader.findViewById(R.id.iview_webview_close).performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void mp4IsAddedToTheFavoritesAndPlaysFromItsAddress() {
        BooksMainActivity activity = startBooks();
        BookProcessDialog dialog = tapBook(activity, R.id.rlayout_product, 104);
        View content = dialog.getWindow().getDecorView();
        // A video is not downloaded: the button reads Add, and pressing it only records the
        // favorite.
        assertEquals("Add", text(content, R.id.btn_dlg_done));
        content.findViewById(R.id.btn_dlg_done).performClick();
        assertNotNull(ECDBFactory.queryFavoriteById(MainApplication.getInstance().getDaoSession(), 104));
        assertEquals("Play", text(content, R.id.btn_dlg_done));
        content.findViewById(R.id.btn_dlg_done).performClick();
        Intent player = nextStarted();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        // The video plays from the book's remote address, not from a stored file.
        assertEquals("https://ebook-server.example:8086/files/intro-video.mp4", player.getDataString());
    }
}
