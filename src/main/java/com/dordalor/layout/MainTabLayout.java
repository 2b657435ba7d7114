/*
 * Draws a bottom bar of five tab buttons, each an icon and a label taken from parallel arrays
 * indexed by tab number, and highlights the selected one. Icons and labels are attached on the
 * first layout pass, which also gives every button the shared click listener. A click recolors the
 * buttons and sends the tab index as an empty Handler message to whoever registered with
 * setClickHandler. setTabChange lets the owner move the highlight from code.
 */
package com.dordalor.layout;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrorel.book.R;

import java.util.ArrayList;

public class MainTabLayout extends RelativeLayout {

    public static final int DEF_Tab_0 = 0;
    public static final int DEF_Tab_1 = 1;
    public static final int DEF_Tab_2 = 2;
    public static final int DEF_Tab_3 = 3;
    public static final int DEF_Tab_4 = 4;

    /**
     * Sizes rlIconText and bounds every loop; the four resource arrays below each hold five
     * entries in tab order, so they must change together with it.
     */
    public static int DEF_Tab_Total = 5;

    private Context mContext;

    private RelativeLayout[] rlIconText = null;   // 加入Tag 按鈕使用

    private Handler mHClicked = null;

    private ArrayList<clsIconText> lisClsIconText = null;

    // 按鈕Layout ID
    private final int[] mIntResTabLayout = {
            R.id.rlayout_tab_0,
            R.id.rlayout_tab_1,
            R.id.rlayout_tab_2,
            R.id.rlayout_tab_3,
            R.id.rlayout_tab_4
    };

    // 不選取icon 資源ID
    private final int[] mIntRes = {
            R.mipmap.tab_index,
            R.mipmap.tab_home,
            R.mipmap.tab_favorite,
            R.mipmap.tab_community,
            R.mipmap.tab_group
    };

    // 選取icon 資源ID
    private final int[] mIntResSelected = {
            R.mipmap.tab_index_selected,
            R.mipmap.tab_home_selected,
            R.mipmap.tab_favorite_selected,
            R.mipmap.tab_community_selected,
            R.mipmap.tab_group_selected
    };

    // 按鈕文字
    private final String[] mStrText = {
            getResources().getString(R.string.tab_index),
            getResources().getString(R.string.tab_message),
            getResources().getString(R.string.tab_book_shelf),
            getResources().getString(R.string.tab_community),
            getResources().getString(R.string.tab_group)
    };

    public MainTabLayout(Context context) {
        super(context);

        initObject(context);
        findView();
        initView();
    }

    public MainTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initObject(context);
        findView();
        initView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // onLayout runs on every layout pass, but setIconText builds the buttons only while
        // lisClsIconText is null, so after the first pass this call does nothing and tab 0 is
        // highlighted only at the start.
        setIconText(mIntRes, mIntResSelected, mStrText, DEF_Tab_0);
        super.onLayout(changed, left, top, right, bottom);
    }

    private void initObject(Context context) {
        mContext = context;
    }

    private void findView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_main_tab, this);

        rlIconText = new RelativeLayout[DEF_Tab_Total];

        for (int i = 0; i < DEF_Tab_Total; i++) {
            rlIconText[i] = findViewById(mIntResTabLayout[i]);
        }
    }

    private void initView() {

    }

    public void setClickHandler(Handler hClicked) {
        mHClicked = hClicked;
    }

    // 設定點選後文字顏色、icon、按下事件觸發函數
    public void setIconText(int[] intRes, int[] intResSelected, String[] strText, int Checked) {
        // The list is built only once; before that it is null, which makes setTabChange do
        // nothing, and ocl is attached only inside this loop, so it never runs while the list is
        // null.
        if (lisClsIconText == null) {
            lisClsIconText = new ArrayList<clsIconText>();

            for (int i = 0; i < rlIconText.length; i++) {
                clsIconText ctTemp = new clsIconText();
                // Every tab layout uses the same child ids, so the lookup is scoped to
                // rlIconText[i] to reach that tab's own icon and label.
                ctTemp.ivTemp = rlIconText[i].findViewById(R.id.iview_icon);
                ctTemp.tvTemp = rlIconText[i].findViewById(R.id.tview_tab);

                ctTemp.ivTemp.setImageResource(intRes[i]);  // 按鈕icon
                ctTemp.tvTemp.setText(strText[i]);          // 按鈕文字

                // 一開始先選取那個Tab
                if (i == Checked) {
                    ctTemp.tvTemp.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
                    ctTemp.ivTemp.setImageResource(intResSelected[i]);
                } else {
                    ctTemp.tvTemp.setTextColor(getResources().getColor(R.color.tab_text_color));
                }

                // 選取後按鈕按下會發生的事情
                rlIconText[i].setOnClickListener(ocl);
                lisClsIconText.add(ctTemp);
            }
        }
    }

    public void setTabChange(int intIndex) {
        if (lisClsIconText != null) {
            // Indexes outside 0 to the tab count minus one are ignored; otherwise exactly one
            // button gets the selected color and icon and the rest are reset, so 2 highlights the
            // third tab.
            if (intIndex >= 0 && intIndex < rlIconText.length) {
                for (int i = 0; i < rlIconText.length; i++) {
                    if (intIndex == i) {
                        lisClsIconText.get(i).tvTemp.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
                        lisClsIconText.get(i).ivTemp.setImageResource(mIntResSelected[i]);
                    } else {
                        lisClsIconText.get(i).tvTemp.setTextColor(getResources().getColor(R.color.tab_text_color));
                        lisClsIconText.get(i).ivTemp.setImageResource(mIntRes[i]);
                    }
                }
            }
        }
    }

    View.OnClickListener ocl = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (rlIconText != null) {
                for (int i = 0; i < rlIconText.length; i++) {
                    if (v == rlIconText[i]) {
                        // The message's what is the tab index, so tapping the third button sends
                        // 2; without a registered Handler the highlight still moves but nobody is
                        // told.
                        if (mHClicked != null) {
                            mHClicked.sendEmptyMessage(i);
                        }

                        // The highlight changes right away, before the posted message is handled,
                        // so the bar reflects the tap at once.
                        lisClsIconText.get(i).tvTemp.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
                        lisClsIconText.get(i).ivTemp.setImageResource(mIntResSelected[i]);
                    } else {
                        lisClsIconText.get(i).tvTemp.setTextColor(getResources().getColor(R.color.tab_text_color));
                        lisClsIconText.get(i).ivTemp.setImageResource(mIntRes[i]);
                    }
                }
            }
        }
    };

    /**
     * Holds one tab's icon and label views so recoloring does not repeat the view lookups; list
     * position equals tab index.
     */
    private class clsIconText {
        ImageView ivTemp = null;
        TextView tvTemp = null;
    }
}
