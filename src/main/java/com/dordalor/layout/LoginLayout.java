/*
 * Shows a login form with an id field, a password field, a back control in the title bar and a
 * submit button, and reports both controls to an owner through one IClickedCallBack. Submit checks
 * that both fields are non-empty before calling back. The owner then reads the typed values
 * through getLoginParameters.
 */
package com.dordalor.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordalor.activity.LoginActivity;
import com.dordalor.gson.BookUser;
import com.dalrorel.book.R;
import com.dalrorel.listener.IClickedCallBack;

public class LoginLayout extends RelativeLayout implements View.OnClickListener {

    private EditText mEtId;
    private EditText mEtPw;

    /**
     * Must be set through setSubmitCallBack before the back control or a valid submit is tapped,
     * since onClick calls it without a null check.
     */
    private IClickedCallBack mIClickedCallBack = null;

    public LoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initObject();
        findView();
        initView();
    }

    public LoginLayout(Context context) {
        super(context);

        initObject();
        findView();
        initView();
    }

    public void setSubmitCallBack(IClickedCallBack iClickedCallBack) {
        mIClickedCallBack = iClickedCallBack;
    }

    /**
     * Builds a new login object from the current field text on every call, with the id field used
     * as the email; nothing is validated here, so callers rely on the checks in onClick.
     */
    public BookUser.clsLogin getLoginParameters() {
        BookUser.clsLogin login = new BookUser.clsLogin();
        login.setEmail(mEtId.getText().toString());
        login.setPassword(mEtPw.getText().toString());

        return login;
    }

    private void findView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_login, this);

        TextView tViewTitle = findViewById(R.id.tview_title);
        tViewTitle.setText(getResources().getString(R.string.member_user_profile));

        LinearLayout llayoutTemp = findViewById(R.id.llayout_title_func_left);
        llayoutTemp.setVisibility(VISIBLE);
        llayoutTemp.setOnClickListener(this);

        (findViewById(R.id.iview_title_func_left)).setVisibility(VISIBLE);

        TextView tViewFuncTemp = findViewById(R.id.tview_title_func_left);
        tViewFuncTemp.setVisibility(VISIBLE);
        tViewFuncTemp.setText(getResources().getString(R.string.share_back));

        ((TextView) findViewById(R.id.tview_title)).setText(getResources().getString(R.string.login_title));

        // The submit button is not kept as a field; its clicks are matched by id in onClick.
        findViewById(R.id.btn_login_submit).setOnClickListener(this);

        mEtId = findViewById(R.id.etview_login_id);
        mEtPw = findViewById(R.id.etview_login_pw);
    }

    private void initView() {

    }

    private void initObject() {

    }

    private boolean checkId() {
        String acc = mEtId.getText().toString();
        // Only the exact empty string fails; text made only of spaces counts as filled in.
        return !acc.equals("");
    }

    private boolean checkPw() {
        String psw = mEtPw.getText().toString();
        return !psw.equals("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llayout_title_func_left:
                // DEF_LOGIN_CANCEL_CB tells the owner that back was pressed and DEF_LOGIN_CB that
                // the input passed the checks; the owner tells them apart by these values.
                mIClickedCallBack.onClickedListener(LoginActivity.DEF_LOGIN_CANCEL_CB);
                break;
            case R.id.btn_login_submit:   // 送出
                // The id is checked first, so when both fields are empty only the id message is
                // shown.
                if (!checkId()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.login_id) + " " + getResources().getString(R.string.share_issue), Toast.LENGTH_LONG).show();
                } else if (!checkPw()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.login_pw) + " " + getResources().getString(R.string.share_issue), Toast.LENGTH_LONG).show();
                } else {
                    mIClickedCallBack.onClickedListener(LoginActivity.DEF_LOGIN_CB);
                }
                break;
        }
    }
}
