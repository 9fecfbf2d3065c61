/*
 * Robolectric tests of the contact book against the in-process API server. They cover paging of
 * the contact list, the contact detail screen's two tabs, per-event tags and notes, filtering, and
 * retrying failed pages. One test also calls the contact-card data source directly. Each test
 * signs in, then drives views and waits on the main looper through AppTestBase helpers.
 * server.failNext sets up a failing answer, with a status and message, for a named endpoint. The
 * helpers here scroll rows into view and find fragment pages, because a RecyclerView only creates
 * holders for laid-out rows.
 */
package com.dravemex.exhibitor;

import android.arch.paging.PageKeyedDataSource;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dravemex.exhibitor.activity.AttachmentViewerActivity;
import com.dravemex.exhibitor.activity.ContactBookDetailActivity;
import com.dravemex.exhibitor.activity.FilterActivity;
import com.dravemex.exhibitor.activity.MainActivity;
import com.dravemex.exhibitor.fragment.ContactBookBasicDetailFragment;
import com.dravemex.exhibitor.fragment.ContactBookMoreInfoFragment;
import com.dravemex.exhibitor.model.ContactCardModel;
import com.dravemex.exhibitor.repository.NetworkState;
import com.dravemex.exhibitor.repository.Status;
import com.dravemex.exhibitor.repository.contactcard.ContactCardDataSource;
import com.dravemex.exhibitor.repository.contactcard.ContactCardDataSourceFactory;
import com.dravemex.exhibitor.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ContactBookJobsTest extends AppTestBase {

    /**
     * Reads from the whole window's decor view, so any view id in the activity can be read. The
     * texts are joined with "|".
     */
    private static String texts(android.app.Activity activity, int... ids) {
        return texts(activity.getWindow().getDecorView(), ids);
    }

    /** The row at a position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // scrollToPosition is repeated inside the wait because the holder exists only after
        // layout, and the wait idles the looper between tries.
        waitUntil(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(RecyclerView list) {
        // Returns -1 while no adapter is set, so a wait for a real count cannot match before the
        // adapter arrives.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The shown empty state's text, or null while it is hidden. */
    private static String emptyState(View root) {
        // Returns null rather than stale text while error_layout is hidden, so waits can compare
        // the result with equals.
        return root.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE ? texts(root, R.id.error_txt_cause) : null;
    }

    private static View page(ContactBookDetailActivity detail, Class<? extends Fragment> type) {
        // A one-element array lets the lambda hand out the fragment it matched. The match also
        // requires that fragment's view to exist already.
        Fragment[] found = new Fragment[1];
        waitUntil(() -> detail.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && (found[0] = f).getView() != null));
        return found[0].getView();
    }

    /** Signs in, opens the drawer's contacts item and waits for page 1. */
    private static MainActivity openContacts() {
        MainActivity main = signIn("exhibitor@example.com", "secret123", MainActivity.class);
        // Fires the drawer menu item as if tapped, without opening the drawer.
        main.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.nav_contacts, 0);
        // Eleven adapter items means the first page has arrived: ten contacts plus the footer row.
        waitUntil(() -> main.findViewById(R.id.contact_recycler_view) != null
                && count(main.findViewById(R.id.contact_recycler_view)) == 11);
        return main;
    }

    /** Taps the filter icon and hands back FilterActivity's result for a keyword. */
    private static void filter(MainActivity main, String keyword) {
        main.findViewById(R.id.filter_image).performClick();
        // Only the keyword is set. The tags extra is the empty string.
        Intent result = new Intent().putExtra("filter_keyword", keyword).putExtra("filter_tags", "");
        // Delivers the result with request code 11011 without running FilterActivity.
        // getNextStartedActivity also removes the started intent from the queue, so later checks
        // see only newer intents.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 11011, result);
    }

    @Test
    public void contactBookPagesOpensAContactAndFilters() {
        MainActivity main = openContacts();
        RecyclerView list = main.findViewById(R.id.contact_recycler_view);
        // 13 contacts, newest scan first: 10 rows and the loading footer, then page 2 on scroll.
        assertEquals("Charlotte Harris|Architect|Archform|charlotte.harris@example.com", texts(row(list, 0),
                R.id.contact_name_text, R.id.contact_designation, R.id.organization_name_text, R.id.contact_email_text));
        assertEquals("13 " + main.getString(R.string.visitor_scanned_string), texts(main, R.id.contacts_count_text));
        // Scrolling to row 10, the footer, starts the page 2 load. Afterwards 13 rows remain, so
        // the footer is gone.
        row(list, 10);
        waitUntil(() -> count(list) == 13);

        // Charlotte has no profile fields: header, tabs and both empty states, once a failed
        // event list is retried.
        server.failNext("exhibitor_event_dropdown", 500, "Events are unavailable");
        // Row 0 is Charlotte, the newest scan.
        row(list, 0).performClick();
        ContactBookDetailActivity detail = next(main, ContactBookDetailActivity.class);
        assertEquals("Charlotte Harris|Architect|Archform", texts(detail,
                R.id.visitor_name_text, R.id.job_title_text, R.id.current_employer_text));
        TabLayout tabs = detail.findViewById(R.id.visitor_tabs);
        assertEquals("Basic Details|More Info", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText());
        View basic = page(detail, ContactBookBasicDetailFragment.class);
        waitUntil(() -> detail.getString(R.string.visitor_profile_empty_state).equals(emptyState(basic)));
        View info = page(detail, ContactBookMoreInfoFragment.class);
        AppCompatSpinner events = info.findViewById(R.id.event_spinner);
        // The failed event list shows the server's message in the More Info empty state.
        waitUntil(() -> "Events are unavailable".equals(emptyState(info)));
        info.findViewById(R.id.error_btn_retry).performClick();
        // After the retry, the wait covers both the spinner's adapter and the hidden progress bar
        // before the empty state is read.
        waitUntil(() -> events.getAdapter() != null && info.findViewById(R.id.main_progress).getVisibility() == View.GONE);
        assertEquals(detail.getString(R.string.event_profile_empty_state), emptyState(info));

        // FilterActivity's result reloads from page 1 with the keyword and the "Hot lead" tag.
        main.findViewById(R.id.filter_image).performClick();
        Intent filterIntent = shadowOf(main).getNextStartedActivity();
        // The contact book opens FilterActivity with an empty event_id.
        assertEquals("", filterIntent.getStringExtra("event_id"));
        // FilterActivity is built from the very intent main started, so its result can be handed
        // back to main.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterIntent).setup().get();
        AppCompatAutoCompleteTextView tags = filter.findViewById(R.id.input_tags);
        waitUntil(() -> tags.getAdapter() != null);
        // Picks the first tag suggestion by calling the listener directly.
        tags.getOnItemClickListener().onItemClick(null, null, 0, 0);
        filter.<EditText>findViewById(R.id.input_keyword).setText("brown");
        filter.findViewById(R.id.apply_button).performClick();
        // Returns FilterActivity's own result code and intent to main.
        shadowOf(main).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Only Olivia Brown matches both filters, so the list shrinks to one row with no footer.
        waitUntil(() -> count(list) == 1 && texts(row(list, 0), R.id.contact_name_text).equals("Olivia Brown"));
    }

    @Test
    public void contactDetailShowsProfileAndEditsTagsAndNotePerEvent() {
        MainActivity main = openContacts();
        // Row 1 is a contact whose profile has answers.
        row(main.findViewById(R.id.contact_recycler_view), 1).performClick();
        ContactBookDetailActivity detail = next(main, ContactBookDetailActivity.class);

        RecyclerView basic = detail.findViewById(R.id.profile_recycler_view);
        // Three answers: text, a checkbox and a file.
        waitUntil(() -> count(basic) == 3);
        assertEquals("City|Berlin", texts(row(basic, 0), R.id.label_text, R.id.value_text));
        // The checkbox answer is shown as Yes.
        assertEquals("Yes", texts(row(basic, 1), R.id.value_text));
        row(basic, 2).findViewById(R.id.value_text).performClick();
        Intent attachment = shadowOf(detail).getNextStartedActivity();
        assertEquals(AttachmentViewerActivity.class.getName(), attachment.getComponent().getClassName());
        // The attachment viewer receives the full file URL with its query string kept.
        assertEquals("https://app.visitor-portal.example/uploads/cv.pdf?version=2", attachment.getStringExtra("attachment_url"));

        View footer = techExpoFooter(detail, "Wants a demo next week");
        RecyclerView chips = footer.findViewById(R.id.tags_recycler_view);
        EditText note = footer.findViewById(R.id.input_note);
        // This scan starts with two tags.
        assertEquals(2, count(chips));
        // Add "Follow up" from the suggestions, remove "Hot lead", save a new note.
        footer.<AppCompatAutoCompleteTextView>findViewById(R.id.input_tags).getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitUntil(() -> count(chips) == 3);
        row(chips, 0).findViewById(R.id.chip_remove_image).performClick();
        waitUntil(() -> count(chips) == 2);
        // A typed tag takes the id the server gave it, so it can be removed at once.
        typeAndTapRightIcon(footer.findViewById(R.id.input_tags), "Met at booth");
        waitUntil(() -> count(chips) == 3);
        row(chips, 2).findViewById(R.id.chip_remove_image).performClick();
        waitUntil(() -> count(chips) == 2);
        // The first tap enables the note field and the second saves it. The wait confirms the
        // field is disabled again and no dialog is still showing.
        footer.findViewById(R.id.edit_note_icon).performClick();
        note.setText("Call on Monday");
        footer.findViewById(R.id.edit_note_icon).performClick();
        waitUntil(() -> !note.isEnabled() && !ShadowDialog.getLatestDialog().isShowing());

        // Opening the contact again shows what the server saved for that event's scan.
        RecyclerView saved = techExpoFooter(Robolectric.buildActivity(ContactBookDetailActivity.class, detail.getIntent())
                .setup().get(), "Call on Monday").findViewById(R.id.tags_recycler_view);
        assertEquals(2, count(saved));
        // Hot lead and Met at booth are gone, leaving Follow up and VIP in that order.
        assertEquals("Follow up|VIP", texts(row(saved, 0), R.id.chip_text) + "|" + texts(row(saved, 1), R.id.chip_text));
    }

    /** Opens More Info, picks Tech Expo 2027 (scan 201) and returns its footer once it shows the note. */
    private static View techExpoFooter(ContactBookDetailActivity detail, String note) {
        // Index 1 is the More Info page.
        detail.<ViewPager>findViewById(R.id.viewpager).setCurrentItem(1);
        View page = page(detail, ContactBookMoreInfoFragment.class);
        AppCompatSpinner events = page.findViewById(R.id.event_spinner);
        RecyclerView info = page.findViewById(R.id.event_profile_recycler_view);
        // Newest scan first: Health Summit (scan 213, loaded first), then Tech Expo 2027.
        waitUntil(() -> count(info) == 4 && page.findViewById(R.id.main_progress).getVisibility() == View.GONE);
        // Index 1 is Tech Expo 2027. Passing false selects it without animation.
        events.setSelection(1, false);
        // Row 3 is the footer holding the tags and note. The wait ends once it shows the expected
        // note, which proves that scan's data is bound.
        waitUntil(() -> note.equals(texts(row(info, 3), R.id.input_note)));
        return row(info, 3);
    }

    /**
     * A failed page shows the server's text; a filter after it pages again; count 10: a page and a
     * footer; retry asks for the failed page again; no match: empty state.
     */
    @Test
    public void pagingFollowsTheCountAndRetriesAFailedPage() {
        MainActivity main = openContacts();
        RecyclerView list = main.findViewById(R.id.contact_recycler_view);
        // The next contact_book call fails. That call is page 2, started when row() scrolls to the
        // footer at row 10, so the footer shows its error layout.
        server.failNext("contact_book", 500, "Contacts are unavailable");
        waitUntil(() -> row(list, 10).findViewById(R.id.loadmore_errorlayout).getVisibility() == View.VISIBLE);
        // The keyword "s" reloads from page 1. Ten matches fill one page plus the footer, and the
        // count text starts with 10.
        filter(main, "s");
        waitUntil(() -> count(list) == 11 && texts(main, R.id.contacts_count_text).startsWith("10 "));

        // This time page 2 of the filtered list fails, and the footer shows the server's text.
        server.failNext("contact_book", 500, "Contacts are unavailable");
        waitUntil(() -> row(list, 10).findViewById(R.id.loadmore_errorlayout).getVisibility() == View.VISIBLE);
        assertEquals("Contacts are unavailable", texts(row(list, 10), R.id.loadmore_errortxt));
        // Retry requests page 2 again.
        row(list, 10).findViewById(R.id.loadmore_retry).performClick();
        // Page 2 is empty: the footer goes and paging ends.
        waitUntil(() -> count(list) == 10);

        // A keyword that matches nothing empties the list and shows the contact book empty state.
        filter(main, "zzz");
        waitUntil(() -> main.getString(R.string.contact_book_empty_state).equals(emptyState(main.findViewById(R.id.fragment_container))));
    }

    /** The paged contact-card data source through its factory, as the paging library calls it. */
    @Test
    public void pagedSourceLoadsPagesUntilAnEmptyOneAndReportsFailures() {
        MainActivity main = signIn("exhibitor@example.com", "secret123", MainActivity.class);
        // The token sign-in stored is the one the source sends with its requests.
        String token = SharedPreferenceManager.readFromPreference(main, "session_token", "");
        // Runnable::run is passed as the executor, so any work handed to it runs inline on the
        // calling thread.
        ContactCardDataSource source = (ContactCardDataSource) new ContactCardDataSourceFactory(Runnable::run, token).create();
        List<String> results = new ArrayList<>();
        source.loadInitial(new PageKeyedDataSource.LoadInitialParams<>(), new PageKeyedDataSource.LoadInitialCallback<Integer, ContactCardModel>() {
            @Override
            public void onResult(List<ContactCardModel> data, Integer previousPageKey, Integer nextPageKey) {
                // Each entry records the first name, page size and both page keys.
                results.add(data.get(0).getFirstName() + " " + data.size() + " " + previousPageKey + " " + nextPageKey);
            }
        });
        // The callback alone is not enough; the wait also needs the network state to reach LOADED.
        waitUntil(() -> results.size() == 1 && source.getNetworkState().getValue() == NetworkState.LOADED);
        PageKeyedDataSource.LoadCallback<Integer, ContactCardModel> after = new PageKeyedDataSource.LoadCallback<Integer, ContactCardModel>() {
            @Override
            public void onResult(List<ContactCardModel> data, Integer adjacentPageKey) {
                results.add(data.size() + " " + adjacentPageKey);
            }
        };
        source.loadAfter(new PageKeyedDataSource.LoadParams<>(2), after);
        waitUntil(() -> results.size() == 2);
        source.loadAfter(new PageKeyedDataSource.LoadParams<>(3), after);
        waitUntil(() -> results.size() == 3);
        // Page 1 has 10 rows, no previous key and next key 2. Page 2 has the last 3 rows and next
        // key 3. Page 3 is empty and its null key ends paging.
        assertEquals("[Charlotte 10 null 2, 3 3, 0 null]", results.toString());

        // The 422 message becomes the FAILED state's message. The callback is not called, so
        // results stays at 3.
        server.failNext("contact_book", 422, "Session expired");
        source.loadAfter(new PageKeyedDataSource.LoadParams<>(2), after);
        waitUntil(() -> ((NetworkState) source.getNetworkState().getValue()).getStatus() == Status.FAILED);
        assertEquals("Session expired", ((NetworkState) source.getNetworkState().getValue()).getMsg());
        assertEquals(3, results.size());
    }
}
