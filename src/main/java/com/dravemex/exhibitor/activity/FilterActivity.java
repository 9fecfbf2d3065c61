/*
 * Edits a search filter made of a keyword and a set of tags for one event, starting from the
 * keyword and the comma-separated tag ids passed in the intent. The event's tags are fetched and
 * fed to an autocomplete field. Tags whose ids appear in the incoming filter are added to the
 * selected-tag list and removed from the suggestions. Picking a suggestion moves that tag from the
 * suggestions to the selected list, and removing a selected tag hands it back to the suggestions.
 * Apply returns the keyword and the selected tag ids to the caller with result code 11011, while
 * up navigation returns -2 with no extras.
 */
package com.dravemex.exhibitor.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.adapter.TagsAdapter;
import com.dravemex.exhibitor.adapter.TagsAutoFillAdapter;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.model.TagModel;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class FilterActivity extends BaseActivity implements TagsAdapter.TagClickListener {

    private String eventId;
    private String searchTerm;
    /**
     * Ids of tags preselected by the caller; "4,9" gives ["4", "9"]. getTags matches them against
     * each fetched tag's id.
     */
    private String[] tagIds;
    private Toolbar mToolbar;
    private TextView titleTextView;
    private EditText keywordEditText;
    private AppCompatAutoCompleteTextView tagsAutoCompleteTextView;
    private RecyclerView mRecyclerView;
    private TagsAdapter mAdapter;
    private Button applyButton;
    private ArrayList<TagModel> mTags = new ArrayList<>();
    /**
     * Created only when the tag request succeeds, so the listeners that use it expect the tags to
     * have loaded first.
     */
    private TagsAutoFillAdapter tagsAutoFillAdapter;

    @Override
    protected int setActivityLayout() {
        return R.layout.activity_filter;
    }

    @Override
    protected void initViews() {
        mRecyclerView = findViewById(R.id.tags_recycler_view);
        mToolbar = findViewById(R.id.toolbar);
        titleTextView = findViewById(R.id.toolbar_title);
        keywordEditText = findViewById(R.id.input_keyword);
        tagsAutoCompleteTextView = findViewById(R.id.input_tags);
        // Suggestions appear after a single typed character.
        tagsAutoCompleteTextView.setThreshold(1);
        applyButton = findViewById(R.id.apply_button);
    }

    @Override
    protected void initValues() {
        eventId = getIntent().getExtras().getString("event_id");
        searchTerm = getIntent().getExtras().getString("filter_keyword");
        // The "filter_tags" extra must be present, because split is called on it directly.
        tagIds = getIntent().getExtras().getString("filter_tags").split(",");

        keywordEditText.setText(searchTerm);

        mToolbar.setTitle("");
        titleTextView.setText("Filter");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void initValuesInViews() {

        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);

        mRecyclerView.setLayoutManager(flexboxLayoutManager);

        mAdapter = new TagsAdapter(mTags, this);
        mRecyclerView.setAdapter(mAdapter);

        // The tags are fetched after mAdapter exists because the response adds the preselected
        // tags to it.
        getTags();

    }

    @Override
    protected void setListenersOnViews() {

        tagsAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Resolves the clicked row through getFilteredTag, moves that tag into the
                // selected list, and removes it from the suggestions. The dropdown is then
                // reopened so several tags can be picked in a row.
                TagModel selectedTag = tagsAutoFillAdapter.getFilteredTag(position);

                mAdapter.add(selectedTag);

                tagsAutoCompleteTextView.setText("");

                tagsAutoFillAdapter.removeTag(selectedTag);
                tagsAutoCompleteTextView.showDropDown();

            }
        });

        tagsAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    tagsAutoCompleteTextView.showDropDown();
                }
            }
        });

        // Tapping the field also opens the dropdown, through the input_tags case in onClick, even
        // when the field already has focus.
        tagsAutoCompleteTextView.setOnClickListener(this);

        applyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.apply_button:

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("filter_keyword", keywordEditText.getText().toString().trim());
                intent.putExtra("filter_tags", mAdapter.getTagIds());
                intent.putExtra("formFilter", 1);

                // The caller gets result code 11011 with the trimmed keyword, the ids from
                // getTagIds under "filter_tags", and a formFilter value of 1.
                setResult(11011, intent);
                finish();

                break;

            case R.id.input_tags:
                tagsAutoCompleteTextView.showDropDown();
                break;
        }
    }

    @Override
    public void onTagRemoveClickListener(TagModel tag, int position) {

        // Returns the removed tag to the suggestions through both addTag and add, then drops it
        // from the selected list at the given position.
        tagsAutoFillAdapter.addTag(tag);
        tagsAutoFillAdapter.add(tag);
        mAdapter.remove(position);

    }

    @Override
    public boolean onSupportNavigateUp() {

        Intent intent = new Intent(this, MainActivity.class);
        // Up navigation ends with result code -2 and an intent carrying no extras, instead of
        // apply's 11011 with the filter values.
        setResult(-2, intent);
        finish();

        return true;
    }

    private void getTags() {

        loadingStarted();

        CallbacksManager.CancelableCallback<ResponseModel<ArrayList<TagModel>>> callback =
                mCallbacksManager.new CancelableCallback<ResponseModel<ArrayList<TagModel>>>(null) {
                    @Override
                    protected void response(Response<ResponseModel<ArrayList<TagModel>>> response, View view) {

                        loadingFinished();

                        ResponseModel<ArrayList<TagModel>> tagsResponse = response.body();

                        // Replaces the tag list with the fetched one, which also backs the
                        // autocomplete adapter built next.
                        mTags = tagsResponse.getData();

                        tagsAutoFillAdapter = new TagsAutoFillAdapter(FilterActivity.this,
                                R.layout.list_item_tags_autofill, mTags);
                        tagsAutoCompleteTextView.setAdapter(tagsAutoFillAdapter);

                        // Runs only when the response has data. Each fetched tag whose id is in
                        // tagIds is moved from the suggestions to the selected list; for example,
                        // tagIds ["4", "9"] preselects tags 4 and 9 and drops them from the
                        // dropdown.
                        if (tagIds.length > 0 && mTags != null) {
                            for (TagModel tag : mTags) {
                                if (Arrays.asList(tagIds).contains(tag.getId())) {
                                    mAdapter.add(tag);
                                    tagsAutoCompleteTextView.setText("");
                                    tagsAutoFillAdapter.removeTag(tag);
                                    tagsAutoCompleteTextView.showDropDown();
                                }
                            }
                        }
                    }

                    @Override
                    protected void failure(Response<ResponseModel<ArrayList<TagModel>>> response, Throwable error) {

                        loadingFinished();

                        showApiErrorInDialog(response, error);
                    }
                };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        // Tags are requested for eventId, which arrived as a string extra.
        Call<ResponseModel<ArrayList<TagModel>>> call = apiService.getContactFilterTags(getSessionToken(), eventId);

        call.enqueue(callback);
    }

}
