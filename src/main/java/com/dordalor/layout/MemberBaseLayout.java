/*
 * Hosts a MemberLayout and acts as its controller: it keeps the saved user token in mToken, passes
 * it to the child on each refresh, and turns the child's click codes into event-bus posts. Every
 * click first checks mToken, and while it is empty any tap posts one login-request event instead
 * of the clicked action. Logging out clears the stored token and then calls refreshLayout, which
 * rereads the preference so mToken and the child switch to the logged-out state together. The
 * constructors must run initObject, findView and initView in that order, because initView uses the
 * child built in findView.
 */
package com.dordalor.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalrorel.eventbus.GreenEventBus;
import com.dalrorel.eventbus.LocalEventBus;
import com.dalrorel.listener.IClickedCallBack;
import com.dalrorel.model.MySharedPreferences;

/**
 * Member base layout.
 */
public class MemberBaseLayout extends RelativeLayout {

    /**
     * user token (if empty it's mean not login)
     */
    private String mToken = "";

    /**
     * member main layout
     */
    private MemberLayout mMemberLayout;

    /**
     * member ChangePw layout
     */
    private MemberChangePwLayout mMemberChangePwLayout;

    /**
     * memberBase layout constructor
     *
     * @param context Context
     */
    public MemberBaseLayout(Context context) {
        super(context);

        // init object
        initObject();

        // find view
        findView();

        // init view
        initView();
    }

    /**
     * memberBase layout constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public MemberBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init object
        initObject();

        // find view
        findView();

        // init view
        initView();
    }

    /**
     * refresh layout
     */
    public void refreshLayout() {
        // Rereads the token on every call rather than trusting mToken, so a login or logout saved
        // elsewhere is picked up here before the child redraws its header.
        mToken = MySharedPreferences.getInstance().getStringData(MySharedPreferences.DEF_PREFERENCES_USER_TOKEN);
        mMemberLayout.refreshLayout(mToken);
    }

    /**
     * init Object
     */
    private void initObject() {
        // read the user token
        mToken = MySharedPreferences.getInstance().getStringData(MySharedPreferences.DEF_PREFERENCES_USER_TOKEN);
    }

    /**
     * find view
     */
    private void findView() {
        mMemberLayout = new MemberLayout(getContext());
        mMemberChangePwLayout = new MemberChangePwLayout(getContext());
    }

    /**
     * init view
     */
    private void initView() {
        addView(mMemberLayout);
        // MemberLayout invokes this callback on taps, so it is attached here before the view can
        // receive any click.
        mMemberLayout.setClickedCallBack(mClickedCallBack);
        // Refreshes once while being built, so the header and book count match the stored token
        // from the start.
        refreshLayout();
    }

    //--------------------------------------------------------------------------------------
    // Controller
    //--------------------------------------------------------------------------------------

    /**
     * MemberLayout call back
     */
    private IClickedCallBack mClickedCallBack = new IClickedCallBack() {

        @Override
        public void onClickedListener(int type) {
            // An empty token means no one is logged in, so every click type, including logout,
            // profile and password, is redirected to a single login-request event.
            if (mToken.equals("")) {
                // not logged in: ask for login
                LocalEventBus localEventBus = new LocalEventBus();
                localEventBus.setType(20480);
                GreenEventBus.INSTANCE.post(localEventBus);
            } else {
                switch (type) {
                    // A header tap while already logged in needs no action and posts nothing.
                    case MemberLayout.DEF_MEMBER_DATA_LOGIN_LOGINOUT:
                        break;
                    case MemberLayout.DEF_MEMBER_DATA_LOGIN_LOGOUT:
                        // event bus
                        LocalEventBus localEventBus = new LocalEventBus();
                        localEventBus.setType(20481);
                        GreenEventBus.INSTANCE.post(localEventBus);

                        // log out
                        MySharedPreferences.getInstance().setStringData(MySharedPreferences.DEF_PREFERENCES_USER_TOKEN,
                                "");
                        // The token was just saved as empty, so this refresh sets mToken to "" and
                        // shows the login prompt; later clicks then take the login branch above.
                        refreshLayout();
                        break;
                    case MemberLayout.DEF_MEMBER_DATA_CHANGE_PW:
                        // event bus
                        LocalEventBus localChangePw = new LocalEventBus();
                        localChangePw.setType(20482);
                        // Password and profile taps only post an event; this view opens neither
                        // screen itself.
                        GreenEventBus.INSTANCE.post(localChangePw);
                        break;
                    case MemberLayout.DEF_MEMBER_USER_PROFILE:
                        // event bus
                        LocalEventBus localUserProfile = new LocalEventBus();
                        localUserProfile.setType(20483);
                        GreenEventBus.INSTANCE.post(localUserProfile);
                        break;
                }
            }
        }
    };
}
