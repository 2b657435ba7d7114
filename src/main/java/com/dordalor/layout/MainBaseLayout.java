/*
 * Acts as the main screen container: it holds a tab bar and five content panels, shows one panel
 * at a time and relays tab changes to a registered callback. A tap in MainTabLayout arrives as a
 * Handler message whose what is the tab index. setTabSync then both switches the panels and
 * reports the index onward. Book and favorite refresh and edit requests are forwarded to the
 * matching panel.
 */
package com.dordalor.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dordalor.gson.BookListJson;
import com.dalrorel.book.R;
import com.dalrorel.listener.IClickedCallBack;

import java.util.ArrayList;

public class MainBaseLayout extends RelativeLayout {

    private MainTabLayout mRlTabLayout;

    private IndexLayout mIndexLayout;
    private BooksLayout mBooksLayout;
    private FavoriteLayout mFavoriteLayout;
    private CommunityLayout mCommunityLayout;
    private GroupLayout mGroupLayout;

    private ArrayList<String> mIntCurSubNo = new ArrayList<>();

    private IClickedCallBack mIClickedCallBack;

    /**
     * Index of the panel now shown; starting at -1 matches no tab, so the first call with a tab
     * index from 0 up switches panels.
     */
    int mIntPreTab = -1;

    public MainBaseLayout(Context context) {
        super(context);

        initObject();
        findView();
        initView();
    }

    public MainBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initObject();
        findView();
        initView();
    }

    /**
     * Registering the callback immediately selects tab 0 and reports it, so the owner receives
     * index 0 as part of registration.
     */
    public void regTabChange(IClickedCallBack iClickedCallBack) {
        mIClickedCallBack = iClickedCallBack;

        setTabSync(MainTabLayout.DEF_Tab_0);
    }

    /**
     * The callback runs even when setTabByIndex returned early for an unchanged tab, so re-tapping
     * the current tab still reaches the owner; mIClickedCallBack must already be set.
     */
    public void setTabSync(int tabIndex) {
        setTabByIndex(tabIndex);

        mIClickedCallBack.onClickedListener(tabIndex);
    }

    public void refreshBooks(BookListJson json) {
        mBooksLayout.refreshLayout(json);
    }

    public void cleanBooks() {
        mBooksLayout.cleanLayout();
    }

    public void refreshFavorite() {
        mFavoriteLayout.refreshLayout();
    }

    public void editFavorite(boolean chooseAll) {
        mFavoriteLayout.deleteBooks(chooseAll);
    }

    private void initObject() {
        mIntCurSubNo.clear();
    }

    private void findView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_books_main_base, this);

        mRlTabLayout = findViewById(R.id.rlayout_tab);
        mIndexLayout = findViewById(R.id.rlayout_index);
        mBooksLayout = findViewById(R.id.rlayout_product);
        mFavoriteLayout = findViewById(R.id.rlayout_favorite);
        mCommunityLayout = findViewById(R.id.rlayout_community);
        mGroupLayout = findViewById(R.id.rlayout_group);
    }

    private void initView() {
        // The Handler is built on the thread running this constructor, normally the UI thread, so
        // tab messages are handled later on that thread's looper rather than inside the tab's
        // click.
        mRlTabLayout.setClickHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                setTabSync(msg.what);
                super.handleMessage(msg);
            }
        });
    }

    private void setTabByIndex(int intTabIndex) {
        if (mIntPreTab == intTabIndex) {
            return;
        }

        // Indexes at or above the tab count are ignored; a negative index matches no case below
        // and leaves visibility and the tab bar unchanged, but it is still stored in mIntPreTab.
        if (intTabIndex >= MainTabLayout.DEF_Tab_Total) {
            return;
        }

        switch (intTabIndex) {
            case MainTabLayout.DEF_Tab_0:
                mIndexLayout.setVisibility(VISIBLE);
                mBooksLayout.setVisibility(GONE);
                mFavoriteLayout.setVisibility(GONE);
                mCommunityLayout.setVisibility(GONE);
                mGroupLayout.setVisibility(GONE);
                break;
            case MainTabLayout.DEF_Tab_1:
                mIndexLayout.setVisibility(GONE);
                mBooksLayout.setVisibility(VISIBLE);
                mFavoriteLayout.setVisibility(GONE);
                mCommunityLayout.setVisibility(GONE);
                mGroupLayout.setVisibility(GONE);
                break;
            case MainTabLayout.DEF_Tab_2:
                mIndexLayout.setVisibility(GONE);
                mBooksLayout.setVisibility(GONE);
                mFavoriteLayout.setVisibility(VISIBLE);
                mCommunityLayout.setVisibility(GONE);
                mGroupLayout.setVisibility(GONE);

                // The favorites panel reloads each time it becomes the shown tab, but not on
                // repeat selection, because of the early return above.
                mFavoriteLayout.refreshLayout();
                break;
            case MainTabLayout.DEF_Tab_3:
                mIndexLayout.setVisibility(GONE);
                mBooksLayout.setVisibility(GONE);
                mFavoriteLayout.setVisibility(GONE);
                mCommunityLayout.setVisibility(VISIBLE);
                mGroupLayout.setVisibility(GONE);
                break;
            case MainTabLayout.DEF_Tab_4:
                mIndexLayout.setVisibility(GONE);
                mBooksLayout.setVisibility(GONE);
                mFavoriteLayout.setVisibility(GONE);
                mCommunityLayout.setVisibility(GONE);
                mGroupLayout.setVisibility(VISIBLE);
                break;
        }

        mRlTabLayout.setTabChange(intTabIndex);

        mIntPreTab = intTabIndex;
    }
}
