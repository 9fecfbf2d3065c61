/*
 * Exercises the tags screen: filtering by an organisation spinner, creating through the input
 * field's right-hand icon, renaming through each row's edit icon, and deleting after a yes/no
 * dialog. `openTags` sets the `main` and `list` fields that every other helper reads, so each test
 * calls it first. Loads finish asynchronously, so tests wait on the count text and the adapter
 * count. Rows are scrolled into view before use, because holders exist only for laid-out rows.
 */
package com.dravemex.exhibitor;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravemex.exhibitor.activity.MainActivity;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.model.TagExhibitorModel;
import com.dravemex.exhibitor.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TagsJobsTest extends AppTestBase {

    /**
     * Null until `openTags` runs.
     */
    private MainActivity main;
    private RecyclerView list;

    /** Signs in as the seeded exhibitor, opens the drawer's tags item and waits for the first page. */
    private void openTags() {
        main = signIn("exhibitor@example.com", "secret123", MainActivity.class);
        main.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.nav_tags, 0);
        waitUntil(() -> main.findViewById(R.id.tags_recycler_view) != null);
        list = main.findViewById(R.id.tags_recycler_view);
        // The seeded exhibitor's unfiltered first page holds five tags; the wait covers both the
        // adapter and the "5 Tags" text.
        waitUntil(() -> list.getAdapter().getItemCount() == 5 && countText().equals("5 Tags"));
    }

    private String countText() {
        return main.<TextView>findViewById(R.id.tags_count_text).getText().toString();
    }

    /** The row at a position, scrolled into view. */
    private View row(int position) {
        waitUntil(() -> {
            // Scrolling is repeated on every poll, since a holder appears only once the row has
            // been laid out.
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private EditText name(int position) {
        return row(position).findViewById(R.id.tag_name_edit);
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        // Visits every adapter position through `name`, so each row is scrolled into view before
        // its text is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.append(i == 0 ? "" : ",").append(name(i).getText());
        }
        return names.toString();
    }

    private void tapEdit(int position) {
        row(position).findViewById(R.id.edit_tag_image).performClick();
    }

    /** Types a name and taps the field's right-hand (add) icon. */
    private void create(String tagName) {
        EditText field = main.findViewById(R.id.input_tag);
        field.setText(tagName);
        // A single ACTION_UP one pixel inside the field's right edge and near its top lands on the
        // right-hand icon.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getRight() - 1, 1, 0);
        field.dispatchTouchEvent(up);
    }

    /** Taps a row's delete icon and answers the confirmation; returns the dialog shown last after the answer. */
    private Dialog delete(int position, boolean yes) {
        row(position).findViewById(R.id.delete_tag_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.yes_button : R.id.no_button).performClick();
        // After the answer, this is either the progress dialog or the server's error answer;
        // callers can read its message.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Picks an organisation once the spinner has reported its earlier selection, as a later tap
     * would. The two-argument setSelection reports once (Robolectric's one-argument one twice).
     */
    private void selectOrganization(int position) {
        // Running a second of main-thread work lets the spinner report its earlier selection
        // first. Passing false to `setSelection` selects without animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.<AppCompatSpinner>findViewById(R.id.exhibitor_spinner).setSelection(position, false);
    }

    @Test
    public void tagsListFiltersByOrganizationCreatesRenamesAndDeletes() throws IOException {
        openTags();
        // The unfiltered list in the order the server returns it.
        assertEquals("Investor,VIP,Partner,Follow up,Hot lead", names());
        assertEquals(View.VISIBLE, main.findViewById(R.id.exhibitor_spinner).getVisibility());

        // Health Summit's organisation has only "Investor".
        selectOrganization(2);
        waitUntil(() -> countText().equals("1 Tags"));
        assertEquals("Investor", names());

        // A new tag is inserted at the top and the input field is cleared.
        create("Speaker");
        waitUntil(() -> countText().equals("2 Tags"));
        assertEquals("Speaker,Investor", names());
        assertEquals("", main.<EditText>findViewById(R.id.input_tag).getText().toString());

        // A new tag starts open for editing, so one tap saves it; reloading shows the saved name.
        assertTrue(name(0).isEnabled());
        name(0).setText("Keynote");
        tapEdit(0);
        waitUntil(() -> !name(0).isEnabled());
        // Switching to organisation 1 (three tags) and back reloads organisation 2 from the
        // server, which shows that "Keynote" was saved.
        selectOrganization(1);
        waitUntil(() -> countText().equals("3 Tags"));
        selectOrganization(2);
        waitUntil(() -> countText().equals("2 Tags"));
        assertEquals("Keynote,Investor", names());

        // Deleting both tags leaves the empty-list message in place of rows.
        delete(1, true);
        waitUntil(() -> countText().equals("1 Tags"));
        delete(0, true);
        waitUntil(() -> countText().equals("0 Tags"));
        assertEquals(main.getString(R.string.tag_list_empty_text), main.<TextView>findViewById(R.id.error_txt_cause).getText().toString());

        // With 13 tags, a failed page 2 does not stop paging after another organisation's list.
        String token = SharedPreferenceManager.readFromPreference(main, "session_token", "");
        // Ten more tags for organisation "1" plus its three existing ones make 13, enough that
        // position 10 needs a second page.
        for (int i = 1; i <= 10; i++) {
            assertTrue(ApiClient.getClient().create(ApiService.class).createTag(token, "Extra " + i, "1").execute().isSuccessful());
        }
        selectOrganization(1);
        waitUntil(() -> countText().equals("13 Tags"));
        // The next request whose path contains "manage_tags" fails, so the load-more row at
        // position 10 shows its error layout.
        server.failNext("manage_tags", 500, "Tags are unavailable");
        waitUntil(() -> row(10).findViewById(R.id.loadmore_errorlayout).isShown());
        // Switching away and back reloads organisation 1, and all 13 rows can be reached again.
        selectOrganization(2);
        idleRequests();
        selectOrganization(1);
        waitUntil(() -> countText().equals("13 Tags"));
        waitUntil(() -> row(10) != null && list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void hintRowSitsAtPositionZeroAndDoesNotReload() {
        openTags();
        AppCompatSpinner spinner = main.findViewById(R.id.exhibitor_spinner);
        // The hint sits at position 0 ahead of 13 organisation entries, and the hint is selected
        // at start, which is why the list shows all five tags.
        assertEquals(14, spinner.getAdapter().getCount());
        assertEquals(main.getString(R.string.select_organization_string),
                ((TagExhibitorModel) spinner.getAdapter().getItem(0)).getExhibitorOrganization());
        assertEquals("Acme Robotics - Tech Expo 2027", ((TagExhibitorModel) spinner.getAdapter().getItem(1)).getExhibitorOrganization());
        assertEquals(0, spinner.getSelectedItemPosition());

        selectOrganization(1);
        waitUntil(() -> countText().equals("3 Tags"));
        // Choosing the hint again keeps the list: no reload to all five tags.
        selectOrganization(0);
        waitUntil(() -> spinner.getSelectedItemPosition() == 0);
        assertEquals("Partner,Follow up,Hot lead", names());
        assertEquals("3 Tags", countText());
    }

    @Test
    public void editOpensOnTheFirstTapAndSavesOnTheSecond() {
        openTags();
        // The first tap makes the name editable. A name of only spaces is refused with
        // `empty_tag_error`, and the field stays open.
        tapEdit(0);
        assertTrue(name(0).isEnabled());
        name(0).setText("  ");
        tapEdit(0);
        assertEquals(main.getString(R.string.empty_tag_error), name(0).getError().toString());
        assertTrue(name(0).isEnabled());

        name(0).setText("Angel investor");
        tapEdit(0);
        waitUntil(() -> !name(0).isEnabled());

        // A refused rename shows the server's text and puts back the last saved name.
        tapEdit(0);
        name(0).setText("hot lead");
        Dialog progress = ShadowDialog.getLatestDialog();
        tapEdit(0);
        assertEquals("Tag name has already been taken", dialogMessage(progress));
        assertEquals("Angel investor", name(0).getText().toString());
        assertFalse(name(0).isEnabled());
    }

    @Test
    public void countFollowsCreateAndDelete() {
        openTags();
        // An empty name puts `tag_field_error` on the input layout and sends nothing.
        create("");
        assertEquals(main.getString(R.string.tag_field_error), main.<TextInputLayout>findViewById(R.id.input_layout_tag).getError().toString());
        create("Speaker");
        waitUntil(() -> countText().equals("6 Tags"));
        Dialog progress = ShadowDialog.getLatestDialog();
        // "speaker" clashes with the "Speaker" just created, so the count stays at 6.
        create("speaker");
        assertEquals("Tag name has already been taken", dialogMessage(progress));
        assertEquals("6 Tags", countText());

        // Answering No keeps all six rows.
        delete(0, false);
        assertEquals("6 Tags", countText());
        assertEquals(6, list.getAdapter().getItemCount());
        // A failed delete shows the server's message and leaves the count at 6.
        server.failNext("/exhibitor/tags/", 500, "Tag is locked");
        assertEquals("Tag is locked", dialogMessage(delete(0, true)));
        assertEquals("6 Tags", countText());
        // Row 0 is "Speaker", since new tags go on top, so deleting it restores the original five
        // names.
        delete(0, true);
        waitUntil(() -> countText().equals("5 Tags"));
        assertEquals("Investor,VIP,Partner,Follow up,Hot lead", names());
    }
}
