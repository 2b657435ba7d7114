/*
 * Shows the user's favorite books, read from the local database, in a ListView through a
 * FavoriteGridAdapter. initToGrid labels each book with its top-level category name from the saved
 * category tree, sorts, flags books whose file is not reported present as needing an update, pads
 * to six cells, and hands the list to the adapter. The layout is both the adapter's selection and
 * delete callback: selecting posts the book on the event bus, while delete asks for confirmation
 * first and then posts a different event type with the book.
 */
package com.dordalor.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dordalor.adapter.FavoriteGridAdapter;
import com.dordalor.gson.BookListJson;
import com.dordalor.gson.CategoryTreeJson;
import com.dordalor.tools.CviGroupComparator;
import com.dordalor.tools.TimeComparator;
import com.dalrorel.book.MainApplication;
import com.dalrorel.book.R;
import com.dalrorel.database.ECDBFactory;
import com.dalrorel.eventbus.BooksEventBus;
import com.dalrorel.eventbus.GreenEventBus;
import com.dalrorel.listener.IClickedCallBack;
import com.dalrorel.listener.ISelectedCallBack;
import com.dalrorel.model.AppGlobalVar;
import com.dalrorel.model.MySharedPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FavoriteLayout extends RelativeLayout implements ISelectedCallBack, IClickedCallBack {

    private ListView mLvFavorite;
    private FavoriteGridAdapter mFavoriteGridAdapter;

    public void cleanAll() {
        mFavoriteGridAdapter.cleanAll();
        mFavoriteGridAdapter.notifyDataSetChanged();
    }

    /**
     * Queries the database again on each call instead of reusing the current list.
     */
    public void refreshLayout(){
        initToGrid();
    }

    /**
     * The edit mode is used while deleting and the normal mode otherwise; the adapter decides how
     * each mode is drawn.
     */
    public void deleteBooks(boolean flag){
        // Both branches redraw so the cells switch mode at once.
        if(flag){
            mFavoriteGridAdapter.setMode(FavoriteGridAdapter.DEF_FAVORITE_EDIT);
            mFavoriteGridAdapter.notifyDataSetChanged();
        }else{
            mFavoriteGridAdapter.setMode(FavoriteGridAdapter.DEF_FAVORITE_NORMAL);
            mFavoriteGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike the books list, initView here also loads data, so the favorites are queried as soon
     * as the view is built.
     */
    public FavoriteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initObject();
        findView();
        initView();
    }

    public FavoriteLayout(Context context){
        super(context);
        initObject();
        findView();
        initView();
    }

    //(Base) Declare Object
    private void initObject(){
        mFavoriteGridAdapter = new FavoriteGridAdapter(getContext());
        mFavoriteGridAdapter.setSelectedCallBack(this);
        mFavoriteGridAdapter.setDeleteCallBack(this);
    }

    private void findView(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_favorite_list, this);
        mLvFavorite = findViewById(R.id.lview_favorite_list);
    }

    private void initView(){
        mLvFavorite.setAdapter(mFavoriteGridAdapter);
        initToGrid();
    }

    private void initToGrid(){
        ArrayList<BookListJson.clsBook> tempList = ECDBFactory.queryFavorite(MainApplication.getInstance().getDaoSession());
        // The tag name is overwritten with the group name from getCviGroup, which the later group
        // sort can then use.
        for(int i=0;i<tempList.size();i++){
            tempList.get(i).setTagName(getCviGroup(tempList.get(i).getTagId()));
        }
        // List.sort is stable, so after the second sort by CviGroupComparator, books that compare
        // equal on it keep the order from the TimeComparator pass.
        tempList.sort(new TimeComparator());
        tempList.sort(new CviGroupComparator());
        for(int i=0;i<tempList.size();i++){
            // The book's own id is checked as the file name here, and the meaning is reversed from
            // the books list: a file that is not reported present means an update is needed.
            if(AppGlobalVar.isFileExist(tempList.get(i).getBookId() + "",tempList.get(i).getFileType())){
                tempList.get(i).setIsNeedUpdate(false);
            }else{
                tempList.get(i).setIsNeedUpdate(true);
            }
        }
        // Pad the list with placeholder entries so at least six cells are shown
        if(tempList.size() < 6){
            // With 4 favorites needFill is 2, so two entries with book id -1 are appended;
            // onSelectedListener ignores negative ids, so these cells do nothing when selected.
            int needFill = 6 - tempList.size();
            for(int i=0;i<needFill;i++){
                BookListJson.clsBook temp = new BookListJson.clsBook();
                temp.setBookId(-1);
                tempList.add(temp);
            }
        }
        mFavoriteGridAdapter.setDataInfo(tempList);
        mFavoriteGridAdapter.notifyDataSetChanged();
    }

    /**
     * Parses the saved category tree JSON on every call and searches two levels: a child tag with
     * a matching id supplies its parent id, then the top-level tag with that id gives the name.
     * For example, child tag 15 with parent "3" returns the name of top-level tag 3. If several
     * children match, the last one wins; ids of zero or less, or no match, give "Unclassified".
     */
    private String getCviGroup(int TagId){
        String default_result = "Unclassified";
        if(TagId > 0){
            String Tree = MySharedPreferences.getInstance().getStringData(MySharedPreferences.DEF_CATEGORY_TREE_LIST);
            Gson gson = new Gson();
            CategoryTreeJson tempJson = gson.fromJson(Tree, new TypeToken<CategoryTreeJson>(){}.getType());
            int ParentId = -1;
            ArrayList<CategoryTreeJson.clsChildren> groupTagDetail = tempJson.getData();
            for(CategoryTreeJson.clsChildren AllTag : groupTagDetail){//Get which group
                for(CategoryTreeJson.clsChildren DetailTag : AllTag.getChilds()){//Get which group
                    if(TagId == DetailTag.getTagId()){
                        ParentId = Integer.parseInt(DetailTag.getParentid());
                    }
                }
            }
            for(CategoryTreeJson.clsChildren Tag : groupTagDetail){//get group name
                if(Tag.getTagId() == ParentId){
                    return Tag.getTagName();
                }
            }
        }
        return default_result;
    }

    @Override
    public void onSelectedListener(int iId){
        // Negative ids come from the padding cells and are ignored.
        if(iId < 0){
            return;
        }
        BookListJson.clsBook temp = mFavoriteGridAdapter.getBookById(iId);
        if(temp != null) {
            BooksEventBus mBooksEventBus = new BooksEventBus();
            // Type 28673 tells this selection event apart from the 28672 event posted on delete
            // confirmation.
            mBooksEventBus.setType(28673);
            mBooksEventBus.setBook(temp);
            GreenEventBus.INSTANCE.post(mBooksEventBus);
        }else{
            AppGlobalVar.Toast("get book:" + iId + " fail!");
        }
    }

    @Override
    public void onClickedListener(final int iId) {
        // Cancel only dismisses the dialog; confirm posts an event of type 28672 carrying the book
        // looked up by id. Nothing is removed here, so the book stays listed until initToGrid
        // reads the database again.
        String WarningText = getResources().getString(R.string.favorite_ask_delete);
        new AlertDialog.Builder(getContext())
                .setMessage(WarningText)
                .setNegativeButton(getResources().getString(R.string.share_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.share_commit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        BooksEventBus mBooksEventBus = new BooksEventBus();
                        mBooksEventBus.setType(28672);
                        if(mFavoriteGridAdapter != null){
                            mBooksEventBus.setBook(mFavoriteGridAdapter.getBookById(iId));
                        }
                        GreenEventBus.INSTANCE.post(mBooksEventBus);
                        arg0.dismiss();
                    }
                })
                .show();
    }
}
