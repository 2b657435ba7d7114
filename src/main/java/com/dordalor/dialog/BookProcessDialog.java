/*
 * Shows one book in a centered, transparent-themed dialog with its thumbnail, name, size, update
 * day and description, plus a single action button whose label and mStatus come from whether the
 * file exists locally, whether a favorite record exists, the file type and the user's update
 * choice. The constructor inflates the layout, then findView and initView, which wires the clicks
 * and runs updateLayout. Close and done clicks report an action code and the book through
 * IClickedObjectCallBack, while share posts an event on GreenEventBus. Callers then drive the
 * download display through setDownload, setProgress, setProgressText and setStatus, and getStatus
 * reads the state back from the button's visibility and label rather than from mStatus.
 */
package com.dordalor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordalor.gson.BookListJson;
import com.dalrorel.book.MainApplication;
import com.dalrorel.book.R;
import com.dalrorel.database.ECDBFactory;
import com.dalrorel.eventbus.BooksEventBus;
import com.dalrorel.eventbus.GreenEventBus;
import com.dalrorel.listener.IClickedObjectCallBack;
import com.dalrorel.model.AppGlobalVar;
import com.dalrorel.utils.MyImageLoader;

import java.text.DecimalFormat;

public class BookProcessDialog extends Dialog{

	/**
	 * Codes of the 0x2000 group: the first four are getStatus results, CLOSE is sent to the
	 * callback, and IGNORE_UPDATE is stored in mStatus when the user declined an update.
	 */
	public static final int DEF_DIALOG_BOOKS_STATUS_NEW = 0x2001;
	public static final int DEF_DIALOG_BOOKS_STATUS_DOWNLOADING = 0x2002;
	public static final int DEF_DIALOG_BOOKS_STATUS_RE_DOWNLOAD = 0x2003;
	public static final int DEF_DIALOG_BOOKS_STATUS_RE_READ = 0x2004;
	public static final int DEF_DIALOG_BOOKS_CLOSE = 0x2005;
	public static final int DEF_DIALOG_BOOKS_IGNORE_UPDATE = 0x2006;
	
	
	/**
	 * Codes of the 0x1000 group are stored in mStatus and passed to the callback; OLD_BOOKS_READ
	 * is only ever sent, never stored.
	 */
	public static final int DEF_DIALOG_BOOKS_DOWNLOAD = 0x1002;
	public static final int DEF_DIALOG_BOOKS_READ = 0x1001;
	public static final int DEF_DIALOG_OLD_BOOKS_READ = 0x1004;
	public static final int DEF_DIALOG_BOOKS_RE_DOWNLOAD = 0x1003;

	private TextView mTvName;
	private TextView mTvFileSize;
	private TextView mTvUpdateDay;
	private TextView mTvExplain;
	private TextView mTvDownloading;
	private TextView mTvPercentage;
	private LinearLayout mLlProgressLayout;
	private LinearLayout mLlShare;
	private ImageView mIvThumbnail;
	private LinearLayout mLlClose;
	private RelativeLayout 										mRlContent;
	private Button mBtnDone;
	
	private ProgressBar mDLProgressBar;
	private BookListJson.clsBook mBook;
	private ProgressBar mProgressBar;
	
	private IClickedObjectCallBack mIClickedObjectCallBack;
	private boolean mUserAgreeUpdate;
	
	/**
	 * Decides what a done click does; updateLayout overwrites this default during construction and
	 * again on refreshBook, and setStatus can change it later.
	 */
	private int mStatus 									= DEF_DIALOG_BOOKS_DOWNLOAD;
	private View.OnClickListener ocl								= new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if( v.getId() == mLlClose.getId())
			{
				// The callback is never null-checked, so setClickedObjectListener must be called
				// before the user can tap close or done.
				mIClickedObjectCallBack.onClickedObjectListener(DEF_DIALOG_BOOKS_CLOSE, null);
			}
			else if( v.getId() == mLlShare.getId())
			{
				// Share skips the callback and instead posts an event carrying the current mBook.
				BooksEventBus eventbus = new BooksEventBus();
				eventbus.setType(37120);
				eventbus.setStatus(true);
				eventbus.setBook(mBook);
				GreenEventBus.INSTANCE.post(eventbus);
			}
			else if( v.getId() == mBtnDone.getId())
			{
				// DOWNLOAD and RE_DOWNLOAD both switch to the progress row first and are both
				// reported as DOWNLOAD; any mStatus not matched here makes the click do nothing.
				if( mStatus == DEF_DIALOG_BOOKS_DOWNLOAD || mStatus == DEF_DIALOG_BOOKS_RE_DOWNLOAD)
				{
					setDownload(true);
					mIClickedObjectCallBack.onClickedObjectListener(DEF_DIALOG_BOOKS_DOWNLOAD, mBook);
				}
				else if( mStatus == DEF_DIALOG_BOOKS_READ )
				{
					mIClickedObjectCallBack.onClickedObjectListener(DEF_DIALOG_BOOKS_READ, mBook);
				}
				else if( mStatus == DEF_DIALOG_BOOKS_IGNORE_UPDATE)
				{
					mIClickedObjectCallBack.onClickedObjectListener(DEF_DIALOG_OLD_BOOKS_READ, mBook);
				}
				
			}
		}
	};

	/**
	 * isUserAgreeUpdate is kept for updateLayout, where it picks the label for a non-mp4 book
	 * whose file is missing.
	 */
	public BookProcessDialog(Context context, BookListJson.clsBook book, boolean isUserAgreeUpdate)
	{
		
		super(context, R.style.Theme_Transparent);
		
		mBook = book;
		mUserAgreeUpdate = isUserAgreeUpdate;
		
		// Inflated without a parent, so the wrapper below supplies WRAP_CONTENT params and centers
		// the content in the window.
		mRlContent  = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.layout_book_process, null);
		
		RelativeLayout rootview = new RelativeLayout(context);
		rootview.setGravity(Gravity.CENTER);
        
		rootview.addView(mRlContent, new RelativeLayout.LayoutParams(	RelativeLayout.LayoutParams.WRAP_CONTENT,
                 														RelativeLayout.LayoutParams.WRAP_CONTENT));

        this.setContentView(rootview);
	        
	    // findView must run before initView, because initView and updateLayout use the views it
	    // looks up.
	    initObject();
	    findView();
	    initView();
	}
	
	public void setClickedObjectListener(IClickedObjectCallBack source)
	{
		mIClickedObjectCallBack = source;
	}
	
	/**
	 * Swaps the done button with the progress row, so exactly one of the two is shown.
	 */
	public void setDownload(boolean flag)
	{
		if( flag == true)
		{
			mBtnDone.setVisibility(View.GONE);
			mLlProgressLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mBtnDone.setVisibility(View.VISIBLE);
			mLlProgressLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A GONE button means downloading whatever the label; otherwise the label is matched against
	 * the string resources, so a "play" or "read" label gives RE_READ, including the read label
	 * shown for IGNORE_UPDATE.
	 */
	public int getStatus()
	{
		String btnLabel 				= mBtnDone.getText().toString();
		
		if( mBtnDone.getVisibility() == View.GONE )
			return DEF_DIALOG_BOOKS_STATUS_DOWNLOADING;
		
		// An add label matches none of these strings and falls through to NEW.
		if( btnLabel.equals( getContext().getResources().getString(R.string.book_dlg_btn_download) ))
			return DEF_DIALOG_BOOKS_STATUS_NEW;
		else if( btnLabel.equals( getContext().getResources().getString(R.string.book_dlg_btn_read) )
				|| btnLabel.equals( getContext().getResources().getString(R.string.book_dlg_btn_play) ))
			return DEF_DIALOG_BOOKS_STATUS_RE_READ;
		else if( btnLabel.equals( getContext().getResources().getString(R.string.book_dlg_btn_re_download) ))
			return DEF_DIALOG_BOOKS_STATUS_RE_DOWNLOAD;
		
		return DEF_DIALOG_BOOKS_STATUS_NEW;
	}
	
	public BookListJson.clsBook getBook()
	{
		return mBook;
	}
	
	public void setStatus(int status)
	{
		// Does nothing, not even storing the status, if the done button was not found.
		if( mBtnDone == null)
			return;
		mStatus = status;
		// Only READ and RE_DOWNLOAD change the label and bring back the button; any other code is
		// stored with the UI left as it is.
		switch(status)
		{
		case DEF_DIALOG_BOOKS_READ:
			if( mBook.getFileType().equals("mp4"))
				mBtnDone.setText(getContext().getResources().getString(R.string.book_dlg_btn_play));
			else
				mBtnDone.setText(getContext().getResources().getString(R.string.book_dlg_btn_read));
			setDownload(false);
			break;
		case DEF_DIALOG_BOOKS_RE_DOWNLOAD:
			mBtnDone.setText(getContext().getResources().getString(R.string.book_dlg_btn_re_download));
			setDownload(false);
			break;
		}
	}
	
	public void setProgress(int nDownload, int nTotal)
	{
		// The cast binds to the product before the integer division, e.g. 512 of 2048 gives 51200
		// / 2048 = 25; an nTotal of 0 throws ArithmeticException.
		int percentage = (int) (nDownload * 100.0F) / nTotal;

		mTvPercentage.setText(percentage + "%");
		mDLProgressBar.setProgress(percentage);
		mTvDownloading.setText("" + nDownload + "/" + nTotal + " KB");
	}
	
	public void showWaitProgress()
	{
		mProgressBar.setVisibility(View.VISIBLE);
		
		// Duration and interval are both 2500 ms, so onTick does nothing and the spinner just
		// hides after 2.5 s; each call starts a new timer and none is cancelled.
		CountDownTimer countDownTimer = new CountDownTimer(2500, 2500)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				
			}
			
			@Override
			public void onFinish() 
			{
				mProgressBar.setVisibility(View.GONE);
			}
		};
		countDownTimer.start();
	}
	
	public void refreshBook(BookListJson.clsBook book)
	{
		mBook = book;
		updateLayout();
	}
	
	public void setProgressText(String text)
	{
		mTvDownloading.setText(text);
	}
	
	
	private void findView()
	{
		mLlClose 									= mRlContent.findViewById(R.id.llayout_dlg_close);
		mLlShare 									= mRlContent.findViewById(R.id.llayout_dlg_share);
		mTvName 									= mRlContent.findViewById(R.id.tview_dlg_name);
		mIvThumbnail 								= mRlContent.findViewById(R.id.iview_dlg_thumbnail);
		mTvFileSize 								= mRlContent.findViewById(R.id.tview_dlg_file_size);
		mTvUpdateDay 								= mRlContent.findViewById(R.id.tview_dlg_update_day);
		mBtnDone 									= mRlContent.findViewById(R.id.btn_dlg_done);
		
		mLlProgressLayout 							= mRlContent.findViewById(R.id.llayout_dlg_progressbar);
		mDLProgressBar 								= mRlContent.findViewById(R.id.pb_dlg_progressbar);
		mTvPercentage 								= mRlContent.findViewById(R.id.tview_dlg_percentage);
		mTvDownloading 								= mRlContent.findViewById(R.id.tview_dlg_downloading);
		
		mTvExplain 									= mRlContent.findViewById(R.id.tview_dlg_discription);
		
		// Looked up through the dialog's window rather than mRlContent, unlike the other views.
		mProgressBar								= findViewById(R.id.pbar_main_connect);
	}
	
	private void initView()
	{
		mBtnDone.setOnClickListener(ocl);
		
		mDLProgressBar.setProgress(0);
		mLlClose.setOnClickListener(ocl);
		
		mLlShare.setOnClickListener(ocl);
		
		// Runs after the listeners are set, so the first status and label are in place before any
		// click.
		updateLayout();
	}
	
	/**
	 * Fills the views from mBook and chooses mStatus and the button label; refreshBook calls it
	 * again after swapping the book.
	 */
	private void updateLayout()
	{
		MyImageLoader.displayImage(	getContext(), mBook.getThumbnail(), mIvThumbnail);
		
		// The day is the updated date up to its first space; with no space, or one at index 0, the
		// day text stays empty.
		int nIndex = mBook.getUpdated_at().indexOf(" ");
		String createat = "";
		if( nIndex > 0 )
			createat = mBook.getUpdated_at().substring(0, nIndex);

		// One decimal digit with no forced integer digit, so 0.49 formats as ".5".
		DecimalFormat df = new DecimalFormat("#.0");
		
		String filesize = getContext().getResources().getString(R.string.book_dlg_unknown);
		// The size is taken as bytes: 3145728 gives 3072 KB, above 1024, so "3.0 MB"; 500 gives
		// about 0.49 KB, shown as ".5 KB"; zero or negative keeps the unknown text.
		float size = mBook.getFileSize();
		if( size > 0 )
			size = size / 1024;
		if( size > 0 )
		{
			if( size > 1024 )
			{
				filesize = df.format(size / 1024) + " MB";
			}else{
				filesize = df.format(size) + " KB";
			}
		}
		
		mTvName.setText(mBook.getBookName());
		mTvFileSize.setText(getContext().getResources().getString(R.string.book_dlg_file_size)+ "："+filesize);
		mTvUpdateDay.setText(getContext().getResources().getString(R.string.book_dlg_update_day)+ "："+createat);
		mTvExplain.setText(mBook.getBookDescription());
		
		// File present with a favorite record gives READ with "play" for mp4, else "read"; present
		// without one gives DOWNLOAD labelled "add" for mp4, else "download".
		if( AppGlobalVar.isFileExist(""+mBook.getBookId(), mBook.getFileType()) )
		{
			if( ECDBFactory.queryFavoriteById(MainApplication.getInstance().getDaoSession(), mBook.getBookId()) != null )
			{
				mStatus = DEF_DIALOG_BOOKS_READ;
				if( mBook.getFileType().equals("mp4"))
					mBtnDone.setText(getContext().getResources().getString(R.string.book_dlg_btn_play));
				else
					mBtnDone.setText(getContext().getResources().getString(R.string.book_dlg_btn_read));
			}
			else
			{
				mStatus = DEF_DIALOG_BOOKS_DOWNLOAD;
				if( mBook.getFileType().equals("mp4"))
					mBtnDone.setText(getContext().getResources().getString(R.string.book_dlg_btn_add));
				else
					mBtnDone.setText(getContext().getResources().getString(R.string.book_dlg_btn_download));
			}
		}
		else
		{
			// A missing mp4 is always offered as "add"; a missing non-mp4 depends on the user's
			// update choice.
			if( mBook.getFileType().equals("mp4"))
			{
				mStatus = DEF_DIALOG_BOOKS_DOWNLOAD;
				mBtnDone.setText(getContext().getResources().getString(R.string.book_dlg_btn_add));
			}
			else
			{
				if( mUserAgreeUpdate )
				{
					mStatus = DEF_DIALOG_BOOKS_DOWNLOAD;
					mBtnDone.setText(getContext().getResources().getString(R.string.book_dlg_btn_download));
				}
				else
				{
					// The declined update still reads the existing copy, so the label says "read"
					// and a done click reports OLD_BOOKS_READ.
					mStatus = DEF_DIALOG_BOOKS_IGNORE_UPDATE;
					mBtnDone.setText(getContext().getResources().getString(R.string.book_dlg_btn_read));
				}
			}
			
		}
		
		// INVISIBLE hides the share control for zip books but keeps its space in the layout.
		if( mBook.getFileType().equals("zip"))
			mLlShare.setVisibility(View.INVISIBLE);
		else
			mLlShare.setVisibility(View.VISIBLE);
	}
	
	private void initObject()
	{
		
	}
}
