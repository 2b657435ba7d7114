/*
 * Shows favourite books in a two-column grid, pairing them into rows and binding each row much
 * like the book grid, plus a normal or edit mode held in mMode. In normal mode, tapping a cell
 * sends its book id to the ISelectedCallBack. In edit mode, that tap, or a tap on the cell's
 * delete icon, sends the id to the IClickedCallBack instead. getView shows and animates the delete
 * icons only in edit mode, and shows a refresh icon on books flagged as needing an update. setMode
 * changes tap routing at once, but the icons change only when getView runs again.
 */
package com.dordalor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordalor.gson.BookListJson;
import com.dalrorel.book.R;
import com.dalrorel.layout.RLayoutClickable;
import com.dalrorel.listener.IClickedCallBack;
import com.dalrorel.listener.ISelectedCallBack;
import com.dalrorel.utils.MyImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavoriteGridAdapter extends BaseAdapter {
	/**
	 * Values for setMode: normal routes cell taps to the selection callback, and edit routes them
	 * to the delete callback and shows delete icons.
	 */
	public static final int DEF_FAVORITE_NORMAL = 0;
	public static final int DEF_FAVORITE_EDIT = 1;
	private final static int DEF_INFO_COLUMN = 2;
	public static class Item {
		public Object ObjAry[] = new Object[DEF_INFO_COLUMN];
	}
	private ArrayList<Item> mListObjectInfo = new ArrayList<Item>();
	/**
	 * Id-to-book lookup for getBookById; a duplicate id replaces the earlier book, and cleanAll
	 * leaves this map as it is.
	 */
	private Map<Integer, BookListJson.clsBook> mBooks = new HashMap<Integer, BookListJson.clsBook>();
	/**
	 * All books received so far; every rebuild of the rows starts from this full list.
	 */
	private ArrayList<BookListJson.clsBook> mAllBooks = new ArrayList<BookListJson.clsBook>();
	private Context mContext;
	private LayoutInflater mInflater;
	private ISelectedCallBack mISelectedCallBack;
	private IClickedCallBack mIClickedCallBack;
	/**
	 * Read at tap time by ocl and at bind time by getView.
	 */
	private int	mMode = DEF_FAVORITE_NORMAL;

	public BookListJson.clsBook getBookById(int id) {
		return mBooks.get(id);
	}

	public void setSelectedCallBack(ISelectedCallBack iSelectedCallBack) {
		mISelectedCallBack = iSelectedCallBack;
	}

	/**
	 * This callback serves both the delete icons and, in edit mode, whole-cell taps.
	 */
	public void setDeleteCallBack(IClickedCallBack iClickedCallBack) {
		mIClickedCallBack = iClickedCallBack;
	}
	
	/**
	 * Only stores the value; icons appear or disappear after the caller triggers a redraw such as
	 * notifyDataSetChanged.
	 */
	public void setMode(int nMode) {
		mMode = nMode;
	}

	public FavoriteGridAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * The caller must call notifyDataSetChanged for the grid to show the empty state.
	 */
	public void cleanAll() {
		mAllBooks.clear();
		mListObjectInfo.clear();
	}

	public void setDataInfo(ArrayList<BookListJson.clsBook> aryBook) {
		mAllBooks.clear();
		appendDataInfo(aryBook);
	}

	/**
	 * Rebuilds every row from all held books, so appended books can fill the empty right slot of
	 * the previous last row. Example: 1 held book plus 2 new ones gives [b0,b1],[b2,null].
	 */
	public void appendDataInfo(ArrayList<BookListJson.clsBook> aryBook) {
		BookListJson.clsBook	Books[] = null;

		mListObjectInfo.clear();
		mAllBooks.addAll(aryBook);

		// group the books in pairs, one pair per grid row
		ArrayList<BookListJson.clsBook[]> aryBooks = new ArrayList<BookListJson.clsBook[]>();
		int nSize = mAllBooks.size();
		int nIdx = 0;
		for (BookListJson.clsBook book : mAllBooks) {
			mBooks.put(book.getBookId(), book);
			// An even index opens a pair and an odd index closes and adds it. A final book at an
			// even index is added alone with a null right slot.
			if ((nIdx % 2) == 0) {
				Books = new BookListJson.clsBook[2];
				Books[0] = book;
				if (nIdx == (nSize - 1))
					aryBooks.add(Books);
			} else {
				Books[1] = book;
				aryBooks.add(Books);
			}

			nIdx++;
		}

		for (int i = 0; i < aryBooks.size(); i++) {
			Item Bag = new Item();
			Bag.ObjAry[0] = aryBooks.get(i)[0];
			Bag.ObjAry[1] = aryBooks.get(i)[1];
			mListObjectInfo.add(Bag);
		}
	}

	@Override
	public int getCount() {
		return mListObjectInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// A position out of range gives null instead of throwing.
		if ((position < 0) || (position >= mListObjectInfo.size())) {
			return null;
		} else {
			return mListObjectInfo.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared cell listener that sends the cell's stored book id to one of the two callbacks,
	 * chosen by mMode at tap time. The callback for the current mode must be set before taps
	 * arrive, because neither is null-checked.
	 */
	View.OnClickListener ocl = new View.OnClickListener(){
		public void onClick(View v) {
			if (mMode == DEF_FAVORITE_NORMAL) {
				mISelectedCallBack.onSelectedListener(((RLayoutClickable) v).getNo());
			} else {
				mIClickedCallBack.onClickedListener(((RLayoutClickable)v).getNo());
			}
		}
	};

	/**
	 * The delete icon carries its book id as its view id, set in getView, so v.getId() is the book
	 * id.
	 */
	View.OnClickListener oclDel = new View.OnClickListener(){
		public void onClick(View v) {
			mIClickedCallBack.onClickedListener(v.getId());
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		RLayoutClickable rLayoutLeft = null;
		RLayoutClickable rLayoutRight = null;
		ImageView iViewLeft = null;
		ImageView iViewRight = null;
		TextView tViewTitleLeft = null;
		TextView tViewTitleRight = null;
		ImageView Delete_Left = null;
		ImageView Delete_Right = null;
		ImageView Refresh_Left = null;
		ImageView Refresh_Right = null;
		Item item = (Item)getItem(position);

		// Views are found once, on inflate, and kept as keyed tags. Later lookups go through the
		// tags, which is why replacing the delete icons' view ids below does not break view reuse.
		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_favorite_grid, parent, false);

			view.setTag(R.id.rlayout_prod_grid_left,	view.findViewById(R.id.rlayout_prod_grid_left));
			view.setTag(R.id.rlayout_prod_grid_right,	view.findViewById(R.id.rlayout_prod_grid_right));
			view.setTag(R.id.iview_prod_photo_left,		view.findViewById(R.id.iview_prod_photo_left));
			view.setTag(R.id.iview_prod_photo_right,	view.findViewById(R.id.iview_prod_photo_right));
			view.setTag(R.id.iview_prod_del_left,		view.findViewById(R.id.iview_prod_del_left));
			view.setTag(R.id.iview_prod_del_right,		view.findViewById(R.id.iview_prod_del_right));
			view.setTag(R.id.tview_prod_title_left,		view.findViewById(R.id.tview_prod_title_left));
			view.setTag(R.id.tview_prod_title_right,	view.findViewById(R.id.tview_prod_title_right));
			view.setTag(R.id.iview_prod_refresh_left,	view.findViewById(R.id.iview_prod_refresh_left));
			view.setTag(R.id.iview_prod_refresh_right,	view.findViewById(R.id.iview_prod_refresh_right));
		}

		rLayoutLeft = (RLayoutClickable)view.getTag(R.id.rlayout_prod_grid_left);
		rLayoutRight = (RLayoutClickable)view.getTag(R.id.rlayout_prod_grid_right);
		iViewLeft = (ImageView)view.getTag(R.id.iview_prod_photo_left);
		iViewRight = (ImageView)view.getTag(R.id.iview_prod_photo_right);
		tViewTitleLeft = (TextView)view.getTag(R.id.tview_prod_title_left);
		tViewTitleRight = (TextView)view.getTag(R.id.tview_prod_title_right);
		Delete_Left = (ImageView)view.getTag(R.id.iview_prod_del_left);
		Delete_Right = (ImageView)view.getTag(R.id.iview_prod_del_right);
		Refresh_Left = (ImageView)view.getTag(R.id.iview_prod_refresh_left);
		Refresh_Right = (ImageView)view.getTag(R.id.iview_prod_refresh_right);

		BookListJson.clsBook itemBook = (BookListJson.clsBook)item.ObjAry[0];
		if(itemBook != null){
			if (!TextUtils.isEmpty(itemBook.getThumbnail())) {
				MyImageLoader.displayImage(mContext, itemBook.getThumbnail(), iViewLeft);
				iViewLeft.setVisibility(ImageView.VISIBLE);
			}else{
				iViewLeft.setVisibility(ImageView.INVISIBLE);
			}

			tViewTitleLeft.setText(itemBook.getBookName());

			rLayoutLeft.setNo(itemBook.getBookId());
			rLayoutLeft.setOnClickListener(ocl);
			// Attaches the book object itself to the cell, for code that reads it back from the
			// layout.
			rLayoutLeft.setTmpObject(itemBook);

			// The delete icon's view id becomes the book id so oclDel can report it. Its listener
			// is set in every mode, but the icon is visible only in edit mode.
			Delete_Left.setId(itemBook.getBookId());
			Delete_Left.setOnClickListener(oclDel);
			// Books with a negative id never show a delete icon. In edit mode the entry animation
			// is reloaded and restarted on every bind, so scrolling replays it. Otherwise
			// clearAnimation stops any animation left on a recycled row before the icon is hidden.
			if ((mMode == DEF_FAVORITE_EDIT) && (itemBook.getBookId() >= 0)) {
				Delete_Left.setVisibility(ImageView.VISIBLE);

				Animation myAnimation = AnimationUtils.loadAnimation(mContext, R.anim.left_to_middle);
				Delete_Left.startAnimation(myAnimation);
			} else {
				Delete_Left.clearAnimation();
				Delete_Left.setVisibility(ImageView.INVISIBLE);
			}

			rLayoutLeft.setVisibility(RLayoutClickable.VISIBLE);

			// The refresh icon follows the book's update flag and is set both ways, because rows
			// are recycled.
			if (itemBook.getIsNeedUpdate()) {
				Refresh_Left.setVisibility(ImageView.VISIBLE);
			} else {
				Refresh_Left.setVisibility(ImageView.INVISIBLE);
			}
		}else{
			// A null book hides the whole cell; only the last row of an odd count has one.
			rLayoutLeft.setVisibility(RLayoutClickable.INVISIBLE);
		}

		// The right cell mirrors the left, using slot 1.
		itemBook = (BookListJson.clsBook)item.ObjAry[1];
		if(itemBook != null){
			if (!TextUtils.isEmpty(itemBook.getThumbnail())) {
				MyImageLoader.displayImage(mContext, itemBook.getThumbnail(), iViewRight);
				iViewRight.setVisibility(ImageView.VISIBLE);
			}else{
				iViewRight.setVisibility(ImageView.INVISIBLE);
			}

			tViewTitleRight.setText(itemBook.getBookName());

			rLayoutRight.setNo(itemBook.getBookId());
			rLayoutRight.setOnClickListener(ocl);
			rLayoutRight.setTmpObject(itemBook);

			Delete_Right.setId(itemBook.getBookId());
			Delete_Right.setOnClickListener(oclDel);
			if ((mMode == DEF_FAVORITE_EDIT) && (itemBook.getBookId() >= 0)) {
				Delete_Right.setVisibility(ImageView.VISIBLE);

				Animation myAnimation = AnimationUtils.loadAnimation(mContext, R.anim.left_to_middle);
				Delete_Right.startAnimation(myAnimation);
			} else {
				Delete_Right.clearAnimation();
				Delete_Right.setVisibility(ImageView.INVISIBLE);
			}

			rLayoutRight.setVisibility(RLayoutClickable.VISIBLE);
			if (itemBook.getIsNeedUpdate()) {
				Refresh_Right.setVisibility(ImageView.VISIBLE);
			} else {
				Refresh_Right.setVisibility(ImageView.INVISIBLE);
			}
		}else{
			rLayoutRight.setVisibility(RLayoutClickable.INVISIBLE);
		}

		return view;
	}
}
