/*
 * Displays the user's personal-information view inside a RelativeLayout and closes when that view
 * reports DEF_USER_PROFILE_CB or when Back is pressed. onCreate first stores the instance and
 * initialises the crash handler, then builds the layout and makes this activity the view's
 * callback target. The page subscribes to no bus events and sends no requests itself.
 */
package com.dordalor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dordalor.layout.MemberPersonalLayout;
import com.dordalor.tools.CrashHandler;
import com.dalrorel.listener.IClickedCallBack;

/*
 * ================================
 * = 用户信息页面 UserProfileActivity 类 =
 * ================================
 */
public class UserProfileActivity extends Activity implements IClickedCallBack {

	/*
	 * =================
	 * = 页面全局对象 =
	 * =================
	 */
	private static UserProfileActivity mInstance = null;
	
	//父类RelativeLayout
	private RelativeLayout mRlMain;
	//用户信息页面
	private MemberPersonalLayout mMemberPersonalLayout;
			
	/*
	 * ===================
	 * = 页面生命周期 =
	 * ===================			
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		
		//软键盘弹出时平移页面
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		//1.赋值变量
		initObject();
		//2.开启页面
		initView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		default:break;
		}
			
		return super.onKeyDown(keyCode,event);
		}
	
	/**
	 * ----------------------------------------------------------
	 * 对象的初始,当前Activity对象的相关环境对象
	 * ----------------------------------------------------------
	 */
	private void initObject(){
		
		// mInstance must be set before initView, which passes it as the Context for both the
		// container and the personal-information layout.
		mInstance = this;
		CrashHandler.getInstance().init(mInstance);
	}
	
	/**
	 * ----------------------------------------------------------
	 * 页面描绘
	 * ----------------------------------------------------------
	 */
	private void initView(){
		
		//1.创建当前页面总布局
		mRlMain = new RelativeLayout(mInstance);
		setContentView(mRlMain);
				
		//2.个人信息描绘
		if(mMemberPersonalLayout == null){			
			// The view is created once and kept in the field, and removeAllViews below ensures the
			// container holds only this child.
			mMemberPersonalLayout = new MemberPersonalLayout(mInstance);
		}
		mRlMain.removeAllViews();
		mRlMain.addView(mMemberPersonalLayout);
		// Clicks in the personal view come back through onClickedListener.
		mMemberPersonalLayout.setSubmitCallBack(mInstance);				
	}

	
	
	/**
	 * ----------------------------------------------------------
	 * 监听孩子层的回调机制
	 * ----------------------------------------------------------
	 */
	@Override
	public void onClickedListener(int nID) {
		// Only callbacks from this page's own layout arrive here, so sharing the value 8192 with
		// LoginActivity.DEF_LOGIN_CB does not mix them up; other IDs are ignored.
		switch(nID){
			//关闭页面返回
			case  DEF_USER_PROFILE_CB :{
				finish();
				break;
			}
		}
		
	}
	
	/*
	 * ============
	 * = 页面常量 =
	 * ============
	 */
	//个人信息回调
	public static final int DEF_USER_PROFILE_CB = 8192;

}
