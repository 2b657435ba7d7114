/*
 * Covers sharing and searching from the books activity. The app link can be copied to the
 * clipboard or sent as text. A book's link can be sent as text, or as a QR image that the test
 * decodes with ZXing to check that it carries the book address and only black and white pixels.
 * Search tests type a keyword, press the search button and poll the results adapter. One test
 * stops the test server to force a failure, then starts it again.
 */
package com.dalrorel.book;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;

import com.dordalor.activity.BooksMainActivity;
import com.dordalor.adapter.BookGridAdapter;
import com.dordalor.dialog.BookProcessDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;

import static com.dalrorel.book.BooksMainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ShareSearchTest extends AppTestBase {
    /**
     * Both the text share and the decoded QR code are compared with this address.
     */
    private static final String BOOK_ADDRESS = "https://ebook-server.example:8086/files/getting-started.pdf";

    @Test
    public void appLinkIsCopiedOrShared() {
        BooksMainActivity activity = startBooks();
        click(activity, R.id.iview_share_app);
        // Item 0 of the share chooser copies the link and item 1 sends it. The chooser is opened
        // again for the second item.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://books.example/app/", clipboard.getText().toString());
        assertEquals("Link copied", toast());

        click(activity, R.id.iview_share_app);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://books.example/app/", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bookLinkIsSharedAsTextOrAsAQrCodeImage() throws Exception {
        BooksMainActivity activity = startBooks();
        // Tapping book 101 on the product list opens its process dialog, whose share area asks how
        // to share.
        BookProcessDialog dialog = tapBook(activity, R.id.rlayout_product, 101);
        dialog.findViewById(R.id.llayout_dlg_share).performClick();
        idle();
        AlertDialog shareAs = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share link", shareAs.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button shares as text: the book name, a full-width colon, then the address.
        shareAs.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent text = nextStarted();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("Getting Started：" + BOOK_ADDRESS, text.getStringExtra(Intent.EXTRA_TEXT));

        dialog.findViewById(R.id.llayout_dlg_share).performClick();
        idle();
        // The neutral button shares an image. The same picture is saved as a png named after the
        // book in the documents folder, and the test decodes that file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent image = nextStarted();
        assertEquals("image/*", image.getType());
        assertNotNull(image.getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap code = BitmapFactory.decodeFile(document("Getting Started.png").getPath());
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource takes.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns the luminance into black and white before QRCodeReader reads the
        // text.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals(BOOK_ADDRESS, new QRCodeReader().decode(binary).getText());
        // The distinct pixel values must be exactly opaque black and opaque white, so no gray,
        // smoothed or transparent pixels may be drawn.
        assertEquals(new HashSet<>(Arrays.asList(0xFF000000, 0xFFFFFFFF)),
                Arrays.stream(pixels).boxed().collect(Collectors.toSet()));
    }

    private static void search(BooksMainActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.etview_search_input)).setText(keyword);
        click(activity, R.id.rlayout_search_btn);
    }

    @Test
    public void searchShowsResultsByTagOpensAResultAndCancelClears() {
        BooksMainActivity activity = startBooks();
        click(activity, R.id.rlayout_tab_1);
        click(activity, R.id.iview_books_menu_icon);
        // The keyword matches one book. The toast and the cancel icon appear at once, but results
        // arrive later, so the adapter count is polled.
        search(activity, "scan");
        assertEquals("Searching, please wait", toast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iview_search_cancel_icon).getVisibility());
        BookGridAdapter results = bookList(activity, R.id.rlayout_search_books_layout);
        waitFor(() -> results.getCount() > 0);
        assertEquals(1, results.getCount());
        View row = results.getView(0, null, null);
        assertEquals("Scanner Setup", text(row, R.id.tview_prod_title_left));
        // Each result shows its tag name, here Scanners, and the tag view is made visible.
        assertEquals("Scanners", text(row, R.id.tview_prod_tag_left));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tview_prod_tag_left).getVisibility());

        BookProcessDialog dialog = tapBook(activity, R.id.rlayout_search_books_layout, 203);
        assertEquals("Scanner Setup", text(dialog.getWindow().getDecorView(), R.id.tview_dlg_name));
        dialog.findViewById(R.id.llayout_dlg_close).performClick();

        // Cancelling clears both the keyword and the results adapter, which the test still holds
        // from before.
        click(activity, R.id.iview_search_cancel_icon);
        assertEquals("", ((EditText) activity.findViewById(R.id.etview_search_input)).getText().toString());
        assertEquals(0, results.getCount());
    }

    @Test
    public void searchTellsOfAnEmptyKeywordNoResultAndAServerError() throws Exception {
        BooksMainActivity activity = startBooks();
        // An empty keyword is refused with a toast, while zzz reaches the server and finds
        // nothing.
        search(activity, "");
        assertEquals("Keyword is not valid", toast());
        search(activity, "zzz");
        waitFor(() -> "No book found".equals(toast()));
        // Stopping the server makes the search fail. The finally block starts it again with the
        // keystore, so later tests still have a server even if the wait times out.
        mServer.stop();
        try {
            search(activity, "scan");
            waitFor(() -> "Search failed".equals(toast()));
        } finally {
            mServer.start(new File(System.getProperty("stub.keystore")));
        }
    }
}
