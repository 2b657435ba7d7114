/*
 * Menu header row inflated from its own layout, holding a title text and a next-arrow image. The
 * arrow's visibility doubles as a flag: setNext shows or hides it, and getNext reports whether it
 * is visible, which the menu uses to decide whether a header expands.
 */
package com.dordalor.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrorel.book.R;

public class BooksTextLayout extends RelativeLayout{

    private TextView mTvParent;
    private ImageView mIvNext;

    /**
     * Does nothing when the text view was not found in the inflated layout.
     */
    public void setText(String temp){
        if(mTvParent != null){
            mTvParent.setText(temp);
        }
    }

    /**
     * Same as setOnClickListener, so the whole row is the click target.
     */
    public void setClicked(View.OnClickListener onClickListener){
        setOnClickListener(onClickListener);
    }

    public boolean getNext(){
        if(mIvNext.getVisibility() == VISIBLE){
            return true;
        }else{
            return false;
        }
    }

    public void setNext(boolean flag){
        if(mIvNext != null){
            if(flag){
                mIvNext.setVisibility(VISIBLE);
            }else{
                mIvNext.setVisibility(GONE);
            }
        }
    }

    public BooksTextLayout(Context context){
        super(context);
        findView();
        initView();
    }

    public BooksTextLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        findView();
        initView();
    }

    private void findView(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_books_menu_text, this);
        mTvParent = findViewById(R.id.books_menu_text);
        mIvNext = findViewById(R.id.books_menu_next);
    }

    private void initView(){
    }
}
