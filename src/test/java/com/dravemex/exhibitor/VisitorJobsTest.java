/*
 * Drives the exhibitor app through Robolectric against the `server` that AppTestBase provides: the
 * events list, the three visitor tabs of an event, the filter screen, shortlisting from the list
 * and the visitor detail screen. `server.failNext` makes the next matching request fail, which
 * reaches the error dialogs, retry buttons and footer errors. Screens started for a result are
 * built by `openForResult`, which records the request in `mRequest`. `returnResult` later hands
 * the child's result back with that same request, so each `openFilter` or `openDetail` must come
 * before its matching `returnResult`.
 */
package com.dravemex.exhibitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravemex.exhibitor.activity.AttachmentViewerActivity;
import com.dravemex.exhibitor.activity.ExhibitorSettingActivity;
import com.dravemex.exhibitor.activity.FilterActivity;
import com.dravemex.exhibitor.activity.MainActivity;
import com.dravemex.exhibitor.activity.ToolbarTitleActivity;
import com.dravemex.exhibitor.activity.VisitorDetailActivity;
import com.dravemex.exhibitor.activity.VisitorListActivity;
import com.dravemex.exhibitor.model.TagModel;
import com.dravemex.exhibitor.model.VisitorModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events, event visitors, filter, shortlist from the list, visitor detail. */
public class VisitorJobsTest extends AppTestBase {

    /**
     * Intent of the last activity started for a result, kept by openForResult; each new
     * openForResult overwrites it, so returnResult always answers the most recent request.
     */
    private Intent mRequest;

    @Test
    public void eventsLoadPageByPageRetryFailedPagesAndOpenTheEventsVisitors() {
        // The first events request fails, so the fragment shows its error layout with the server's
        // message before the retry click loads page one.
        server.failNext("/exhibitor/events", 500, "Events are down");
        MainActivity main = signIn("exhibitor@example.com", "secret123", MainActivity.class);
        waitUntil(() -> main.findViewById(R.id.error_layout) != null && main.findViewById(R.id.error_layout).isShown());
        assertEquals("Events are down", texts(main.findViewById(R.id.fragment_container), R.id.error_txt_cause));
        main.findViewById(R.id.error_btn_retry).performClick();
        RecyclerView events = main.findViewById(R.id.events_recycler_view);
        waitUntil(() -> count(events) == 11); // 10 events and the loading footer
        assertEquals("Tech Expo 2027|Expo Centre, Hall A|12 Jan 2027 - 14 Jan 2027|Live now", texts(row(events, 0),
                R.id.event_title_text, R.id.event_venue_text, R.id.event_dates_text, R.id.event_status_text));
        row(events, 2).performClick();
        Intent open = next(main, VisitorListActivity.class).getIntent();
        assertEquals("3 Future Mobility Fair coming_soon 10 Mar 2027 - 12 Mar 2027", open.getLongExtra("event_id", 0) + " "
                + open.getStringExtra("event_title") + " " + open.getStringExtra("event_status") + " " + open.getStringExtra("event_time"));
        // A row is only bound once it is laid out, so the list scrolls to it before row() can read
        // it; event 4 is past and shows "Ended" in the red text colour.
        events.scrollToPosition(3);
        idleRequests();
        TextView ended = row(events, 3).findViewById(R.id.event_status_text);
        assertEquals("Ended", ended.getText().toString());
        assertEquals(main.getResources().getColor(R.color.red_text_color), ended.getCurrentTextColor());

        // Queued before scrolling to the footer, so the load of page two fails and the footer
        // swaps its spinner for the message and a retry button.
        server.failNext("/exhibitor/events", 500, "Page two failed");
        events.scrollToPosition(10);
        waitUntil(() -> row(events, 10) != null && row(events, 10).findViewById(R.id.loadmore_errorlayout).isShown());
        assertEquals("Page two failed", texts(row(events, 10), R.id.loadmore_errortxt));
        row(events, 10).findViewById(R.id.loadmore_retry).performClick();
        waitUntil(() -> count(events) == 13); // page 2 holds 3 events: the last page, no footer
        // Scrolling to the end after the last page must not start another load: the count stays 13
        // and position 10 still holds page two's first event.
        events.scrollToPosition(12);
        idleRequests();
        assertEquals(13, count(events));
        assertEquals("Cloud Conference", texts(row(events, 10), R.id.event_title_text)); // page 2 again, not page 3
    }

    @Test
    public void anExhibitorInvitedToNoEventsSeesTheEmptyState() {
        // This account's sign-in is awaited on ToolbarTitleActivity, so MainActivity is built by
        // hand afterwards to load its events.
        signIn("newexhibitor@example.com", "secret123", ToolbarTitleActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.findViewById(R.id.error_layout) != null && main.findViewById(R.id.error_layout).isShown());
        assertEquals("Looks like you haven't been invited to any events yet.",
                texts(main.findViewById(R.id.fragment_container), R.id.error_txt_cause));
    }

    @Test
    public void eventVisitorsShowThreeTabsWithCountsAndComingSoon() {
        VisitorListActivity list = openEvent(1, "published");
        assertEquals("Displaying 14 visitors", texts(tab(list, 0), R.id.visitors_count_text));
        RecyclerView all = list(tab(list, 0));
        // 10 visitors of the first page plus the loading footer; scrolling to the footer loads the
        // remaining 4, and with no further page the footer goes, giving 14.
        assertEquals(11, count(all));
        all.scrollToPosition(10);
        waitUntil(() -> count(all) == 14);
        assertEquals("12 visitors scanned|James White", texts(select(list, 1), R.id.visitors_count_text) + "|"
                + texts(row(list(tab(list, 1)), 0), R.id.visitor_name_text));
        assertEquals("3 profiles shortlisted", texts(select(list, 2), R.id.visitors_count_text));
        assertTrue(list.findViewById(R.id.toolbar_icon).isShown()); // event 1 has interests
        list.findViewById(R.id.toolbar_icon).performClick();
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(ExhibitorSettingActivity.class.getName() + " 1", settings.getComponent().getClassName() + " " + settings.getLongExtra("event_id", 0));

        // For a coming_soon event the scanned tab shows the coming-soon text followed by the
        // event_time extra in brackets, "(the time)" as openEvent sends it, and hides the filter
        // icon and scan button.
        VisitorListActivity soon = openEvent(3, "coming_soon");
        View scanned = select(soon, 1);
        assertEquals(soon.getString(R.string.coming_soon_event_string) + "\n\n(the time)", texts(scanned, R.id.error_txt_cause));
        assertTrue(scanned.findViewById(R.id.image_icon).isShown());
        assertEquals(View.GONE, scanned.findViewById(R.id.filter_image).getVisibility());
        assertEquals(View.GONE, scanned.findViewById(R.id.scan_fab).getVisibility());
    }

    @Test
    public void filterByTagsAndKeywordReloadsTheList() {
        VisitorListActivity list = openEvent(1, "published");
        FilterActivity filter = openFilter(list);
        AutoCompleteTextView tags = filter.findViewById(R.id.input_tags);
        RecyclerView chips = filter.findViewById(R.id.tags_recycler_view);
        // Four tag suggestions at first; a picked tag becomes a chip and leaves the suggestions (4
        // to 3), and removing its chip puts it back (3 to 4).
        assertEquals(4, tags.getAdapter().getCount());
        pick(tags, "Hot lead");
        assertEquals(1, count(chips));
        assertEquals(3, tags.getAdapter().getCount());
        row(chips, 0).findViewById(R.id.chip_remove_image).performClick();
        assertEquals(4, tags.getAdapter().getCount());
        pick(tags, "Hot lead");
        pick(tags, "VIP");
        filter.findViewById(R.id.apply_button).performClick();
        // Apply finishes with result code 11011 and the chosen tag ids in pick order, "1,4" for
        // Hot lead then VIP.
        assertEquals(11011, shadowOf(filter).getResultCode());
        assertEquals("1,4", shadowOf(filter).getResultIntent().getStringExtra("filter_tags"));
        returnResult(list, filter);
        RecyclerView all = list(tab(list, 0));
        assertEquals("Olivia Brown|Emma Jones|Ethan Moore", texts(row(all, 0), R.id.visitor_name_text) + "|"
                + texts(row(all, 1), R.id.visitor_name_text) + "|" + texts(row(all, 2), R.id.visitor_name_text));
        assertEquals("Displaying 3 visitors", texts(tab(list, 0), R.id.visitors_count_text));

        filter = openFilter(list);
        assertEquals(2, count(filter.findViewById(R.id.tags_recycler_view))); // current tags preselected
        // A keyword that matches no visitor leaves tab 0 with its "No record found" error instead
        // of rows.
        filter.<EditText>findViewById(R.id.input_keyword).setText("zzz");
        filter.findViewById(R.id.apply_button).performClick();
        returnResult(list, filter);
        assertEquals("No record found", texts(tab(list, 0), R.id.error_txt_cause));

        filter = openFilter(list);
        // The filter reopens with the last keyword filled in; leaving by the up arrow returns code
        // -2, and the list keeps its earlier result.
        assertEquals("zzz", filter.<EditText>findViewById(R.id.input_keyword).getText().toString());
        filter.onSupportNavigateUp();
        assertEquals(-2, shadowOf(filter).getResultCode());
        returnResult(list, filter);
        assertEquals("No record found", texts(tab(list, 0), R.id.error_txt_cause)); // unchanged
    }

    @Test
    public void starShortlistsThroughTheServerAndTheShortlistTabDropsUnstarredVisitors() {
        VisitorListActivity list = openEvent(1, "published");
        RecyclerView all = list(tab(list, 0));
        row(all, 1).findViewById(R.id.short_list_image).performClick(); // Liam Smith
        // The star only turns to ic_star after the shortlist request answers, hence the wait.
        waitUntil(() -> star(row(all, 1)) == R.drawable.ic_star);
        // The un-shortlist request fails with 422, so a dialog shows the server's message and the
        // row keeps its filled star.
        server.failNext("/exhibitor/scans", 422, "Shortlisting is closed");
        row(all, 1).findViewById(R.id.short_list_image).performClick();
        assertEquals("Shortlisting is closed", dialogMessage(ShadowDialog.getLatestDialog()));
        assertEquals(R.drawable.ic_star, star(row(all, 1)));

        RecyclerView shortlisted = list(select(list, 2));
        // 4 = the 3 seeded shortlisted visitors plus Liam Smith, starred above.
        assertEquals("4 profiles shortlisted", texts(tab(list, 2), R.id.visitors_count_text));
        row(shortlisted, 0).findViewById(R.id.short_list_image).performClick(); // Ava Davis
        waitUntil(() -> count(shortlisted) == 3);
        assertEquals("3 profiles shortlisted", texts(tab(list, 2), R.id.visitors_count_text));
        // Worked count: 3 after Ava Davis, then Emma Jones unstarred on her detail screen and
        // returned drops it to 2, then Liam Smith's unstar below leaves only Olivia Brown.
        row(shortlisted, 0).performClick(); // Emma Jones, unstarred on her detail screen
        VisitorDetailActivity detail = openDetail(list);
        detail.findViewById(R.id.short_list_image).performClick();
        idleRequests();
        detail.onBackPressed();
        returnResult(list, detail);
        row(shortlisted, 0).findViewById(R.id.short_list_image).performClick(); // Liam Smith
        waitUntil(() -> count(shortlisted) == 1);
        assertEquals("Olivia Brown|1 profile shortlisted", texts(row(shortlisted, 0), R.id.visitor_name_text) + "|"
                + texts(tab(list, 2), R.id.visitors_count_text));
    }

    @Test
    public void visitorDetailShowsTheProfileAndEditsTagsNoteAndShortlist() {
        VisitorListActivity list = openEvent(1, "published");
        RecyclerView all = list(tab(list, 0));
        row(all, 0).performClick(); // Olivia Brown, shortlisted
        VisitorDetailActivity detail = openDetail(list);
        RecyclerView fields = detail.findViewById(R.id.visitor_recycler_view);
        assertEquals("Olivia Brown|Computer Science", texts(detail.findViewById(R.id.header_container), R.id.visitor_name_text, R.id.visitor_major_text));
        assertEquals(R.drawable.ic_star, headerStar(detail));
        // Field rows pair a label with a value; an attachment value reads "View Attachment", and
        // tapping it opens the viewer with the raw URL.
        assertEquals("City|Berlin|Open to job offers|Yes|CV|View Attachment", texts(row(fields, 0), R.id.label_text, R.id.value_text)
                + "|" + texts(row(fields, 1), R.id.label_text, R.id.value_text) + "|" + texts(row(fields, 2), R.id.label_text, R.id.value_text));
        row(fields, 2).findViewById(R.id.value_text).performClick();
        AttachmentViewerActivity viewer = next(detail, AttachmentViewerActivity.class);
        assertEquals("https://app.visitor-portal.example/uploads/cv.pdf?version=2", viewer.getIntent().getStringExtra("attachment_url"));
        // The WebView loads the Google Drive viewer with the attachment URL percent-encoded as one
        // query value, e.g. ":" as %3A, "/" as %2F, "?" as %3F and "=" as %3D.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=https%3A%2F%2Fapp.visitor-portal.example%2Fuploads%2Fcv.pdf%3Fversion%3D2",
                shadowOf(viewer.<WebView>findViewById(R.id.web_view)).getLastLoadedUrl());

        // The note and the tag chips live in the last row of the fields list, which footer()
        // returns.
        assertEquals("Wants a demo next week", texts(footer(fields), R.id.input_note));
        assertEquals("Hot lead|VIP", chips(fields));
        footer(fields).findViewById(R.id.add_tag_text).performClick();
        pick(footer(fields).findViewById(R.id.input_tags), "Partner");
        idleRequests(); // adding a tag reloads the detail
        assertEquals("Hot lead|Partner|VIP", chips(fields));
        AutoCompleteTextView input = footer(fields).findViewById(R.id.input_tags);
        input.setText("Brand new"); // then a tap on the field's right-hand icon
        // An ACTION_UP two pixels inside the field's right edge, 5 pixels down, lands on its
        // right-hand icon, which adds the typed name as a new tag.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, input.getRight() - 2, 5, 0));
        idleRequests();
        idleRequests();
        assertEquals("Hot lead|Partner|VIP|Brand new", chips(fields));
        // Removes the first chip, Hot lead.
        row(footer(fields).findViewById(R.id.tags_recycler_view), 0).findViewById(R.id.chip_remove_image).performClick();
        idleRequests();
        assertEquals("Partner|VIP|Brand new", chips(fields));
        View footer = footer(fields);
        // The first tap makes the note editable, the second saves it and disables the field again.
        footer.findViewById(R.id.edit_note_icon).performClick();
        footer.<EditText>findViewById(R.id.input_note).setText("Call back Monday");
        footer.findViewById(R.id.edit_note_icon).performClick();
        assertTrue(!footer.findViewById(R.id.input_note).isEnabled());
        idleRequests();

        // The first un-shortlist fails and shows the dialog; the second succeeds and the header
        // star turns to ic_star_border.
        server.failNext("/exhibitor/scans", 422, "Shortlisting is closed");
        detail.findViewById(R.id.short_list_image).performClick();
        assertEquals("Shortlisting is closed", dialogMessage(ShadowDialog.getLatestDialog()).trim());
        detail.findViewById(R.id.short_list_image).performClick();
        waitUntil(() -> headerStar(detail) == R.drawable.ic_star_border);
        detail.onBackPressed();
        // Back from the detail screen finishes with result code 1122, and after returnResult the
        // list row shows the outline star as well.
        assertEquals(1122, shadowOf(detail).getResultCode());
        returnResult(list, detail);
        assertEquals(R.drawable.ic_star_border, star(row(all, 0)));

        row(all, 0).performClick(); // the server kept the note and the tags
        RecyclerView again = openDetail(list).findViewById(R.id.visitor_recycler_view);
        assertEquals("Call back Monday", texts(footer(again), R.id.input_note));
        assertEquals("Partner|VIP|Brand new", chips(again));
    }

    /** Signs in, then opens the event's visitors with the extras EventsFragment sends. */
    private static VisitorListActivity openEvent(long id, String status) {
        signIn("exhibitor@example.com", "secret123", MainActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitorListActivity.class).putExtra("event_id", id)
                .putExtra("event_title", "Event " + id).putExtra("event_status", status).putExtra("event_time", "the time");
        VisitorListActivity list = Robolectric.buildActivity(VisitorListActivity.class, intent).setup().get();
        // Waits until the first tab's fragment has a view and its list has rows, then idles so the
        // requests it started have finished.
        waitUntil(() -> tab(list, 0) != null && count(list(tab(list, 0))) > 0);
        idleRequests();
        return list;
    }

    /**
     * Finds the tab's view through the fragment whose "tabIndex" argument equals index; null while
     * that fragment or its view does not exist yet, which the waitUntil checks rely on.
     */
    private static View tab(VisitorListActivity list, int index) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("tabIndex") == index && f.getView() != null) return f.getView();
        }
        return null;
    }

    /**
     * Selects the tab, then waits until it shows either rows or its error layout, the case for
     * empty and coming-soon tabs.
     */
    private static View select(VisitorListActivity list, int index) {
        list.<TabLayout>findViewById(R.id.profile_tabs).getTabAt(index).select();
        waitUntil(() -> tab(list, index) != null && (count(list(tab(list, index))) > 0
                || tab(list, index).findViewById(R.id.error_layout).isShown()));
        idleRequests();
        return tab(list, index);
    }

    private FilterActivity openFilter(VisitorListActivity list) {
        // The filter icon sits on the first tab; the filter screen is ready once its tag field has
        // an adapter, that is once the tags have loaded.
        tab(list, 0).findViewById(R.id.filter_image).performClick();
        FilterActivity filter = openForResult(list, FilterActivity.class);
        waitUntil(() -> filter.<AutoCompleteTextView>findViewById(R.id.input_tags).getAdapter() != null);
        return filter;
    }

    private VisitorDetailActivity openDetail(VisitorListActivity list) {
        VisitorDetailActivity detail = openForResult(list, VisitorDetailActivity.class);
        // The header is only shown once the visitor's details have loaded.
        waitUntil(() -> detail.findViewById(R.id.header_container).isShown());
        return detail;
    }

    private <T extends Activity> T openForResult(Activity from, Class<T> type) {
        // peek waits without consuming the started intent; get then takes it, so a later call sees
        // the next started activity rather than this one.
        waitUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        mRequest = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), mRequest.getComponent().getClassName());
        return Robolectric.buildActivity(type, mRequest).setup().get();
    }

    /** Hands the finished screen's result back as the system does: as a parcelled copy. */
    private void returnResult(Activity from, Activity child) {
        // The child must have called finish, or it has no result to hand back.
        assertTrue(child.isFinishing());
        Parcel parcel = Parcel.obtain();
        // The result Intent is written to a Parcel and read back, rewinding to position 0 first,
        // so the list screen gets a copy rather than the child's own Intent object.
        shadowOf(child).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Parcelled app classes among the extras can only be rebuilt with the app's class loader,
        // taken here from VisitorModel.
        copy.setExtrasClassLoader(VisitorModel.class.getClassLoader());
        shadowOf(from).receiveResult(mRequest, shadowOf(child).getResultCode(), copy);
        idleRequests();
    }

    /** Picks the named suggestion from the field's open drop-down. */
    private static void pick(AutoCompleteTextView field, String name) {
        // Focus and an open drop-down are needed before a list selection can be set; every item
        // whose TagModel name equals name is selected in turn, so the last match is the one
        // completed.
        field.requestFocus();
        field.showDropDown();
        idleRequests();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (((TagModel) field.getAdapter().getItem(i)).getName().equals(name)) field.setListSelection(i);
        }
        field.performCompletion();
        idleRequests();
    }

    private static int count(RecyclerView list) {
        // 0 while no adapter is set, so wait conditions can poll a list before its first load
        // without throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static RecyclerView list(View tab) {
        return tab.findViewById(R.id.visitors_recycler_view);
    }

    private static View row(RecyclerView list, int position) {
        // Null when nothing is bound at that position, e.g. rows not yet scrolled into view, or -1
        // from footer() on an empty list.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static View footer(RecyclerView fields) {
        return row(fields, count(fields) - 1);
    }

    /**
     * The chip names of the detail footer joined with "|" in list order, "" when there are no
     * chips.
     */
    private static String chips(RecyclerView fields) {
        RecyclerView chips = footer(fields).findViewById(R.id.tags_recycler_view);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count(chips); i++) names.append(i == 0 ? "" : "|").append(texts(row(chips, i), R.id.chip_text));
        return names.toString();
    }

    private static int star(View row) {
        // The resource id the row's star drawable was created from, e.g. R.drawable.ic_star; the
        // detail header's star is a background instead, which headerStar reads.
        return shadowOf(((ImageView) row.findViewById(R.id.short_list_image)).getDrawable()).getCreatedFromResId();
    }

    private static int headerStar(Activity detail) {
        return shadowOf(detail.findViewById(R.id.short_list_image).getBackground()).getCreatedFromResId();
    }
}
