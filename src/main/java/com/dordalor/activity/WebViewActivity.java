/*
 * Pages through a downloaded book stored as local HTML files in a WebView. initObject reads the
 * BookDownload passed under the extra "IntentDownloadBook" and loads page.txt from the book's sort
 * folder, whose first line lists the file names in reading order. Each name is recorded by index
 * in mHtmlSort and by name in mKeySort. loadHtmlPage opens the file for an index and shows or
 * hides the previous and next arrows, while the arrow handlers keep mCurPage in range. When a page
 * finishes loading, its URL is mapped back to an index, so links followed inside the book keep
 * mCurPage in step.
 */
package com.dordalor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dordalor.gson.BookDownload;
import com.dordalor.tools.CrashHandler;
import com.dalrorel.book.R;
import com.dalrorel.model.AppGlobalVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/*
 * ================================
 * = 网页阅读 WebViewActivity类的实现 =
 * ================================
 * --- Activity ---
 */
public class WebViewActivity extends Activity {

	/*
	 * =================
	 * = 页面全局对象 =
	 * =================
	 */
	private static WebViewActivity mInstance = null;
	//下载实体类
	private BookDownload	mBookDownload;
	//文件顺序 文件内容
	private Map<Integer,String> mHtmlSort = new HashMap<Integer,String>();
	//文件内容 文件顺序
	private Map<String,Integer> mKeySort = new HashMap<String,Integer>();
	//当前读取第几页
	private int mCurPage = 0;

	private WebView	mWebView;
	
	/**
	 * Previous-page arrow, hidden by loadHtmlPage on the first page.
	 */
	private ImageView mIvBack;
	
	/**
	 * Next-page arrow, hidden by loadHtmlPage on the last page.
	 */
	private ImageView mIvNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// If initObject finishes the page because no book was passed, onCreate still goes on:
		// mHtmlSort is then empty, so loadHtmlPage(0) finds no entry and shows a toast instead of
		// loading.
		initObject();
		// findView must come before initView, which uses mWebView and both arrow views.
		findView();
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only ACTION_DOWN is acted on. Returning true consumes Back, so WebView history is walked
		// first and the page closes only when there is none left.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch (keyCode){
			case KeyEvent.KEYCODE_BACK:{
				if(mWebView.canGoBack()) {
					mWebView.goBack();
				}else {
					finish();
				}
				return true;
			}
			default :break;
			}
		}

		return super.onKeyDown(keyCode,event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		@SuppressWarnings("unused")
		int nAct = event.getAction();
		// Returning true marks every touch that reaches the activity itself as handled.
		return true;
	}

	/**
	 * ----------------------------------------------------------
	 * 变量初始化
	 * ----------------------------------------------------------
	 */
	private void initObject(){
		//对象初始化
		mInstance = this;
		CrashHandler.getInstance().init(mInstance);
		// Without extras mBookDownload stays null, and the check below shows a toast and ends the
		// page.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mBookDownload = (BookDownload) extras.getSerializable("IntentDownloadBook");
		}
		if(mBookDownload == null){
			AppGlobalVar.Toast(getResources().getString(R.string.local_error_book));
			finish();
			return;
		}
		//取得htmlAbsolutePath
		String htmlPath = AppGlobalVar.getSortFilePath(mBookDownload.getBookId()+"");
		//读取文件顺序
		File sortInfo = new File(htmlPath+"page.txt");
		// If page.txt is missing, both maps stay empty and no page can load.
		if(sortInfo.exists()){
			try {
				FileInputStream fis = new FileInputStream(sortInfo);
				try (BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fis))) {
					String line = bufferReader.readLine();
					// Only the first line is read; an empty first line also leaves the maps empty.
					if(line != null && !line.equals("")){
						// Example: the line "p1.html,p2.html" gives mHtmlSort {0:
						// htmlPath+"p1.html", 1: htmlPath+"p2.html"} and mKeySort {"p1.html": 0,
						// "p2.html": 1}.
						String[] htmlSort = line.split(",");
						for (int i = 0; i < htmlSort.length; i++) {
							// mHtmlSort holds the path used for loading, and mKeySort holds the
							// bare name matched against URLs in onPageFinished.
							mHtmlSort.put(i, htmlPath+htmlSort[i]);
							mKeySort.put(htmlSort[i], i);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * ----------------------------------------------------------
	 * 寻找页面中各个视图
	 * ----------------------------------------------------------
	 */

	private void findView() {
		setContentView(R.layout.activity_books_webview);
		mWebView = findViewById(R.id.webview_player);
		mIvBack = findViewById(R.id.iview_webview_back);
		mIvNext = findViewById(R.id.iview_webview_next);
	}

	/**
	 * ----------------------------------------------------------
	 * 初始显示
	 * ----------------------------------------------------------
	 */
	private void initView() {

		//取得fileUrl
		loadHtmlPage(mCurPage);

		//系统缩放
		mWebView.getSettings().setBuiltInZoomControls(true);
		//设置javascript为可用
		mWebView.getSettings().setJavaScriptEnabled(true);
		//设置当前试图与屏幕大小一样
		mWebView.getSettings().setLoadWithOverviewMode(true);
		//设置适配屏幕大小
		mWebView.getSettings().setUseWideViewPort(true);
		//设置除开适配前默认缩放大小
		mWebView.setInitialScale(1);
		//禁用显示系统缩放图标
		mWebView.getSettings().setDisplayZoomControls(false);

		//设置支持缩放  
		mWebView.getSettings().setSupportZoom(true);
		//设置适配屏幕大小  
		mWebView.getSettings().setUseWideViewPort(true); 
		//设置概览模式加载  
		mWebView.getSettings().setLoadWithOverviewMode(true); 

		// Page tracking depends on this client: onPageFinished updates mCurPage for every file
		// that loads, whether it was opened by the arrows or by a link inside a page.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				//修改viewport允许用户缩放
				mWebView.evaluateJavascript("document.querySelector('meta[name=viewport]')."
						+ "setAttribute('content', 'user-scalable = 1;', false);", null);
				String key = url.substring(url.indexOf("/p")+1, url.length());
				if(mKeySort.containsKey(key)){
					int cur = mKeySort.get(key);
					mCurPage = cur;
				}else{
					// An unmatched URL leaves mCurPage unchanged.
					AppGlobalVar.Toast("Page not Found!");
				}
				super.onPageFinished(view, url);
			}
			
		});
	}

	/**
	 * 关闭Web
	 * @param view
	 */
	public void onWebViewClose(View view){
		finish();
	}

	/**
	 * 上一页
	 * @param view
	 */
	public void onWebViewBack(View view){
		// Example: on page 0, mCurPage drops to -1, is reset to 0, and page 0 is reloaded.
		mCurPage--;
		if(mCurPage<0){
			mCurPage = 0;
		}
		loadHtmlPage(mCurPage);
	}

	/**
	 * 下一页
	 * @param view
	 */
	public void onWebViewNext(View view){
		mCurPage++;
		// Example: with 3 pages and the reader on page 2, mCurPage becomes 3, fails the bound, and
		// steps back to 2 without loading anything.
		if(mCurPage<mHtmlSort.size()){
			loadHtmlPage(mCurPage);
		}else{
			mCurPage--;
		}
	}

	/**
	 * 加载指定页的html并更新翻页按钮
	 */
	private void loadHtmlPage(int index) {
		// An index with no entry returns null and ends in the "html Fail!!" toast.
		String htmlName = mHtmlSort.get(index);
		if(htmlName != null && !htmlName.equals("")){
			File file = new File(htmlName);
			String htmlUrl = file.getAbsolutePath();

			if (!htmlUrl.equals("")) {
				String url = "file:///" + htmlUrl;
				mWebView.loadUrl(url);
				// Index 0 is checked before the last-page case, so in a one-page book the next
				// arrow stays visible; pressing it does nothing, because onWebViewNext rejects
				// index 1.
				if (index == 0) {
					mIvBack.setVisibility(View.INVISIBLE);
					mIvNext.setVisibility(View.VISIBLE);
				} else if (index == mHtmlSort.size() - 1) {
					mIvNext.setVisibility(View.INVISIBLE);
					mIvBack.setVisibility(View.VISIBLE);

				} else {
					mIvBack.setVisibility(View.VISIBLE);
					mIvNext.setVisibility(View.VISIBLE);
				}
			} else {
				AppGlobalVar.Toast("htmlUrl Fail!!");
			}
		}else{
			AppGlobalVar.Toast("html Fail!!");
		}
	}

}
