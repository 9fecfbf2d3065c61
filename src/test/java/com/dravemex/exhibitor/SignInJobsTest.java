/*
 * Drives the sign-in flow, the forgot-password screen, the update prompt and the main screen
 * through Robolectric against the `server` that `AppTestBase` provides. Each test types into
 * fields, clicks views, then reads error texts, dialog messages, started intents and the default
 * SharedPreferences. The app writes the session token and the user's profile to those preferences.
 * Tests clear them to stand in for a fresh start. Update-prompt tests set the server's reported
 * version before building an activity, because the check runs during setup. The loading dialog
 * shows whether a request went out: if no dialog appears, nothing was sent.
 */
package com.dravemex.exhibitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravemex.exhibitor.activity.ForgetPasswordActivity;
import com.dravemex.exhibitor.activity.LoginActivity;
import com.dravemex.exhibitor.activity.MainActivity;
import com.dravemex.exhibitor.activity.ToolbarTitleActivity;
import com.dravemex.exhibitor.fragment.ChangePasswordFragment;
import com.dravemex.exhibitor.fragment.ContactBookFragment;
import com.dravemex.exhibitor.fragment.ContactCardFragment;
import com.dravemex.exhibitor.fragment.EventsFragment;
import com.dravemex.exhibitor.fragment.ProfileFragment;
import com.dravemex.exhibitor.fragment.SubUserFragment;
import com.dravemex.exhibitor.fragment.TagsListFragment;
import com.dravemex.exhibitor.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, forgot password, update prompt, main screen and logout. */
public class SignInJobsTest extends AppTestBase {

    /**
     * Seeded account whose profile (name, organisation, photo) is what the sign-in assertions
     * compare against.
     */
    private static final String EXHIBITOR = "exhibitor@example.com";

    /**
     * The preferences store the app writes `session_token` and the user fields into, so tests can
     * read them back or clear them.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity activity, int id, String text) {
        activity.<EditText>findViewById(id).setText(text);
    }

    /**
     * Returns "" instead of null when no error is set, so two layouts' errors can be joined with
     * "|" and compared with one string such as "message|".
     */
    private static String error(Activity activity, int layoutId) {
        CharSequence error = activity.<TextInputLayout>findViewById(layoutId).getError();
        return error == null ? "" : error.toString();
    }

    /** Taps a button that sends a request and returns the message of the dialog after the loading one. */
    private static String tapForDialog(Activity activity, int buttonId) {
        // Right after the click, the latest dialog is the loading one; `dialogMessage` is given it
        // so it reads the answer shown after it.
        activity.findViewById(buttonId).performClick();
        return dialogMessage(ShadowDialog.getLatestDialog());
    }

    /**
     * The fragment now held in `fragment_container`, which is the screen the drawer last opened.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void signInSavesTheUserAndOpensTheScreenForTheirProfile() {
        // A successful sign-in must store a non-empty token and the profile fields under these
        // keys.
        signIn(EXHIBITOR, "secret123", MainActivity.class);
        SharedPreferences p = prefs();
        assertFalse(p.getString("session_token", "").isEmpty());
        assertEquals("Alex Morgan", p.getString("user_name", null));
        assertEquals("Acme Robotics", p.getString("user_organization_name", null));
        assertEquals("/uploads/users/1.png", p.getString("user_photo", null));
        assertEquals(EXHIBITOR, p.getString("email", null));
        // The default is true, so a false result can only come from a stored value.
        assertFalse(p.getBoolean("is_sub_user", true));

        // A start with a saved session skips the form.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a token already stored, `LoginActivity` finishes during setup and forwards to
        // `MainActivity` without showing the form.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Clearing the preferences drops the session. The account signed in next has not updated
        // its profile, so the app opens `ToolbarTitleActivity` and passes the user as the "user"
        // extra.
        p.edit().clear().commit();
        ToolbarTitleActivity setup = signIn("newexhibitor@example.com", "secret123", ToolbarTitleActivity.class);
        UserModel user = setup.getIntent().getParcelableExtra("user");
        assertEquals("Sam", user.getFirstName());
        assertFalse(user.isProfileUpdated());
    }

    @Test
    public void signInChecksFieldsInOrderAndSendsNothingUntilTheyPass() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds an email, a password and the expected "emailError|passwordError". The
        // rows trace the check order: empty email first (even when both fields are empty), then
        // empty password, then email format. So "not-an-email" with no password reports only the
        // password.
        String[][] cases = {
                {"", "", login.getString(R.string.email_field_error) + "|"},
                {"", "secret123", login.getString(R.string.email_field_error) + "|"},
                {"not-an-email", "", "|" + login.getString(R.string.password_field_error)},
                {"not-an-email", "secret123", login.getString(R.string.invalid_email_string) + "|"}};
        // The same activity is reused, so each click must reset the error from the previous pass.
        // For example, the third case expects an empty email error right after the second case set
        // one.
        for (String[] c : cases) {
            type(login, R.id.input_email, c[0]);
            type(login, R.id.input_password, c[1]);
            login.findViewById(R.id.login_button).performClick();
            assertEquals(c[2], error(login, R.id.input_layout_email) + "|" + error(login, R.id.input_layout_password));
        }
        // No loading dialog means no request went out.
        assertNull(ShadowDialog.getLatestDialog());

        // With no active network, the form passes its checks (the password is still "secret123"
        // from the last case). The click then shows `login_network_error` in a dialog instead of
        // sending a request.
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, R.id.input_email, EXHIBITOR);
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.login_network_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServerErrorsOnePerLine() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_email, EXHIBITOR);
        type(login, R.id.input_password, "wrong-password");
        // Server errors are shown one per line, each followed by "\n". An error dialog has no
        // title view, no token is stored and the form stays open.
        assertEquals("Invalid email or password\n", tapForDialog(login, R.id.login_button));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.text_view_title));
        assertEquals("", prefs().getString("session_token", ""));
        assertFalse(login.isFinishing());

        // `failNext` makes the next /sessions call answer 422 with two messages, which gives
        // "Account locked\nTry again later\n".
        server.failNext("/sessions", 422, "Account locked", "Try again later");
        assertEquals("Account locked\nTry again later\n", tapForDialog(login, R.id.login_button));
    }

    @Test
    public void forgotPasswordChecksTheEmailAndShowsTheServerAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot-password link opens `ForgetPasswordActivity`; `next` fetches the started
        // activity.
        login.findViewById(R.id.forget_password_text).performClick();
        ForgetPasswordActivity forgot = next(login, ForgetPasswordActivity.class);

        // An empty email gives `email_field_error` and "alex.example.com" gives
        // `invalid_email_string`. Because no dialog ever appears, neither click sent a request.
        forgot.findViewById(R.id.send_email_button).performClick();
        assertEquals(forgot.getString(R.string.email_field_error), error(forgot, R.id.input_layout_email));
        type(forgot, R.id.input_email, "alex.example.com");
        forgot.findViewById(R.id.send_email_button).performClick();
        assertEquals(forgot.getString(R.string.invalid_email_string), error(forgot, R.id.input_layout_email));
        assertNull(ShadowDialog.getLatestDialog());

        type(forgot, R.id.input_email, EXHIBITOR);
        // A success answer carries a title and no trailing newline, unlike the error answer below,
        // which ends in "\n".
        assertEquals("Password reset instructions have been sent to " + EXHIBITOR,
                tapForDialog(forgot, R.id.send_email_button));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.text_view_title));

        type(forgot, R.id.input_email, "nobody@example.com");
        assertEquals("No account found with that email\n", tapForDialog(forgot, R.id.send_email_button));
    }

    @Test
    public void newerServerVersionPromptsOnTheSignInFormAndTheMainScreen() {
        // Lets the sign-in's requests settle before the server's version is raised, so only the
        // next screens see the newer version.
        signIn(EXHIBITOR, "secret123", MainActivity.class);
        idleRequests();
        server.setExhibitorAndroidVersion("1.2.1");

        // A start with a saved session lands on the main screen, which checks too.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // `MainActivity` checks the version in setup too, so its prompt appears with no sign-in
        // form involved.
        assertEquals(main.getString(R.string.dialog_body_update_time), dialogMessage(null));

        // Without a session, `LoginActivity` shows its form and runs the check. `before` is
        // captured so that the message read comes from a dialog shown after it.
        prefs().edit().clear().commit();
        Dialog before = ShadowDialog.getLatestDialog();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(login.getString(R.string.dialog_body_update_time), dialogMessage(before));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.dialog_title_update_time),
                ((TextView) prompt.findViewById(R.id.text_view_title)).getText().toString());
        Button update = prompt.findViewById(R.id.action_button);
        assertEquals(login.getString(R.string.update_string), update.getText().toString());
        update.performClick();
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dravemex.exhibitor", store.getDataString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void updatePromptOnlyForAVersionNewerThanTheInstalledOne() {
        // Each pair is a server version and whether a prompt is expected. 1.2.1, 1.3, 1.3-beta and
        // 2.0.0 prompt, while 1.2.0, 1.2 and 1.1.9 do not. So "1.2" counts the same as "1.2.0",
        // and a suffix on a higher version still prompts.
        String[][] cases = {{"1.2.1", "true"}, {"1.3", "true"}, {"1.3-beta", "true"}, {"2.0.0", "true"},
                {"1.2.0", "false"}, {"1.2", "false"}, {"1.1.9", "false"}};
        for (String[] c : cases) {
            server.setExhibitorAndroidVersion(c[0]);
            Dialog before = ShadowDialog.getLatestDialog();
            Robolectric.buildActivity(LoginActivity.class).setup();
            idleRequests();
            Dialog latest = ShadowDialog.getLatestDialog();
            // A prompt counts only if a new dialog appeared and is showing; the version is the
            // assertion label, so a failure names its case.
            assertEquals(c[0], Boolean.parseBoolean(c[1]), latest != before && latest.isShowing());
        }
    }

    @Test
    public void mainScreenShowsTheUserRoutesTheDrawerAndLogsOut() {
        // The header email fills in asynchronously, so the test waits for it before checking the
        // name.
        MainActivity main = signIn(EXHIBITOR, "secret123", MainActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        TextView email = nav.getHeaderView(0).findViewById(R.id.user_email_text);
        waitUntil(() -> email.getText().toString().equals(EXHIBITOR));
        assertEquals("Alex Morgan", nav.getHeaderView(0).<TextView>findViewById(R.id.user_name_text).getText().toString());
        assertTrue(shown(main) instanceof EventsFragment);

        // Three parallel arrays: the drawer item, the fragment class it must show and the toolbar
        // title string, matched by index.
        int[] items = {R.id.nav_contacts, R.id.nav_tags, R.id.nav_my_profile, R.id.nav_sub_user,
                R.id.nav_contact_card, R.id.nav_change_password, R.id.nav_events};
        Class<?>[] screens = {ContactBookFragment.class, TagsListFragment.class, ProfileFragment.class,
                SubUserFragment.class, ContactCardFragment.class, ChangePasswordFragment.class, EventsFragment.class};
        int[] titles = {R.string.contacts_string, R.string.tags_string, R.string.basic_details_strings,
                R.string.sub_users_string, R.string.contact_card_string, R.string.change_password_string,
                R.string.events_string};
        TextView title = main.findViewById(R.id.toolbar_title);
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Copied into a local so the `waitUntil` lambda can capture it.
            Class<?> screen = screens[i];
            waitUntil(() -> screen.isInstance(shown(main)));
            assertEquals(main.getString(titles[i]), title.getText().toString());
        }
        // Tapping the drawer header opens the profile and marks the "my profile" item as checked.
        nav.getHeaderView(0).findViewById(R.id.header_view_container).performClick();
        waitUntil(() -> shown(main) instanceof ProfileFragment);
        assertTrue(nav.getMenu().findItem(R.id.nav_my_profile).isChecked());

        // Logout stores "" as the token rather than removing it (a removed key would read back as
        // the null default) and opens `LoginActivity`.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        LoginActivity login = next(main, LoginActivity.class);
        assertEquals("", prefs().getString("session_token", null));
        // No forward from the new `LoginActivity` confirms it found no session.
        assertNull(shadowOf(login).getNextStartedActivity());

        // A sub-user has no sub-user item; logout works even when the server call fails.
        MainActivity sub = signIn("subuser@example.com", "secret123", MainActivity.class);
        NavigationView subNav = sub.findViewById(R.id.nav_view);
        // `nav` still belongs to the exhibitor's drawer, where the item is visible; the sub-user's
        // drawer hides it.
        assertTrue(nav.getMenu().findItem(R.id.nav_sub_user).isVisible());
        assertFalse(subNav.getMenu().findItem(R.id.nav_sub_user).isVisible());
        // Even when the logout call fails with 500, the token is cleared and the sign-in form
        // opens.
        server.failNext("/sessions", 500, "Server unavailable");
        subNav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        next(sub, LoginActivity.class);
        assertEquals("", prefs().getString("session_token", null));
    }
}
