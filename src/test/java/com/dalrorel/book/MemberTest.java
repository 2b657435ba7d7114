/*
 * Exercises the member area of the books activity together with the login, change-password and
 * profile activities, against the test server. A login's result reaches the books activity through
 * an activity result that the test delivers by hand. The token is read from shared preferences to
 * tell logged in from logged out. Tests that need a signed-in user call signIn before starting any
 * activity.
 */
package com.dalrorel.book;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalrorel.model.MySharedPreferences;
import com.dordalor.activity.BooksMainActivity;
import com.dordalor.activity.ChangePwdActivity;
import com.dordalor.activity.LoginActivity;
import com.dordalor.activity.UserProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.dalrorel.book.BooksMainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemberTest extends AppTestBase {

    /**
     * Writes straight into the field found by id; the cast assumes that view is an EditText.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills the old, new and confirm fields in that order, then submits. Repeated calls on one
     * activity overwrite the previous entries.
     */
    private static void submitPasswords(ChangePwdActivity change, String old, String password, String confirm) {
        type(change, R.id.etview_change_pw, old);
        type(change, R.id.etview_change_new_pw, password);
        type(change, R.id.etview_change_check_pw, confirm);
        click(change, R.id.btn_pwdsetting_submit);
    }

    private static String shown(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String token() {
        // An empty token stands for logged out in these tests.
        return pref(MySharedPreferences.DEF_PREFERENCES_USER_TOKEN);
    }

    @Test
    public void loginStoresTheTokenAndShowsTheUserInTheMemberArea() {
        BooksMainActivity activity = startBooks();
        assertEquals("Click to login", shown(activity, R.id.tview_member_data));
        click(activity, R.id.llayout_member_data);
        // The member area starts the login screen for a result. The test takes that request and
        // starts the login activity itself with the same intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());

        LoginActivity login = start(LoginActivity.class, request.intent);
        type(login, R.id.etview_login_id, "reader@example.com");
        type(login, R.id.etview_login_pw, "reader123");
        click(login, R.id.btn_login_submit);
        // Waiting for the login screen to finish covers the server round trip, and the token must
        // be stored by then.
        waitFor(login::isFinishing);
        assertFalse(token().isEmpty());

        // The login's result code and intent are handed back to the books activity by hand with
        // receiveResult.
        shadowOf(activity).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idle();
        // With the result in, the member area shows the user's name and the logout icon, and hides
        // the go-to arrow.
        assertEquals("Lin Mei", shown(activity, R.id.tview_member_data));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iview_exist).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iview_goto).getVisibility());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = start(LoginActivity.class, new Intent(mApp, LoginActivity.class));
        // Checks run in order: an empty account is refused first, then an empty password. Only the
        // wrong password needs the server's answer, so that toast is awaited by polling.
        click(login, R.id.btn_login_submit);
        assertEquals("Account is not valid", toast());
        type(login, R.id.etview_login_id, "reader@example.com");
        click(login, R.id.btn_login_submit);
        assertEquals("Password is not valid", toast());
        type(login, R.id.etview_login_pw, "wrong-password");
        click(login, R.id.btn_login_submit);
        waitFor(() -> "Login failed: wrong account or password".equals(toast()));
        assertFalse(login.isFinishing());
        assertTrue(token().isEmpty());
        // The left title area acts as back and finishes the screen.
        click(login, R.id.llayout_title_func_left);
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutClearsTheTokenOffersLoginAndFetchesTheCategoriesAgain() {
        signIn("reader@example.com", "reader123");
        BooksMainActivity activity = startBooks();
        assertEquals("Lin Mei", shown(activity, R.id.tview_member_data));
        // The cached category tree is emptied first, so the final wait can only pass if logging
        // out fetches and stores the tree again.
        MySharedPreferences.getInstance().setStringData(MySharedPreferences.DEF_CATEGORY_TREE_LIST, "");
        click(activity, R.id.iview_exist);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log out?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(token().isEmpty());
        assertEquals("Click to login", shown(activity, R.id.tview_member_data));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iview_goto).getVisibility());
        waitFor(() -> !pref(MySharedPreferences.DEF_CATEGORY_TREE_LIST).isEmpty());
    }

    @Test
    public void changedPasswordLogsInAgain() {
        signIn("editor@example.com", "editor456");
        String before = token();
        BooksMainActivity activity = startBooks();
        click(activity, R.id.rlayout_member_pw);
        ChangePwdActivity change = start(ChangePwdActivity.class, nextStarted());
        // Success finishes the screen and changes the token, so the activity must sign in again
        // with the new password.
        submitPasswords(change, "editor456", "editor789", "editor789");
        waitFor(change::isFinishing);
        assertEquals("Password changed", toast());
        assertNotEquals(before, token());
    }

    @Test
    public void changePasswordChecksItsFieldsAndTellsOfARefusal() {
        signIn("reader@example.com", "reader123");
        ChangePwdActivity change = start(ChangePwdActivity.class, new Intent(mApp, ChangePwdActivity.class));
        // Each row is old, new and confirm passwords, then the expected toast. Old passwords of 5
        // and 21 characters are refused, as are new ones of 5 and 21 and a confirmation differing
        // in its last letter. Lengths 6, 9 and 15 pass the local checks in this test.
        String[][] refused = {
                {"12345", "abcdef", "abcdef", "Old password is not valid"},
                {"123456789012345678901", "abcdef", "abcdef", "Old password is not valid"},
                {"reader123", "abcde", "abcde", "New password is not valid"},
                {"reader123", "abcdefghijklmnopqrstu", "abcdefghijklmnopqrstu", "New password is not valid"},
                {"reader123", "abcdef", "abcdeg", "New password is not valid"}};
        // Each local refusal leaves the screen open, so the same activity serves every row.
        for (String[] c : refused) {
            submitPasswords(change, c[0], c[1], c[2]);
            assertEquals(c[3], toast());
            assertFalse(change.isFinishing());
        }
        // An old password of valid length that the server rejects gets past the local checks; the
        // screen then closes with a failure toast.
        submitPasswords(change, "not-my-password", "abcdef", "abcdef");
        waitFor(change::isFinishing);
        assertEquals("Password change failed", toast());

        // A fresh screen is started because the previous one has finished.
        ChangePwdActivity again = start(ChangePwdActivity.class, new Intent(mApp, ChangePwdActivity.class));
        click(again, R.id.llayout_title_func_left);
        assertTrue(again.isFinishing());
    }

    @Test
    public void userProfileShowsTheUsersDetailsAndBackCloses() {
        signIn("reader@example.com", "reader123");
        BooksMainActivity activity = startBooks();
        click(activity, R.id.rlayout_member_userprofile);
        UserProfileActivity profile = start(UserProfileActivity.class, nextStarted());
        assertEquals("A0001", shown(profile, R.id.tview_data_member_id));
        assertEquals("Lin Mei", shown(profile, R.id.tview_data_name));
        assertEquals("reader@example.com", shown(profile, R.id.tview_data_email));
        assertEquals("May Lin", shown(profile, R.id.tview_data_eng_name));
        assertEquals("Sales", shown(profile, R.id.tview_data_phone));
        assertEquals("2026-11-02 09:15:00", shown(profile, R.id.tview_data_address));
        // The left title area closes the profile like back.
        click(profile, R.id.llayout_title_func_left);
        assertTrue(profile.isFinishing());
    }
}
