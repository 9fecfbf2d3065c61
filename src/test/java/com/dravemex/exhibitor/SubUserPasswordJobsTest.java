/*
 * Tests sub-user listing, creation, editing, deletion and paging, plus password change, all
 * reached through `MainActivity`'s drawer. Create and edit run in `CreateUserActivity`. Its answer
 * dialog finishes it, and the tests then hand the result back to `MainActivity` with
 * `receiveResult`, which makes the list reload. The helpers take a root View, so the same lookups
 * work on a fragment's view and on an activity's decor view. Whether a request was sent is judged
 * from ShadowDialog's latest dialog: if it stays the same, nothing went out.
 */
package com.dravemex.exhibitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravemex.exhibitor.activity.CreateUserActivity;
import com.dravemex.exhibitor.activity.LoginActivity;
import com.dravemex.exhibitor.activity.MainActivity;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sub-users, change password. */
public class SubUserPasswordJobsTest extends AppTestBase {

    private static final String EXHIBITOR = "exhibitor@example.com";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Signs in as the seeded exhibitor and returns the main screen.
     */
    private static MainActivity signInMain() {
        return signIn(EXHIBITOR, "secret123", MainActivity.class);
    }

    /** Picks a drawer item and returns the view of the screen it opens. */
    private static View open(MainActivity main, int item) {
        main.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(item, 0);
        // Idling the main looper runs the pending fragment transaction, so the container holds the
        // new screen before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static View form(Activity activity) {
        // The decor view lets the View-based helpers search an activity's whole window.
        return activity.getWindow().getDecorView();
    }

    private static void type(View root, int id, String text) {
        root.<EditText>findViewById(id).setText(text);
    }

    private static String text(View root, int id) {
        return root.<TextView>findViewById(id).getText().toString();
    }

    /** The errors of the given TextInputLayouts (or the picker), joined with "|". */
    private static String errors(View root, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            View v = root.findViewById(ids[i]);
            // The event picker is not a TextInputLayout, so its error is read through
            // `TextView.getError`.
            CharSequence e = v instanceof TextInputLayout ? ((TextInputLayout) v).getError() : ((TextView) v).getError();
            // A null error becomes "", and a "|" goes before every entry but the first. Three ids
            // therefore always give two separators, as in "||Event is Required".
            all.append(i > 0 ? "|" : "").append(e == null ? "" : e);
        }
        return all.toString();
    }

    /** Taps a button that sends a request and returns the message of the dialog after the loading one. */
    private static String tapForDialog(View root, int buttonId) {
        root.findViewById(buttonId).performClick();
        return dialogMessage(ShadowDialog.getLatestDialog());
    }

    private static View row(RecyclerView list, int position) {
        // A holder exists only once the row is laid out, so the test waits for it before taking
        // its item view.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the event picker, flips the given rows and presses OK. */
    private static void pick(CreateUserActivity screen, int... rows) {
        // Lets the screen's pending requests finish before the picker is opened.
        idleRequests();
        screen.findViewById(R.id.event_spinner).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int row : rows) {
            // Each click toggles the row at that index in the multi-choice list, whether it was
            // ticked before or not.
            dialog.getListView().performItemClick(null, row, row);
        }
        // OK applies the choices, and idling lets the picker's text update.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CreateUserActivity editFirstRow(MainActivity main, RecyclerView list) {
        // Taps the edit icon on the first row and waits for the edit screen's requests to
        // complete, so its fields are filled before the caller reads them.
        row(list, 0).findViewById(R.id.edit_user_image).performClick();
        CreateUserActivity edit = next(main, CreateUserActivity.class);
        idleRequests();
        return edit;
    }

    /** Presses the answer's button and hands the result to the list, as a device would. */
    private static void closeAndReturn(MainActivity main, CreateUserActivity screen) {
        ShadowDialog.getLatestDialog().findViewById(R.id.action_button).performClick();
        assertTrue(screen.isFinishing());
        // Delivers the finished screen's result to `MainActivity` as a device would. Even with
        // RESULT_CANCELED, the list reloads, which the callers observe through the updated count
        // and rows.
        shadowOf(main).receiveResult(screen.getIntent(), Activity.RESULT_CANCELED, null);
        idleRequests();
    }

    @Test
    public void subUsersListedAndCreatedWithTheEventPicker() {
        MainActivity main = signInMain();
        View root = open(main, R.id.nav_sub_user);
        // The count reads "1 team member" and "2 team members"; the delete test shows zero as "0
        // team member", so the plural appears only above one.
        waitUntil(() -> text(root, R.id.user_count_text).equals("1 team member"));
        RecyclerView list = root.findViewById(R.id.sub_user_recycler_view);
        assertEquals("Jamie Fox", text(row(list, 0), R.id.sub_user_name_text));

        root.findViewById(R.id.add_user_fab).performClick();
        CreateUserActivity create = next(main, CreateUserActivity.class);
        View form = form(create);
        assertEquals(create.getString(R.string.create_user_string), text(form, R.id.toolbar_title));
        type(form, R.id.input_first_name, "Riley");
        type(form, R.id.input_last_name, "Park");
        type(form, R.id.input_email, "riley@example.com");
        // Ticking rows 0 and 2 makes the picker show those two events joined with ", ", skipping
        // row 1.
        pick(create, 0, 2);
        assertEquals("Tech Expo 2027, Future Mobility Fair", text(form, R.id.event_spinner));
        assertEquals("Sub user created successfully", tapForDialog(form, R.id.submit_button));
        // After the reload the new member sits first and the count rises to two.
        closeAndReturn(main, create);
        assertEquals("2 team members", text(root, R.id.user_count_text));
        assertEquals("Riley Park", text(row(list, 0), R.id.sub_user_name_text));
    }

    @Test
    public void createChecksFieldsInOrderBeforeSending() {
        MainActivity main = signInMain();
        open(main, R.id.nav_sub_user).findViewById(R.id.add_user_fab).performClick();
        CreateUserActivity create = next(main, CreateUserActivity.class);
        View form = form(create);
        idleRequests();
        // The dialog shown while the form loaded; if it is still the latest after every case, no
        // request was sent.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Each row holds a first name, an email and the expected "first name|email|picker" errors.
        // The check order is first name, then empty email, then email format, then at least one
        // event, and only one error shows at a time.
        String[][] cases = {
                {"", "riley@example.com", create.getString(R.string.first_name_error) + "||"},
                {"Riley", "", "|" + create.getString(R.string.email_field_required_error) + "|"},
                {"Riley", "riley.example.com", "|" + create.getString(R.string.invalid_email_string) + "|"},
                {"Riley", "riley@example.com", "||Event is Required"}};
        for (String[] c : cases) {
            type(form, R.id.input_first_name, c[0]);
            type(form, R.id.input_email, c[1]);
            form.findViewById(R.id.submit_button).performClick();
            assertEquals(c[2], errors(form, R.id.input_layout_first_name, R.id.input_layout_email, R.id.event_spinner));
            // The warning under the picker is visible only in the last case, which the reference
            // comparison against `cases[3]` picks out.
            assertEquals(c == cases[3], form.findViewById(R.id.event_spinner_warning).getVisibility() == View.VISIBLE);
        }
        // No new loading dialog: nothing was sent.
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertFalse(loading.isShowing());
    }

    @Test
    public void editSendsTheTickedEventIdsAndDeleteAsksFirst() {
        MainActivity main = signInMain();
        View root = open(main, R.id.nav_sub_user);
        RecyclerView list = root.findViewById(R.id.sub_user_recycler_view);
        CreateUserActivity edit = editFirstRow(main, list);
        View form = form(edit);
        // In edit mode the title changes, the email is locked, and the picker is prefilled with
        // the member's events.
        assertEquals(edit.getString(R.string.update_user_string), text(form, R.id.toolbar_title));
        assertEquals("Jamie Fox", text(form, R.id.input_first_name) + " " + text(form, R.id.input_last_name));
        assertFalse(form.findViewById(R.id.input_email).isEnabled());
        assertEquals("Tech Expo 2027, Health Summit", text(form, R.id.event_spinner));
        // Flipping rows 1 and 2 unticks the pre-ticked second event and ticks the third, leaving
        // the first as it was.
        pick(edit, 1, 2);
        assertEquals("Sub user updated successfully", tapForDialog(form, R.id.submit_button));
        closeAndReturn(main, edit);
        // The server kept what the picker sent: events 1 and 3, no longer 2.
        assertEquals("Tech Expo 2027, Future Mobility Fair", text(form(editFirstRow(main, list)), R.id.event_spinner));

        // Answering No keeps the single member; answering Yes removes it, and the count text drops
        // to "0 team member".
        row(list, 0).findViewById(R.id.delete_user_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_button).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.delete_user_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        waitUntil(() -> text(root, R.id.user_count_text).equals("0 team member"));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void subUserPagesLoadOnScrollWithRetry() throws IOException {
        MainActivity main = signInMain();
        // Creates ten more members directly through the API with the stored token, so the list
        // totals 11 with the seeded one. Each is given the same event string "1,".
        ApiService api = ApiClient.getClient().create(ApiService.class);
        Map<String, String> user = new HashMap<>();
        user.put("event_ids", "1,");
        for (int i = 1; i <= 10; i++) {
            user.put("first_name", "Member" + i);
            user.put("email", "member" + i + "@example.com");
            assertTrue(api.createSubUser(prefs().getString("session_token", ""), user).execute().isSuccessful());
        }
        View root = open(main, R.id.nav_sub_user);
        waitUntil(() -> text(root, R.id.user_count_text).equals("11 team members"));
        RecyclerView list = root.findViewById(R.id.sub_user_recycler_view);
        assertEquals(11, list.getAdapter().getItemCount());

        // The next sub-user page request fails, so scrolling to position 10 leaves that row
        // showing the load-more error layout.
        server.failNext("/exhibitor/sub_users", 500, "Try again later");
        list.scrollToPosition(10);
        waitUntil(() -> row(list, 10).findViewById(R.id.loadmore_errorlayout).getVisibility() == View.VISIBLE);
        // Back from the create screen after the failure, page 1 reloads and scrolling pages again.
        list.scrollToPosition(0);
        root.findViewById(R.id.add_user_fab).performClick();
        // The pending intent is the create screen opened by the button; returning a cancelled
        // result reloads page 1 after the earlier failure.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idleRequests();
        server.failNext("/exhibitor/sub_users", 500, "Try again later");
        list.scrollToPosition(10);
        waitUntil(() -> row(list, 10).findViewById(R.id.loadmore_errorlayout).getVisibility() == View.VISIBLE);
        assertEquals("Try again later", text(row(list, 10), R.id.loadmore_errortxt));
        // Retry requests the page again, and position 10 turns into a member row for the seeded
        // member while the item count stays at 11.
        row(list, 10).findViewById(R.id.loadmore_retry).performClick();
        // Waits first for a row that has a name view, since the error row has none, and then for
        // its text.
        waitUntil(() -> row(list, 10).findViewById(R.id.sub_user_name_text) != null);
        waitUntil(() -> text(row(list, 10), R.id.sub_user_name_text).equals("Jamie Fox"));
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void changePasswordSignsInAgainWithTheNewPassword() {
        MainActivity main = signInMain();
        // Kept so the test can show that a new session replaced it.
        String oldToken = prefs().getString("session_token", "");
        View form = open(main, R.id.nav_change_password);
        type(form, R.id.input_current_password, "secret123");
        type(form, R.id.input_new_password, "newpass123");
        type(form, R.id.input_re_enter_password, "newpass123");
        assertEquals("Password changed successfully", tapForDialog(form, R.id.change_password_button));
        String newToken = prefs().getString("session_token", "");
        // A changed password leaves a new, different token stored, so the app has signed in again.
        assertFalse(newToken.isEmpty() || newToken.equals(oldToken));

        // The answer's button finishes this `MainActivity` and starts a fresh one, whose header
        // loads the same email.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_button).performClick();
        assertTrue(main.isFinishing());
        NavigationView nav = next(main, MainActivity.class).findViewById(R.id.nav_view);
        waitUntil(() -> text(nav.getHeaderView(0), R.id.user_email_text).equals(EXHIBITOR));

        // The old password no longer signs in.
        prefs().edit().clear().commit();
        // With the preferences cleared, `LoginActivity` shows its form instead of forwarding.
        View login = form(Robolectric.buildActivity(LoginActivity.class).setup().get());
        type(login, R.id.input_email, EXHIBITOR);
        type(login, R.id.input_password, "secret123");
        assertEquals("Invalid email or password\n", tapForDialog(login, R.id.login_button));
    }

    @Test
    public void changePasswordChecksFieldsInOrderAndShowsTheServerError() {
        MainActivity main = signInMain();
        String token = prefs().getString("session_token", "");
        View form = open(main, R.id.nav_change_password);
        Dialog before = ShadowDialog.getLatestDialog();
        // Each row holds the current, new and re-entered passwords and the expected errors. The
        // checks run current, then new, then match, so "x" matters only once the first two are
        // filled.
        String[][] cases = {
                {"", "", "x", main.getString(R.string.current_password_error) + "||"},
                {"secret123", "", "x", "|" + main.getString(R.string.new_password_error) + "|"},
                {"secret123", "newpass123", "newpass124", "||" + main.getString(R.string.password_not_match_error)}};
        for (String[] c : cases) {
            type(form, R.id.input_current_password, c[0]);
            type(form, R.id.input_new_password, c[1]);
            type(form, R.id.input_re_enter_password, c[2]);
            form.findViewById(R.id.change_password_button).performClick();
            assertEquals(c[3], errors(form, R.id.input_layout_current_password, R.id.input_layout_new_password,
                    R.id.input_layout_re_enter_password));
        }
        // The latest dialog is unchanged, so none of the failed checks sent a request.
        assertSame(before, ShadowDialog.getLatestDialog());

        // The new password is still "newpass123" from the last case, so the form passes its own
        // checks. The server then refuses the wrong current password, and the token stays as it
        // was.
        type(form, R.id.input_current_password, "not-my-password");
        type(form, R.id.input_re_enter_password, "newpass123");
        assertEquals("Old password is incorrect", tapForDialog(form, R.id.change_password_button));
        assertEquals(token, prefs().getString("session_token", ""));
    }
}
