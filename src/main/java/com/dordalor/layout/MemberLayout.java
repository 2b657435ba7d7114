/*
 * Draws the member page: a header with the user name or a login prompt, a favourite-book count,
 * the app version, and rows for books, profile and password. Four of the five tappable views send
 * one of the DEF_MEMBER codes to the IClickedCallBack set by setClickedCallBack. The books row
 * instead posts an event directly, and the logout icon asks for confirmation in a dialog before
 * sending its code. refreshLayout takes the token from its owner, switches between the logged-in
 * and logged-out look, and reads the user name from the saved profile JSON. The favourite count is
 * requeried from the database on every refresh.
 */
package com.dordalor.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordalor.gson.BookListJson;
import com.dordalor.gson.BookUser;
import com.dalrorel.book.MainApplication;
import com.dalrorel.book.R;
import com.dalrorel.database.ECDBFactory;
import com.dalrorel.eventbus.GreenEventBus;
import com.dalrorel.eventbus.LocalEventBus;
import com.dalrorel.listener.IClickedCallBack;
import com.dalrorel.model.AppSetting;
import com.dalrorel.model.MySharedPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * layout_member
 */
public class MemberLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * llayout_member_data
     */
    private LinearLayout mLMemberData;

    /**
     * tview_member_data
     */
    private TextView mTvMemberData;

    /**
     * rlayout_member_books
     */
    private RelativeLayout mRlmemberBooks;

    /**
     * rlayout_member_pw
     */
    private RelativeLayout mRlMemberPW;

    /**
     * rlayout_member_userprofile
     */
    private RelativeLayout mRlMemberUserProfile;

    /**
     * iview_exist
     */
    private ImageView mIvExist;

    /**
     * iview_goto
     */
    private ImageView mIvGoto;

    /**
     * tview_member_book_no
     */
    private TextView mTvBookNo;

    /**
     * tview_member_version
     */
    private TextView mTvVersion;

    /**
     * IClickedCallBack
     */
    private IClickedCallBack mIClickedCallBack;

    /**
     * call back to infor user
     */
    public static final int DEF_MEMBER_DATA_LOGIN_LOGINOUT = 0x4001;
    /**
     * The four codes must stay distinct because the owner's callback switches on them; this class
     * only passes them out and never interprets them.
     */
    public static final int DEF_MEMBER_DATA_LOGIN_LOGOUT = 0x4002;
    public static final int DEF_MEMBER_USER_PROFILE = 0x4003;
    public static final int DEF_MEMBER_DATA_CHANGE_PW = 0x4004;

    /**
     * memberLayout constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public MemberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init object
        initObject();

        // find view
        findView();

        // init view
        initView();
    }

    /**
     * memberLayout constructor
     *
     * @param context Context
     */
    public MemberLayout(Context context) {
        super(context);

        // init object
        initObject();

        // find view
        findView();

        // init view
        initView();
    }

    /**
     * set IClickedCallBack
     *
     * @param iClickedCallBack IClickedCallBack
     */
    public void setClickedCallBack(IClickedCallBack iClickedCallBack) {
        // Must be set before the first tap, because onClick invokes it for four of its five
        // targets.
        mIClickedCallBack = iClickedCallBack;
    }


    /**
     * refresh layout
     */
    public void refreshLayout(String token) {
        // if token not empty, then read from saved preferences
        if (!token.equals("")) {
            // With a token, the header is filled from the saved profile JSON. If no profile was
            // saved, the name and icons keep whatever they showed before.
            String data = MySharedPreferences.getInstance().getStringData(
                    MySharedPreferences.DEF_PREFERENCES_USER_PROFILE);
            if (!data.equals("")) {
                // json to gson
                Type type = new TypeToken<BookUser>() {
                }.getType();
                // Gson maps the JSON into BookUser, and the name shown is read from its nested
                // data object.
                BookUser bookUser = new Gson().fromJson(data, type);
                // Logged in: the exit icon shows and the go-to arrow hides, the reverse of the
                // logged-out branch below.
                mIvExist.setVisibility(View.VISIBLE);
                mIvGoto.setVisibility(View.INVISIBLE);
                mTvMemberData.setText(bookUser.getData().getUserName());
            }
        } else {
            // An empty token shows the login prompt with the go-to arrow and hides the exit icon.
            mTvMemberData.setText(getResources().getString(R.string.member_click_login));
            mIvExist.setVisibility(View.INVISIBLE);
            mIvGoto.setVisibility(View.VISIBLE);
        }
        // The favourite count is refreshed in both branches, even when the profile step is
        // skipped.
        reFreshBookNo();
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
        // Inflated with this view as root so the lookups below find the children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_member, this);
        mLMemberData = findViewById(R.id.llayout_member_data);
        mTvMemberData = findViewById(R.id.tview_member_data);
        mRlmemberBooks = findViewById(R.id.rlayout_member_books);
        mIvExist = findViewById(R.id.iview_exist);
        mIvGoto = findViewById(R.id.iview_goto);
        mRlMemberUserProfile = findViewById(R.id.rlayout_member_userprofile);
        mRlMemberPW = findViewById(R.id.rlayout_member_pw);

        mTvBookNo = findViewById(R.id.tview_member_book_no);
        mTvVersion = findViewById(R.id.tview_member_version);

        // Each of these five views uses this layout as listener, and onClick tells them apart by
        // comparing ids.
        mIvExist.setOnClickListener(this);
        mLMemberData.setOnClickListener(this);
        mRlmemberBooks.setOnClickListener(this);
        mRlMemberUserProfile.setOnClickListener(this);
        mRlMemberPW.setOnClickListener(this);
    }

    /**
     * init view
     */
    private void initView() {
        // The version text is set once here, while refreshLayout only updates the user state and
        // the book count.
        mTvVersion.setText("v" + AppSetting.getAppVersion());
        reFreshBookNo();
    }

    /**
     * reFresh is favorite book no
     */
    private void reFreshBookNo() {
        // Loads every favourite through the application's DAO session only to count them. The size
        // fills the member_books_no format string, so 3 favourites inserts 3.
        ArrayList<BookListJson.clsBook> favorite = ECDBFactory.queryFavorite(
                MainApplication.getInstance().getDaoSession());
        // Skips the text update if the inflated layout had no view with the count id, since
        // findViewById then returns null.
        if (mTvBookNo != null) {
            mTvBookNo.setText(String.format(getResources().getString(R.string.member_books_no), favorite.size()));
        }
    }

    //--------------------------------------------------------------------------------------
    // controller
    //--------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        if (v.getId() == mLMemberData.getId()) {
            // The header tap is reported whatever the login state; the owner decides whether it
            // means login.
            mIClickedCallBack.onClickedListener(DEF_MEMBER_DATA_LOGIN_LOGINOUT);
        } else if (v.getId() == mIvExist.getId()) {
            // AlertDialog with "Commit" "Cancel" button.
            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.member_logout_check)).
                    setNegativeButton(getResources().getString(R.string.share_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getResources().getString(R.string.share_commit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The logout code is sent only from the dialog's confirm button; cancel just
                    // closes the dialog.
                    mIClickedCallBack.onClickedListener(DEF_MEMBER_DATA_LOGIN_LOGOUT);
                    dialog.dismiss();
                }
            }).show();

        } else if (v.getId() == mRlmemberBooks.getId()) {
            // event bus
            LocalEventBus localEventBus = new LocalEventBus();
            // The books row bypasses the callback and posts a typed event on the shared bus.
            localEventBus.setType(20544);
            GreenEventBus.INSTANCE.post(localEventBus);
        } else if (v.getId() == mRlMemberUserProfile.getId()) {
            // Profile and password rows only report their codes; the owner decides what to open.
            mIClickedCallBack.onClickedListener(DEF_MEMBER_USER_PROFILE);
        } else if (v.getId() == mRlMemberPW.getId()) {
            mIClickedCallBack.onClickedListener(DEF_MEMBER_DATA_CHANGE_PW);
        }
    }
}
