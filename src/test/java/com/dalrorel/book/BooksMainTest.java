/*
 * Drives the main book screen through the shared test base. Each test starts the screen with the
 * terms already agreed and its first book list loaded. It then taps tabs, menu entries, book
 * cells, news buttons or the back key, and checks what the views, adapters, preferences and
 * dialogs show. Two tests build their own book lists and sort or lay them out without any server
 * answer. The helpers at the end send back keys, find the drawer menu and read a TextView's text;
 * the last is also imported by the download tests.
 */
package com.dalrorel.book;

import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dordalor.adapter.LevelExpandableListAdapter;
import com.dordalor.dialog.BookProcessDialog;
import com.dordalor.layout.BooksTextLayout;
import com.dordalor.tools.TimeComparator;

import com.dordalor.activity.BooksMainActivity;
import com.dordalor.adapter.BookGridAdapter;
import com.dordalor.gson.BookListJson;
import com.dalrorel.model.MySharedPreferences;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BooksMainTest extends AppTestBase {

    @Test
    public void tabsSwitchPageTitleEditButtonShareIconAndDrawerLock() {
        BooksMainActivity activity = startBooks();
        int[] pages = {R.id.rlayout_index, R.id.rlayout_product, R.id.rlayout_favorite, R.id.rlayout_community, R.id.rlayout_group};
        String[] titles = {"Home", "Books", "Bookshelf", "Community", "Group"};
        int[] tabs = {R.id.rlayout_tab_0, R.id.rlayout_tab_1, R.id.rlayout_tab_2, R.id.rlayout_tab_3, R.id.rlayout_tab_4};
        // Home is visited last, so every tab, Home included, is reached by switching away from
        // another tab.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            click(activity, tabs[tab]);
            for (int page = 0; page < pages.length; page++) {
                // Exactly one page is visible for each tab; the other four must be GONE, not
                // merely INVISIBLE.
                assertEquals(page == tab ? View.VISIBLE : View.GONE, activity.findViewById(pages[page]).getVisibility());
            }
            assertEquals(titles[tab], ((TextView) activity.findViewById(R.id.tview_title)).getText().toString());
            // The edit button shows only on the bookshelf tab and stays INVISIBLE, keeping its
            // space, on every other tab.
            assertEquals(tab == 2 ? View.VISIBLE : View.INVISIBLE, activity.findViewById(R.id.btn_title_func_left).getVisibility());
            assertEquals(tab == 1 ? View.GONE : View.VISIBLE, activity.findViewById(R.id.iview_share_app).getVisibility());
            // Only the book list's drawer can be opened.
            click(activity, R.id.iview_books_menu_icon);
            assertEquals(tab == 1 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.nav_view).getVisibility());
            // Hiding the drawer by hand puts each pass back at the same starting point. Left open
            // after the Books tab, it would still be VISIBLE when the bookshelf is checked.
            activity.findViewById(R.id.nav_view).setVisibility(View.GONE);
        }
    }

    @Test
    public void firstCategoryLeafBooksShowTwoPerRowNewestFirst() {
        BooksMainActivity activity = startBooks();
        BookGridAdapter books = bookList(activity, R.id.rlayout_product);
        // The adapter counts rows, two books to a row, so 2 rows means three or four books, as the
        // odd-count test below shows.
        assertEquals(2, books.getCount());
        // ObjAry[0] is the left cell of the first row, so the book asserted here is the first one
        // in the sorted order.
        BookListJson.clsBook first = (BookListJson.clsBook) ((BookGridAdapter.Item) books.getItem(0)).ObjAry[0];
        assertEquals("Getting Started", first.getBookName());
        // The list is also cached in preferences under a key built by appending the category id,
        // here 11, to DEF_BOOK_LIST_BY_ID.
        assertTrue(MySharedPreferences.getInstance().getStringData(MySharedPreferences.DEF_BOOK_LIST_BY_ID + 11).contains("Picture Book"));
    }

    @Test
    public void booksSharingUpdateDatesSortNewestFirst() {
        String[] dates = {"2026-01-01 09:00:00", "2026-02-01 09:00:00", "2026-03-01 09:00:00"};
        ArrayList<BookListJson.clsBook> books = new ArrayList<>();
        // Each digit indexes dates, so the same three dates repeat many times and the comparator
        // must handle ties.
        for (char date : "10212100221221102011110110111220".toCharArray()) {
            BookListJson.clsBook book = new BookListJson.clsBook();
            book.setUpdatedAt(dates[date - '0']);
            books.add(book);
        }
        books.sort(new TimeComparator());
        // The dates use a fixed-width year-month-day hour:minute:second form, so String.compareTo
        // orders them as times. Each adjacent pair must go from newer-or-equal to older.
        for (int i = 1; i < books.size(); i++) {
            assertTrue(books.get(i - 1).getUpdated_at().compareTo(books.get(i).getUpdated_at()) >= 0);
        }
    }

    @Test
    public void categoryTreeIsCachedAndShownInTheDrawerMenu() {
        BooksMainActivity activity = startBooks();
        // The category tree answer is stored in preferences as text and is checked here by a name
        // it contains.
        assertTrue(pref(MySharedPreferences.DEF_CATEGORY_TREE_LIST).contains("Manuals"));
        ViewGroup menu = menu(activity);
        String[] groups = {"dalrorel", "cvicloud", "cvimall"};
        for (int i = 0; i < groups.length; i++) {
            // The menu's children alternate: child 2i is group i's title row and child 2i+1 is
            // that group's expandable list.
            assertEquals(groups[i], text(menu.getChildAt(2 * i), R.id.books_menu_text));
            assertTrue(menu.getChildAt(2 * i + 1) instanceof ExpandableListView);
        }
        // A group's title folds its list away and opens it again.
        menu.getChildAt(0).performClick();
        assertEquals(View.GONE, menu.getChildAt(1).getVisibility());
        menu.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, menu.getChildAt(1).getVisibility());
    }

    @Test
    public void levelTwoEntryWithChildrenExpandsToLevelThreeWhoseEntryLoadsItsBooks() {
        BooksMainActivity activity = startBooks();
        ExpandableListView dalrorel = (ExpandableListView) menu(activity).getChildAt(1);
        LevelExpandableListAdapter levels = (LevelExpandableListAdapter) dalrorel.getExpandableListAdapter();
        // getNext tells whether an entry has a deeper level: entry 0 has none and entry 1 has one.
        assertEquals(2, levels.getGroupCount());
        assertFalse(((BooksTextLayout) levels.getGroupView(0, false, null, dalrorel)).getNext());
        assertTrue(((BooksTextLayout) levels.getGroupView(1, false, null, dalrorel)).getNext());

        // The child view of an entry that has a next level is itself an ExpandableListView, which
        // holds the third level.
        ExpandableListView manuals = (ExpandableListView) levels.getChildView(1, 0, true, null, dalrorel);
        ExpandableListAdapter second = manuals.getExpandableListAdapter();
        assertEquals(2, second.getGroupCount());
        assertTrue(((BooksTextLayout) second.getGroupView(0, false, null, manuals)).getNext());
        assertFalse(((BooksTextLayout) second.getGroupView(1, false, null, manuals)).getNext());
        assertEquals(2, second.getChildrenCount(0));
        View laser = second.getChildView(0, 0, false, null, manuals);
        // Third-level text starts with three ideographic spaces (U+3000) before the name.
        assertEquals("\u3000\u3000\u3000Laser", text(laser, R.id.books_menu_text));

        laser.performClick();
        // Tapping a leaf loads that category's books. The wait ends when book 201 is in the
        // adapter and the list has a single row, so no earlier books remain.
        waitFor(() -> bookList(activity, R.id.rlayout_product).getBookById(201) != null
                && bookList(activity, R.id.rlayout_product).getCount() == 1);
    }

    @Test
    public void oddBookCountLeavesTheLastRightCellEmpty() {
        BooksMainActivity activity = startBooks();
        BookGridAdapter adapter = bookList(activity, R.id.rlayout_product);
        ArrayList<BookListJson.clsBook> books = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            BookListJson.clsBook book = new BookListJson.clsBook();
            book.setBookId(id);
            book.setBookName("Book " + id);
            books.add(book);
        }
        // setDataInfo replaces the loaded books with these three and lays them out two to a row.
        adapter.setDataInfo(books);
        assertEquals(2, adapter.getCount());
        // Row 1 holds only the third book: its left cell shows it, and its right cell is
        // INVISIBLE, so the cell keeps its space.
        View lastRow = adapter.getView(1, null, null);
        assertEquals("Book 3", text(lastRow, R.id.tview_prod_title_left));
        assertEquals(View.INVISIBLE, lastRow.findViewById(R.id.rlayout_prod_grid_right).getVisibility());
    }

    @Test
    public void homeNewsPageFollowsTheSourceButtons() {
        BooksMainActivity activity = startBooks();
        WebView news = assertEnglishNews(activity);
        // Kept to compare with the address of the later cvicloud load below.
        String cvicloud = shadowOf(news).getLastLoadedUrl();
        click(activity, R.id.iview_message_cvimall);
        assertTrue(shadowOf(news).getLastLoadedUrl().startsWith("https://portal-f.example/home?r="));
        click(activity, R.id.iview_message_dalrorel);
        assertTrue(shadowOf(news).getLastLoadedUrl().startsWith("https://www.portal-a.example/en/mnews-category/1?r="));
        // Each load has a new address, so no cached copy stands in for the page.
        click(activity, R.id.iview_message_cvicloud);
        assertNotEquals(cvicloud, shadowOf(news).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void britishLocaleGetsTheEnglishNews() {
        // Starts under a British English locale, where the same English pages as in the default
        // setup must load.
        assertEnglishNews(startBooks());
    }

    /** The English pages of the first two news sources, the first shown at start. */
    private static WebView assertEnglishNews(BooksMainActivity activity) {
        WebView news = activity.findViewById(R.id.wview_index_web);
        // The first source's page loads at start; the cvicloud button then loads the second
        // source's page.
        assertTrue(shadowOf(news).getLastLoadedUrl().startsWith("https://www.portal-a.example/en/mnews-category/1?r="));
        click(activity, R.id.iview_message_cvicloud);
        assertTrue(shadowOf(news).getLastLoadedUrl().startsWith("https://www.portal-d.example/news/?r="));
        return news;
    }

    @Test
    public void bookDialogShowsTheBookAndCloses() {
        BooksMainActivity activity = startBooks();
        BookProcessDialog dialog = tapBook(activity, R.id.rlayout_product, 101);
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        assertEquals("Getting Started", text(content, R.id.tview_dlg_name));
        // The size and date labels use a full-width colon, and the size is shown in KB with one
        // decimal.
        assertEquals("Size：1.2 KB", text(content, R.id.tview_dlg_file_size));
        assertEquals("Updated：2026-11-20", text(content, R.id.tview_dlg_update_day));
        assertEquals("How to find, download and read books in the app.", text(content, R.id.tview_dlg_discription));
        assertEquals("Download", text(content, R.id.btn_dlg_done));
        // The dialog also fetches the thumbnail into the app's external pictures folder; the wait
        // ends once that file exists.
        File thumbnail = new File(mApp.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "blue.png");
        waitFor(thumbnail::exists);
        // idle lets the dismissal run before isShowing is read.
        dialog.findViewById(R.id.llayout_dlg_close).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bookWithoutAThumbnailStillShowsAndOpens() {
        BooksMainActivity activity = startBooks();
        // The adapter hands back its own book object, so clearing the thumbnail here reaches the
        // dialog opened next.
        bookList(activity, R.id.rlayout_product).getBookById(102).setThumbnail(null);
        assertTrue(tapBook(activity, R.id.rlayout_product, 102).isShowing());
    }

    @Test
    public void firstBackShowsTheBackButtonForAWhileAndASecondLeaves() {
        BooksMainActivity activity = startBooks();
        View back = activity.findViewById(R.id.btn_back);
        // A first press only shows the back button and leaves the screen open.
        pressBack(activity);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertFalse(activity.isFinishing());
        // After 2.5 s of looper time the button hides again. The next press then counts as a first
        // press once more, so two presses are needed to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.INVISIBLE, back.getVisibility());
        pressBack(activity);
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(BooksMainActivity activity) {
        // Sends a down event and an up event, as a real key press does, then idles so any work the
        // handler posts has run before the asserts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static ViewGroup menu(BooksMainActivity activity) {
        // The drawer's menu is the first child of this holder, with books_menu_layout inside it.
        ViewGroup holder = activity.findViewById(R.id.books_main_menu_layout);
        return holder.getChildAt(0).findViewById(R.id.books_menu_layout);
    }

    static String text(View parent, int id) {
        // Shared with the download tests through a static import. It throws ClassCastException if
        // the id does not belong to a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
