/*
 * Shows a panel of nine text links and asks the system to open a fixed web address for whichever
 * link is tapped, in whatever app handles ACTION_VIEW. Each constructor inflates the panel into
 * this view and looks up the links. It then registers this class as their single click listener,
 * so onClick maps the tapped view's id to its address. Any exception from starting the activity is
 * caught and shown to the user as a toast instead of reaching the caller.
 */
package com.dordalor.layout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrorel.book.R;
import com.dalrorel.model.AppGlobalVar;

public class GroupLayout extends RelativeLayout implements View.OnClickListener {

    private TextView tview_group_official_website;              // 集團官方網站文字

    private TextView tview_dalrorel_official_website;             // 官方網站文字
    private TextView tview_dalrorel_e_commerce;                   // all in one 商城網站文字
    private TextView tview_dalrorel_training_centre;              // 計算機實體課程培訓文字

    private TextView tview_cvicloud_official_website;           // 雲端智能營運 官方網站文字
    private TextView tview_cvicloud_opro9;                      // 雲端智能營業 創客博覽會文字
    private TextView tview_cvicloud_shop_opro9;                 // 雲端智能營運 創客商城文字

    private TextView tview_cvimall_official_website;            // 商城官方網站文字
    private TextView tview_cvimall_dreamhound;

    /**
     * Both constructors run the same three steps in this order; initView dereferences the fields
     * that findView assigns, so swapping them would throw a NullPointerException.
     */
    public GroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initObject();
        findView();
        initView();
    }

    public GroupLayout(Context context) {
        super(context);
        initObject();
        findView();
        initView();
    }

    private void findView() {
        // Inflating with this as the root attaches the layout's children to this RelativeLayout,
        // which is why the lookups below find them on this view.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_group, this);

        tview_group_official_website = findViewById(R.id.tview_group_official_website);

        tview_dalrorel_official_website = findViewById(R.id.tview_dalrorel_official_website);
        tview_dalrorel_e_commerce = findViewById(R.id.tview_dalrorel_e_commerce);
        tview_dalrorel_training_centre = findViewById(R.id.tview_dalrorel_training_centre);

        tview_cvicloud_official_website = findViewById(R.id.tview_cvicloud_official_website);
        tview_cvicloud_opro9 = findViewById(R.id.tview_cvicloud_opro9);
        tview_cvicloud_shop_opro9 = findViewById(R.id.tview_cvicloud_shop_opro9);

        tview_cvimall_official_website = findViewById(R.id.tview_cvimall_official_website);
        tview_cvimall_dreamhound = findViewById(R.id.tview_cvimall_dreamhound);
    }

    private void initView() {
        // One listener serves all nine views and onClick tells them apart by view id, so a new
        // link needs both a registration here and a case in onClick.
        tview_group_official_website.setOnClickListener(this);

        tview_dalrorel_official_website.setOnClickListener(this);
        tview_dalrorel_e_commerce.setOnClickListener(this);
        tview_dalrorel_training_centre.setOnClickListener(this);

        tview_cvicloud_official_website.setOnClickListener(this);
        tview_cvicloud_opro9.setOnClickListener(this);
        tview_cvicloud_shop_opro9.setOnClickListener(this);

        tview_cvimall_official_website.setOnClickListener(this);
        tview_cvimall_dreamhound.setOnClickListener(this);
    }

    private void initObject() {

    }

    @Override
    public void onClick(View v) {
        // uri is assigned on every branch of the switch, including the default, so it is always
        // set before the Intent is built.
        Uri uri;
        switch (v.getId()) {
            case R.id.tview_group_official_website:        // 集團官方網站文字
                uri = Uri.parse("https://www.portal-a.example/");
                break;

            case R.id.tview_dalrorel_official_website:       // 官方網站文字
                uri = Uri.parse("https://www.portal-b.example/");
                break;
            case R.id.tview_dalrorel_e_commerce:             // all in one 商城網站文字
                uri = Uri.parse("https://shop.portal-b.example/");
                break;
            case R.id.tview_dalrorel_training_centre:        // 計算機實體課程培訓文字
                uri = Uri.parse("https://www.portal-c.example/");
                break;

            case R.id.tview_cvicloud_official_website:     // 雲端智能營運 官方網站文字
                uri = Uri.parse("https://www.portal-d.example/");
                break;
            case R.id.tview_cvicloud_opro9:                // 雲端智能營業 創客博覽會文字
                uri = Uri.parse("https://www.portal-e.example/");
                break;
            case R.id.tview_cvicloud_shop_opro9:           // 雲端智能營運 創客商城文字
                uri = Uri.parse("https://shop.portal-e.example/");
                break;

            case R.id.tview_cvimall_official_website:      // 商城官方網站文字
                uri = Uri.parse("https://www.portal-f.example/");
                break;
            case R.id.tview_cvimall_dreamhound:
                uri = Uri.parse("https://www.portal-g.example/");
                break;

            default:
                uri = Uri.parse("");
                break;
        }

        try {
            // ACTION_VIEW with an https address normally resolves to a browser; if no app can
            // handle it, or starting from this view's context fails, the exception lands in the
            // catch below.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        } catch (Exception e) {
            // The error is reported through the shared toast helper with a localized message, and
            // the tap is otherwise dropped with no retry.
            AppGlobalVar.Toast(getContext().getString(R.string.local_error_url));
        }
    }
}
