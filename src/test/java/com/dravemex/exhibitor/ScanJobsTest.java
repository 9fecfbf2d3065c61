/*
 * Tests the visitor scan flow. From an event's visitor list, the scan button or the bottom-nav
 * scan item asks for the camera and then opens QRScanningActivity, where each decoded code is
 * checked against the event. A matching visitor opens ScanCaptureActivity, which saves tags and a
 * note, and the visitor then shows on the list's scanned tab. Codes are fed straight into
 * handleResult after the scanner view's result handler is cleared. The view's camera and handler
 * fields are read by reflection to tell whether scanning is stopped or has resumed. Permission
 * answers reach the activity as activity results.
 */
package com.dravemex.exhibitor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dravemex.exhibitor.activity.MainActivity;
import com.dravemex.exhibitor.activity.QRScanningActivity;
import com.dravemex.exhibitor.activity.ScanCaptureActivity;
import com.dravemex.exhibitor.activity.VisitorListActivity;
import com.dravemex.exhibitor.model.TagModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.zbar.Result;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan a visitor's QR code, capture the scan. */
public class ScanJobsTest extends AppTestBase {

    private static final String TITLE = "Tech Expo 2027";

    /** Signs in and opens event 1's scanner with the extras the visitor list sends. */
    private static QRScanningActivity scanner() {
        // event_id goes in as the long 1L; the capture screen later receives it as the string "1".
        signIn("exhibitor@example.com", "secret123", MainActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRScanningActivity.class)
                .putExtra("event_id", 1L).putExtra("event_title", TITLE);
        return Robolectric.buildActivity(QRScanningActivity.class, intent).setup().get();
    }

    /** The scanner view's mCameraWrapper (null while the camera is stopped) or mResultHandler. */
    private static <T> T reader(QRScanningActivity scanner, String field) {
        // The cast to T is unchecked, so a wrong type only shows up where the caller uses the
        // value.
        return ReflectionHelpers.getField(scanner.findViewById(R.id.qr_reader), field);
    }

    /** Hands a decoded code over as the library does: it drops its handler, then calls handleResult. */
    private static void scan(QRScanningActivity scanner, String contents) {
        // With mResultHandler cleared first, a later check that the field holds the scanner again
        // shows that scanning resumed.
        ReflectionHelpers.setField(scanner.findViewById(R.id.qr_reader), "mResultHandler", null);
        Result result = new Result();
        result.setContents(contents);
        scanner.handleResult(result);
    }

    /** Answers the pending camera request as the system's permission dialog does. */
    private static void answerPermission(Activity activity, int result) {
        // getNextStartedActivity takes the permission request intent off the started-activity
        // queue, so a later peek sees only activities that the answer itself started.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /** The tags the field offers; its filter answers asynchronously, so callers wait on it. */
    private static List<String> suggestions(AutoCompleteTextView field) {
        List<String> names = new ArrayList<>();
        // Each adapter item is cast to TagModel; the list is rebuilt on every call, so a waitUntil
        // around it sees the filter's latest result.
        for (int i = 0; i < field.getAdapter().getCount(); i++) names.add(((TagModel) field.getAdapter().getItem(i)).getName());
        return names;
    }

    private static Fragment tab(VisitorListActivity list, int index) {
        // Only a fragment whose view exists counts, so this returns null until that page is
        // created and callers must wait for it.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("tabIndex") == index && f.getView() != null) return f;
        }
        return null;
    }

    @Test
    public void scanButtonAsksForTheCameraThenAScanIsRecorded() {
        signIn("exhibitor@example.com", "secret123", MainActivity.class);
        // Opens the list for event 1 with the title, status and time extras the list takes.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VisitorListActivity.class).putExtra("event_id", 1L)
                .putExtra("event_title", TITLE).putExtra("event_status", "published").putExtra("event_time", "12 Jan 2027 - 14 Jan 2027");
        VisitorListActivity list = Robolectric.buildActivity(VisitorListActivity.class, open).setup().get();
        waitUntil(() -> tab(list, 0) != null);
        Fragment all = tab(list, 0);

        all.getView().findViewById(R.id.scan_fab).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        // The support library puts a fragment index in the upper 16 bits of a permission request
        // code made from a fragment, so only the low 16 bits are compared with 131.
        assertEquals(131, asked.requestCode & 0xffff);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        answerPermission(list, PERMISSION_DENIED);
        // A denied camera gives the service-unavailable toast, and the null peek confirms that
        // nothing was started.
        assertEquals(list.getString(R.string.error_service_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).peekNextStartedActivity());

        all.getView().findViewById(R.id.scan_fab).performClick();
        // Granting at the application as well makes later permission checks agree with the granted
        // answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermission(list, PERMISSION_GRANTED);
        Intent fromButton = shadowOf(list).getNextStartedActivity();
        // The bottom-nav scan item must start the same scanner; getNextStartedActivity already
        // took the button's intent, so the peek below sees only this one.
        list.<BottomNavigationView>findViewById(R.id.evet_bottom_nav).setSelectedItemId(R.id.navigation_scanqr);
        for (Intent intent : new Intent[]{fromButton, shadowOf(list).peekNextStartedActivity()}) {
            assertEquals(QRScanningActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(1L, intent.getLongExtra("event_id", 0));
            assertEquals(TITLE, intent.getStringExtra("event_title"));
        }
        QRScanningActivity scanner = next(list, QRScanningActivity.class);

        scan(scanner, "E1_V114");
        waitUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent capture = shadowOf(scanner).peekNextStartedActivity();
        next(scanner, ScanCaptureActivity.class);
        // The code E1_V114 names event 1 and visitor 114, which the capture intent carries as the
        // strings "1" and "114".
        assertEquals("1", capture.getStringExtra("event_id"));
        assertEquals("114", capture.getStringExtra("visitor_id"));
        assertEquals(TITLE, capture.getStringExtra("event_title"));
        assertTrue(Long.parseLong(capture.getStringExtra("scan_id")) > 214); // a new scan
        // The scanner closes once it hands over to the capture screen.
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void captureSavesNoteAndTagsThenListsTheScan() {
        QRScanningActivity scanner = scanner();
        scan(scanner, "E1_V114");
        ScanCaptureActivity capture = next(scanner, ScanCaptureActivity.class);
        // Visitor details arrive later, so the test waits for a non-empty name before checking
        // them.
        waitUntil(() -> text(capture, R.id.visitor_name_text).length() > 0);
        assertEquals("Benjamin Clark", text(capture, R.id.visitor_name_text));
        assertEquals("Mathematics", text(capture, R.id.major_text));
        AutoCompleteTextView tags = capture.findViewById(R.id.input_tags);
        RecyclerView chips = capture.findViewById(R.id.tags_recycler_view);
        waitUntil(() -> suggestions(tags).equals(Arrays.asList("Hot lead", "Follow up", "Partner", "VIP")));

        // Picks position 1 of the suggestions, "Follow up", as a tap on the dropdown would.
        tags.getOnItemClickListener().onItemClick(null, null, 1, 1);
        typeAndTapRightIcon(tags, "Booth visit");
        // Chips keep the order they were added in, picked tag first and typed tag second; the
        // picked tag then drops out of the suggestions.
        assertEquals(Arrays.asList("Follow up", "Booth visit"), rowTexts(chips, R.id.chip_text));
        waitUntil(() -> suggestions(tags).equals(Arrays.asList("Hot lead", "Partner", "VIP")));
        // Removing chip 0 ("Follow up") puts that tag back among the suggestions.
        chips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chip_remove_image).performClick();
        assertEquals(Arrays.asList("Booth visit"), rowTexts(chips, R.id.chip_text));
        waitUntil(() -> suggestions(tags).contains("Follow up"));

        capture.<TextView>findViewById(R.id.input_note).setText("Met at the booth");
        capture.findViewById(R.id.save_button).performClick();
        idleRequests();
        assertEquals("Visitor details saved successfully", dialogMessage(null));
        ShadowDialog.getLatestDialog().findViewById(R.id.action_button).performClick();
        VisitorListActivity list = next(capture, VisitorListActivity.class);
        // The success dialog's action returns to the visitor list on page 1, the scanned tab.
        assertEquals(1, list.<ViewPager>findViewById(R.id.viewpager).getCurrentItem());
        waitUntil(() -> tab(list, 1) != null && "13 visitors scanned".equals(
                tab(list, 1).getView().<TextView>findViewById(R.id.visitors_count_text).getText().toString()));
        // The scanned tab's count and row 0 both show the visitor just saved.
        RecyclerView scanned = tab(list, 1).getView().findViewById(R.id.visitors_recycler_view);
        assertEquals("Benjamin Clark", ((TextView) scanned.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.visitor_name_text)).getText().toString());
    }

    @Test
    public void onlyCodesShapedForThisEventAreRecorded() {
        QRScanningActivity scanner = scanner();
        // Waits for the camera wrapper to exist, so a later null shows the camera was stopped
        // rather than never started.
        waitUntil(() -> reader(scanner, "mCameraWrapper") != null);
        Dialog before = ShadowDialog.getLatestDialog();
        // Each code breaks the expected shape: no visitor digits, lowercase letters, a dash, a
        // trailing space, a prefix, or a letter among the digits. Each gets only a toast, scanning
        // resumes, and no dialog appears.
        for (String code : new String[]{"E1_V", "e1_v114", "E1-V114", "E1_V114 ", "QR E1_V114", "E1_V11A"}) {
            scan(scanner, code);
            assertEquals(code, scanner.getString(R.string.invalid_qr_error), ShadowToast.getTextOfLatestToast());
            assertSame(code, scanner, reader(scanner, "mResultHandler")); // scanning resumes
        }
        assertSame(before, ShadowDialog.getLatestDialog());

        scan(scanner, "E11_V114"); // event 11, not event 1
        // A well-formed code for another event instead shows a dialog naming this event's title
        // and stops the camera until the dialog is dismissed.
        assertEquals(scanner.getString(R.string.qr_not_match_error) + " " + TITLE, dialogMessage(before));
        assertNull(reader(scanner, "mCameraWrapper"));
        Dialog notThisEvent = ShadowDialog.getLatestDialog();
        notThisEvent.findViewById(R.id.action_button).performClick();
        // Dismissing the dialog restarts the camera and gives the result handler back to the
        // scanner.
        waitUntil(() -> reader(scanner, "mCameraWrapper") != null && reader(scanner, "mResultHandler") == scanner);

        // A well-formed code for this event still goes to the server. The not-found answer is
        // shown as is, trailing newline included, and the scanner stays open without starting
        // anything.
        scan(scanner, "E1_V1140"); // visitor 1140, not 114
        idleRequests();
        assertEquals("Visitor not found\n", dialogMessage(notThisEvent));
        assertNull(shadowOf(scanner).peekNextStartedActivity());
        assertFalse(scanner.isFinishing());

        // No answer at all (the server is gone) shows the generic error.
        Dialog notFound = ShadowDialog.getLatestDialog();
        notFound.findViewById(R.id.action_button).performClick();
        // Stopping the server leaves the visitor lookup with no response at all.
        server.stop();
        scan(scanner, "E1_V101");
        idleRequests();
        assertEquals(scanner.getString(R.string.error_msg_unknown), dialogMessage(notFound));
    }

    @Test
    public void typedTagsAreCheckedAndAllTagsAreSentWithIndexedKeys() {
        QRScanningActivity scanner = scanner();
        scan(scanner, "E1_V101"); // scan 201: Hot lead and VIP, a note
        ScanCaptureActivity capture = next(scanner, ScanCaptureActivity.class);
        RecyclerView chips = capture.findViewById(R.id.tags_recycler_view);
        AutoCompleteTextView tags = capture.findViewById(R.id.input_tags);
        // Scan 201 already has two tags shown as chips, so only the other two tags remain as
        // suggestions.
        waitUntil(() -> chips.getAdapter().getItemCount() == 2);
        assertEquals("Wants a demo next week", text(capture, R.id.input_note));
        waitUntil(() -> suggestions(tags).equals(Arrays.asList("Follow up", "Partner")));

        // Typed names are compared with chips ignoring case, so "vip" and "HOT LEAD" are dropped
        // as duplicates. Blank input is ignored, "Expo lead" is added, and "EXPO LEAD" then
        // duplicates it.
        for (String name : new String[]{"vip", "HOT LEAD", "  ", "Expo lead", "EXPO LEAD"}) typeAndTapRightIcon(tags, name);
        assertEquals(Arrays.asList("Hot lead", "VIP", "Expo lead"), rowTexts(chips, R.id.chip_text));
        // Removes row 1, "VIP", before the new note is saved.
        chips.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chip_remove_image).performClick();
        capture.<TextView>findViewById(R.id.input_note).setText("Call back in May");
        capture.findViewById(R.id.save_button).performClick();
        idleRequests();
        dialogMessage(null);

        // Building the capture screen again from the same intent loads the saved scan, showing
        // what the save stored.
        ScanCaptureActivity again = Robolectric.buildActivity(ScanCaptureActivity.class, capture.getIntent()).setup().get();
        RecyclerView saved = again.findViewById(R.id.tags_recycler_view);
        waitUntil(() -> saved.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Hot lead", "Expo lead"), rowTexts(saved, R.id.chip_text));
        assertEquals("Call back in May", text(again, R.id.input_note));
        // The removed tag "VIP" is offered again as a suggestion.
        waitUntil(() -> suggestions(again.findViewById(R.id.input_tags)).contains("VIP"));

        // With the visitor's detail failed there are no suggestions; a typed tag still comes off.
        server.failNext("scan_capture_visitor_detail", 500, "Server unavailable");
        ScanCaptureActivity failed = Robolectric.buildActivity(ScanCaptureActivity.class, capture.getIntent()).setup().get();
        idleRequests();
        // Typed tags do not depend on the suggestions, so one can still be added and then removed,
        // leaving zero chips.
        typeAndTapRightIcon(failed.findViewById(R.id.input_tags), "Expo lead");
        RecyclerView typed = failed.findViewById(R.id.tags_recycler_view);
        assertEquals(Arrays.asList("Expo lead"), rowTexts(typed, R.id.chip_text));
        typed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chip_remove_image).performClick();
        assertEquals(0, typed.getAdapter().getItemCount());
    }
}
