/*
 * Robolectric tests of an event's visitor list screen and the exhibitor settings screen it opens.
 * On the list screen they check the resources tab: how it lists, opens and reports failures for
 * event resources. On the settings screen they add, remove and save interest chips. Screens are
 * built from intents carrying the extras EventsFragment sends. Each step waits for the in-process
 * server's answers with idleRequests and waitUntil.
 */
package com.dravemex.exhibitor;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravemex.exhibitor.activity.ExhibitorSettingActivity;
import com.dravemex.exhibitor.activity.MainActivity;
import com.dravemex.exhibitor.activity.VisitorListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Event resources, exhibitor settings. */
public class EventResourcesSettingsJobsTest extends AppTestBase {

    /** Event's visitor list, opened with the extras EventsFragment sends. */
    private static VisitorListActivity visitorList(long eventId, String title) {
        // event_status and event_time are fixed values, and only the id and title change between
        // calls.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitorListActivity.class)
                .putExtra("event_id", eventId).putExtra("event_title", title)
                .putExtra("event_status", "published").putExtra("event_time", "12 Jan 2027 - 14 Jan 2027");
        return Robolectric.buildActivity(VisitorListActivity.class, intent).setup().get();
    }

    /** Chooses the resources item and waits for its list to load. */
    private static RecyclerView resources(VisitorListActivity list) {
        // Selecting the item shows the resources container. idleRequests lets its request finish
        // before the wait for the hidden progress bar.
        list.<BottomNavigationView>findViewById(R.id.evet_bottom_nav).setSelectedItemId(R.id.navigation_resources);
        idleRequests();
        waitUntil(() -> list.findViewById(R.id.resources_recycler_view) != null
                && list.findViewById(R.id.res_fragment_container).findViewById(R.id.main_progress).getVisibility() == View.GONE);
        return list.findViewById(R.id.resources_recycler_view);
    }

    private static String opened(VisitorListActivity list, RecyclerView resources, int position) {
        // A tap should start an ACTION_VIEW intent, and its data string is the URL that was
        // opened.
        resources.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static ExhibitorSettingActivity openSettings(VisitorListActivity list) {
        // Waits for the settings icon to become visible before tapping it.
        waitUntil(() -> list.findViewById(R.id.toolbar_icon).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.toolbar_icon).performClick();
        ExhibitorSettingActivity settings = next(list, ExhibitorSettingActivity.class);
        // Lets the settings screen's requests finish before its chips are read.
        idleRequests();
        return settings;
    }

    @Test
    public void resourcesItemListsAndOpensTheEventResources() {
        signIn("exhibitor@example.com", "secret123", MainActivity.class);
        VisitorListActivity list = visitorList(1, "Tech Expo 2027");
        // Switching to attendees and back to resources still leaves exactly two items, checked
        // below.
        resources(list);
        list.<BottomNavigationView>findViewById(R.id.evet_bottom_nav).setSelectedItemId(R.id.navigation_attendees);
        RecyclerView items = resources(list);
        TabLayout tabs = list.findViewById(R.id.resource_tabs);
        // A single Resources tab is shown.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Resources", tabs.getTabAt(0).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.vis_fragment_container).getVisibility());
        assertEquals(Arrays.asList("Exhibitor Manual", "Venue Map"), rowTexts(items, R.id.resource_title_text));
        assertEquals(Arrays.asList("Event Team", "Venue Office"), rowTexts(items, R.id.resource_author_text));
        assertEquals(Arrays.asList("01 Dec 2026", "05 Dec 2026"), rowTexts(items, R.id.resource_date_text));

        // the manual has both a file and an external URL; the map only a padded external URL
        assertEquals("https://files.example.com/resources/manual.pdf", opened(list, items, 0));
        assertEquals("https://example.com/venue-map", opened(list, items, 1));
        // With no app that opens the link, the screen says so instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Null as the previous dialog accepts any showing dialog.
        assertEquals(list.getString(R.string.resource_open_error), dialogMessage(null));

        list.<BottomNavigationView>findViewById(R.id.evet_bottom_nav).setSelectedItemId(R.id.navigation_attendees);
        assertEquals(View.VISIBLE, list.findViewById(R.id.vis_fragment_container).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.res_fragment_container).getVisibility());

        VisitorListActivity other = visitorList(2, "Event two"); // no resources
        assertEquals(0, resources(other).getAdapter().getItemCount());
        assertEquals(other.getString(R.string.resources_empty_state),
                ((TextView) other.findViewById(R.id.res_fragment_container).findViewById(R.id.error_txt_cause)).getText().toString());

        // With no answer at all (the server is gone), the generic error shows.
        server.stop();
        Dialog before = ShadowDialog.getLatestDialog();
        list.<BottomNavigationView>findViewById(R.id.evet_bottom_nav).setSelectedItemId(R.id.navigation_resources);
        // Passing the dialog captured just before makes dialogMessage wait for a newer one.
        assertEquals(list.getString(R.string.error_msg_unknown), dialogMessage(before));
    }

    @Test
    public void settingsEditAndSaveTheInterests() {
        signIn("exhibitor@example.com", "secret123", MainActivity.class);
        VisitorListActivity list = visitorList(1, "Tech Expo 2027");
        ExhibitorSettingActivity settings = openSettings(list);
        RecyclerView chips = settings.findViewById(R.id.interested_in_recycler_view);
        TextView field = settings.findViewById(R.id.input_interested_in);
        assertEquals(Arrays.asList("Robotics", "AI", "Cloud"), rowTexts(chips, R.id.chip_text)); // saved "Robotics,AI,Cloud"

        // Of these four inputs only the first "IoT" adds a chip. "AI" is already chosen, the blank
        // entry is ignored, and the second "IoT" is a duplicate.
        for (String interest : new String[]{"IoT", "AI", "  ", "IoT"}) typeAndTapRightIcon(field, interest);
        assertEquals(Arrays.asList("Robotics", "AI", "Cloud", "IoT"), rowTexts(chips, R.id.chip_text));
        // Position 1 is AI.
        chips.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chip_remove_image).performClick();
        assertEquals(Arrays.asList("Robotics", "Cloud", "IoT"), rowTexts(chips, R.id.chip_text));
        typeAndTapRightIcon(field, "AI"); // no longer chosen, so it can be added again
        assertEquals(Arrays.asList("Robotics", "Cloud", "IoT", "AI"), rowTexts(chips, R.id.chip_text));

        // The first save fails, and its dialog shows the server message followed by a newline.
        server.failNext("save_interested_in", 500, "Could not save interests");
        settings.findViewById(R.id.update_button).performClick();
        idleRequests();
        assertEquals("Could not save interests\n", dialogMessage(null));
        // The error dialog is closed before saving again.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_button).performClick();
        settings.findViewById(R.id.update_button).performClick();
        idleRequests();
        assertEquals(settings.getString(R.string.interested_in_success_message), dialogMessage(null));

        // Reopening the settings reloads from the server and shows the saved order.
        RecyclerView reopened = openSettings(list).findViewById(R.id.interested_in_recycler_view);
        assertEquals(Arrays.asList("Robotics", "Cloud", "IoT", "AI"), rowTexts(reopened, R.id.chip_text));

        // An event with no interests saved yet shows the icon too, and its first interests are saved.
        VisitorListActivity other = visitorList(2, "Health Summit");
        ExhibitorSettingActivity first = openSettings(other);
        assertEquals(0, first.<RecyclerView>findViewById(R.id.interested_in_recycler_view).getAdapter().getItemCount());
        typeAndTapRightIcon(first.findViewById(R.id.input_interested_in), "Nutrition");
        // The latest dialog is kept so the success dialog can be told apart from earlier ones.
        Dialog saved = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.update_button).performClick();
        idleRequests();
        assertEquals(first.getString(R.string.interested_in_success_message), dialogMessage(saved));
        // Reopening shows the single interest that was saved.
        assertEquals(Arrays.asList("Nutrition"), rowTexts(openSettings(other).findViewById(R.id.interested_in_recycler_view), R.id.chip_text));
    }
}
