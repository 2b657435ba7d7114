/*
 * Holds app-wide constants and static helpers that build storage paths under the app's external
 * files directories, check whether a downloaded book is present, show toasts, and look for an
 * installed package. The constants cover server and web addresses, error tags and download types.
 * Every path and toast helper gets its context from MainApplication.getAppCtx(). The download-type
 * strings choose the branch in isFileExist. getSortFilePath and DEF_DOWNLOAD_WEBVIEW_SORT_FILE
 * together give the path that the zip branch checks.
 */
package com.dalrorel.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.dalrorel.book.MainApplication;

import java.io.File;
import java.util.List;

public class AppGlobalVar {

    /* Debug mode */
    public static final boolean DebugMode = false;
    public static final boolean DEF_DEBUG_LOGATE_ON = false;
    public static final String TAG = "CorpOfficial";

    /* Server Side */
    public static final String DEF_SERVER_SIDE = "https://ebook.corpgroup.example:8086/";
    public static final String DEF_SERVER_RELEASE_APP_VERSION_INFO = "https://old.shopbrand.example/ebook/ebook_android.html";

    /* Official Group */
    public static final String DEF_GROUP_DALROREL = "dalrorel";
    public static final String DEF_GROUP_CVICLOUD = "cvicloud";
    public static final String DEF_GROUP_CVIMALL = "cvimall";

    /* All Official Website */
    public static final String URL_CVILUXGROUP_OFFICIAL_WEBSITE = "https://www.corpgroup.example/";
    public static final String URL_DALROREL_OFFICIAL_WEBSITE = "https://www.corpbrand.example/";
    public static final String URL_CVICLOUD_OFFICIAL_WEBSITE = "https://www.cloudbrand.example/";
    public static final String URL_CVICLOUD_OPRO9 = "https://www.shopbrand.example/";
    public static final String URL_CVIMALL_OFFICIAL_WEBSITE = "https://www.mallbrand.example/";
    public static final String URL_CVIMALL_DREAMHOUND = "https://www.petbrand.example/";

    /* All Social */
    public static final String URL_DALROREL_LINE = "https://lin.ee/EXAMPLE01";
    public static final String URL_DALROREL_WECHAT = "http://weixin.qq.com/r/EXAMPLE_WECHAT_ID";
    public static final String URL_DALROREL_FACEBOOK = "https://www.facebook.com/ExampleCorpGroup";
    public static final String URL_DALROREL_YOUTUBE = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID_1";

    public static final String URL_DREAMHOUND_LINE = "https://liff.line.me/LIFF_APP_ID_PLACEHOLDER?accountId=examplepetbrand&openerPlatform=native&openerKey=talkroom%3Aheader#mst_challenge=CHALLENGE_PLACEHOLDER";
    public static final String URL_DREAMHOUND_FACEBOOK = "https://www.facebook.com/ExamplePetBrand/";
    public static final String URL_DREAMHOUND_YOUTUBE = "https://youtube.com/channel/EXAMPLE_CHANNEL_ID_2";

    public static final String URL_OPRO9_FACEBOOK = "https://www.facebook.com/ExampleShopBrand";
    public static final String URL_OPRO9_INSTAGRAM = "https://www.instagram.com/exampleshopbrand/?hl=zh-tw";
    public static final String URL_OPRO9_WECHAT = "https://mp.weixin.qq.com/mp/profile_ext?action=home&__biz=EXAMPLE_BIZ_ID#wechat_redirect";
    public static final String URL_OPRO9_YOUTUBE = "https://www.youtube.com/user/ExampleShopBrand";

    /* Share URL */
    public static final String URL_SHARE_URL_LINK = "https://www.corpbrand.example/app/";

    /* E-Commerce/Training Website */
    public static final String URL_DALROREL_E_COMMERCE = "https://shop.corpbrand.example/";
    public static final String URL_DALROREL_TRAINING_CENTRE = "https://www.trainingbrand.example/";

    /* Shop Website */
    public static final String URL_CVICLOUD_SHOP_OPRO9 = "https://shop.shopbrand.example/";

    /* Message Websites */
    public static final String MESSAGE_URL_DALROREL_EN = "https://www.corpgroup.example/en/mnews-category/1?r=";
    public static final String MESSAGE_URL_DALROREL_ZH = "https://www.corpgroup.example/zh-cht/mnews-category/1?r=";
    public static final String MESSAGE_URL_DALROREL_CN = "https://www.corpgroup.example/zh-chs/mnews-category/1?r=";
    public static final String MESSAGE_URL_DALROREL_JP = "https://www.corpgroup.example/ja/mnews-category/1?r=";

    public static final String MESSAGE_URL_CVICLOUD_EN = "https://www.cloudbrand.example/news/";
    public static final String MESSAGE_URL_CVICLOUD_ZH = "https://www.cloudbrand.example/zh-cht/%e6%96%b0%e8%81%9e%e8%b3%87%e8%a8%8a/";
    public static final String MESSAGE_URL_CVICLOUD_CN = "https://www.cloudbrand-cn.example/%e6%96%b0%e9%97%bb%e8%b5%84%e8%ae%af/";
    public static final String MESSAGE_URL_CVICLOUD_JP = "https://www.cloudbrand.example/ja/news-jp/";

    public static final String MESSAGE_URL_CVIMALL_EN = "https://mallbrand.example/home";
    public static final String MESSAGE_URL_CVIMALL_ZH = "https://mallbrand.example/home";
    public static final String MESSAGE_URL_CVIMALL_CN = "https://mallbrand.example/home";
    public static final String MESSAGE_URL_CVIMALL_JP = "https://mallbrand.example/home";

    /* Error Message Local */
    public final static String DEF_LOCAL_STATUS_UNKNOW = "UNKNOW";
    public final static String DEF_LOCAL_DOWNLOAD_ERROR = "DOWNLOAD";
    public final static String DEF_LOCAL_CATEGORY_ERROR = "CATEGORY";
    public final static String DEF_LOCAL_LOGIN_ERROR = "LOGIN";
    public final static String DEF_LOCAL_PASSWORD_ERROR = "PASSWORD";
    public final static String DEF_LOCAL_USER_ERROR = "USER";
    public final static String DEF_LOCAL_BOOK_ERROR = "BOOK";
    public final static String DEF_LOCAL_SEARCH_ERROR = "SEARCH";

    /* DownloadType */
    public final static String DEF_DOWNLOAD_FILE_TYPE_PDF = "pdf";
    public final static String DEF_DOWNLOAD_FILE_TYPE_CACHE = "cache";
    public final static String DEF_DOWNLOAD_FILE_TYPE_ZIP = "zip";
    public final static String DEF_DOWNLOAD_FILE_TYPE_MP4 = "mp4";

    /* Const Setup */
    public final static String DEF_SPLIT_SYMBOL = ",";
    public final static String DEF_INTENT_BUNDLE_BOOK_DOWNLOAD = "IntentDownloadBook";
    /**
     * Ends in a slash, so getSortFilePath returns a folder path that ends in a separator and can
     * have DEF_DOWNLOAD_WEBVIEW_SORT_FILE appended directly.
     */
    public static final String DEF_DOWNLOAD_WEBVIEW_SORT_FOLDER = "dalrorel/";
    public static final String DEF_DOWNLOAD_WEBVIEW_SORT_FILE = "page.txt"; //zip folder default path & file name.
    /**
     * A mutable static shared by every caller in the process. It starts at 0 and goes back to 0
     * whenever the process starts again.
     */
    public static int mDEF_STEP_NO; // Activity Step Number.

    /**
     * The body is empty, so messages are dropped whatever DebugMode or DEF_DEBUG_LOGATE_ON hold.
     * The same applies to LogStep.
     */
    public static void Log(String msg) {
    }

    public static void LogStep(String msg) {
    }

    // Download Folder + File Name.
    public static String getDownloadPath(String _fileType) {
        // All downloads of one type share a single file. For example, type "zip" always gives <app
        // external files>/Download/cache.zip, so a second zip download gets the same path as the
        // first.
        return MainApplication.getAppCtx().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "cache." + _fileType;
    }

    // Document Sort Folder (path only).
    public static String getSortFilePath(String _bookId) {
        // For book id "42" this gives <documents dir>/42/dalrorel/ with a trailing separator.
        // isFileExist relies on that separator when it appends page.txt.
        return MainApplication.getAppCtx().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + _bookId + File.separator + DEF_DOWNLOAD_WEBVIEW_SORT_FOLDER;
    }

    // Document Folder (path only).
    public static String getDocumentFolder(String _bookId) {
        return MainApplication.getAppCtx().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + _bookId;
    }

    // Document Folder (path only).
    public static String getDocumentPath(String _bookId) {
        // Builds exactly the same string as getDocumentFolder.
        return MainApplication.getAppCtx().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + _bookId;
    }

    // Document Folder (check file exist).
    public static boolean isFileExist(String _bookId, String _downloadType) {
        // Starts false, so any type other than pdf, zip or mp4, including "cache", reports the
        // file as missing. _downloadType must not be null, because equals is called on it.
        boolean ret = false;
        File mFolder = MainApplication.getAppCtx().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (_downloadType.equals(DEF_DOWNLOAD_FILE_TYPE_PDF)) { // For PDF.
            // PDFs sit directly in the documents directory rather than inside the book's folder.
            // For id "42" this checks <documents dir>/42.pdf.
            String mFilePath = mFolder.getAbsolutePath() + File.separator + _bookId + "." + _downloadType;
            File mFile = new File(mFilePath);
            ret = mFile.exists();
        } else if (_downloadType.equals(DEF_DOWNLOAD_FILE_TYPE_ZIP)) { // For ZIP.
            // For zip books, the zip file itself is not tested. The book counts as present only
            // when <documents dir>/<bookId>/dalrorel/page.txt exists.
            String mFilePath = getSortFilePath(_bookId) + DEF_DOWNLOAD_WEBVIEW_SORT_FILE;
            File mFile = new File(mFilePath);
            ret = mFile.exists();
        } else if (_downloadType.equals(DEF_DOWNLOAD_FILE_TYPE_MP4)) { // For MP4, always treated as existing.
            // No path is built or tested for this type.
            ret = true;
        }

        return ret;
    }

    public static void Toast(String _str){
        // Uses the application context, so no Activity is needed. Like any Toast, it must be
        // called from a thread that has a Looper, normally the main thread.
        Toast.makeText(MainApplication.getAppCtx(), _str, Toast.LENGTH_SHORT).show();
    }

    public static void ToastLong(String _str){
        // Same as Toast except for the longer display duration.
        Toast.makeText(MainApplication.getAppCtx(), _str, Toast.LENGTH_LONG).show();
    }

    public static boolean isWeixinAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager(); //(get packageManager)
        // Flag 0 asks only for basic package info, and the name is all this check reads.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0); //(get packageInfo list).
        // A null list is treated as no match, so the method falls through to false.
        if(packageInfos != null){
            for(int i = 0; i < packageInfos.size(); i++){
                final String packageName = packageInfos.get(i).packageName; //(get packageName)
                // Exact, case-sensitive comparison. The loop stops at the first matching package.
                if(packageName.equals("com.tencent.mm")){
                    return true;
                }
            }
        }
        return false;
    }
}
