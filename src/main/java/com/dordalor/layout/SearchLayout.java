/*
 * Hosts a keyword input over an embedded BooksLayout that shows results. Tapping the search button
 * posts the non-empty keyword on the event bus and does not search itself. Results arrive when a
 * caller passes a BookSearch to refreshSearch, which redraws the books layout and hides the
 * keyboard. The clear icon shows only while the input has text, and tapping it empties both the
 * input and the result list. This layout registers itself as the BooksLayout's object callback but
 * ignores what it receives.
 */
package com.dordalor.layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordalor.gson.BookSearch;
import com.dalrorel.book.R;
import com.dalrorel.eventbus.GreenEventBus;
import com.dalrorel.eventbus.LocalEventBus;
import com.dalrorel.listener.IClickedObjectCallBack;
import com.dalrorel.model.AppGlobalVar;

/**
 * the layout is search.
 */
public class SearchLayout extends RelativeLayout implements IClickedObjectCallBack, View.OnClickListener {

    /**
     * etview_search_input
     */
    private EditText mEtSearch;

    /**
     * iview_search_cancel_icon
     */
    private ImageView mIvCancel;

    /**
     * rlayout_search_btn
     */
    private RelativeLayout mRlSearchBtn;

    /**
     * BooksLayout
     */
    private BooksLayout mBooksLayout;

    /**
     * SearchLayout constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init object
        initObject();

        // find view
        findView();

        // init view
        initView();
    }

    /**
     * SearchLayout constructor
     *
     * @param context Context
     */
    public SearchLayout(Context context) {
        super(context);

        // init object
        initObject();

        // find view
        findView();

        // init view
        initView();
    }

    /**
     * init Object
     */
    private void initObject() {

    }

    /**
     * find view
     */
    private void findView() {
        // Inflated with this view as root; the BooksLayout found here is configured by initView,
        // which runs after this so every lookup is already bound.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_search, this);
        mEtSearch = findViewById(R.id.etview_search_input);
        mIvCancel = findViewById(R.id.iview_search_cancel_icon);
        mRlSearchBtn = findViewById(R.id.rlayout_search_btn);
        mBooksLayout = findViewById(R.id.rlayout_search_books_layout);
    }

    /**
     * init view
     */
    private void initView() {
        mIvCancel.setOnClickListener(this);
        mRlSearchBtn.setOnClickListener(this);

        mBooksLayout.setClickedObjectCallBack(this);
        mBooksLayout.removeBackground();

        // show the cancel icon only while there is input
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit, including the setText("") from the clear icon, which
                // therefore hides the icon again.
                if (charSequence.length() > 0) {
                    mIvCancel.setVisibility(VISIBLE);
                } else {
                    mIvCancel.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * refresh search
     *
     * @param bookSearch BookSearch
     */
    public void refreshSearch(BookSearch bookSearch) {
        // A BookSearch that arrives while the books layout is missing is dropped, but the keyboard
        // is still hidden.
        if (mBooksLayout != null) {
            // only refresh it
            mBooksLayout.refreshTagLayout(bookSearch);
        }
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closing the keyboard uses the input's window token, so the results are no longer covered
        // once they are shown.
        imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
    }

    //-------------------------------------------------------------------------------------
    // controller
    //-------------------------------------------------------------------------------------

    @Override
    public void onClickedObjectListener(int i, Object o) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iview_search_cancel_icon:
                // clean the input text
                if (mEtSearch != null) {
                    mEtSearch.setText("");
                    // Old results are cleared together with the keyword.
                    if (mBooksLayout != null) {
                        // clean the tag layout
                        mBooksLayout.cleanAll();
                    }
                }
                break;
            case R.id.rlayout_search_btn:
                // get input text for search
                String input = mEtSearch.getText().toString();
                // An empty keyword is not posted, and a toast reports it instead. Spaces alone
                // count as a keyword because the text is not trimmed.
                if (!input.equals("")) {
                    // post the keyword for search
                    LocalEventBus eventBus = new LocalEventBus();
                    eventBus.setType(20528);
                    // The keyword travels as the event's data, so the listener for this type
                    // receives the raw text.
                    eventBus.setData(input);
                    GreenEventBus.INSTANCE.post(eventBus);
                } else {
                    AppGlobalVar.Toast(getResources().getString(R.string.search_keyword_fail) + getResources().getString(R.string.share_issue));
                }
                break;
        }
    }
}
