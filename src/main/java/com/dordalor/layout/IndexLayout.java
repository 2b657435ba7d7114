/*
 * Hosts a WebView that shows one of three news pages, chosen by three image buttons, with the page
 * address picked from the device's country. The target field remembers which page was last
 * requested and starts at the same value initView loads, so onClick reloads only when a different
 * button is tapped. Each address gets a random query value from randomString. The WebView is set
 * up with JavaScript, DOM storage and pinch zoom before the first load.
 */
package com.dordalor.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrorel.book.R;

public class IndexLayout extends RelativeLayout implements View.OnClickListener {

    private WebView wview_index_web;

    private ImageView iview_message_dalrorel;
    private ImageView iview_message_cvicloud;
    private ImageView iview_message_cvimall;

    /**
     * Name of the page last loaded by a button, one of the three case strings used in onClick and
     * loadingPage; links followed inside the page do not change it.
     */
    private String target = "dalrorel";

    public IndexLayout(Context context) {
        super(context);

        initObject();
        findView();
        initView();
    }

    public IndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initObject();
        findView();
        initView();
    }

    private void findView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_index, this);

        wview_index_web = findViewById(R.id.wview_index_web);

        iview_message_dalrorel = findViewById(R.id.iview_message_dalrorel);
        iview_message_cvicloud = findViewById(R.id.iview_message_cvicloud);
        iview_message_cvimall = findViewById(R.id.iview_message_cvimall);
    }

    private void initView() {
        iview_message_dalrorel.setOnClickListener(this);
        iview_message_cvicloud.setOnClickListener(this);
        iview_message_cvimall.setOnClickListener(this);

        wview_index_web.getSettings().setDomStorageEnabled(true);           // 開啟 DOM Storage 存取權限
        wview_index_web.getSettings().setJavaScriptEnabled(true);           // 開啟Javascript支援
        wview_index_web.getSettings().setSupportZoom(true);                 // 開啟縮放
        wview_index_web.getSettings().setBuiltInZoomControls(true);         // 是否出現縮放工具
        wview_index_web.getSettings().setDisplayZoomControls(false);        // 不顯示縮放按鈕
        // With LOAD_CACHE_ELSE_NETWORK a cached copy wins over the network; the random r query
        // value below gives each load a new address so a fresh copy is fetched.
        wview_index_web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);    // 優先使用快取，沒有快取才從網路下載資料
        wview_index_web.setWebChromeClient(new WebChromeClient());
        // Returning false from both overloads lets the WebView load the new address itself, so
        // tapped links stay inside this view instead of opening a browser; the String form serves
        // older platforms and the request form newer ones.
        wview_index_web.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
        // Matches the starting value of target, so the first tap on the dalrorel button does
        // nothing.
        wview_index_web.loadUrl(loadingPage("dalrorel"));
    }

    private void initObject() {

    }

    /**
     * Picks the address from the device locale country; GB and US give English, JP Japanese, CN
     * simplified Chinese, and any other country falls to the traditional Chinese page.
     */
    private String loadingPage(String target) {
        // The country is read at each call rather than cached in a field.
        String localCountry = getResources().getConfiguration().locale.getCountry();
        switch (target) {
            case "dalrorel":
                switch (localCountry) {
                    case "GB":
                    case "US":
                        return "https://www.portal-a.example/en/mnews-category/1?r=" + randomString();
                    case "JP":
                        return "https://www.portal-a.example/ja/mnews-category/1?r=" + randomString();
                    case "CN":
                        return "https://www.portal-a.example/zh-chs/mnews-category/1?r=" + randomString();
                    default:
                        return "https://www.portal-a.example/zh-cht/mnews-category/1?r=" + randomString();
                }
            case "cvicloud":
                switch (localCountry) {
                    case "GB":
                    case "US":
                        return "https://www.portal-d.example/news/?r=" + randomString();
                    case "JP":
                        return "https://www.portal-d.example/ja/news-jp/?r=" + randomString();
                    case "CN":
                        return "https://www.portal-h.example/%e6%96%b0%e9%97%bb%e8%b5%84%e8%ae%af/?r=" + randomString();
                    default:
                        return "https://www.portal-d.example/zh-cht/%e6%96%b0%e8%81%9e%e8%b3%87%e8%a8%8a/?r=" + randomString();
                }
            case "cvimall":
                switch (localCountry) {
                    // With default placed first and every case falling through to one return, all
                    // countries get the same address for this target.
                    default:
                    case "GB":
                    case "US":
                    case "JP":
                    case "CN":
                        return "https://portal-f.example/home?r=" + randomString();
                }
            // Any target string not matched above gets the same address as the dalrorel default
            // branch.
            default:
                return "https://www.portal-a.example/zh-cht/mnews-category/1?r=" + randomString();
        }
    }

    // 隨機產生字串
    private String randomString() {
        // Thirty-six characters, ten digits then 26 lowercase letters, so indexes 0 to 35 cover it
        // exactly.
        String string = "0123456789abcdefghijklmnopqrstuvwxyz";

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            // Math.random() is below 1, so the product is below 36 and the cast truncates to
            // 0..35; for example 0.5 gives 18, which picks 'i'. Ten picks give 36 to the power 10
            // possible strings.
            builder.append(string.charAt((int) (Math.random() * 36)));
        }

        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        // Views without a case are ignored; initView gives this listener only to the three image
        // views.
        switch (v.getId()) {
            case R.id.iview_message_dalrorel:
                // The check comes before the load so repeated taps on the current button do not
                // reload the page; target is updated only after loadUrl has been called.
                if (!target.equals("dalrorel")) {
                    wview_index_web.loadUrl(loadingPage("dalrorel"));
                    target = "dalrorel";
                }
                break;

            case R.id.iview_message_cvicloud:
                if (!target.equals("cvicloud")) {
                    wview_index_web.loadUrl(loadingPage("cvicloud"));
                    target = "cvicloud";
                }
                break;

            case R.id.iview_message_cvimall:
                if (!target.equals("cvimall")) {
                    wview_index_web.loadUrl(loadingPage("cvimall"));
                    target = "cvimall";
                }
                break;
        }
    }
}
