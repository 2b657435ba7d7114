/*
 * Runs the main book screen. It wires the title bar, navigation drawer and tab layouts, builds the
 * category menu and book lists from JSON cached in shared preferences, and redraws them when
 * network replies arrive as GreenRobot event-bus posts. Startup runs onCreate through initObject,
 * findView and initView, ending in transferStart. Tapping a book opens a single shared
 * BookProcessDialog whose buttons read, download or close. A download binds DownloadService from
 * an AsyncTask, then a 30 ms Timer polls the service into the dialog until it completes, fails or
 * times out after two minutes.
 */
package com.dordalor.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordalor.dialog.BookProcessDialog;
import com.dordalor.gson.BookDownload;
import com.dordalor.gson.BookListJson;
import com.dordalor.gson.BookSearch;
import com.dordalor.gson.BookUpdateQuery;
import com.dordalor.gson.CategoryTreeJson;
import com.dordalor.layout.BooksMenuLayout;
import com.dordalor.layout.MainBaseLayout;
import com.dordalor.layout.MainTabLayout;
import com.dordalor.layout.MemberBaseLayout;
import com.dordalor.layout.SearchLayout;
import com.dordalor.model.CategoryTree;
import com.dordalor.service.DownloadService;
import com.dordalor.tools.CrashHandler;
import com.dalrorel.book.MainApplication;
import com.dalrorel.book.R;
import com.dalrorel.books.IMusicControlService;
import com.dalrorel.database.ECDBFactory;
import com.dalrorel.eventbus.BooksEventBus;
import com.dalrorel.eventbus.GreenEventBus;
import com.dalrorel.eventbus.LocalEventBus;
import com.dalrorel.listener.IClickedCallBack;
import com.dalrorel.listener.IClickedObjectCallBack;
import com.dalrorel.model.AppGlobalVar;
import com.dalrorel.model.MySharedPreferences;
import com.dalrorel.net.Retrofit2Call;
import com.dalrorel.utils.Utils;
import com.dalrorel.utils.ZxingGenerator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.lingala.zip4j.core.ZipFile;

import org.greenrobot.eventbus.Subscribe;

/**
 * Only one instance is reachable through getInstance: initObject stores each new activity in the
 * static mInstance, and the anonymous listeners below use that field as their Context.
 */
public class BooksMainActivity extends AppCompatActivity {
    /**
     * Used as both the first delay and the period of the download poll timer, so progress is
     * checked about every 30 ms.
     */
    private static final int miDlTimerDelay = 30;
    private static final int miDlTimerTimes = 30;

    /**
     * Returns null until the first onCreate has run initObject; after that it returns the most
     * recently created activity.
     */
    public static BooksMainActivity getInstance() {
        return mInstance;
    }

    private static BooksMainActivity mInstance = null;

    // variable
    private IMusicControlService downloadService = null;
    /**
     * Last transfer size seen by the poll handler; SetDlTimeTimer resets it to 0 at the start of
     * each polling cycle.
     */
    private int mIntPreSize = 0;
    /**
     * Tab currently shown. It starts at -1 so no real tab matches before initView sets it.
     * changeTitle compares against it to skip repeated selections, and the edit button acts only
     * while it equals the book-shelf tab.
     */
    int mIntPreTab = -1;

    /**
     * Expected download size in kilobytes, from integer division of the byte size by 1024; for
     * example 5,000,000 bytes gives 4882. The poll handler caps reported progress at this value.
     */
    private int mIntTotalFileSize = 0;
    /**
     * True while DownloadService is bound. It is written by the AsyncTask thread and by the poll
     * handler, and checked before each unbindService so the connection is released only once.
     */
    boolean mbIsBind = false;

    // widget
    private BookProcessDialog mBookProcessDialog = null;

    private NavigationView navigationView;
    private TextView mTvTitleText;
    private Button mBtnTitleFuncL;
    private ImageView iview_share_app;
    private ImageView mIvMenuIcon;
    private DrawerLayout mDrawerLayout;
    private MainBaseLayout mMainBaseLayout;
    private MemberBaseLayout mMemberBaseLayout;
    private SearchLayout mSearchLayout;
    private Button mbtnBack;
    private ZipFile mZipFile;

    /**
     * Created once on the main thread in initObject and used only to hide the back button after a
     * delay.
     */
    private Handler mhBackBtn;
    private LinearLayout mMenuLayout;
    private BooksMenuLayout booksMenulayout;

    /**
     * Category tag whose book list is shown. It stays -1 until the first successful category event
     * supplies one, and while it is negative refreshBookList sends no server request.
     */
    private int mCurrentBookTag = -1;
    public static final int DEF_MAIN_LOGIN_RESULT_SUCCESS = 0x2001;
    /**
     * Request code for starting LoginActivity; onActivityResult acts only when both this and
     * DEF_MAIN_LOGIN_RESULT_SUCCESS match.
     */
    private final int DEF_MAIN_LOGIN_RESULT = 0x1001;

    /**
     * Posted by onKeyDown to hide the back button 2500 ms after the first Back press, which closes
     * the window in which a second press exits.
     */
    private Runnable toastInvisibleRunnable = new Runnable() {
        @Override
        public void run() {
            mbtnBack.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * The service proxy is only set once the binding connects, so the progress timer must allow
     * downloadService to still be null.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stub.asInterface turns the raw binder into the AIDL proxy whose methods the poll
            // handler calls.
            downloadService = IMusicControlService.Stub.asInterface(service);
        }

        // Leaves downloadService as it was; the poll handler only uses it while mbIsBind is true.
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    // Override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initObject registers for events and sets mInstance first. findView must come before
        // initView, because initView wires the widgets that findView looks up.
        initObject();
        findView();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the register call in initObject, so the bus no longer delivers events to a
        // destroyed activity.
        GreenEventBus.INSTANCE.unregister(this);
        // Unbinds only while a download binding is open, because unbinding a connection that is
        // not bound throws IllegalArgumentException.
        if (mbIsBind) {
            unbindService(mConnection);
        }
        // Stops the poll timer so its thread no longer posts ticks to this activity's handler.
        if (mDlTimer != null) {
            mDlTimer.cancel();
            mDlTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two-step exit. The first Back press only reveals mbtnBack and consumes the event. A
        // second press within 2500 ms, while the button is still visible, falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mbtnBack.getVisibility() == View.INVISIBLE) {
                mbtnBack.setVisibility(View.VISIBLE);
                // Removing the pending hide first restarts the 2500 ms window rather than queuing
                // a second hide.
                mhBackBtn.removeCallbacks(toastInvisibleRunnable);
                mhBackBtn.postDelayed(toastInvisibleRunnable, 2500);
                return true;
            } else if (mbtnBack.getVisibility() == View.VISIBLE) {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initObject() {
        mInstance = this;
        CrashHandler.getInstance().init(mInstance);

        // Runtime permissions exist from API 23 on, so the check is skipped below that; request
        // code 1 goes with the request.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkPermission = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                // 請求權限
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

        // Built on the main thread, so the delayed hide runs on the UI thread.
        if (mhBackBtn == null) {
            mhBackBtn = new Handler();
        }
        // From here on, the @Subscribe onEvent methods receive BooksEventBus and LocalEventBus
        // posts.
        GreenEventBus.INSTANCE.register(mInstance);
    }

    private void findView() {
        // Must run before any findViewById call, since the lookups below search this layout.
        setContentView(R.layout.activity_books_main);
        mbtnBack = findViewById(R.id.btn_back);
        mDrawerLayout = findViewById(R.id.books_drawer_layout);
        mMainBaseLayout = findViewById(R.id.rlayout_books_main);
        mTvTitleText = findViewById(R.id.tview_title);
        mIvMenuIcon = findViewById(R.id.iview_books_menu_icon);
        navigationView = findViewById(R.id.nav_view);
        mMenuLayout = findViewById(R.id.books_main_menu_layout);
        mMemberBaseLayout = findViewById(R.id.rlayout_member_base);
        mSearchLayout = findViewById(R.id.rlayout_search);
        mBtnTitleFuncL = findViewById(R.id.btn_title_func_left);
        // Hidden by default; changeTitle shows it only on the book-shelf tab.
        mBtnTitleFuncL.setVisibility(View.INVISIBLE);
        mBtnTitleFuncL.setText(getResources().getString(R.string.title_edit));
        mBtnTitleFuncL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // book shelf tab
                if (mIntPreTab == MainTabLayout.DEF_Tab_2) {
                    // The button text doubles as the edit state. While the edit label is showing,
                    // editing is off, so a click turns it on and switches the label to cancel; any
                    // other label turns editing off and restores the edit label.
                    String tmpStatus = mBtnTitleFuncL.getText().toString();
                    if (tmpStatus.equals(BooksMainActivity.this.getResources().getString(R.string.title_edit))) {
                        if (mMainBaseLayout != null) {
                            mMainBaseLayout.editFavorite(true);
                        }
                        mBtnTitleFuncL.setText(BooksMainActivity.this.getResources().getString(R.string.share_cancel));
                    } else {
                        if (mMainBaseLayout != null) {
                            mMainBaseLayout.editFavorite(false);
                        }
                        mBtnTitleFuncL.setText(BooksMainActivity.this.getResources().getString(R.string.title_edit));
                    }
                }
            }
        });

        iview_share_app = findViewById(R.id.iview_share_app);
        iview_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item 0 copies the app link to the clipboard; any other index sends the link
                // through ACTION_SEND.
                AlertDialog.Builder share = new AlertDialog.Builder(mInstance);
                String[] items = new String[]{
                        mInstance.getString(R.string.favorite_copy_link),
                        mInstance.getString(R.string.favorite_share_link)};
                share.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ClipboardManager cm = (ClipboardManager) mInstance.getSystemService(Context.CLIPBOARD_SERVICE);
                            String link = "https://books.example/app/";
                            cm.setText(link);
                            Toast.makeText(mInstance, mInstance.getString(R.string.favorite_copy_link_text_success), Toast.LENGTH_LONG).show();
                        } else {
                            Intent sharingIntent = new Intent();
                            sharingIntent.setAction(Intent.ACTION_SEND);

                            // Add data to the intent, the receiving app will decide
                            // what to do with it.
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mInstance.getString(R.string.favorite_share_link));
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://books.example/app/");
                            sharingIntent.setType("text/plain");
                            // When some activity can handle the send, the system chooser is shown;
                            // otherwise the intent is started directly.
                            if (sharingIntent.resolveActivity(mInstance.getPackageManager()) != null) {
                                mInstance.startActivity(Intent.createChooser(sharingIntent, mInstance.getResources().getString(R.string.book_dlg_btn_share_title)));
                            } else {
                                mInstance.startActivity(sharingIntent);
                            }
                        }
                    }
                });
                share.create().show();
            }
        });
    }

    private void initView() {

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Marks the tapped item checked and closes the drawer; returning true tells NavigationView
        // the selection was handled. No item triggers any other action here.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                item.setChecked(true);
                mDrawerLayout.closeDrawers();
                return true;
            }
        });

        // Every tab change reported by the main layout goes through changeTitle, which updates the
        // title bar, share icon and drawer lock.
        mMainBaseLayout.regTabChange(new IClickedCallBack() {
            @Override
            public void onClickedListener(int id) {
                changeTitle(id);
            }
        });

        mIvMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });

        mIntPreTab = MainTabLayout.DEF_Tab_0;
        changeTitle(MainTabLayout.DEF_Tab_0);
        // Loads cached content and sends the first server requests; see transferStart.
        transferStart();
    }

    /**
     * Shows cached data first and then asks the server for fresh data. The order is the cached
     * category menu, a category tree request, the cached book list for mCurrentBookTag and the
     * favorite update check. At startup the tag is -1, so no list request goes out yet; replies
     * arrive later as BooksEventBus events handled in onEvent.
     */
    private void transferStart() {
        refreshCategory();
        downloadCategory();
        refreshBookList(mCurrentBookTag);
        queryFavoriteUpdate();
    }

    private void refreshCategory() {
        AppGlobalVar.LogStep("refreshCategory");
        MySharedPreferences pref = MySharedPreferences.getInstance();
        String categoryJson = pref.getStringData(MySharedPreferences.DEF_CATEGORY_TREE_LIST);
        // An empty preference string means no category tree is cached yet, so the menu is left
        // untouched.
        if (!categoryJson.equals("")) {
            Type type = new TypeToken<CategoryTreeJson>() {
            }.getType();
            Gson gson = new Gson();
            CategoryTreeJson categoryTree = gson.fromJson(categoryJson, type);
            // The menu is rebuilt from scratch each time, so a repeated refresh replaces the
            // category views rather than appending to them.
            mMenuLayout.removeAllViews();
            booksMenulayout = new BooksMenuLayout(this);

            mMenuLayout.addView(booksMenulayout);
            AppGlobalVar.LogStep("refreshCategory-Count: " + categoryTree.getData().size());
            int i = 0;
            // i is the top-level position passed to the menu layout. A category with children
            // becomes an expandable entry backed by a CategoryTree; one without children is added
            // as a plain parent.
            for (CategoryTreeJson.clsChildren category : categoryTree.getData()) {
                if (category.getChilds().size() > 0) {
                    CategoryTree tree = new CategoryTree();
                    tree.setLevel_1(category.getChilds());
                    // Every level-1 child gets a level-2 entry keyed by its tag id, with an empty
                    // list when it has no children of its own, so every level-1 tag has an entry.
                    for (int index = 0; index < category.getChilds().size(); index++) {
                        if (category.getChilds().get(index).getChilds().size() > 0) {
                            for (int childIndex = 0; childIndex < category.getChilds().get(index).getChilds().size(); childIndex++) {
                                tree.setLevel_2(category.getChilds().get(index).getTagId(), category.getChilds().get(index).getChilds());
                            }
                        } else {
                            tree.setLevel_2(category.getChilds().get(index).getTagId(), new ArrayList<CategoryTreeJson.clsChildren>());
                        }
                    }
                    booksMenulayout.setBooksAdapter(category, tree, i);
                } else {
                    booksMenulayout.setParent(category, i);
                }
                i++;
            }
        }
    }

    private void refreshBookList(int bookTag) {
        AppGlobalVar.LogStep("refreshBookList: " + bookTag);
        MySharedPreferences pref = MySharedPreferences.getInstance();
        // The cache key is the prefix followed by the tag, so tag 7 reads DEF_BOOK_LIST_BY_ID
        // followed by 7.
        String bookListJson = pref.getStringData(MySharedPreferences.DEF_BOOK_LIST_BY_ID + bookTag);
        // Passed to the list request to say whether any cached list existed for this tag.
        boolean bIsInit = false;
        if (!bookListJson.equals("")) {
            Type type = new TypeToken<BookListJson>() {
            }.getType();
            Gson gson = new Gson();
            BookListJson booklist = gson.fromJson(bookListJson, type);
            AppGlobalVar.LogStep("refreshBookList-Book: " + booklist.getData().size());
            mMainBaseLayout.refreshBooks(booklist);
        } else {
            // With no cache for this tag, the shown list is cleared so books from the previous
            // category do not stay on screen.
            bIsInit = true;
            mMainBaseLayout.cleanBooks();
        }
        // Negative tags, such as the initial -1, only show the cache; a server request goes out
        // only for tags 0 and up.
        if (bookTag >= 0) {
            Retrofit2Call.getInstance().postBookList(bookTag, bIsInit);
        }

        // The drawer is closed after every refresh, whether it came from startup or from an event.
        mDrawerLayout.closeDrawers();
    }

    private void queryFavoriteUpdate() {
        // Builds one id and updated_at pair for each locally stored favorite and sends them
        // together. An empty favorite list still sends a request with an empty array.
        ArrayList<BookListJson.clsBook> bookArray = ECDBFactory.queryFavorite(MainApplication.getInstance().getDaoSession());
        ArrayList<BookUpdateQuery.clsUpdateBook> bookUpdateArray = new ArrayList<>();
        for (BookListJson.clsBook book : bookArray) {
            BookUpdateQuery.clsUpdateBook bookUpdate = new BookUpdateQuery.clsUpdateBook();
            bookUpdate.setBookId("" + book.getBookId());
            bookUpdate.setUpdatedAt(book.getUpdated_at());
            bookUpdateArray.add(bookUpdate);
        }
        BookUpdateQuery bookUpdateQuery = new BookUpdateQuery();
        bookUpdateQuery.setBooks(bookUpdateArray);
        AppGlobalVar.LogStep("postUpdateQuery");
        Retrofit2Call.getInstance().postUpdateQuery(bookUpdateQuery, false);
    }

    private void downloadCategory() {
        AppGlobalVar.LogStep("downloadCategory");
        Retrofit2Call.getInstance().postCategoryTree();
    }

    /**
     * Locking also hides the menu icon, so the drawer can be neither swiped open nor opened from
     * the icon. Of the tabs below, only the message tab unlocks it.
     */
    private void setMenuLocked(boolean bIsLock) {
        if (bIsLock) {
            mIvMenuIcon.setVisibility(View.INVISIBLE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mIvMenuIcon.setVisibility(View.VISIBLE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    private void changeTitle(int position) {
        // Only a move to a different tab below DEF_Tab_Total redraws the title bar. A repeated or
        // out-of-range position skips the switch, but it is still stored in mIntPreTab below.
        if (mIntPreTab != position && position < MainTabLayout.DEF_Tab_Total) {
            switch (position) {
                case MainTabLayout.DEF_Tab_0: // home
                    mTvTitleText.setText(getResources().getString(R.string.view_title_home));
                    mBtnTitleFuncL.setVisibility(View.INVISIBLE);
                    iview_share_app.setVisibility(View.VISIBLE);
                    setMenuLocked(true);
                    break;
                case MainTabLayout.DEF_Tab_1: // message
                    mTvTitleText.setText(getResources().getString(R.string.view_title_message));
                    mBtnTitleFuncL.setVisibility(View.INVISIBLE);
                    iview_share_app.setVisibility(View.GONE);
                    setMenuLocked(false);
                    break;
                case MainTabLayout.DEF_Tab_2: // book shelf
                    mTvTitleText.setText(getResources().getString(R.string.view_title_book_shelf));
                    // Only the book-shelf tab shows the left edit button.
                    mBtnTitleFuncL.setVisibility(View.VISIBLE);
                    iview_share_app.setVisibility(View.VISIBLE);
                    setMenuLocked(true);
                    break;
                case MainTabLayout.DEF_Tab_3: // community
                    mTvTitleText.setText(getResources().getString(R.string.view_title_community));
                    mBtnTitleFuncL.setVisibility(View.INVISIBLE);
                    iview_share_app.setVisibility(View.VISIBLE);
                    setMenuLocked(true);
                    break;
                case MainTabLayout.DEF_Tab_4: // group
                    mTvTitleText.setText(getResources().getString(R.string.view_title_group));
                    mBtnTitleFuncL.setVisibility(View.INVISIBLE);
                    iview_share_app.setVisibility(View.VISIBLE);
                    setMenuLocked(true);
                    break;
            }
        }

        mIntPreTab = position;
    }

    /**
     * The file is exposed through FileProvider under the authority made of the package name plus
     * .provider, with read permission granted to the viewer. The progress dialog is dismissed and
     * cleared only after startActivity returns. If an exception is caught, the dialog stays open
     * and a toast shows the error.
     */
    private void loadPdfInReader(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Uri uriPDFPath = FileProvider.getUriForFile(mInstance, mInstance.getApplicationContext()
                    .getPackageName() + ".provider", file);
            intent.setDataAndType(uriPDFPath, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, this.getResources().getString(R.string.book_dlg_btn_read_choose)));
            } else {
                startActivity(intent);
            }
            mBookProcessDialog.dismiss();
            mBookProcessDialog = null;
        } catch (ActivityNotFoundException ex) {
            AppGlobalVar.Toast("Error: activityNotFoundException!");
        } catch (Exception e) {
            AppGlobalVar.Toast("Error:" + e.toString());
        }
    }

    /**
     * Passes the book as a Serializable extra under IntentDownloadBook, the same key used for the
     * DownloadService bind intent. Unlike the PDF and video paths, this leaves the progress dialog
     * open.
     */
    private void loadWebViewInReader(BookDownload bookDL) {
        Intent intent = new Intent(mInstance, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("IntentDownloadBook", bookDL); // put serializable
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Nothing is stored locally for video: the book's file URL is handed to a viewer with a video
     * MIME type. The dialog is dismissed only if no exception is thrown.
     */
    private void loadVideoReader(BookDownload bookDL) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(Uri.parse(bookDL.getFileUrl()), "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, this.getResources().getString(R.string.book_dlg_btn_play_choose)));
            } else {
                startActivity(intent);
            }
            mBookProcessDialog.dismiss();
            mBookProcessDialog = null;
        } catch (ActivityNotFoundException ex) {
            AppGlobalVar.Toast("Error: activityNotFoundException!");
        } catch (Exception e) {
            AppGlobalVar.Toast("Error:" + e.toString());
        }
    }

    private File transToOutSideFile(File insideFile, BookListJson.clsBook book) throws IOException {
        String outSidePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator + book.getBookId() + "." + book.getFileType();
        File outSideFile = new File(outSidePath);
        if (!outSideFile.exists()) {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = new FileInputStream(insideFile);
                os = new FileOutputStream(outSideFile);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } finally {
                try {
                    is.close();
                    os.close();
                } catch (IOException e) {
                }
            }
        }
        return outSideFile;
    }

    /**
     * Keeps a single BookProcessDialog: the first call creates it and wires its buttons, and later
     * calls reuse it while the field is set. The field becomes null again after a PDF or video
     * opens, or after a close that happens outside a download, so the next call builds a fresh
     * dialog.
     */
    private void showBookDialog(BookListJson.clsBook book, boolean isNeedUpdate) {
        if (mBookProcessDialog == null) {
            mBookProcessDialog = new BookProcessDialog(this, book, isNeedUpdate);
            mBookProcessDialog.setClickedObjectListener(new IClickedObjectCallBack() {
                @Override
                public void onClickedObjectListener(int id, Object object) {
                    // Uses the book the dialog hands back, which shadows the method argument, so
                    // the dialog's current book is the one acted on.
                    BookListJson.clsBook book = (BookListJson.clsBook) object;
                    switch (id) {
                        case BookProcessDialog.DEF_DIALOG_BOOKS_READ: // read the downloaded file
                            // Reading picks a viewer by file type. A pdf opens the stored file
                            // named book id plus .pdf, a zip opens WebViewActivity and an mp4
                            // streams its URL; any other type does nothing.
                            String currentExtension = book.getFileType();
                            if (currentExtension.equals("pdf")) {
                                String pdfFilePath = AppGlobalVar.getDocumentPath(book.getBookId() + "." + book.getFileType());
                                File file = new File(pdfFilePath);
                                loadPdfInReader(file);
                            } else if (currentExtension.equals("zip")) {
                                BookDownload bookDL = BookDownload.bookToDownload(book);
                                loadWebViewInReader(bookDL);
                            } else if (book.getFileType().equals("mp4")) {
                                BookDownload bookDL = BookDownload.bookToDownload(book);
                                loadVideoReader(bookDL);
                            }
                            break;
                        case BookProcessDialog.DEF_DIALOG_BOOKS_DOWNLOAD: // download
                            // mp4 books are never downloaded: saving the book as a favorite is
                            // enough to make it readable, so the dialog switches straight to read.
                            if ("mp4".equals(book.getFileType())) {
                                ECDBFactory.insertOrReplaceFavorite(MainApplication.getInstance().getDaoSession(), book);
                                mBookProcessDialog.setStatus(BookProcessDialog.DEF_DIALOG_BOOKS_READ);
                            } else {
                                BookDownload bookDL = BookDownload.bookToDownload(book);
                                doDownload(bookDL);
                            }
                            break;
                        case BookProcessDialog.DEF_DIALOG_OLD_BOOKS_READ: // read the previous version
                            String fileNameExtension = book.getFileType();
                            if (fileNameExtension.equals("pdf")) {
                                // The previous version of a PDF is kept under the _old suffix,
                                // which the update event creates by renaming the current file.
                                String pdfFilePath = AppGlobalVar.getDocumentPath(book.getBookId() + "_old." + book.getFileType());
                                File file = new File(pdfFilePath);
                                loadPdfInReader(file);
                            } else if (fileNameExtension.equals("zip")) {
                                BookDownload bookDL = BookDownload.bookToDownload(book);
                                loadWebViewInReader(bookDL);
                            } else if (book.getFileType().equals("mp4")) {
                                BookDownload bookDL = BookDownload.bookToDownload(book);
                                loadVideoReader(bookDL);
                            }
                            break;
                        case BookProcessDialog.DEF_DIALOG_BOOKS_CLOSE: // close, unless a download is running
                            // Closing is refused while a download is running, which is also the
                            // status that blocks opening a dialog for another book.
                            if (BookProcessDialog.DEF_DIALOG_BOOKS_STATUS_DOWNLOADING == mBookProcessDialog.getStatus()) {
                                AppGlobalVar.Toast(getResources().getString(R.string.book_dlg_dl_wait));
                            } else {
                                mBookProcessDialog.dismiss();
                                mBookProcessDialog = null;
                            }
                            break;
                    }
                }
            });
            mBookProcessDialog.show();
        } else {

            // When the dialog already exists, diffBook is true when its book has the same id as
            // the requested one.
            BookListJson.clsBook bookDlg = mBookProcessDialog.getBook();
            boolean diffBook = false;
            if (bookDlg.getBookId() == book.getBookId())    diffBook = true;
            // In the idle statuses, a matching book just reshows the dialog, while another book is
            // first loaded into it with refreshBook. Any status not listed here leaves the dialog
            // untouched.
            switch (mBookProcessDialog.getStatus()) {
                case BookProcessDialog.DEF_DIALOG_BOOKS_STATUS_NEW:
                case BookProcessDialog.DEF_DIALOG_BOOKS_STATUS_RE_DOWNLOAD:
                case BookProcessDialog.DEF_DIALOG_BOOKS_STATUS_RE_READ:
                    if (diffBook) {
                        mBookProcessDialog.show();
                    } else {
                        mBookProcessDialog.refreshBook(book);
                        mBookProcessDialog.show();
                    }
                    break;
                // While a download is running a different book cannot replace the dialog; the
                // user only gets a toast.
                case BookProcessDialog.DEF_DIALOG_BOOKS_STATUS_DOWNLOADING:
                    if (diffBook) {
                        mBookProcessDialog.show();
                    } else {
                        AppGlobalVar.Toast(getResources().getString(R.string.book_dlg_pre_book_download));
                    }
                    break;
            }
        }
    }

    /**
     * Asks before updating a favorite. Cancel opens the normal dialog on the current copy.
     * Download starts the download, or only saves the favorite for mp4, then opens the dialog in
     * update mode and deletes the _old copy. Touching outside the dialog does not dismiss it.
     */
    private void isUpdateNowAlertDialog(final BookListJson.clsBook book) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).
                setMessage(getResources().getString(R.string.favorite_ask_update)).
                setNegativeButton(getResources().getString(R.string.share_cancel)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showBookDialog(book, false);
                                dialog.dismiss();
                            }
                        }).
                setPositiveButton(getResources().getString(R.string.book_dlg_btn_download)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if ("mp4".equals(book.getFileType())) {
                                    ECDBFactory.insertOrReplaceFavorite(MainApplication.getInstance().getDaoSession(), book);
                                    showBookDialog(book, true);
                                } else {
                                    BookDownload bookDL = BookDownload.bookToDownload(book);
                                    doDownload(bookDL);
                                    showBookDialog(book, true);
                                    // doDownload only queues the AsyncTask, so this delete runs
                                    // before the new download has finished.
                                    Utils.delFile(AppGlobalVar.getDocumentPath(book.getBookId() + "_old." + book.getFileType()));
                                }
                                dialog.dismiss();
                            }
                        }).show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Only doInBackground does work: it binds the service off the main thread, then posts the
     * dialog reset and timer start to the main looper. No progress is published through AsyncTask,
     * and the Boolean result is always true.
     */
    private class DownloadFilesTask extends AsyncTask<Integer, Integer, Boolean> {
        BookDownload mBookDownload;

        DownloadFilesTask(BookDownload mBook) {
            this.mBookDownload = mBook;
        }

        protected Boolean doInBackground(Integer... params) {

            // Integer division to kilobytes: 1,500 bytes gives 1, and any file under 1024 bytes
            // gives 0.
            mIntTotalFileSize = mBookDownload.getFileSize() / 1024;
            // Binds only when no binding is open; if one is still open, this book is not handed to
            // the service through the bind intent.
            if (mbIsBind == false) {
                mbIsBind = true;
                Intent intent = new Intent(mInstance, DownloadService.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("IntentDownloadBook", mBookDownload); // put serializable
                intent.putExtras(bundle);
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
            Looper mainLooper = Looper.getMainLooper();
            // SetDlTimeTimer creates its Handler on the calling thread's Looper and the dialog
            // must be touched on the UI thread, so both steps are posted to the main looper.
            final Handler handler = new Handler(mainLooper);
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // 確認網路狀態
                    ConnectivityManager connMgr = (ConnectivityManager) mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    // Without a connected network nothing more happens: the dialog is not reset
                    // and no poll timer starts, although the service may already have been bound
                    // above.
                    if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        try {
                            mBookProcessDialog.setProgress(0, mIntTotalFileSize);
                            mBookProcessDialog.setDownload(true);
                        } catch (WindowManager.BadTokenException e) {
                            AppGlobalVar.Log("mProgressDlg-BadTokenException!!");
                        } catch (Exception e) {
                            AppGlobalVar.Log("mProgressDlg-Exception!!");
                        }
                        SetDlTimeTimer();
                    }
                }
            });
            return true;
        }
    }

    private void doDownload(BookDownload bookDL){
        // The argument 1 is passed to execute but never read by doInBackground.
        new DownloadFilesTask(bookDL).execute(1);
    }

    /**
     * Starts a fresh polling cycle. Any previous timer is cancelled so only one polls at a time,
     * the size counter and start time are reset, and a new Handler bound to the calling thread's
     * Looper receives the ticks. DownloadFilesTask calls it from a main-looper runnable, so the
     * handler runs on the UI thread.
     */
    public void SetDlTimeTimer() {
        if (mDlTimer != null) {
            mDlTimer.cancel();
            mDlTimer = null;
        }
        if (mDlTimerHandler != null) {
            mDlTimerHandler = null;
        }
        mIntPreSize = 0;

        // The timeout is measured from this moment, not from the last change in progress.
        mlDLStartTS = System.currentTimeMillis();

        mDlTimerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each tick checks the timeout first and the service state second; while no
                // service is bound, the tick ends after the timeout check.
                if (msg.what == 1) {
                    long lCurrentTS = System.currentTimeMillis();
                    AppGlobalVar.Log("Start: " + mlDLStartTS + ", Cur: " + lCurrentTS + " = " + (lCurrentTS - mlDLStartTS));
                    // Timeout after mIntDLFailTimes ms from the start, i.e. 3 × 4 × 10 × 1000 =
                    // 120000 ms (2 minutes), no matter how far the transfer has got. Messages
                    // already queued when the timer stopped find mDlTimer null and skip this.
                    if ((lCurrentTS - mlDLStartTS) > mIntDLFailTimes && mDlTimer != null) {
                        AppGlobalVar.Log("============= TimeOut: " + mIntDLFailTimes);
                        try {
                            AppGlobalVar.Toast(getResources().getString(R.string.book_dlg_dl_fail));
                            // After a timeout the dialog offers a re-download.
                            mBookProcessDialog.setStatus(BookProcessDialog.DEF_DIALOG_BOOKS_RE_DOWNLOAD);
                            if (mbIsBind) {
                                unbindService(mConnection);
                                mbIsBind = false;
                            }

                            // The timer is stopped on timeout.
                            mDlTimer.cancel();
                            mDlTimer = null;
                            return;
                        } catch (Exception e) {
                            // If the timeout handling throws, the binding and timer are still
                            // released; with mbIsBind now false, the rest of this tick does
                            // nothing.
                            e.printStackTrace();
                            if (mbIsBind) {
                                unbindService(mConnection);
                                mbIsBind = false;
                            }
                            mDlTimer.cancel();
                            mDlTimer = null;
                        }
                    }
                    if (mbIsBind) {
                        try {
                            // Completed and correct: the dialog jumps to full progress and read
                            // status, favorites are refreshed, and the binding and timer are
                            // released.
                            if (downloadService != null && downloadService.IsCorrectFile() && downloadService.IsCompleted()) {
                                AppGlobalVar.Log("============= mbIsBind-IsCorrectFile-IsCompleted");
                                mBookProcessDialog.setProgress(mIntTotalFileSize, mIntTotalFileSize);
                                mBookProcessDialog.setStatus(BookProcessDialog.DEF_DIALOG_BOOKS_READ);
                                // runOnUiThread runs the refresh at once, since this handler is
                                // already on the UI thread.
                                BooksMainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mMainBaseLayout != null) {
                                            mMainBaseLayout.refreshFavorite();
                                        }
                                    }
                                });
                                if (mbIsBind) {
                                    unbindService(mConnection);
                                    mbIsBind = false;
                                }
                                mDlTimer.cancel();
                                mDlTimer = null;
                            } else if (downloadService != null && downloadService.IsCorrectFile()) {
                                mBookProcessDialog.setProgressText(mInstance.getResources().getString(R.string.book_dlg_process));
                                return;
                            } else if (downloadService != null) {
                                String strStatus = downloadService.getDLStatus();
                                if (strStatus.equals("")) {
                                    try {
                                        int tmpSize = downloadService.getTransSize();
                                        if (tmpSize != mIntPreSize) {
                                            mIntPreSize = tmpSize;
                                        }
                                        // Progress is clamped at the total: with a total of 4882
                                        // and a reported size of 5000, the dialog shows 4882 of
                                        // 4882.
                                        if (tmpSize >= mIntTotalFileSize) {
                                            tmpSize = mIntTotalFileSize;
                                        }
                                        mBookProcessDialog.setProgress(tmpSize, mIntTotalFileSize);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AppGlobalVar.ToastLong("【Exception】" + e.toString());
                                        return;
                                    }
                                } else {
                                    // On an error status the dialog shows full progress and
                                    // re-download status, the binding is released, the status text
                                    // is toasted and the timer is stopped.
                                    try {
                                        mBookProcessDialog.setProgress(mIntTotalFileSize, mIntTotalFileSize);
                                        mBookProcessDialog.setStatus(BookProcessDialog.DEF_DIALOG_BOOKS_RE_DOWNLOAD);
                                        if (mbIsBind) {
                                            unbindService(mConnection);
                                            mbIsBind = false;
                                        }
                                        AppGlobalVar.ToastLong("【" + strStatus + "】");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AppGlobalVar.ToastLong("[Exception]" + e.toString());
                                        // Returning here skips the timer cancel below, so polling
                                        // goes on after this exception.
                                        return;
                                    }
                                    mDlTimer.cancel();
                                    mDlTimer = null;
                                    return;
                                }
                            } else {
                                // Bound but not yet connected: nothing happens until a later tick.
                                return;
                            }
                        } catch (Exception e) {
                            // Calls on the service proxy can throw RemoteException; any exception
                            // here is only printed, and the timer keeps polling.
                            e.printStackTrace();
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };
        // Runs on the Timer's own thread, so it only posts a message; all dialog and service work
        // happens in the handler.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (mDlTimerHandler != null) {
                    Message message = Message.obtain();
                    message.what = 1;
                    mDlTimerHandler.sendMessage(message);
                }
            }
        };
        // Passing true makes the timer thread a daemon, so it does not keep the process alive.
        mDlTimer = new Timer(true);
        mDlTimer.schedule(timerTask, miDlTimerDelay, miDlTimerDelay);
    }

    private Timer mDlTimer = null;
    /**
     * Replaced on each SetDlTimeTimer call; the TimerTask checks it for null before posting.
     */
    private Handler mDlTimerHandler = null;
    private int mIntDLFailTimes = 3 * 4 * 10 * 1000;
    /**
     * Set by SetDlTimeTimer when a polling cycle starts; each tick compares the current time
     * against it.
     */
    private long mlDLStartTS = 0;

    /**
     * Shares the book name and file URL as plain text joined by a full-width colon. If a dialog is
     * open, its wait progress is shown first.
     */
    private void shareSendText(BookListJson.clsBook book) {
        if (mBookProcessDialog != null) {
            mBookProcessDialog.showWaitProgress();
        }
        String message = book.getBookName() + "：" + book.getFileUrl();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, book.getBookName());
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        if (intent.resolveActivity(mInstance.getPackageManager()) != null) {
            mInstance.startActivity(Intent.createChooser(intent, mInstance.getResources().getString(R.string.book_dlg_btn_share_title)));
        } else {
            mInstance.startActivity(intent);
        }
    }

    /**
     * Shares a QR code of the file URL built at size 300. The bitmap is saved under the document
     * path as the book name plus .png, and also inserted into MediaStore, whose returned content
     * URI is sent as the stream. If insertImage returns null or empty, no share starts and no
     * message is shown; any exception is only logged.
     */
    private void shareSendImage(BookListJson.clsBook book) {
        if (mBookProcessDialog != null) {
            mBookProcessDialog.showWaitProgress();
        }
        String message = book.getBookName() + "：" + book.getFileUrl();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        try {
            Bitmap bitmap = ZxingGenerator.createQRCode(book.getFileUrl(), 300);

            if (bitmap != null) {
                Utils.saveBitmap(bitmap, AppGlobalVar.getDocumentPath(book.getBookName() + ".png"));
                String uriPath = MediaStore.Images.Media.insertImage(mInstance.getContentResolver(), bitmap, book.getBookName(), book.getBookName());
                if (uriPath != null && !uriPath.equals("")) {
                    Uri uriImage = Uri.parse(uriPath);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_SUBJECT, book.getBookName());
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    intent.putExtra(Intent.EXTRA_STREAM, uriImage);
                    intent.setType("image/*");
                    if (intent.resolveActivity(mInstance.getPackageManager()) != null) {
                        mInstance.startActivity(Intent.createChooser(intent, mInstance.getResources().getString(R.string.book_dlg_btn_share_title)));
                    } else {
                        mInstance.startActivity(intent);
                    }
                }
            } else {
                AppGlobalVar.Toast("QR-Code Generator Fail!");
            }
        } catch (Exception e) {
            AppGlobalVar.Log("Share e: " + e.toString());
        }
    }

    @Subscribe
    public void onEvent(BooksEventBus event) {
        // Routes BooksEventBus posts by numeric type, each named by its trailing comment; types
        // not listed are ignored.
        switch (event.getType()) {
            case 24577: // refresh category
                AppGlobalVar.LogStep("Event-DEF_EVENTBUS_REFRESH_CATEGORY");
                // A failed category event is ignored; a successful one redraws the menu from the
                // cache.
                if (event.getStatus()) {
                    refreshCategory();
                    AppGlobalVar.LogStep("Event-DEF_EVENTBUS_REFRESH_CATEGORY-mCurrentBookTag: " + mCurrentBookTag);
                    // Only the first successful category event chooses the category: its int data
                    // becomes mCurrentBookTag, and a list request goes out with the init flag set.
                    // Later events keep the tag already chosen.
                    if (mCurrentBookTag < 0) {
                        mCurrentBookTag = event.getIntData();
                        Retrofit2Call.getInstance().postBookList(mCurrentBookTag, true);
                    }
                }
                break;
            case 24578: // refresh book list
                AppGlobalVar.LogStep("Event-DEF_EVENTBUS_REFRESH_BOOK_LIST");
                if (event.getStatus()) {
                    // The event's int data is the tag whose cached list is shown and requested
                    // again.
                    refreshBookList(event.getIntData());
                } else {
                    AppGlobalVar.Toast(event.getIssue().getIssueMessage());
                }
                break;
            case 24576: // show book dialog
            case 28673:
                // Books flagged as needing an update ask first; others open the dialog with the
                // update flag set to true.
                if(event.getBook().getIsNeedUpdate()){
                    isUpdateNowAlertDialog(event.getBook());
                }else{
                    showBookDialog(event.getBook(), true);
                }
                break;

            case 24579: // refresh books
                if (event.getStatus()) {
                    AppGlobalVar.Log("Event-DEF_EVENTBUS_REFRESH_BOOKS");
                    refreshBookList(event.getIntData());
                }
                break;

            case 28672: // delete downloaded book
                BookListJson.clsBook myBook = event.getBook();
                // The favorite row is deleted first. Stored files are then removed for pdf, a
                // single file, and zip, a folder named by book id; other types have nothing
                // deleted on disk.
                ECDBFactory.deleteFavoriteById(MainApplication.getInstance().getDaoSession(), myBook.getBookId());
                switch (myBook.getFileType()) {
                    case "pdf":
                        Utils.delFile(AppGlobalVar.getDocumentPath(myBook.getBookId() + "." + myBook.getFileType()));
                        break;
                    case "zip":
                        Utils.delFolder(AppGlobalVar.getDocumentFolder("" + myBook.getBookId()));
                        break;
                }
                if (mMainBaseLayout != null) {
                    mMainBaseLayout.refreshFavorite();
                }
                break;
            case 36864: // favorites with updates available
                BookListJson bookUpdateData = event.getBooks();
                if (bookUpdateData != null) {
                    // Each updated favorite replaces its stored record. A PDF is renamed to its
                    // _old name so the previous version stays readable, and a zip folder is
                    // deleted; other types keep no files. A null payload changes nothing.
                    for (BookListJson.clsBook book : bookUpdateData.getData()) {
                        ECDBFactory.insertOrReplaceFavorite(MainApplication.getInstance().getDaoSession(), book);
                        switch (book.getFileType()) {
                            case "pdf":
                                Utils.renameFile(AppGlobalVar.getDocumentPath(book.getBookId() + "." + book.getFileType())
                                        , AppGlobalVar.getDocumentPath(book.getBookId() + "_old." + book.getFileType()));
                                break;
                            case "zip":
                                Utils.delFolder(AppGlobalVar.getDocumentFolder("" + book.getBookId()));
                                break;
                        }
                    }
                    if (mMainBaseLayout != null) {
                        mMainBaseLayout.refreshFavorite();
                    }
                }
                break;
            case 36865: // favorite downloaded
                BookListJson.clsBook downloadBook = event.getBook();
                // Stores the downloaded book, refreshes the favorites, and reloads the dialog with
                // it when one is open.
                ECDBFactory.insertOrReplaceFavorite(MainApplication.getInstance().getDaoSession(), downloadBook);
                if (mMainBaseLayout != null) {
                    mMainBaseLayout.refreshFavorite();
                }
                if (mBookProcessDialog != null) {
                    mBookProcessDialog.refreshBook(downloadBook);
                }
                break;
            case 37120: // share favorite
                final BookListJson.clsBook shareBook = event.getBook();
                // Offers three choices: link shares text, QR code shares an image, and the
                // positive button only closes the dialog.
                new AlertDialog.Builder(mInstance).
                        setMessage(getResources().getString(R.string.favorite_share_type)).
                        setNegativeButton(getResources().getString(R.string.favorite_share_link)
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        shareSendText(shareBook);
                                        dialog.dismiss();
                                    }
                                }).
                        setNeutralButton(getResources().getString(R.string.favorite_share_qr_code)
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        shareSendImage(shareBook);
                                        dialog.dismiss();
                                    }
                                }).
                        setPositiveButton(getResources().getString(R.string.share_cancel)
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                break;
            case 32768: // search result
                if (event.getStatus()) {
                    // Results go to the search layout only when there is at least one; an empty
                    // result shows a toast instead.
                    if (event.getSearch().getData().size() > 0) {
                        refreshSearch(event.getSearch());
                    } else {
                        AppGlobalVar.Toast(getResources().getString(R.string.search_no_data));
                    }
                } else {
                    AppGlobalVar.Toast(event.getIssue().getIssueMessage());
                }
                break;
        }
    }

    private void refreshSearch(BookSearch bookSearch) {
        mSearchLayout.refreshSearch(bookSearch);
    }

    /**
     * A successful login (LoginActivity's result 8193) shows the user in the member area and
     * fetches the category tree again with the new token.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DEF_MAIN_LOGIN_RESULT && resultCode == DEF_MAIN_LOGIN_RESULT_SUCCESS) {
            mMemberBaseLayout.refreshLayout();
            downloadCategory();
        }
    }

    @Subscribe
    public void onEvent(LocalEventBus event) {
        // Routes LocalEventBus posts by numeric type, each named by its trailing comment.
        if (event.getType() == 20480) { // login
            // Started for a result with request code 0x1001 (4097), the code onActivityResult
            // matches.
            startActivityForResult(new Intent(this, LoginActivity.class), DEF_MAIN_LOGIN_RESULT);
        } else if (event.getType() == 20481) { // logout
            MySharedPreferences pref = MySharedPreferences.getInstance();
            // Logout only clears the stored token and fetches the category tree again without it.
            pref.setStringData(MySharedPreferences.DEF_PREFERENCES_USER_TOKEN, "");

            downloadCategory();
        } else if (event.getType() == 20482) { // change password
            startActivity(new Intent(this, ChangePwdActivity.class));
        } else if (event.getType() == 20483) { // user profile
            startActivity(new Intent(this, UserProfileActivity.class));
        } else if (event.getType() == 20528) { // search book
            final String strBookName = event.getData();
            // An empty search string sends no request.
            if (!strBookName.equals("")) {
                AppGlobalVar.Toast(getResources().getString(R.string.search_please_wait));
                BookSearch.clsSearch bookSearch = new BookSearch.clsSearch();
                bookSearch.setBookName(strBookName);
                Retrofit2Call.getInstance().postBookSearch(bookSearch);
            }
        } else if (event.getType() == 20544) { // switch to book shelf tab
            // Updates the title bar and mIntPreTab first, then asks the main layout to show the
            // book-shelf tab.
            changeTitle(MainTabLayout.DEF_Tab_2);
            if (mMainBaseLayout != null){
                mMainBaseLayout.setTabSync(MainTabLayout.DEF_Tab_2);
            }
        }
    }

}
