package com.dalrorel.eventbus;

import com.dalrorel.gson.Issue;

/**
 * Event bus message for network results. User and token events take the 0x1000 range, and the
 * password change takes 0x2000.
 */
public class NetEventBus {

    public static final int DEF_EVENTBUS_USER_OAUTH_TOKEN       = 0x1001 ;
    public static final int DEF_EVENTBUS_USER_PROFILE           = 0x1002;
    public final static int DEF_EVENTBUS_USER_CHANGE_PASSWORD   = 0x2001;

    private int mType ;
    private boolean mBStatus ;
    private String mData ;
    private Issue mIssue ;

    /**
     * The type starts at -1 to mean unset, and the data starts as an empty string. The Issue stays
     * null until it is set.
     */
    public NetEventBus() {
        mType   = -1 ;
        mBStatus = false ;
        mData = "";
    }

    /**
     * EventBus 종류 설정.<br>
     * @param mType EventBus 종류.<br><b>see</b> {@link NetEventBus}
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
     *
     * @return EventBus 종류를 나타내는 int 값.<br>
     * <i>see</i> {@link NetEventBus}
     */
    public int getType() { return mType ; }

    /**
     * EventBus 결과 상수값.<br>
     *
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
     * EventBus 결과 오류 정보.<br>
     *
     * @return {@link Issue} 객체.<br><b>see</b> {@link Issue}
     */
    public Issue getIssue() { return mIssue ; }

}
