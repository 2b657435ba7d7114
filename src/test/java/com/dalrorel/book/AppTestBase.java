package com.dalrorel.book;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dalrorel.layout.RLayoutClickable;

import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalrorel.model.MySharedPreferences;
import com.dalrorel.net.Retrofit2Call;
import com.dordalor.gson.BookUser;
import com.dordalor.service.DownloadService;
import com.dalrorel.net.Retrofit2Service;
import com.dalrorel.utils.MyImageLoader;
import com.dalrorel.utils.TinyDB;
import com.dordalor.activity.BooksMainActivity;
import com.dordalor.adapter.BookGridAdapter;
import com.dordalor.dialog.BookProcessDialog;
import com.dordalor.tools.CrashHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.BookServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in servers, with the app's singletons cleared as a new
 * process would have them, and destroys the screens a test started. All tests share one
 * sandbox (one graphics mode), so one copy of the servers serves them all.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected BookServer mServer;
    protected Application mApp;
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        mServer = BookServer.startOnce();
        // Set again before each test, so a change one test makes to the shared server does not
        // carry into the next.
        mServer.setVersionFile(new File(System.getProperty("stub.data"), "ebook_android.html"));
        // Clearing the library's default bus drops subscribers left registered by earlier tests'
        // screens.
        setStatic(EventBus.class, "defaultInstance", null);
        // These names must match the private static fields exactly. If one is renamed,
        // getDeclaredField throws NoSuchFieldException here.
        setStatic(MySharedPreferences.class, "mInstance", null);
        setStatic(Retrofit2Service.class, "mRetrofit", null);
        setStatic(CrashHandler.class, "INSTANCE", null);
        // Removes any handler an earlier test's crash handler installed, so uncaught exceptions
        // reach the test runner again.
        Thread.setDefaultUncaughtExceptionHandler(null);
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDownApp() throws Exception {
        for (ActivityController<?> controller : mControllers) {
            // A screen the test already drove to destroyed is skipped, so its lifecycle is not run
            // a second time.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // destroy() is called only on an initialized loader. The app's wrapper field is then
        // nulled so the next test starts it again.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        setStatic(MyImageLoader.class, "imageLoader", null);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * For static fields only. The null target in field.set throws for an instance field, and a
     * static final field cannot be set.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // The controller is kept so that tearDownApp destroys the screen. idle() runs the work
        // posted during setup before the screen is returned.
        mControllers.add(controller);
        idle();
        return controller.get();
    }

    /** Starts the main screen as a user does once the terms are agreed, and waits for its books. */
    protected BooksMainActivity startBooks() {
        new TinyDB(mApp).putBoolean("isReadTerms", true);
        BooksMainActivity activity = start(BooksMainActivity.class, null);
        // The start counts as done only once the first book list has rows, which need the server's
        // answer.
        waitFor(() -> bookList(activity, R.id.rlayout_product).getCount() > 0);
        // Only what the test's own taps start is looked at, not the start's permission request.
        shadowOf(mApp).clearNextStartedActivities();
        return activity;
    }

    /** Closes the screens started so far and starts the main screen again, as a later start. */
    protected BooksMainActivity restartBooks() {
        for (ActivityController<?> controller : mControllers) {
            controller.pause().stop().destroy();
        }
        mControllers.clear();
        return startBooks();
    }

    /** Runs the main looper, letting its clock move on, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds of wall-clock time. Each pass sleeps 20 ms for background
        // threads and moves the looper clock 20 ms, so delayed main-thread work comes due.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static BookGridAdapter bookList(Activity activity, int booksLayoutId) {
        // Each page has its own lview_book_list, so the layout id decides which page's list is
        // read.
        ListView list = activity.findViewById(booksLayoutId).findViewById(R.id.lview_book_list);
        return (BookGridAdapter) list.getAdapter();
    }

    /** The cell that shows the book in a two-column book list or bookshelf. */
    protected static View cellOf(BaseAdapter adapter, int bookId) {
        // Rows are built fresh with no parent view, so this works whether or not the list has laid
        // them out. Each row holds two cells.
        for (int row = 0; row < adapter.getCount(); row++) {
            View cells = adapter.getView(row, null, null);
            for (int cell : new int[]{R.id.rlayout_prod_grid_left, R.id.rlayout_prod_grid_right}) {
                RLayoutClickable view = (RLayoutClickable) cells.getTag(cell);
                // The hidden right cell on the last row of an odd count is passed over.
                if (view.getVisibility() == View.VISIBLE && view.getNo() == bookId) {
                    return view;
                }
            }
        }
        throw new AssertionError("No book " + bookId + " in the list");
    }

    /** Taps the book's cell in the list, as the user does, and returns the book dialog it opens. */
    protected static BookProcessDialog tapBook(Activity activity, int booksLayoutId, int bookId) {
        cellOf(bookList(activity, booksLayoutId), bookId).performClick();
        idle();
        // The dialog shown most recently is taken as the one this tap opened.
        return (BookProcessDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The host's part of a download: when the app binds to DownloadService, it creates the
     * service from the app's Intent and hands the service's binder to the app's connection.
     */
    protected void connectDownloadService() {
        // The service start reaches the shadow application asynchronously, so wait until its
        // Intent is recorded before taking it off the queue.
        waitFor(() -> shadowOf(mApp).peekNextStartedService() != null);
        Intent intent = shadowOf(mApp).getNextStartedService();
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        List<ServiceConnection> connections = shadowOf(mApp).getBoundServiceConnections();
        // The binder goes to the most recently bound connection, which is the one this download
        // registered.
        connections.get(connections.size() - 1).onServiceConnected(intent.getComponent(), binder);
    }

    /** Taps the book, presses its Download button and waits until the download has ended. */
    protected BookProcessDialog download(BooksMainActivity activity, int booksLayoutId, int bookId) {
        BookProcessDialog dialog = tapBook(activity, booksLayoutId, bookId);
        dialog.findViewById(R.id.btn_dlg_done).performClick();
        connectDownloadService();
        // Any status other than downloading ends the wait, so a failed download returns too;
        // callers check the outcome.
        waitFor(() -> dialog.getStatus() != BookProcessDialog.DEF_DIALOG_BOOKS_STATUS_DOWNLOADING);
        return dialog;
    }

    protected static File document(String name) {
        return new File(com.dalrorel.model.AppGlobalVar.getDocumentPath(name));
    }

    protected static String pref(String key) {
        return MySharedPreferences.getInstance().getStringData(key);
    }

    /** Logs in and fetches the profile through the app's own calls, as LoginActivity does. */
    protected static void signIn(String email, String password) {
        BookUser.clsLogin login = new BookUser.clsLogin();
        login.setEmail(email);
        login.setPassword(password);
        Retrofit2Call.getInstance().postLogin(login);
        // The profile call needs the token, so it is sent only after the login has stored it.
        waitFor(() -> !pref(MySharedPreferences.DEF_PREFERENCES_USER_TOKEN).isEmpty());
        BookUser.clsProfile profile = new BookUser.clsProfile();
        profile.setToken(pref(MySharedPreferences.DEF_PREFERENCES_USER_TOKEN));
        Retrofit2Call.getInstance().postUserProfile(profile);
        waitFor(() -> !pref(MySharedPreferences.DEF_PREFERENCES_USER_PROFILE).isEmpty());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
