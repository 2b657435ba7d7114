/*
 * Start screen that checks for a newer release each time it resumes, then either shows an update
 * dialog or continues through initObject. initObject shows the terms page until the user agrees, a
 * choice stored in TinyDB under "isReadTerms", and afterwards opens BooksMainActivity and
 * finishes. Version strings are turned into doubles by getVerDouble so they can be compared as
 * numbers. A TinyDB flag keyed by the latest version remembers that the user chose to skip that
 * release.
 */
package com.dalrorel.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordalor.activity.BooksMainActivity;
import com.dalrorel.model.AppSetting;
import com.dalrorel.utils.TinyDB;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 開啟App時會先出現的Activity，確認條款，並在出現前檢查版本。
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Kept so onPause can cancel an update dialog that is still showing.
     */
    private AlertDialog alertDialog;
    private String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // If this lookup throws, versionName stays null; the label then shows "null", and
            // parsing it later in onFinish throws into that handler's catch, which continues to
            // initObject.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        TextView versionTextView = findViewById(R.id.versionTextView);
        versionTextView.setText("©Copyright 2017 Example Studio(Example Corporation)\n(" + versionName + ")");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the store or from the background repeats the
        // check and may show the dialog again.
        this.checkUpdate(); //檢查版本
    }


    /**
     * 檢查Android版本更新
     */
    private void checkUpdate() {
        //檢查有無更新版本
        new CheckAppVersionTask("https://updates.example/ebook/ebook_android.html",
                new CheckAppVersionTask.AppVersionDownloadCallBack() {
                    @Override
                    public void onFinish(String result) {
                        // Null means the request threw in the background task; the app continues
                        // as if no update existed.
                        if (result == null) {
                            Log.e("檢查版本發生錯誤:", "result null");
                            initObject();
                        } else {
                            Log.e("檢查版本回傳:", result);
                            try {
                                // The body must be JSON with the string keys release_message,
                                // last_release_ver and deprecated_ver; a missing key or a non-JSON
                                // body throws into the catch below, which continues normally.
                                JSONObject json = new JSONObject(result);
                                String msg = json.getString("release_message");
                                String lrv = json.getString("last_release_ver");
                                String dprv = json.getString("deprecated_ver");
                                double ver = getVerDouble(lrv);
                                double deprecated = getVerDouble(dprv);
                                double appVer = getVerDouble(versionName);
                                TinyDB tinydb = new TinyDB(MainActivity.this);
                                // The key is built from the parsed double, so the skip flag
                                // belongs to one latest release and a newer release starts with no
                                // flag.
                                boolean pass = tinydb.getBoolean("update_pass_" + ver);
                                Resources res = getResources();
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                alertDialogBuilder.setTitle(res.getString(R.string.text_new_version) + lrv);
                                alertDialogBuilder.setMessage(msg);
                                alertDialogBuilder.setCancelable(false);
                                // The update button is always added; it opens the store page for
                                // this package, and if that fails on a device whose country is CN
                                // it opens a web store page instead, otherwise it does nothing
                                // more.
                                alertDialogBuilder.setNeutralButton(res.getString(R.string.text_update_now),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id=" + getPackageName()));
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    if (Locale.getDefault().getCountry().equals("CN")) {
                                                        Intent intent = new Intent();
                                                        intent.setAction(Intent.ACTION_VIEW);
                                                        Uri uri = Uri.parse("http://zhushou.360.cn/detail/index/soft_id/YOUR_SOFT_ID");
                                                        intent.setData(uri);
                                                        startActivity(intent);
                                                    }
                                                }
                                            }
                                        });
                                // Only a version newer than the deprecated one gets the dismiss
                                // and skip buttons; otherwise the dialog is not cancelable and
                                // offers only the update button, so the user cannot get past it.
                                if (appVer > deprecated) {
                                    alertDialogBuilder.setPositiveButton(res.getString(R.string.text_iknow),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    initObject();
                                                }
                                            });
                                    alertDialogBuilder.setNegativeButton(res.getString(R.string.text_pass_this_ver),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    TinyDB tinydb = new TinyDB(MainActivity.this);
                                                    // Stores the skip flag checked at the second branch
                                                    // below, so later launches skip the dialog for this
                                                    // release.
                                                    tinydb.putBoolean("update_pass_" + ver, true);
                                                    initObject();
                                                }
                                            });
                                } else {
                                    alertDialogBuilder.setMessage(msg + "\n\n(" +
                                            res.getString(R.string.text_your_version_not_support) + ")");
                                }
                                alertDialogBuilder.setCancelable(false);
                                // Example: installed 1.2, latest 1.3, deprecated 1.0 gives 1.2 <
                                // 1.3 and 1.2 > 1.0; without a skip flag the three-button dialog
                                // shows. An installed 0.9 fails both tests and gets the
                                // update-only dialog.
                                if (appVer >= ver) {
                                    initObject();
                                } else if (appVer > deprecated && pass) {
                                    initObject();
                                } else {
                                    alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                initObject();
                            }
                        }
                    }

                    @Override
                    public void onFailed(String string) {
                        Log.e("檢查版本發生錯誤:", string);
                        initObject();
                    }
                }).execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here stops a shown dialog from outliving the paused screen; onResume runs the
        // check again.
        if (alertDialog != null)
            this.alertDialog.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Agreeing records acceptance so initObject skips the terms page next time, then
            // leaves for the book list.
            case R.id.agreeButton: {
                TinyDB tinydb = new TinyDB(MainActivity.this);
                tinydb.putBoolean("isReadTerms", true);
                startActivity(new Intent(MainActivity.this, BooksMainActivity.class));
                finish();
            }
            break;
            // Declining closes the screen without storing anything, so the terms show again on the
            // next launch.
            case R.id.disButton: {
                finish();
            }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only shows a toast naming the new orientation; the layout is not rebuilt here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化物件
     */
    private void initObject() {
        // AppSetting is set up once per process, whichever path the version check took.
        if (!AppSetting.isInit()) {
            AppSetting.init(this);
        }
        RelativeLayout terms = findViewById(R.id.termslayout);
        final WebView webView = findViewById(R.id.webView);
        TinyDB tiny = new TinyDB(MainActivity.this);
        // The terms layout stays visible until the agree button stores the flag.
        if (tiny.getBoolean("isReadTerms") == false) {
            terms.setVisibility(View.VISIBLE);
            findViewById(R.id.agreeButton).setOnClickListener(this);
            findViewById(R.id.disButton).setOnClickListener(this);
            final String lang;
            String langset = Locale.getDefault().getLanguage();
            // Maps the locale to an asset suffix: zh with TW, HK or MO gives cht, any other zh
            // gives cn, ja gives ja, and all others give en.
            if (langset.equals("zh")) {
                String cnt = Locale.getDefault().getCountry();
                if (cnt.equals("TW") || cnt.equals("HK") || cnt.equals("MO")) {
                    lang = "cht";//繁體中文
                } else {
                    lang = "cn";//简体中文
                }
            } else if (langset.equals("ja")) {
                lang = "ja";//日語
            } else {
                lang = "en";//英語
            }
            // Posting queues the load on the view's message queue instead of running it during
            // this call.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("file:///android_asset/copyright/tou_" + lang + ".html");
                }
            });
        } else {
            // Terms already accepted: go straight to the book list and close this screen.
            startActivity(new Intent(MainActivity.this, BooksMainActivity.class));
            finish();
        }
    }

    /**
     * 取得版號小數點
     *
     * @param versionName 版號
     * @return 小數點版本
     */
    private double getVerDouble(String versionName) {
        //判斷版本大小
        double verNum = 0;
        // Each dot-separated part is scaled by 0.001 to the power of its index, so every part
        // after the first gets three decimal places. Later parts are clamped to 0..999 so they
        // cannot spill into the previous place; the first part is not clamped.
        String[] sAppsplit = versionName.split("\\.");
        try {
            for (int i = 0; i < sAppsplit.length; i++) {
                int temp = Integer.parseInt(sAppsplit[i]);
                if (i != 0) {
                    if (temp > 999) {
                        temp = 999; //大於 999
                    } else if (temp <= 0) {
                        temp = 0;
                    }
                }
                // Example: "2.10.5" gives 2 + 10×0.001 + 5×0.000001 = 2.010005, while "1.1000" is
                // clamped to 1.999.
                verNum += temp * Math.pow(0.1, 3 * i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any non-numeric part, such as "1.0-beta", makes the whole version -1, which compares
            // lower than any normal version.
            verNum = -1;
        }
        return verNum;
    }
}
