/*
 * Drives the profile and contact card screens end to end through taps and typed text, while the
 * server field lets a test make a request fail. The profile is a two-step form: basic details,
 * then organization details behind next_button, with back_button returning to the first step. A
 * successful submit shows a dialog, and that dialog's action leads on to the next screen. Every
 * test signs in first and waits for the view it needs before touching it. Validation results are
 * read from TextInputLayout errors, and server results from the latest dialog's message.
 */
package com.dravemex.exhibitor;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dravemex.exhibitor.activity.ContactCardActivity;
import com.dravemex.exhibitor.activity.MainActivity;
import com.dravemex.exhibitor.activity.ToolbarTitleActivity;
import com.dravemex.exhibitor.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class ProfileContactCardJobsTest extends AppTestBase {

    /**
     * Writes straight into the field with setText, so the value is in place at once and no
     * keyboard input is simulated; an id that is not a TextView fails the cast.
     */
    private static void type(Activity a, int id, String value) {
        a.<TextView>findViewById(id).setText(value);
    }

    /**
     * Gives "" rather than null when the layout shows no error, so a cleared error can be checked
     * with assertEquals against "" as the contact card test does.
     */
    private static String error(Activity a, int layoutId) {
        CharSequence e = a.<TextInputLayout>findViewById(layoutId).getError();
        return e == null ? "" : e.toString();
    }

    /** Taps the button and returns the message of the dialog the tap leads to. */
    private static String tapForDialog(Activity a, int buttonId) {
        // performClick runs the click listener on the calling thread, before the latest dialog is
        // looked up.
        a.findViewById(buttonId).performClick();
        return dialogMessage(ShadowDialog.getLatestDialog());
    }

    private static void tapDialogAction() {
        // Taps the button inside whichever dialog was shown last; this is how each success dialog
        // is dismissed before the test moves to the screen that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_button).performClick();
    }

    private static void openProfile(MainActivity main) {
        // The profile opens from the drawer header: header view 0 of nav_view holds
        // header_view_container, and the wait ends once the form's first-name field is in the
        // hierarchy.
        main.<NavigationView>findViewById(R.id.nav_view).getHeaderView(0)
                .findViewById(R.id.header_view_container).performClick();
        waitUntil(() -> main.findViewById(R.id.input_first_name) != null);
    }

    private static void openContactCard(Activity a) {
        // Two waits: first the form must be inflated, then its first name must be non-empty,
        // meaning the card's data has arrived; a user with no card leaves it empty, which is why
        // the first-sign-in test does not use this helper.
        waitUntil(() -> a.findViewById(R.id.input_first_name) != null);
        waitUntil(() -> !text(a, R.id.input_first_name).isEmpty());
    }

    private static void next(Activity a, int waitForId) {
        // waitForId names a view of the page the tap should open; waiting for that view, rather
        // than for a fixed time, keeps the test in step with the page switch.
        a.findViewById(R.id.next_button).performClick();
        waitUntil(() -> a.findViewById(waitForId) != null);
    }

    @Test
    public void myProfileInTwoStepsUpdatesTheUser() {
        // Profile round trip: the fields start from the signed-in user's stored profile, an edit
        // survives going back from step two to step one, and after the success dialog a new
        // MainActivity shows the saved values.
        MainActivity main = signIn("exhibitor@example.com", "secret123", MainActivity.class);
        openProfile(main);
        assertEquals("Alex", text(main, R.id.input_first_name));
        assertEquals("Morgan", text(main, R.id.input_last_name));
        assertEquals("exhibitor@example.com", text(main, R.id.input_email));
        assertEquals("Sales Manager", text(main, R.id.input_designation));
        assertEquals("+1 555 0100", text(main, R.id.input_contact_number));
        // The designation field is an AutoCompleteTextView, so the form must have attached a
        // suggestions adapter to it.
        assertNotNull(main.<AutoCompleteTextView>findViewById(R.id.input_designation).getAdapter());
        assertEquals(main.getString(R.string.basic_details_strings), text(main, R.id.toolbar_title));

        type(main, R.id.input_first_name, "Alexa");
        next(main, R.id.input_organization_name);
        assertEquals(main.getString(R.string.organization_details_string), text(main, R.id.toolbar_title));
        assertEquals("Acme Robotics", text(main, R.id.input_organization_name));
        // Going back must keep the unsaved edit "Alexa" in the first-name field rather than show
        // the stored "Alex" again.
        main.findViewById(R.id.back_button).performClick();
        waitUntil(() -> main.findViewById(R.id.input_first_name) != null);
        assertEquals("Alexa", text(main, R.id.input_first_name));

        next(main, R.id.input_organization_name);
        type(main, R.id.input_organization_name, "Acme Labs");
        assertEquals(main.getString(R.string.profile_update_message), tapForDialog(main, R.id.next_button));
        // The stored user_name is the first and last name joined by one space: "Alexa" + " " +
        // "Morgan" gives "Alexa Morgan".
        assertEquals("Alexa Morgan", SharedPreferenceManager.readFromPreference(main, "user_name", ""));
        assertEquals("Acme Labs", SharedPreferenceManager.readFromPreference(main, "user_organization_name", ""));
        tapDialogAction();

        // Reading the profile again on the newly opened MainActivity shows that the values came
        // back from storage, not from the old screen's fields.
        MainActivity again = next(main, MainActivity.class);
        openProfile(again);
        assertEquals("Alexa", text(again, R.id.input_first_name));
        next(again, R.id.input_organization_name);
        assertEquals("Acme Labs", text(again, R.id.input_organization_name));
    }

    @Test
    public void firstSignInSetsUpProfileThenContactCard() {
        // A first-time user lands on ToolbarTitleActivity with the same two-step form, prefilled
        // with the known first name "Sam", then goes through contact card setup before reaching
        // MainActivity.
        ToolbarTitleActivity setup = signIn("newexhibitor@example.com", "secret123", ToolbarTitleActivity.class);
        waitUntil(() -> setup.findViewById(R.id.input_first_name) != null);
        assertEquals(setup.getString(R.string.basic_details_strings), text(setup, R.id.toolbar_title));
        assertEquals("Sam", text(setup, R.id.input_first_name));
        type(setup, R.id.input_designation, "Founder");
        next(setup, R.id.input_organization_name);
        assertEquals(setup.getString(R.string.organization_details_string), text(setup, R.id.toolbar_title));
        type(setup, R.id.input_organization_name, "Lee Labs");
        assertEquals(setup.getString(R.string.profile_update_message), tapForDialog(setup, R.id.next_button));
        tapDialogAction();

        ContactCardActivity card = next(setup, ContactCardActivity.class);
        waitUntil(() -> card.findViewById(R.id.continue_button) != null);
        assertEquals(card.getString(R.string.setup_contact_card_string), text(card, R.id.toolbar_title));
        // A user without a card gets an empty card form; the first name from the profile is not
        // copied into it.
        assertEquals("", text(card, R.id.input_first_name));
        type(card, R.id.input_first_name, "Sam");
        type(card, R.id.input_last_name, "Lee");
        type(card, R.id.input_email, "sam@leelabs.example.com");
        type(card, R.id.input_designation, "Founder");
        // A new card is created (POST); an update would be refused for a user without a card.
        assertEquals(card.getString(R.string.contact_card_update_message), tapForDialog(card, R.id.continue_button));
        tapDialogAction();
        next(card, MainActivity.class);
    }

    @Test
    public void contactCardLoadsAndUpdatesTheExistingCard() {
        MainActivity main = signIn("exhibitor@example.com", "secret123", MainActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Selects the contact card entry as a drawer tap would, by calling the listener with the
        // real menu item.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_contact_card));
        openContactCard(main);
        assertEquals("Alex", text(main, R.id.input_first_name));
        assertEquals("alex@acme.example.com", text(main, R.id.input_email));
        assertEquals("Sales Manager", text(main, R.id.input_designation));
        type(main, R.id.input_designation, "Head of Sales");
        // An existing card is updated (PATCH); a create would be refused as a duplicate.
        assertEquals(main.getString(R.string.contact_card_update_message), tapForDialog(main, R.id.continue_button));
        tapDialogAction();

        MainActivity again = next(main, MainActivity.class);
        again.onNavigationItemSelected(again.<NavigationView>findViewById(R.id.nav_view).getMenu()
                .findItem(R.id.nav_contact_card));
        openContactCard(again);
        assertEquals("Head of Sales", text(again, R.id.input_designation));
    }

    @Test
    public void profileStepRejectsClearedFieldsAndShortNumbers() {
        MainActivity main = signIn("exhibitor@example.com", "secret123", MainActivity.class);
        openProfile(main);
        // A single space must count as an empty name; "12345" is non-empty but too short, so it
        // gets the invalid-number message rather than the required one.
        type(main, R.id.input_first_name, " ");
        type(main, R.id.input_contact_number, "12345");
        main.findViewById(R.id.next_button).performClick();
        waitUntil(() -> true);
        assertEquals(main.getString(R.string.first_name_error), error(main, R.id.input_layout_first_name));
        assertEquals(main.getString(R.string.contact_number_invalid_error), error(main, R.id.input_layout_contact_number));
        // The organization step must not open while any basic field fails.
        assertNull(main.findViewById(R.id.input_organization_name));

        type(main, R.id.input_first_name, "Alex");
        // An empty number gets its own required-field message, distinct from the too-short message
        // above.
        type(main, R.id.input_contact_number, "");
        main.findViewById(R.id.next_button).performClick();
        waitUntil(() -> true);
        assertEquals(main.getString(R.string.contact_number_error), error(main, R.id.input_layout_contact_number));
        assertNull(main.findViewById(R.id.input_organization_name));

        // Seven digits pass where five failed, so the submit now moves on to the organization
        // step.
        type(main, R.id.input_contact_number, "5550123");
        next(main, R.id.input_organization_name);
        type(main, R.id.input_organization_name, "");
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.next_button).performClick();
        waitUntil(() -> true);
        assertEquals(main.getString(R.string.organization_name_error), error(main, R.id.input_layout_organization_name));
        // The same dialog is still the latest, so an empty organization name stops the submit at
        // validation and no update dialog appears.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void contactCardChecksRunInOrderAndBackLeadsToMain() {
        signIn("exhibitor@example.com", "secret123", MainActivity.class);
        // The card screen is built directly here, not through the drawer; signing in first makes
        // it load the signed-in user's card.
        ContactCardActivity card = Robolectric.buildActivity(ContactCardActivity.class).setup().get();
        openContactCard(card);
        // Each row is {field id, its TextInputLayout id, expected error string}, listed in the
        // order the checks must run.
        int[][] steps = {
                {R.id.input_first_name, R.id.input_layout_first_name, R.string.first_name_error},
                {R.id.input_last_name, R.id.input_layout_last_name, R.string.last_name_error},
                {R.id.input_email, R.id.input_layout_email, R.string.email_field_required_error},
                {R.id.input_designation, R.id.input_layout_designation, R.string.designation_error}};
        // All four fields are emptied first, so each tap can only report the first field still
        // empty; filling it moves the error on to the next row.
        for (int[] step : steps) type(card, step[0], "");
        for (int[] step : steps) {
            card.findViewById(R.id.continue_button).performClick();
            assertEquals(card.getString(step[2]), error(card, step[1]));
            // Email gets "alex@", which is non-empty but malformed, to reach the format check; the
            // other fields get "x", which passes the required-field check.
            type(card, step[0], step[0] == R.id.input_email ? "alex@" : "x");
            if (step[0] == R.id.input_email) {
                card.findViewById(R.id.continue_button).performClick();
                assertEquals(card.getString(R.string.invalid_email_string), error(card, R.id.input_layout_email));
                // The first-name error from the first round must be gone, so each tap clears the
                // error on a field that now passes.
                assertEquals("", error(card, R.id.input_layout_first_name));
                type(card, step[0], "alex@acme.example.com");
            }
        }
        // Back from the card screen must lead to MainActivity.
        card.onBackPressed();
        next(card, MainActivity.class);
    }

    @Test
    public void serverErrorsShowInTheErrorDialog() {
        MainActivity main = signIn("exhibitor@example.com", "secret123", MainActivity.class);
        openProfile(main);
        next(main, R.id.input_organization_name);
        // Sets up a 422 answer with this text for the profile update on /users/1; the error dialog
        // shows the server's text as is.
        server.failNext("/users/1", 422, "Phone is invalid");
        assertEquals("Phone is invalid", tapForDialog(main, R.id.next_button));

        ContactCardActivity card = Robolectric.buildActivity(ContactCardActivity.class).setup().get();
        openContactCard(card);
        // The same holds for the card update on /contact_cards.
        server.failNext("/contact_cards", 422, "Email is invalid");
        assertEquals("Email is invalid", tapForDialog(card, R.id.continue_button));

        // With no answer to the card's load (nothing listens on port 1), the error shows.
        System.setProperty("exhibitor.api.url", "http://127.0.0.1:1");
        // The latest dialog is noted before the new screen is built, so the error dialog can be
        // told apart from the earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(ContactCardActivity.class).setup();
        idleRequests();
        // With no response at all, the generic error_msg_unknown text is shown instead of a server
        // message.
        assertEquals(card.getString(R.string.error_msg_unknown), dialogMessage(before));
    }
}
