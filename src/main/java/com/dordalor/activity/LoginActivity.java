/*
 * Hosts the login form and runs a two-step sign-in: the credentials are posted, and on success the
 * returned token is used to request the user profile. onCreate registers on GreenEventBus, while
 * onResume puts the LoginLayout back into the container each time the page comes forward and
 * routes its buttons to onClickedListener. Replies arrive as NetEventBus events in onEvent: a
 * successful login reply schedules the profile request 300 ms later, and a successful profile
 * reply sets the result code to DEF_LOGIN_CANCEL_CB and closes the page. A failure in either step
 * shows the issue message and leaves the form open.
 */
package com.dordalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dordalor.gson.BookUser;
import com.dordalor.layout.LoginLayout;
import com.dordalor.tools.CrashHandler;
import com.dalrorel.eventbus.GreenEventBus;
import com.dalrorel.eventbus.NetEventBus;
import com.dalrorel.listener.IClickedCallBack;
import com.dalrorel.model.AppGlobalVar;
import com.dalrorel.net.Retrofit2Call;

import org.greenrobot.eventbus.Subscribe;

/*
 * ===============================
 * =用户登陆页面LoginActivity类 =
 * ===============================
 * --- Activity ---
 */
public class LoginActivity extends Activity implements IClickedCallBack{

	/*
	 * =================
	 * = 页面全局对象 =
	 * =================
	 */
	private static LoginActivity mInstance = null;
	
	//父类RelativeLayout
	private RelativeLayout mRlMain;
	//登陆页面
	private LoginLayout mRlLogin;
		
	/*
	 * ===================
	 * = 页面生命周期 =
	 * ===================			
	 */	
	/**
	 * ----------------------------------------------------------
	 * activity创建 
	 * 1.异常重启处理
	 * 2.赋值变量	
	 * 3.设置主页面
	 * ----------------------------------------------------------
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		//软键盘弹出时平移页面
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		//有保存状态时（被系统回收后恢复），重新启动Activity
		if(checkAutoReStart(savedInstanceState)) return;
		//1.赋值变量
		mInstance = this;
		CrashHandler.getInstance().init(mInstance);

		//创建大构造
		mRlMain = new RelativeLayout(mInstance);			
		//2.设置主页面
		setContentView(mRlMain);
		// Bus registration happens once per creation, while the form itself is attached later in
		// onResume.
		initObject();
	}
	
	protected void onResume() {
		super.onResume();
		// Runs on every resume; because the LoginLayout is kept in mRlLogin, the same form object
		// is re-added rather than rebuilt.
		transferToLogin();
		AppGlobalVar.Log("LoginActivity-onResume() ");
	}
	
	/**
	 * ----------------------------------------------------------
	 * 销毁页面
	 * ----------------------------------------------------------
	 */
	protected void onDestroy(){
		
		super.onDestroy();
		GreenEventBus.INSTANCE.unregister(this);
		// Clears the static handle only if no newer instance has replaced it.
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
	 * 用户登陆password界面
	 * ----------------------------------------------------------
	 */
	private void transferToLogin(){
			
		if(mRlLogin == null) { mRlLogin = new LoginLayout(mInstance); }
		// Clearing the container first keeps repeated onResume calls from adding the form twice.
		mRlMain.removeAllViews();
		mRlMain.addView(mRlLogin);
		mRlLogin.setSubmitCallBack(mInstance);
	}

	/**
	 * ----------------------------------------------------------
	 * 发送登陆
	 * ----------------------------------------------------------
	 */
	private void sendLogin(){
		
		// If the form has not been attached yet, nothing is sent.
		if(mRlLogin != null){
			BookUser.clsLogin clsLoginParam = mRlLogin.getLoginParameters();
			//HTTP POST 登陆发送
			Retrofit2Call.getInstance().postLogin(clsLoginParam);
		}
	}
	
	/**
	 * ----------------------------------------------------------
	 * 异常启动处理
	 * ----------------------------------------------------------
	 */
	private boolean checkAutoReStart( Bundle savedInstanceState ){
		
		// A non-null bundle means the system is recreating this page. The page then finishes and
		// relaunches with its original intent, so the new launch sees null state and builds
		// normally. Returning true makes onCreate skip all setup for the discarded instance.
		if( savedInstanceState != null ){
			final Intent intent = getIntent();
			finish();
			startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * ----------------------------------------------------------
	 * 普通登陆
	 * ----------------------------------------------------------
	 */
	private void resultLogin(boolean nLogin,int nTypeID){
		
		// A false flag does nothing and the page stays open.
		if(nLogin){
			// The type ID becomes the result code returned to whoever started this page for a
			// result; onEvent passes DEF_LOGIN_CANCEL_CB, 8193.
			setResult(nTypeID);
			finish();		
		}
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
		//登陆 Button_Member_Login
		case DEF_LOGIN_CB:{	
			sendLogin();
			break;
		}
		//取消
		case DEF_LOGIN_CANCEL_CB:{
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

		//Retrofit 普通登陆返回
		if(netEvent.getType() == 4097 ){
			// On success the event's data string is taken as the session token and placed in a
			// profile request.
			if(netEvent.getStatus()){	
				BookUser.clsProfile clsProfileParam = new BookUser.clsProfile();
				clsProfileParam.setToken(netEvent.getData());
				// A Handler created here runs the Runnable on the current thread's looper, 300 ms
				// after this reply is handled, instead of sending the profile request inline.
				Handler handler = new Handler();	
				handler.postDelayed(new Runnable(){						
					@Override
					public void run() {
						//HTTP POST 用户基本信息 发送
						Retrofit2Call.getInstance().postUserProfile(clsProfileParam);
					}
				}, 300);	
			}else{
				// The server's issue message is shown and the form stays open for another attempt.
				AppGlobalVar.Toast(netEvent.getIssue().getIssueMessage());
			}
		}
		//Retrofit 用户基本信息HTTP POST 返回
		else if(netEvent.getType() == 4098){
			if(netEvent.getStatus()){
				// The profile reply completes the sign-in, so only now is the result set and the
				// page closed.
				resultLogin(true,DEF_LOGIN_CANCEL_CB);
			}else{
				// A failed profile request leaves the user on the login form with the issue
				// message shown.
				AppGlobalVar.Toast(netEvent.getIssue().getIssueMessage());
			}
		}
				
	}
	
	/*
	 * ============
	 * = 页面常量 =
	 * ============
	 */
	//登陆回调
	public static final int DEF_LOGIN_CB = 8192;
	//返回主页面
	public static final int DEF_LOGIN_CANCEL_CB = 8193;

}
