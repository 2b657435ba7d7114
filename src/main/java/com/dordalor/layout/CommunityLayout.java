/*
 * Page of social-media icons, each tap opening a fixed external address. findView inflates the
 * layout and looks up every icon, initView sends all their clicks to this class, and onClick maps
 * the tapped view id to an address passed to intentURL, which opens it with an ACTION_VIEW intent.
 * The WeChat icon instead launches that app directly when it is installed, and shows an error
 * toast otherwise.
 */
package com.dordalor.layout;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrorel.book.R;
import com.dalrorel.model.AppGlobalVar;

public class CommunityLayout extends RelativeLayout implements View.OnClickListener{

    private ImageView iview_dalrorel_facebook,iview_dalrorel_line,iview_dalrorel_youtube,iview_dalrorel_wechat;
    private ImageView iview_opro9_facebook,iview_opro9_instagram,iview_opro9_youtube,iview_opro9_wechat;
    private ImageView iview_cvimall_facebook;
    private ImageView iview_dreamhound_facebook,iview_dreamhound_line,iview_dreamhound_youtube;

    /**
     * Both constructors run initObject, findView and initView in this order, since initView needs
     * the icons looked up in findView.
     */
    public CommunityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initObject();
        findView();
        initView();
    }

    public CommunityLayout(Context context){
        super(context);
        initObject();
        findView();
        initView();
    }

    private void initObject(){

    }

    private void findView(){
        // Inflates into this layout so each icon is found among this view's children; all twelve
        // ids must exist in that layout, or initView would call setOnClickListener on null.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_community, this);

        iview_dalrorel_facebook = findViewById(R.id.iview_dalrorel_facebook);
        iview_dalrorel_line = findViewById(R.id.iview_dalrorel_line);
        iview_dalrorel_youtube = findViewById(R.id.iview_dalrorel_youtube);
        iview_dalrorel_wechat = findViewById(R.id.iview_dalrorel_wechat);
        iview_opro9_facebook = findViewById(R.id.iview_opro9_facebook);
        iview_opro9_instagram = findViewById(R.id.iview_opro9_instagram);
        iview_opro9_youtube = findViewById(R.id.iview_opro9_youtube);
        iview_opro9_wechat = findViewById(R.id.iview_opro9_wechat);
        iview_cvimall_facebook = findViewById(R.id.iview_cvimall_facebook);
        iview_dreamhound_facebook = findViewById(R.id.iview_dreamhound_facebook);
        iview_dreamhound_line = findViewById(R.id.iview_dreamhound_line);
        iview_dreamhound_youtube = findViewById(R.id.iview_dreamhound_youtube);
    }

    private void initView(){
        iview_dalrorel_facebook.setOnClickListener(this);
        iview_dalrorel_line.setOnClickListener(this);
        iview_dalrorel_youtube.setOnClickListener(this);
        iview_dalrorel_wechat.setOnClickListener(this);
        iview_opro9_facebook.setOnClickListener(this);
        iview_opro9_instagram.setOnClickListener(this);
        iview_opro9_youtube.setOnClickListener(this);
        iview_opro9_wechat.setOnClickListener(this);
        iview_cvimall_facebook.setOnClickListener(this);
        iview_dreamhound_facebook.setOnClickListener(this);
        iview_dreamhound_line.setOnClickListener(this);
        iview_dreamhound_youtube.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every icon's click arrives here, and the view id alone picks the destination.
        switch(v.getId()){
            case R.id.iview_dalrorel_facebook:
                intentURL("https://www.facebook.com/examplegroup");
                break;
            case R.id.iview_dalrorel_line:
                intentURL("https://lin.ee/EXAMPLE_LINE_ID");
                break;
            case R.id.iview_dalrorel_youtube:
                intentURL("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID_1");
                break;
            case R.id.iview_dalrorel_wechat:
                // When AppGlobalVar.isWeixinAvailable reports the app, an explicit launcher intent
                // aimed at its main activity is built with a data URI attached; otherwise the
                // local_error_url message is toasted.
                if(AppGlobalVar.isWeixinAvailable(getContext())){
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.setData(Uri.parse("http://weixin.qq.com/r/EXAMPLE_QR_ID"));
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK is needed because the activity is started from the view's context,
                    // which need not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    getContext().startActivity(intent);
                }else{
                    AppGlobalVar.Toast(getContext().getString(R.string.local_error_url));
                }
                break;
            case R.id.iview_opro9_facebook:
                intentURL("https://www.facebook.com/examplestore");
                break;
            case R.id.iview_opro9_instagram:
                intentURL("https://www.instagram.com/examplestore/?hl=zh-tw");
                break;
            case R.id.iview_opro9_wechat:
                intentURL("https://mp.weixin.qq.com/mp/profile_ext?action=home&__biz=EXAMPLE_BIZ_ID#wechat_redirect");
                break;
            case R.id.iview_opro9_youtube:
                intentURL("https://www.youtube.com/user/examplestore");
                break;
            case R.id.iview_cvimall_facebook:
                intentURL("https://www.facebook.com/exampleshop/");
                break;
            case R.id.iview_dreamhound_facebook:
                intentURL("https://www.facebook.com/examplebrand/");
                break;
            case R.id.iview_dreamhound_line:
                intentURL("https://liff.line.me/LIFF_ID_PLACEHOLDER?accountId=examplebrand&openerPlatform=native&openerKey=talkroom%3Aheader");
                break;
            case R.id.iview_dreamhound_youtube:
                intentURL("https://youtube.com/channel/EXAMPLE_CHANNEL_ID_2");
                break;
            // Unknown ids pass an empty address, on which intentURL returns without doing
            // anything.
            default:
                intentURL("");
                break;
        }
    }

    /**
     * Empty strings return at once; any other URL is parsed and handed to whichever app handles
     * ACTION_VIEW, and an exception, such as no app being able to open it, becomes the
     * local_error_url toast.
     */
    private void intentURL(String url){
        if(url.isEmpty()){
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(url));
            getContext().startActivity(intent);
        }catch(Exception e){
            AppGlobalVar.Toast(getContext().getString(R.string.local_error_url));
        }
    }
}
