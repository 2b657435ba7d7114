/*
 * Shows books in a two-column grid built on an Android list adapter. Books arrive in batches and
 * are added to one running list, which is then regrouped into rows of two, each row an Item whose
 * first slot is the left book and second slot the right. getView inflates or reuses a row layout,
 * finds its cells through keyed view tags, and binds each cell's image, tag label, title and book
 * id. Tapping a cell hands that book id to the ISelectedCallBack set by setSelectedCallBack, and
 * getBookById maps an id back to its book through a map filled while the rows are built.
 */
package com.dordalor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordalor.gson.BookListJson;
import com.dalrorel.book.R;
import com.dalrorel.layout.RLayoutClickable;
import com.dalrorel.listener.ISelectedCallBack;
import com.dalrorel.utils.MyImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BookGridAdapter extends BaseAdapter {
	/**
	 * Number of cells per row, which sizes each Item's slot array; the pairing loop in
	 * appendDataInfo works in steps of two on its own and does not read this value.
	 */
	public final static int DEF_INFO_COLUMN = 2;
	public static class Item {
		/**
		 * Slot 0 holds the left book and slot 1 the right; a slot left null makes getView hide
		 * that cell.
		 */
		public Object ObjAry[] = new Object[DEF_INFO_COLUMN];
	}
	private ArrayList<Item> 						mListObjectInfo = new ArrayList<Item>();
	/**
	 * Id-to-book lookup for getBookById, filled in appendDataInfo; a later book with the same id
	 * replaces the earlier entry, and cleanAll leaves this map as it is.
	 */
	private Map<Integer, BookListJson.clsBook> 		mBooks = new HashMap<Integer, BookListJson.clsBook>();
	/**
	 * Every book received so far, in arrival order; rows are always rebuilt from this whole list,
	 * not only from the latest batch.
	 */
	private ArrayList<BookListJson.clsBook> 		mAllBooks = new ArrayList<BookListJson.clsBook>();
	private Context 								mContext;
	private LayoutInflater 							mInflater;
	private ISelectedCallBack						mISelectedCallBack;
	
	public BookListJson.clsBook getBookById(int id){
		return mBooks.get(id);
	}
	
	public void setSelectedCallBack(ISelectedCallBack iSelectedCallBack){
		mISelectedCallBack = iSelectedCallBack;
	}
	
	public BookGridAdapter (Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Nothing here calls notifyDataSetChanged, so the caller must do so for the grid to redraw
	 * empty.
	 */
	public void cleanAll(){
		mAllBooks.clear();
		mListObjectInfo.clear();
	}
	
	/**
	 * Clearing mAllBooks first means the append below pairs only the new books.
	 */
	public void setDataInfo(ArrayList<BookListJson.clsBook> aryBook) {
		mAllBooks.clear();
		appendDataInfo(aryBook);
	}
	
	/**
	 * Adds the books after those already held and rebuilds all rows, so a lone last book can be
	 * re-paired with the first new one. Example: 3 books give rows [b0,b1],[b2,null]; appending 2
	 * more gives [b0,b1],[b2,b3],[b4,null]. The caller must call notifyDataSetChanged afterwards.
	 */
	public void appendDataInfo(ArrayList<BookListJson.clsBook> aryBook) {
		BookListJson.clsBook	Books[]	 = null;
		
		// The rows are rebuilt from scratch each time, so the old ones are dropped before the
		// loop.
		mListObjectInfo.clear();
		mAllBooks.addAll(aryBook);
		
		// group the books in pairs, one pair per grid row
		ArrayList<BookListJson.clsBook[]> aryBooks = new ArrayList<BookListJson.clsBook[]>();
		int nSize = mAllBooks.size();
		int nIdx = 0;
		for (BookListJson.clsBook book : mAllBooks) {
			mBooks.put(book.getBookId(), book);
			// An even index starts a new pair and an odd index completes and adds it. An
			// even-index pair is added on its own only when it holds the last book, leaving slot 1
			// null; an empty list produces no rows.
			if((nIdx % 2) == 0) {
				Books = new BookListJson.clsBook[2];
				Books[0] = book;
				if(nIdx == (nSize - 1))
					aryBooks.add(Books);
			}else{
				Books[1] = book;
				aryBooks.add(Books);
			}
			
			nIdx++;
		}
		
		// A null second slot is copied through as-is and becomes a hidden right cell.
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
		if(position < 0 || position >= mListObjectInfo.size()){
			return null;
		}else{
			return mListObjectInfo.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Shared by every cell; it passes on the number stored on the tapped cell, which getView sets
	 * to the book id. A callback must be set before any tap, because it is called without a null
	 * check.
	 */
	View.OnClickListener ocl = new View.OnClickListener(){
		public void onClick(View v) {
			mISelectedCallBack.onSelectedListener(((RLayoutClickable)v).getNo());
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
		TextView tViewTagLeft = null;
		TextView tViewTagRight = null;
		Item item = (Item)getItem(position);
		
		// Views are looked up only on a fresh inflate; each is stored as a tag keyed by its own
		// resource id, so reused rows skip findViewById.
		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_books_grid, parent, false);
			
			view.setTag(R.id.rlayout_prod_grid_left,	view.findViewById(R.id.rlayout_prod_grid_left));
			view.setTag(R.id.rlayout_prod_grid_right,	view.findViewById(R.id.rlayout_prod_grid_right));
			view.setTag(R.id.iview_prod_photo_left,		view.findViewById(R.id.iview_prod_photo_left));
			view.setTag(R.id.iview_prod_photo_right,	view.findViewById(R.id.iview_prod_photo_right));
			view.setTag(R.id.tview_prod_title_left,		view.findViewById(R.id.tview_prod_title_left));
			view.setTag(R.id.tview_prod_title_right,	view.findViewById(R.id.tview_prod_title_right));
			view.setTag(R.id.tview_prod_tag_left,		view.findViewById(R.id.tview_prod_tag_left));
			view.setTag(R.id.tview_prod_tag_right,		view.findViewById(R.id.tview_prod_tag_right));
		}
		
		rLayoutLeft = (RLayoutClickable)view.getTag(R.id.rlayout_prod_grid_left);
		rLayoutRight = (RLayoutClickable)view.getTag(R.id.rlayout_prod_grid_right);
		iViewLeft = (ImageView)view.getTag(R.id.iview_prod_photo_left);
		iViewRight = (ImageView)view.getTag(R.id.iview_prod_photo_right);
		tViewTitleLeft = (TextView)view.getTag(R.id.tview_prod_title_left);
		tViewTitleRight = (TextView)view.getTag(R.id.tview_prod_title_right);
		tViewTagLeft = (TextView)view.getTag(R.id.tview_prod_tag_left);
		tViewTagRight = (TextView)view.getTag(R.id.tview_prod_tag_right);
		
		BookListJson.clsBook itemBook = (BookListJson.clsBook)item.ObjAry[0];
		// Every field is set on both branches so a recycled row keeps no stale image, label or id.
		// A null book, which is only the right slot of a final odd row, hides the whole cell with
		// INVISIBLE so the two-column spacing is kept.
		if(itemBook != null){
			// An empty or missing thumbnail hides the image but keeps its space, so the two
			// cells stay aligned.
			if (!TextUtils.isEmpty(itemBook.getThumbnail())) {
				MyImageLoader.displayImage(mContext, itemBook.getThumbnail(), iViewLeft);
				iViewLeft.setVisibility(ImageView.VISIBLE);
			}else{
				iViewLeft.setVisibility(ImageView.INVISIBLE);
			}
			// A non-empty tag name shows the label; otherwise GONE removes it from the layout. The
			// title is set in both cases.
			if (!itemBook.getTagName().equals("")) {
				tViewTagLeft.setText(itemBook.getTagName());
				tViewTitleLeft.setText(itemBook.getBookName());
				tViewTagLeft.setVisibility(TextView.VISIBLE);
			}else{
				tViewTitleLeft.setText(itemBook.getBookName());
				tViewTagLeft.setVisibility(TextView.GONE);
			}
			// Storing the book id on the cell is what lets the shared listener report which book
			// was tapped.
			rLayoutLeft.setNo(itemBook.getBookId());
			rLayoutLeft.setOnClickListener(ocl);	
			
			rLayoutLeft.setVisibility(RLayoutClickable.VISIBLE);
		}else{
			rLayoutLeft.setVisibility(RLayoutClickable.INVISIBLE);
		}
		
		// The right cell repeats the left cell's logic, using slot 1.
		itemBook = (BookListJson.clsBook)item.ObjAry[1];
		if(itemBook != null){
			if (!TextUtils.isEmpty(itemBook.getThumbnail())) {
				MyImageLoader.displayImage(mContext, itemBook.getThumbnail(), iViewRight);
				iViewRight.setVisibility(ImageView.VISIBLE);
			}else{
				iViewRight.setVisibility(ImageView.INVISIBLE);
			}
			if (!itemBook.getTagName().equals("")) {
				tViewTagRight.setText(itemBook.getTagName());
				tViewTitleRight.setText(itemBook.getBookName());
				tViewTagRight.setVisibility(TextView.VISIBLE);
			}else{
				tViewTitleRight.setText(itemBook.getBookName());
				tViewTagRight.setVisibility(TextView.GONE);
			}
			
			rLayoutRight.setNo(itemBook.getBookId());
			rLayoutRight.setOnClickListener(ocl);
			
			rLayoutRight.setVisibility(RLayoutClickable.VISIBLE);
		}else{
			rLayoutRight.setVisibility(RLayoutClickable.INVISIBLE);
		}
		
		return view;
	}
}
