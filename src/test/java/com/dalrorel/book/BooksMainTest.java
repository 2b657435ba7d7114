package com.dalrorel.book;

import android.view.View;
import android.widget.TextView;

import com.dordalor.activity.BooksMainActivity;
import com.dordalor.adapter.BookGridAdapter;
import com.dordalor.gson.BookListJson;
import com.dalrorel.model.MySharedPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BooksMainTest extends AppTestBase {

    @Test
    public void tabsSwitchPageTitleEditButtonShareIconAndDrawerLock() {
        BooksMainActivity activity = startBooks();
        int[] pages = {R.id.rlayout_index, R.id.rlayout_product, R.id.rlayout_favorite, R.id.rlayout_community, R.id.rlayout_group};
        String[] titles = {"Home", "Books", "Bookshelf", "Community", "Group"};
        int[] tabs = {R.id.rlayout_tab_0, R.id.rlayout_tab_1, R.id.rlayout_tab_2, R.id.rlayout_tab_3, R.id.rlayout_tab_4};
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            click(activity, tabs[tab]);
            for (int page = 0; page < pages.length; page++) {
                assertEquals(page == tab ? View.VISIBLE : View.GONE, activity.findViewById(pages[page]).getVisibility());
            }
            assertEquals(titles[tab], ((TextView) activity.findViewById(R.id.tview_title)).getText().toString());
            assertEquals(tab == 2 ? View.VISIBLE : View.INVISIBLE, activity.findViewById(R.id.btn_title_func_left).getVisibility());
            assertEquals(tab == 1 ? View.GONE : View.VISIBLE, activity.findViewById(R.id.iview_share_app).getVisibility());
            // Only the book list's drawer can be opened.
            click(activity, R.id.iview_books_menu_icon);
            assertEquals(tab == 1 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.nav_view).getVisibility());
            activity.findViewById(R.id.nav_view).setVisibility(View.GONE);
        }
    }

    @Test
    public void firstCategoryLeafBooksShowTwoPerRowNewestFirst() {
        BooksMainActivity activity = startBooks();
        BookGridAdapter books = bookList(activity, R.id.rlayout_product);
        assertEquals(2, books.getCount());
        BookListJson.clsBook first = (BookListJson.clsBook) ((BookGridAdapter.Item) books.getItem(0)).ObjAry[0];
        assertEquals("Getting Started", first.getBookName());
        assertTrue(MySharedPreferences.getInstance().getStringData(MySharedPreferences.DEF_BOOK_LIST_BY_ID + 11).contains("Picture Book"));
    }
}
