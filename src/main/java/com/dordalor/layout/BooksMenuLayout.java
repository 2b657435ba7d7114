/*
 * Builds a vertical category menu at runtime inside the inflated container. setBooksAdapter adds a
 * header row followed by an expandable list of that category's tree, and setParent adds a header
 * row alone. The caller's id becomes the header's view id and keys the maps, so a click can find
 * its header, list and category. Tapping a header whose next arrow is shown toggles its list; a
 * header without the arrow shows a toast with the category name.
 */
package com.dordalor.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dordalor.adapter.LevelExpandableListAdapter;
import com.dordalor.gson.CategoryTreeJson;
import com.dordalor.model.CategoryTree;
import com.dalrorel.book.R;
import com.dalrorel.model.AppGlobalVar;

import java.util.HashMap;
import java.util.Map;

public class BooksMenuLayout extends RelativeLayout implements View.OnClickListener{

    /**
     * All four maps share the caller's id as key, so ids must be distinct: a repeated id
     * overwrites the map entries while the earlier views stay in the container.
     */
    private Map<Integer, CategoryTreeJson.clsChildren> categoryTree = new HashMap<Integer,CategoryTreeJson.clsChildren>();
    private Map<Integer,BooksTextLayout> bookTextMap = new HashMap<Integer,BooksTextLayout>();
    private Map<Integer, ExpandableListView> bookExpLv = new HashMap<Integer,ExpandableListView>();
    private Map<Integer,LevelExpandableListAdapter> bookExpAdapter = new HashMap<Integer,LevelExpandableListAdapter>();

    private LinearLayout mLayoutMain;

    public BooksMenuLayout(Context context){
        super(context);
        findView();
        initView();
    }

    public BooksMenuLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        findView();
        initView();
    }

    public void setBooksAdapter(CategoryTreeJson.clsChildren tag, CategoryTree json, int iId){
        categoryTree.put(iId,tag);
        BooksTextLayout texttemp = new BooksTextLayout(getContext());
        ExpandableListView elvtemp = new ExpandableListView(getContext());
        // Clearing the default indicators and divider leaves each row drawing only what the
        // adapter supplies.
        elvtemp.setGroupIndicator(null);
        elvtemp.setChildIndicator(null);
        elvtemp.setDivider(null);
        elvtemp.setVisibility(VISIBLE);
        LevelExpandableListAdapter adapter = new LevelExpandableListAdapter(getContext(),json);
        elvtemp.setAdapter(adapter);
        // Showing the next arrow is what marks this header as expandable; onClick reads it back
        // through getNext.
        texttemp.setNext(true);
        texttemp.setText(tag.getTagName());
        texttemp.setBackground(getContext().getDrawable(R.drawable.layout_menu_normal));
        texttemp.setId(iId);
        texttemp.setOnClickListener(this);

        bookTextMap.put(iId,texttemp);
        bookExpLv.put(iId,elvtemp);
        bookExpAdapter.put(iId,adapter);

        // The header goes in first and its list right below it at full width and content height,
        // so each category reads top to bottom.
        mLayoutMain.addView(texttemp);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mLayoutMain.addView(elvtemp,params1);
    }

    /**
     * Adds a header only; no list or adapter is stored for this id, and the arrow keeps whatever
     * state the header's inflated layout gives it.
     */
    public void setParent(CategoryTreeJson.clsChildren tag, int iId){
        categoryTree.put(iId,tag);
        BooksTextLayout texttemp = new BooksTextLayout(getContext());
        texttemp.setText(tag.getTagName());
        texttemp.setId(iId);
        texttemp.setOnClickListener(this);

        bookTextMap.put(iId,texttemp);

        mLayoutMain.addView(texttemp);
    }

    private void findView(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_books_menu, this);
        mLayoutMain = findViewById(R.id.books_menu_layout);
    }

    private void initView(){

    }

    @Override
    public void onClick(View view) {
        int iId = view.getId();
        BooksTextLayout temp = bookTextMap.get(iId);
        if(temp != null){
            // The arrow's visibility decides the branch, not whether a list was stored for this
            // id.
            if(temp.getNext()){
                ExpandableListView elvtemp = bookExpLv.get(iId);
                // Switching between shown and GONE lets a collapsed category free its space in the
                // menu.
                if(elvtemp.getVisibility() == VISIBLE){
                    elvtemp.setVisibility(GONE);
                }else{
                    elvtemp.setVisibility(VISIBLE);
                }
            }else{
                AppGlobalVar.Toast("cate: " + categoryTree.get(iId).getTagName());
            }
        }
    }
}
