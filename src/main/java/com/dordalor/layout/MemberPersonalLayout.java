/*
 * Shows the logged-in user's saved profile as read-only text under a title bar with a back item.
 * initView fills the six text fields once, from the profile JSON kept in preferences, so a later
 * change to that preference is not shown by an existing instance. The back item reports a code to
 * an IClickedCallBack set through setSubmitCallBack, and does nothing if none is set.
 */
package com.dordalor.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordalor.activity.UserProfileActivity;
import com.dordalor.gson.BookUser;
import com.dalrorel.book.R;
import com.dalrorel.listener.IClickedCallBack;
import com.dalrorel.model.MySharedPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * User personal profile layout
 */
public class MemberPersonalLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * listener
     */
    private IClickedCallBack mIClickedCallBack;

    /**
     * tview_data_member_id
     */
    private TextView mTvId;

    /**
     * tview_data_name
     */
    private TextView mTvName;

    /**
     * tview_data_email
     */
    private TextView mTvEmail;

    /**
     * tview_data_eng_name
     */
    private TextView mTvEngName;

    /**
     * tview_data_phone
     */
    private TextView mTvDep;

    /**
     * tview_data_address
     */
    private TextView mTvUpdate;

    /**
     * MemberPersonalLayout constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public MemberPersonalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init object
        initObject();

        // find view
        findView();

        // init view
        initView();
    }

    /**
     * MemberPersonalLayout constructor
     *
     * @param context Context
     */
    public MemberPersonalLayout(Context context) {
        super(context);

        // init object
        initObject();

        // find view
        findView();

        // init view
        initView();
    }

    /**
     * set mIClickedCallBack
     *
     * @param iClickedCallBack IClickedCallBack
     */
    public void setSubmitCallBack(IClickedCallBack iClickedCallBack) {
        mIClickedCallBack = iClickedCallBack;
    }

    /**
     * find view
     */
    private void findView() {
        // inflate my layout
        LayoutInflater.from(getContext()).inflate(R.layout.layout_member_personal, this);

        // title board
        TextView tvTitle = findViewById(R.id.tview_title);
        tvTitle.setText(getResources().getString(R.string.member_user_profile));

        // title bar set
        LinearLayout llayoutTitleFuncLeft = findViewById(R.id.llayout_title_func_left);
        // The left title item is made visible and clickable to act as back; it is the only view
        // this class listens to.
        llayoutTitleFuncLeft.setVisibility(View.VISIBLE);
        llayoutTitleFuncLeft.setOnClickListener(this);

        // img func left
        View ivTitleLeft = findViewById(R.id.iview_title_func_left);
        ivTitleLeft.setVisibility(View.VISIBLE);

        // tv func left
        TextView tvTitleLeft = findViewById(R.id.tview_title_func_left);
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleLeft.setText(getResources().getString(R.string.share_back));

        // bind controller
        mTvId = findViewById(R.id.tview_data_member_id);
        mTvName = findViewById(R.id.tview_data_name);
        mTvEmail = findViewById(R.id.tview_data_email);
        mTvEngName = findViewById(R.id.tview_data_eng_name);
        // Field names and view ids differ: the department is shown in the phone view and the
        // update time in the address view.
        mTvDep = findViewById(R.id.tview_data_phone);
        mTvUpdate = findViewById(R.id.tview_data_address);
    }

    private void initObject() {
    }

    /**
     * Runs after findView in both constructors, because it writes to the text views bound there.
     */
    private void initView() {
        // init view
        String data = MySharedPreferences.getInstance().getStringData(
                MySharedPreferences.DEF_PREFERENCES_USER_PROFILE);
        // An empty preference leaves every field as inflated; otherwise each text comes from the
        // nested data object of the parsed BookUser.
        if (!data.equals("")) {
            // json to gson
            Type type = new TypeToken<BookUser>() {
            }.getType();
            BookUser obj = new Gson().fromJson(data, type);
            mTvId.setText(obj.getData().getAccountID());
            mTvName.setText(obj.getData().getUserName());
            mTvEmail.setText(obj.getData().getEmail());
            mTvEngName.setText(obj.getData().getEnglishName());
            mTvDep.setText(obj.getData().getEmployeeDepartment());
            mTvUpdate.setText(obj.getData().getUpdated_at());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llayout_title_func_left:
                // Without a callback the back tap is simply ignored instead of failing.
                if (mIClickedCallBack != null) {
                    // back
                    mIClickedCallBack.onClickedListener(UserProfileActivity.DEF_USER_PROFILE_CB);
                }
                break;
        }
    }
}
