package com.dalrorel.eventbus;

import com.dalrorel.gson.Issue;

/**
 * Event bus message for app-local events such as login, the issue log, search and favorites, all
 * in the 0x5000 range.
 */
public class LocalEventBus {

    public static final int DEF_EVENTBUS_LOCAL_LOGIN            = 0x5000;
    public static final int DEF_EVENTBUS_LOCAL_LOGOUT           = 0x5001;
    public static final int DEF_EVENTBUS_LOCAL_CHANGE_PASSWORD  = 0x5002;
    public static final int DEF_EVENTBUS_LOCAL_USER_PROFILE     = 0x5003;

    /**
     * The issue-log pair sits at 0x5010 and 0x5011, apart from the account events at 0x5000 to
     * 0x5003.
     */
    public static final int DEF_EVENTBUS_SAVE_ISSUE_LOG         = 0x5010;
    public static final int DEF_EVENTBUS_DISPLAY_ISSUE_LOG      = 0x5011;

    // show searching books.
    public static final int DEF_EVENTBUS_SEARCH_BOOKS            = 0x5030;

    //show favorite.
    public static final int DEF_EVENTBUS_CHANGE_TO_FAVORITE     = 0x5040;


    private int mType ;
    private boolean mBStatus ;
    private String mData ;
    private Issue mIssue ;

    /**
     * The type starts at -1 to mean unset, and the data starts as an empty string. The Issue stays
     * null unless setIssue is called.
     */
    public LocalEventBus() {
        mType   = -1 ;
        mBStatus = false ;
        mData = "";
    }

    /**
     * EventBus 종류 설정.<br>
     * @param mType EventBus 종류.<br><b>see</b> {@link LocalEventBus}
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
     * EventBus 결과에 오류가 있을 때 사용하는 Issue객체 설정.<br>
     * @param mIssue EventBus 결과의 오류정보를 가진 {@link Issue} 객체.
     */
    public void setIssue(final Issue mIssue) { this.mIssue = mIssue ; }

    /**
     * EventBus 종류 상수값.<br>
     * @return EventBus 종류를 나타내는 int 값.<br>
     * <i>see</i> {@link LocalEventBus}
     */
    public int getType() { return mType ; }

    /**
     * EventBus 결과 상수값.<br>
     * @return true : 결과 성공; false : 결과 실패.
     */
    public boolean getStatus() { return mBStatus ; }

    /**
     * EventBus 결과 문자열.<br>
     * @return EventBus 결과 String 속성값.
     */
    public String getData() { return mData ; }

    /**
     * EventBus 결과 오류 정보.<br>
     * @return {@link Issue} 객체.<br><b>see</b> {@link Issue}
     */
    public Issue getIssue() { return mIssue ; }
}
