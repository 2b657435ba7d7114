/*
 * Shows a change-password form with old, new and confirmation fields, validates it on submit and
 * reports the outcome through an IClickedCallBack set by setSubmitCallBack. A valid submit fires
 * the callback with a success code and nothing else; getChangePwdParameters lets a caller then
 * collect the saved token and account together with the typed passwords. Invalid input shows a
 * toast naming the field at fault and fires nothing. The back item in the title bar fires a cancel
 * code. The callback must be set before the user taps, since onClick calls it directly.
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

import com.dordalor.activity.ChangePwdActivity;
import com.dordalor.gson.BookChangePassword;
import com.dordalor.gson.BookUser;
import com.dalrorel.book.R;
import com.dalrorel.listener.IClickedCallBack;
import com.dalrorel.model.AppGlobalVar;
import com.dalrorel.model.MySharedPreferences;

/**
 * User Change password layout
 */
public class MemberChangePwLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * listener
     */
    private IClickedCallBack mIClickedCallBack;

    /**
     * check is the old Pw
     */
    private EditText mEtOldPw;

    /**
     * the new Pw
     */
    private EditText mEtNewPw;

    /**
     * the new check Pw
     */
    private EditText mEtCheckPw;

    /**
     * MemberChangePwLayout constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public MemberChangePwLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init object
        initObject();

        // find view
        findView();

        // init view
        initView();
    }

    /**
     * MemberChangePwLayout constructor
     *
     * @param context Context
     */
    public MemberChangePwLayout(Context context) {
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
     * get parameters
     *
     * @return clsChangePwd
     */
    public BookUser.clsChangePwd getChangePwdParameters() {
        // Builds the request from two sources: token and e-mail come from saved preferences, the
        // passwords from the fields as currently typed. No validation happens here, and the
        // confirmation field is not included.
        BookUser.clsChangePwd clsChangePwd = new BookUser.clsChangePwd();
        clsChangePwd.setToken(MySharedPreferences.getInstance().getStringData(
                MySharedPreferences.DEF_PREFERENCES_USER_TOKEN));
        clsChangePwd.setEmail(MySharedPreferences.getInstance().getStringData(
                MySharedPreferences.DEF_PREFERENCES_USER_ACCOUNT));
        clsChangePwd.setOldPassword(mEtOldPw.getText().toString());
        clsChangePwd.setPassword(mEtNewPw.getText().toString());
        return clsChangePwd;
    }

    /**
     * find view
     */
    private void findView() {
        // inflate my layout
        LayoutInflater.from(getContext()).inflate(R.layout.layout_member_change_pwd, this);

        // title board
        TextView tvTitle = findViewById(R.id.tview_title);
        tvTitle.setText(getResources().getString(R.string.member_change_pw));

        // title bar set
        LinearLayout llayoutTitleFuncLeft = findViewById(R.id.llayout_title_func_left);
        // The left title item is made visible and clickable to act as a back button; its id is
        // matched in onClick.
        llayoutTitleFuncLeft.setVisibility(View.VISIBLE);
        llayoutTitleFuncLeft.setOnClickListener(this);

        // img func left
        View ivTitleLeft = findViewById(R.id.iview_title_func_left);
        ivTitleLeft.setVisibility(View.VISIBLE);

        // tv func left
        TextView tvTitleLeft = findViewById(R.id.tview_title_func_left);
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleLeft.setText(getResources().getString(R.string.share_back));

        mEtOldPw = findViewById(R.id.etview_change_pw);
        mEtNewPw = findViewById(R.id.etview_change_new_pw);
        mEtCheckPw = findViewById(R.id.etview_change_check_pw);

        View btnSubmit = findViewById(R.id.btn_pwdsetting_submit);
        // The submit button and the back item share this view as listener, and onClick tells them
        // apart by id.
        btnSubmit.setOnClickListener(this);

    }

    private void initObject() {

    }

    private void initView() {

    }

    /**
     * check the source pw
     *
     * @return bool
     */
    private boolean checkOldPw() {
        String pw = mEtOldPw.getText().toString();
        // Accepts 6 to 20 characters inclusive; for example "abc12" (5 characters) fails and
        // "abc123" (6) passes.
        if (!pw.equals("") && pw.length() >= 6 && pw.length() <= 20) {
            return true;
        }
        return false;
    }

    /**
     * check the pw
     *
     * @return bool
     */
    private boolean checkPw() {
        String pw = mEtNewPw.getText().toString();
        String pwC = mEtCheckPw.getText().toString();
        // The new password must be 6 to 20 characters and the confirmation must equal it exactly,
        // so the confirmation's length is only checked through that equality. For example
        // "secret1" with "secret1" passes, while "secret1" with "Secret1" fails.
        if (!pw.equals("") && !pwC.equals("") && pw.length() >= 6 && pw.length() <= 20) {
            if (pw.equals(pwC)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llayout_title_func_left:
                // back
                mIClickedCallBack.onClickedListener(ChangePwdActivity.DEF_CHANGE_PWD_CANCEL_CB);
                break;
            case R.id.btn_pwdsetting_submit:
                // The old password is checked first, so when both are invalid only the
                // old-password message appears.
                if (checkOldPw()) {
                    // can submit
                    if (checkPw()) {
                        BookChangePassword bookChangePassword = new BookChangePassword();
                        bookChangePassword.setOldPassword(mEtOldPw.getText().toString());
                        bookChangePassword.setPassword(mEtNewPw.getText().toString());
                        // The callback carries only the code; the passwords stay in the fields,
                        // where getChangePwdParameters reads them.
                        mIClickedCallBack.onClickedListener(ChangePwdActivity.DEF_CHANGE_PWD_CB);
                    } else {
                        // The toast joins the field's label string with a shared issue string to
                        // name which input failed.
                        AppGlobalVar.Toast(getResources().getString(R.string.member_pwd_new_pwd) + getResources().getString(R.string.share_issue));
                    }
                } else {
                    // show error
                    AppGlobalVar.Toast(getResources().getString(R.string.member_pwd_old_pwd) + getResources().getString(R.string.share_issue));
                }
                break;
        }
    }
}
