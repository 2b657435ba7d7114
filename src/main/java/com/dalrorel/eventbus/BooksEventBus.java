package com.dalrorel.eventbus;

import com.dordalor.gson.BookListJson;
import com.dordalor.gson.BookListJson.clsBook;
import com.dordalor.gson.BookSearch;
import com.dalrorel.gson.Issue;

/**
 * Message object posted on the event bus for book screens. Type selects one of the constants
 * below, and only the fields relevant to that type are filled in.
 */
public class BooksEventBus {
    //search
    public static final int DEF_EVENTBUS_SEARCH_BOOKS_LIST      = 0x8000 ;

    //dialog
    public static final int DEF_EVENTBUS_OPEN_BOOKS_DIALOG      = 0x6000;
    /**
     * Dialog events use the 0x6000 range. Each type across the event classes should keep a
     * distinct value, so subscribers that switch on the type never confuse two events.
     */
    public static final int DEF_EVENTBUS_REFRESH_CATEGORY       = 0x6001;
    public static final int DEF_EVENTBUS_REFRESH_BOOK_LIST      = 0x6002;
    public static final int DEF_EVENTBUS_REFRESH_BOOKS          = 0x6003;

    //favorite
    public static final int DEF_EVENTBUS_FAVORITE_DELETE_BOOK   = 0x7000;
    /**
     * Favorite events use the 0x7000 range, book updates use 0x9000, and sharing uses 0x9100.
     */
    public static final int DEF_EVENTBUS_FAVORITE_OPEN_BOOK     = 0x7001;

    //book update
    public static final int DEF_EVENTBUS_UPDATE_BOOK_LIST       = 0x9000 ;
    public static final int DEF_EVENTBUS_UPDATE_BOOK_MODIFY     = 0x9001 ;

    //book share
    public static final int DEF_EVENTBUS_SHARE_SEND             = 0x9100 ;

    /**
     * A type of -1 means no type was set, since the constructor uses it as the default.
     */
    private int mType ;
    private boolean mBStatus ;
    private String mData ;
    private int mIntData ;
    private String mCategory;

    private Issue mIssue ;

    private BookListJson mBooks;
    private clsBook mBook;
    private BookSearch mSearch;

    /**
     * Strings start as empty rather than null, and the int data starts at 0. Issue, book, books
     * and search stay null until their setters are called.
     */
    public BooksEventBus() {
        mType   = -1 ;
        mBStatus = false ;
        mData = "";
        mIntData = 0;

        mCategory = "";
    }

    /**
     * EventBus 종류 설정.<br>
     * @param mType EventBus 종류.<br><b>see</b> {@link BooksEventBus}
     */
    public void setType(final int mType) { this.mType = mType ; }

    /**
     * EventBus 결과 설정.<br>
     * @param mBStatus EventBus 결과.
     */
    public void setStatus(final boolean mBStatus) { this.mBStatus = mBStatus ; }

    /**
     * EventBus 결과 문자열 설정.<br>
     * @param mData EventBus 결과 String 속성값.
     */
    public void setData(final String mData) { this.mData = mData ; }

    /**
     * EventBus 결과 int 설정.<br>
     * @param mIntData EventBus 결과 int 속성값.
     */
    public void setIntData(final int mIntData) { this.mIntData = mIntData ; }
    /**
     * EventBus 결과에 오류가 있을 때 사용하는 Issue객체 설정.<br>
     * @param mIssue EventBus 결과의 오류정보를 가진 {@link Issue} 객체.
     */
    public void setIssue(final Issue mIssue) { this.mIssue = mIssue ; }
    /**
     * EventBus 종류 상수값.<br>
     *     Obtain EventBus Type constant value.<br>
     * @return EventBus 종류를 나타내는 int 값.<br>
     * <i>see</i> {@link BooksEventBus}
     */

    public int getType() { return mType ; }
    /**
     * EventBus 결과 상수값.<br>
     *     Obtain EventBus Status constant value.<br>
     * @return true : 결과 성공; false : 결과 실패.
     */
    public boolean getStatus() { return mBStatus ; }

    /**
     * EventBus 결과 문자열.<br>
     *
     * @return EventBus 결과 String 속성값.
     */
    public String getData() { return mData ; }

    /**
     * EventBus 결과 int.<br>
     *
     * @return EventBus 결과 int 속성값.
     */
    public int getIntData() {return  mIntData; }
    /**
     * EventBus 결과 오류 정보.<br>
     *     Obtain EventBus Error Log information.<br>
     * @return {@link Issue} 객체.<br><b>see</b> {@link Issue}
     */
    public Issue getIssue() { return mIssue ; }

    public void setCategory (final String mCategory) {this.mCategory = mCategory;}
    public String getCategory() {return mCategory;}

    public void setBook(clsBook book) {this.mBook = book;}
    public void setBooks(BookListJson books) {this.mBooks = books;}

    public clsBook getBook() {return mBook;}
    public BookListJson getBooks() {return mBooks;}

    public void setSearch(BookSearch search) {this.mSearch = search;}
    public BookSearch getSearch() {return mSearch;}
}
