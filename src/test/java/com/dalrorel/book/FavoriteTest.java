/*
 * Drives the bookshelf tab of the books activity under Robolectric. Favorites are written straight
 * into the database with the helper below, and matching files are placed in the documents folder.
 * The tests then tap shelf cells, dialogs and title buttons, and check the adapter's views, the
 * database records and the files on disk. Two tests restart the activity after storing favorites
 * with an early updated time, and expect start-up to mark those books as changed. Shelf cells are
 * read through the adapter the shelf list view holds, and rows are rebuilt with getView after each
 * change of state.
 */
package com.dalrorel.book;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalrorel.database.ECDBFactory;
import com.dordalor.activity.BooksMainActivity;
import com.dordalor.adapter.FavoriteGridAdapter;
import com.dordalor.dialog.BookProcessDialog;
import com.dordalor.gson.BookListJson;
import com.dalrorel.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static com.dalrorel.book.BooksMainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteTest extends AppTestBase {

    /** Stores a favorite as a download does, with the size and hash of the served file. */
    private static BookListJson.clsBook favorite(int id, String name, String type, int tagId, String updatedAt) throws IOException {
        BookListJson.clsBook book = new BookListJson.clsBook();
        // The size and hash come from the file the test server hands out, which the download test
        // confirms by comparing hashes, so the stored record describes what a download would
        // bring.
        File served = new File(System.getProperty("stub.data"), "books/getting-started.pdf");
        book.setFileSize((int) served.length());
        book.setFileHash(Utils.calculateMD5(served));
        book.setBookId(id);
        book.setBookName(name);
        book.setFileType(type);
        book.setTagId(tagId);
        book.setCreatedAt("2026-01-01 00:00:00");
        // Start-up compares the updated time with the server's list, so an early value makes a
        // book count as changed. The first test inserts 401, 301 and 101 in the reverse of the
        // shelf order it expects, which shows the shelf sorts its books rather than keeping
        // insertion order.
        book.setUpdatedAt(updatedAt);
        // The address is built from id and type, so 101 and pdf give a name ending in 101.pdf, the
        // same name the tests use for the stored document.
        book.setFileUrl("https://ebook-server.example:8086/files/" + id + "." + type);
        // Insert-or-replace means a second call with the same id overwrites the record; the
        // download test relies on this to store a new size and hash.
        ECDBFactory.insertOrReplaceFavorite(MainApplication.getInstance().getDaoSession(), book);
        return book;
    }

    private static void file(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "stored book".getBytes());
    }

    private static FavoriteGridAdapter shelf(BooksMainActivity activity) {
        // The cast assumes the shelf list view holds a FavoriteGridAdapter; tests read cells
        // through the same adapter the screen uses.
        return (FavoriteGridAdapter) ((ListView) activity.findViewById(R.id.lview_favorite_list)).getAdapter();
    }

    /** Taps a book on the bookshelf as the user does. */
    private static void tapShelf(BooksMainActivity activity, int bookId) {
        // The idle step lets the work the click starts run, so callers can read the dialog right
        // after this returns.
        cellOf(shelf(activity), bookId).performClick();
        idle();
    }

    @Test
    public void bookshelfGroupsByCompanyPadsToSixCellsAndDeletesInEditMode() throws IOException {
        // The activity starts before any favorite is stored, so the shelf contents come from
        // opening the bookshelf tab below, not from start-up.
        BooksMainActivity activity = startBooks();
        favorite(401, "Spring Catalogue", "pdf", 31, "2026-03-15 10:00:00");
        favorite(301, "Cloud Guide", "pdf", 21, "2026-10-10 10:00:00");
        favorite(101, "Getting Started", "pdf", 11, "2026-11-20 08:30:00");
        // Only book 101 gets a stored document. The assertions below expect 101's refresh mark
        // hidden and 301's shown.
        file(document("101.pdf"));
        click(activity, R.id.rlayout_tab_2);

        FavoriteGridAdapter shelf = shelf(activity);
        // A count of 3 with two cells per row (left and right) gives six cells for three books.
        // Row 0 holds 101 and 301, row 1 holds 401 and an empty right cell, and row 2 is padding.
        assertEquals(3, shelf.getCount());
        View first = shelf.getView(0, null, null);
        View second = shelf.getView(1, null, null);
        assertEquals("Getting Started", text(first, R.id.tview_prod_title_left));
        assertEquals("Cloud Guide", text(first, R.id.tview_prod_title_right));
        assertEquals("Spring Catalogue", text(second, R.id.tview_prod_title_left));
        // The refresh and delete icons are reached through view tags keyed by their ids, which the
        // adapter sets on each row view.
        assertEquals(View.INVISIBLE, ((View) first.getTag(R.id.iview_prod_refresh_left)).getVisibility());
        assertEquals(View.VISIBLE, ((View) first.getTag(R.id.iview_prod_refresh_right)).getVisibility());

        // With its document present, the book opens the process dialog offering Read. Closing it
        // leaves no dialog on top for the edit-mode steps.
        tapShelf(activity, 101);
        BookProcessDialog dialog = (BookProcessDialog) ShadowDialog.getLatestDialog();
        assertEquals("Read", text(dialog.getWindow().getDecorView(), R.id.btn_dlg_done));
        dialog.findViewById(R.id.llayout_dlg_close).performClick();

        // The left title button switches to edit mode and its label becomes Cancel. The rows are
        // fetched again because getView without an old view builds them in the new mode.
        click(activity, R.id.btn_title_func_left);
        assertEquals("Cancel", text(activity.getWindow().getDecorView(), R.id.btn_title_func_left));
        first = shelf.getView(0, null, null);
        second = shelf.getView(1, null, null);
        View delete = (View) first.getTag(R.id.iview_prod_del_left);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Delete marks show only on cells that hold a book, so the empty right cell of row 1 stays
        // invisible.
        assertEquals(View.INVISIBLE, ((View) second.getTag(R.id.iview_prod_del_right)).getVisibility());
        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this book?", shadowOf(confirm).getMessage().toString());
        // Confirming removes both the favorite record and its stored document, and the shelf
        // shifts so 301 becomes the first cell.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(ECDBFactory.queryFavoriteById(MainApplication.getInstance().getDaoSession(), 101));
        assertFalse(document("101.pdf").exists());
        assertEquals("Cloud Guide", text(shelf.getView(0, null, null), R.id.tview_prod_title_left));
    }

    @Test
    public void changedFavoritesAreMarkedAtStartAndAnOldPdfStaysReadable() throws IOException {
        startBooks();
        // All three books get the same early updated time. After the restart, book 104's record
        // must carry the server's newer time.
        favorite(101, "Getting Started", "pdf", 11, "2026-01-01 00:00:00");
        favorite(103, "Picture Book", "zip", 11, "2026-01-01 00:00:00");
        favorite(104, "Intro Video", "mp4", 11, "2026-01-01 00:00:00");
        file(document("101.pdf"));
        // 101 is a single pdf, 103 is a folder holding an unpacked page as its zip type implies,
        // and the 104 video has no stored file.
        file(new File(document("103"), "dalrorel/page.txt"));

        BooksMainActivity activity = restartBooks();
        // Polling is needed because these changes land after the restart returns. The changed pdf
        // is expected to be renamed with an _old suffix, and the zip folder deleted.
        waitFor(() -> document("101_old.pdf").exists());
        assertFalse(document("101.pdf").exists());
        waitFor(() -> !document("103").exists());
        assertEquals("2026-07-30 11:00:00",
                ECDBFactory.queryFavoriteById(MainApplication.getInstance().getDaoSession(), 104).getUpdated_at());

        click(activity, R.id.rlayout_tab_2);
        // The changed book shows its refresh mark, and tapping it asks whether to update.
        assertEquals(View.VISIBLE, cellOf(shelf(activity), 101).findViewById(R.id.iview_prod_refresh_left).getVisibility());
        tapShelf(activity, 101);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This book has an update. Update now?", shadowOf(ask).getMessage().toString());
        // Declining keeps the old copy. The process dialog still offers Read, and the viewer opens
        // the _old file through the app's content provider.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        BookProcessDialog dialog = (BookProcessDialog) ShadowDialog.getLatestDialog();
        assertEquals("Read", text(dialog.getWindow().getDecorView(), R.id.btn_dlg_done));
        dialog.findViewById(R.id.btn_dlg_done).performClick();
        Intent viewer = nextStarted();
        assertEquals("content://com.dalrorel.book.provider/documents/101_old.pdf", viewer.getDataString());
    }

    @Test
    public void updatingNowDownloadsTheNewBookAndDropsTheOldOne() throws IOException {
        startBooks();
        BookListJson.clsBook stored = favorite(101, "Getting Started", "pdf", 11, "2026-01-01 00:00:00");
        file(document("101.pdf"));
        // Re-inserting with the same id replaces the record, so it now carries the size and hash
        // of the local text file instead of the served file's.
        stored.setFileSize((int) document("101.pdf").length());
        stored.setFileHash(Utils.calculateMD5(document("101.pdf")));
        ECDBFactory.insertOrReplaceFavorite(MainApplication.getInstance().getDaoSession(), stored);
        BooksMainActivity activity = restartBooks();
        waitFor(() -> document("101_old.pdf").exists());

        click(activity, R.id.rlayout_tab_2);
        tapShelf(activity, 101);
        // Answering yes must delete the old copy at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(document("101_old.pdf").exists());
        // The old file is checked before the download service is connected, so its removal comes
        // from the answer itself and not from the download.
        connectDownloadService();
        BookProcessDialog dialog = (BookProcessDialog) ShadowDialog.getLatestDialog();
        // The dialog reaching its re-read status marks the end of the download. The new 101.pdf
        // must then have the served file's hash.
        waitFor(() -> dialog.getStatus() == BookProcessDialog.DEF_DIALOG_BOOKS_STATUS_RE_READ);
        File served = new File(System.getProperty("stub.data"), "books/getting-started.pdf");
        assertEquals(Utils.calculateMD5(served), Utils.calculateMD5(document("101.pdf")));
    }

    @Test
    public void myBooksShowsTheFavoriteCountAndOpensTheBookshelf() throws IOException {
        // These favorites are stored before the activity starts, so the My books count of 2 must
        // already show at start-up.
        favorite(1, "Notes", "pdf", 0, "2026-01-01 00:00:00");
        favorite(2, "Atlas", "pdf", 0, "2026-01-01 00:00:00");
        BooksMainActivity activity = startBooks();
        assertEquals("My books (2)", text(activity.getWindow().getDecorView(), R.id.tview_member_book_no));
        // Here the bookshelf is reached from the member menu rather than its tab. The title
        // changes to Bookshelf and the bottom navigation view is hidden.
        click(activity, R.id.rlayout_tab_1);
        click(activity, R.id.iview_books_menu_icon);
        click(activity, R.id.rlayout_member_books);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlayout_favorite).getVisibility());
        assertEquals("Bookshelf", text(activity.getWindow().getDecorView(), R.id.tview_title));
        assertEquals(View.GONE, activity.findViewById(R.id.nav_view).getVisibility());
    }
}
