/*
 * Shows the password-change form, sends its values to the server and reports the outcome. onCreate
 * registers the page on GreenEventBus and builds a RelativeLayout holding MemberChangePwLayout,
 * which calls back into onClickedListener with one of the two page constants. The submit constant
 * reads the form parameters and posts them through Retrofit2Call. The reply comes back later as a
 * NetEventBus event to onEvent, which shows a success or failure toast and closes the page. The
 * bus registration made during creation is undone in onDestroy.
 */
package com.dordalor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dordalor.gson.BookUser;
import com.dordalor.layout.MemberChangePwLayout;
import com.dordalor.tools.CrashHandler;
import com.dalrorel.book.R;
import com.dalrorel.eventbus.GreenEventBus;
import com.dalrorel.eventbus.NetEventBus;
import com.dalrorel.listener.IClickedCallBack;
import com.dalrorel.model.AppGlobalVar;
import com.dalrorel.net.Retrofit2Call;

import org.greenrobot.eventbus.Subscribe;

public class ChangePwdActivity extends Activity  implements IClickedCallBack{

	/**
	 * Static handle to the live page, set in onCreate and passed as the Context to the layout and
	 * crash handler; onDestroy clears it only if it still points at this instance, so destroying
	 * an older instance never wipes a newer one's value.
	 */
	private static ChangePwdActivity mInstance = null;
	
	//父类RelativeLayout
	private RelativeLayout mRlMain;	
	private MemberChangePwLayout mMemberChangePwLayout;
			
	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);	
		
		//软键盘弹出时平移页面
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		//1.赋值变量
		mInstance = this;
		CrashHandler.getInstance().init(mInstance);
		// Registration must happen before a submit can be made, since onEvent only receives the
		// change-password reply while this page is registered on the bus.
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
	 * 销毁页面
	 * ----------------------------------------------------------
	 */
	protected void onDestroy(){
		
		super.onDestroy();	
		// Pairs with the register call in initObject; without it the bus would keep delivering
		// events to a destroyed page.
		GreenEventBus.INSTANCE.unregister(this);
		if(mInstance == this) mInstance = null;
	}
	
	/**
	 * ----------------------------------------------------------
	 * 对象的初始,当前Activity对象的相关环境对象
	 * ----------------------------------------------------------
	 */
	private void initObject(){
		
		GreenEventBus.INSTANCE.register(this);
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
		//2.修改密码描绘
		if(mMemberChangePwLayout == null){			
			// The form view is created once and kept in the field, and removeAllViews below
			// ensures the container holds only this one child.
			mMemberChangePwLayout = new MemberChangePwLayout(mInstance);
		}
		mRlMain.removeAllViews();
		mRlMain.addView(mMemberChangePwLayout);
		// Button presses in the form are reported back to this activity through onClickedListener.
		mMemberChangePwLayout.setSubmitCallBack(mInstance);				
	}
	
	/**
	 * ----------------------------------------------------------
	 * 修改密码处理
	 * ----------------------------------------------------------
	 */
	private void sendChangePwd(){	
		
		// If the form has not been built yet, a submit sends nothing.
		if(mMemberChangePwLayout != null){
			BookUser.clsChangePwd clsChangePwdLayoutParam = mMemberChangePwLayout.getChangePwdParameters();
			//HTTP POST 修改密码 发送
			Retrofit2Call.getInstance().postChangePwd(clsChangePwdLayoutParam);
		}
	}
	
	/**
	 * ----------------------------------------------------------
	 * 修改密码结果，提示成功或失败后关闭页面
	 * ----------------------------------------------------------
	 */
	private void resultChangePwd(boolean bState){
		
		if(bState){
			AppGlobalVar.Toast(getResources().getString(R.string.member_pwd_update_success));				
		}else{
			AppGlobalVar.Toast(getResources().getString(R.string.member_pwd_update_fail));
		}
		// The page closes on both outcomes, so after a failure the user must reopen the page to
		// try again.
		finish();
	}
	
	/**
	 * ----------------------------------------------------------
	 * 监听孩子层的回调机制
	 * ----------------------------------------------------------
	 */
	@Override
	public void onClickedListener(int nID) {
		
		// IDs other than the two page constants are ignored.
		switch(nID){
		//修改密码
		case DEF_CHANGE_PWD_CB:{	
			sendChangePwd();
			break;
		}
		//取消
		case DEF_CHANGE_PWD_CANCEL_CB:{
			finish();
			break;
		}
		}
	}
	
	/*
	 * ====================
	 * = EventBus回调函数 =
	 * ====================
	 */
	@Subscribe
	public void onEvent(NetEventBus netEvent){
		
		switch(netEvent.getType()){
		//Retrofit 修改密码HTTP POST 返回
		case 8193:{
			// Only the status flag is used; nothing else carried by the event reaches the user.
			if(netEvent.getStatus()){
				resultChangePwd(true);
			}else{
				resultChangePwd(false);
			}
			break;
		}
		}
	}
	
	/*
	 * ============
	 * = 页面常量 =
	 * ============
	 */
	//修改密码回调
	public static final int DEF_CHANGE_PWD_CB = 12288;
	//返回主页面
	public static final int DEF_CHANGE_PWD_CANCEL_CB = 12289;
}
