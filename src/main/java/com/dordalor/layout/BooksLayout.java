/*
 * Shows a list of books in a ListView backed by a BookGridAdapter, built from either a plain book
 * list or tag search results. Every refresh path ends in initToGrid, which sorts the list, marks
 * pdf entries as needing an update when an "_old" copy is reported, hands the list to the adapter
 * and redraws. The layout is also the adapter's selection callback, so choosing an item looks the
 * book up by id and posts it on the shared event bus.
 */
package com.dordalor.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dordalor.adapter.BookGridAdapter;
import com.dordalor.gson.BookListJson;
import com.dordalor.gson.BookSearch;
import com.dordalor.tools.TimeComparator;
import com.dalrorel.book.R;
import com.dalrorel.eventbus.BooksEventBus;
import com.dalrorel.eventbus.GreenEventBus;
import com.dalrorel.listener.IClickedObjectCallBack;
import com.dalrorel.listener.ISelectedCallBack;
import com.dalrorel.model.AppGlobalVar;

import java.util.ArrayList;

public class BooksLayout extends RelativeLayout implements ISelectedCallBack {

    private ListView mLvProd;
    private BookGridAdapter mBookGridAdapter;
    private ImageView mIvBackground;

    /**
     * Both constructors run the same three steps in this order, because initView connects the
     * adapter made in initObject to the list view found in findView.
     */
    public BooksLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initObject();
        findView();
        initView();
    }

    public BooksLayout(Context context){
        super(context);
        initObject();
        findView();
        initView();
    }

    //(Base) Declare Object
    private void initObject(){
        mBookGridAdapter = new BookGridAdapter(getContext());
        mBookGridAdapter.setSelectedCallBack(this);
    }

    private void findView(){
        // Inflating into this layout itself makes the list and background image children of this
        // view, so findViewById can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_book_list, this);
        mLvProd = findViewById(R.id.lview_book_list);
        mIvBackground = findViewById(R.id.iview_boook_list_bk);
    }

    /**
     * GONE removes the image from layout as well as hiding it, so it no longer takes up space.
     */
    public void removeBackground(){
        mIvBackground.setVisibility(View.GONE);
    }

    public void cleanAll() {
        mBookGridAdapter.cleanAll();
        mBookGridAdapter.notifyDataSetChanged();
    }

    private void initView(){
        mLvProd.setAdapter(mBookGridAdapter);
    }

    public void refreshLayout(BookListJson json){
        initToGrid(json.getData());
    }

    /**
     * An empty list makes initToGrid take its empty branch and clear the adapter instead of
     * setting data.
     */
    public void cleanLayout(){
        ArrayList<BookListJson.clsBook> temp = new ArrayList<BookListJson.clsBook>();
        initToGrid(temp);
    }

    /**
     * Flattens the tag groups into one list and stamps each book with the id and name of the group
     * it came from; for example, a group with 2 books followed by one with 3 gives 5 books, the
     * first two carrying the first group's tag.
     */
    public void refreshTagLayout(BookSearch json){
        ArrayList<BookSearch.clsBookSearch> temp = json.getData();
        ArrayList<BookListJson.clsBook> temp2 = new ArrayList<BookListJson.clsBook>();
        for(int i=0;i<temp.size();i++){
            for(int j=0;j<temp.get(i).getBooks().size();j++){
                temp.get(i).getBooks().get(j).setTagId(temp.get(i).getTagId());
                temp.get(i).getBooks().get(j).setTagName(temp.get(i).getTagName());
                temp2.add(temp.get(i).getBooks().get(j));
            }
        }
        initToGrid(temp2);
    }

    private void initToGrid(ArrayList<BookListJson.clsBook> tempList){
        // Sorts the passed list in place before it reaches the adapter, so the caller's list is
        // reordered too.
        tempList.sort(new TimeComparator());
        for(int i=0;i<tempList.size();i++){
            // Only pdf entries get their update flag set; other file types keep whatever flag they
            // already carry. For book id 42 the check asks AppGlobalVar.isFileExist about "42_old"
            // with type pdf.
            if(tempList.get(i).getFileType().equals("pdf")){
                if(AppGlobalVar.isFileExist(tempList.get(i).getBookId() + "_old",tempList.get(i).getFileType())){
                    tempList.get(i).setIsNeedUpdate(true);
                }else{
                    tempList.get(i).setIsNeedUpdate(false);
                }
            }
        }
        // An empty list clears the adapter instead of being set, and both paths then redraw.
        if(tempList.size() > 0){
            mBookGridAdapter.setDataInfo(tempList);
        }else{
            mBookGridAdapter.cleanAll();
        }
        mBookGridAdapter.notifyDataSetChanged();
    }

    private IClickedObjectCallBack mIClickedObjectCallBack;

    public void setClickedObjectCallBack(IClickedObjectCallBack mIsIClickedObjectCallBack){
        mIClickedObjectCallBack = mIsIClickedObjectCallBack;
    }

    /**
     * Called back by the adapter with a book id; a found book goes out on the shared event bus
     * with type 24576, while an id the adapter cannot resolve only shows a toast.
     */
    @Override
    public void onSelectedListener(int iId) {
        BookListJson.clsBook temp = mBookGridAdapter.getBookById(iId);
        if(temp != null) {
            BooksEventBus mBooksEventBus = new BooksEventBus();
            mBooksEventBus.setType(24576);
            mBooksEventBus.setBook(temp);
            GreenEventBus.INSTANCE.post(mBooksEventBus);
        }else{
            AppGlobalVar.Toast("get book:" + iId + " fail!");
        }
    }
}
