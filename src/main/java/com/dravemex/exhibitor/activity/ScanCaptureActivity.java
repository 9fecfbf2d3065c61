/*
 * Shows the scanned visitor for one event and lets the exhibitor edit a note and tags before
 * saving the scan to the API. QRScanningActivity supplies the event, visitor and scan ids as
 * string extras, and initValuesInViews triggers a detail request with them. The response fills the
 * visitor's name, major, image and note. It also splits the event's tags into suggestions (the
 * dropdown tags not already selected, matched by id) and selected chips. The user moves tags from
 * suggestions to chips, types new tags with an empty id, or removes chips back into the
 * suggestions. saveProfile posts the note and every chip as indexed form fields, then returns to
 * the visitor list through a dialog.
 */
package com.dravemex.exhibitor.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.dravemex.exhibitor.model.VisitorDetailModel;
import com.dravemex.exhibitor.util.GlideUtil;
import com.dravemex.exhibitor.util.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

/**
 * QR Scan and Visitor Detail Screen
 */
public class ScanCaptureActivity extends BaseActivity implements TagsAdapter.TagClickListener {
    private EditText noteEditText;
    private AppCompatAutoCompleteTextView tagsAutoCompleteTextView;
    private RecyclerView mRecyclerView;
    private TagsAdapter mAdapter;
    private TagsAutoFillAdapter tagsAutoFillAdapter;
    /**
     * Starts as the empty list handed to TagsAdapter. populateScanCaptureScreen later points this
     * field at a new list that backs the suggestions; the reassignment does not change the list
     * object already given to TagsAdapter.
     */
    private ArrayList<TagModel> mTags = new ArrayList<>();
    private Button saveProfileButton;
    /**
     * Filled from string extras in initValues; eventId and scanId feed both API requests.
     */
    private String eventId = "", visitorId = "", scanId = "", eventTitle = "";
    private Toolbar mToolbar;
    private TextView titleTextView;
    private TextView nameTextView;
    private ImageView visitorImageView;
    private TextView majorTextView;

    @Override
    protected int setActivityLayout() {
        return R.layout.activity_scan_capture;
    }

    /***
     * Initialize Views
     */
    @Override
    protected void initViews() {
        nameTextView = findViewById(R.id.visitor_name_text);
        saveProfileButton = findViewById(R.id.save_button);
        noteEditText = findViewById(R.id.input_note);
        tagsAutoCompleteTextView = findViewById(R.id.input_tags);
        mToolbar = findViewById(R.id.toolbar);
        titleTextView = findViewById(R.id.toolbar_title);
        mRecyclerView = findViewById(R.id.tags_recycler_view);
        visitorImageView = findViewById(R.id.visitor_image);
        majorTextView = findViewById(R.id.major_text);
    }

    /***
     * Initialize Values
     */
    @Override
    protected void initValues() {
        mToolbar.setTitle("");
        // The toolbar shows the stored "user_name" preference, or the my-account string when none
        // is stored.
        titleTextView.setText(SharedPreferenceManager.readFromPreference(ScanCaptureActivity.this,
                "user_name", getString(R.string.my_account_string)));
        // setSupportActionBar must run before getSupportActionBar, which depends on it to return
        // the toolbar. mToolbar must already be set by initViews.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // All four values are read as Strings, matching what QRScanningActivity puts in the
        // intent.
        eventId = getIntent().getExtras().getString("event_id");
        visitorId = getIntent().getExtras().getString("visitor_id");
        scanId = getIntent().getExtras().getString("scan_id");
        eventTitle = getIntent().getExtras().getString("event_title");

    }

    /***
     * Set Value to Views
     */
    @Override
    protected void initValuesInViews() {
        // Wrapping rows let the tag chips flow onto the next line when a row is full.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
        mRecyclerView.setLayoutManager(flexboxLayoutManager);
        mAdapter = new TagsAdapter(mTags, this);
        mRecyclerView.setAdapter(mAdapter);
        // The request starts after mAdapter is attached, so the response can addAll the selected
        // tags into it.
        getVisitorDetail();
    }

    /***
     * Add Listeners on Views
     */
    @Override
    protected void setListenersOnViews() {
        tagsAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position refers to the filtered dropdown list, and getFilteredTag maps it to
                // the tag actually shown.
                TagModel selectedTag = tagsAutoFillAdapter.getFilteredTag(position);
                mAdapter.add(selectedTag);
                tagsAutoCompleteTextView.setText("");
                // The tag moves from the suggestions to the chips; clearing the text and reopening
                // the dropdown lets the user pick another at once.
                tagsAutoFillAdapter.removeTag(selectedTag);
                tagsAutoCompleteTextView.showDropDown();
            }
        });
        tagsAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Suggestions open on focus so the user sees them without typing.
                    tagsAutoCompleteTextView.showDropDown();
                }
            }
        });
        tagsAutoCompleteTextView.setOnClickListener(this);
        saveProfileButton.setOnClickListener(this);
        tagsAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                // right-hand icon. With a field width of 600 and an icon width of 48, a release at
                // X 552 or more counts as an icon tap.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release whose X within the field is at or beyond its width minus the icon
                    // width counts as a tap on the add icon.
                    if (event.getX() >= (tagsAutoCompleteTextView.getWidth() - tagsAutoCompleteTextView.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        String tagStr = tagsAutoCompleteTextView.getText().toString().trim();
                        if (!tagStr.equals("")) {
                            // isNewTag returns true only when no selected tag has this name,
                            // ignoring case.
                            if (isNewTag(tagStr)) {
                                TagModel tag = new TagModel();
                                // An empty id marks a tag the user typed; it is sent as an empty
                                // tags[i][id] on save.
                                tag.setId("");
                                tag.setName(tagStr);
                                mAdapter.add(tag);
                                tagsAutoCompleteTextView.setText("");
                            }
                        }
                        // Returning true consumes the release on the icon so it is not also
                        // handled as an ordinary tap on the field. Every other event returns false
                        // and reaches the field's normal handling.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /***
     * On Click Listener
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_button:
                saveProfile();
                break;
            case R.id.input_tags:
                // Clicking the field reopens the dropdown even when it already has focus.
                tagsAutoCompleteTextView.showDropDown();
                break;
        }
    }

    /***
     * Navigation Item Action Listener
     *
     * @return
     */
    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like back; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    /***
     * Remove or Add Tag Listener
     * @param tag
     * @param position
     */
    @Override
    public void onTagRemoveClickListener(TagModel tag, int position) {
        // Every removed tag, including one the user typed, goes back into the suggestions, once
        // the visitor's detail has made them.
        if (tagsAutoFillAdapter != null)
            tagsAutoFillAdapter.addTag(tag);
        mAdapter.remove(position);
    }

    /***
     * Get visitor Detail From Api
     */
    private void getVisitorDetail() {
        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel<VisitorDetailModel>> callback = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<VisitorDetailModel>>(null) {
            @Override
            protected void response(Response response, View mRecycleView) {
                loadingFinished();
                ResponseModel<VisitorDetailModel> visitorResponse = (ResponseModel<VisitorDetailModel>) response.body();
                // The detail response holds the visitor data plus both tag lists used to fill the
                // screen.
                populateScanCaptureScreen(visitorResponse.getData());
            }

            @Override
            protected void failure(Response response, Throwable error) {
                loadingFinished();
                showApiErrorInDialog(response, error);
            }
        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        HashMap<String, String> query = new HashMap<>();
        // The scan id and event id go in the query map, and the visitor id is passed separately.
        query.put("scan_id", scanId);
        query.put("event_id", eventId);
        Call<ResponseModel<VisitorDetailModel>> call = apiService.getVisitorDetailOnScanCapture(getSessionToken(), visitorId, query);
        call.enqueue(callback);
    }

    /***
     * Populate visitor details on Views
     * @param visitor
     */
    private void populateScanCaptureScreen(VisitorDetailModel visitor) {
        addText(visitor.getFirstName() + " " + visitor.getLastName(), nameTextView);
        addText(visitor.getMajor(), majorTextView);
        GlideUtil.loadImage(Glide.with(this), visitor.getImage(), visitorImageView);
        noteEditText.setText(visitor.getNote());

        ArrayList<TagModel> tags = visitor.getDropDownTags();
        // A copy is taken so the loop below can remove from it while iterating the original tags
        // list without a ConcurrentModificationException.
        mTags = new ArrayList<>(tags);
        ArrayList<TagModel> selectedTags = visitor.getSelectedTags();
        //Search for selected tags and if tag is present in whole tags then remove it
        for (TagModel selectedTag : selectedTags) {
            for (TagModel tag : tags) {
                // Example: dropdown tags A(1), B(2), C(3) with selected B(2) leave suggestions A
                // and C, and B becomes a chip.
                if (selectedTag.getId().equals(tag.getId())) {
                    mTags.remove(tag);
                }
            }
        }
        // The suggestions adapter exists only from this point, which is why
        // onTagRemoveClickListener checks it for null before using it.
        tagsAutoFillAdapter = new TagsAutoFillAdapter(this, R.layout.list_item_tags_autofill, mTags);
        tagsAutoCompleteTextView.setAdapter(tagsAutoFillAdapter);
        // Every selected tag becomes a chip, including selected tags that were not in the dropdown
        // list.
        mAdapter.addAll(selectedTags);
    }

    /***
     * Save Profile on Api
     */
    private void saveProfile() {
        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel> callback = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel>(null) {
            @Override
            protected void response(Response response, View mRecycleView) {
                loadingFinished();
                ResponseModel responseModel = (ResponseModel) response.body();
                Intent intent = new Intent(ScanCaptureActivity.this, VisitorListActivity.class);
                // eventId holds only digits, because handleResult's pattern required them, so
                // parseLong succeeds for any id that fits in a long.
                intent.putExtra("event_id", Long.parseLong(eventId));
                intent.putExtra("event_title", eventTitle);
                intent.putExtra("fromScanCaptureActivity", true);
                // With CLEAR_TOP, if VisitorListActivity is already in the task, the activities
                // above it, this one included, are removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dialogWithIntent(responseModel.getMessage(), intent);
            }

            @Override
            protected void failure(Response response, Throwable error) {
                loadingFinished();
                showApiErrorInDialog(response, error);
            }
        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        HashMap<String, String> query = new HashMap<>();
        query.put("visitor_id", visitorId);
        query.put("event_id", eventId);
        // The note is sent trimmed; an empty field sends an empty note.
        query.put("note", noteEditText.getText().toString().trim());
        ArrayList<TagModel> tags = mAdapter.getTags();
        // Each chip becomes two indexed fields. Two chips give tags[0][name], tags[0][id],
        // tags[1][name] and tags[1][id]; with no chips, no tag fields are sent.
        for (int i = 0; i < tags.size(); i++) {
            query.put("tags[" + i + "][name]", tags.get(i).getName());
            query.put("tags[" + i + "][id]", tags.get(i).getId());
        }
        Call<ResponseModel> call = apiService.saveScannedProfile(getSessionToken(), scanId, query);
        call.enqueue(callback);
    }

    /***
     * Check that no selected tag has this name yet
     * @param tagString
     * @return
     */
    private boolean isNewTag(String tagString) {
        ArrayList<TagModel> tags = mAdapter.getTags();
        for (int i = 0; i < tags.size(); i++) {
            // The comparison ignores case, so typing "apple" when an "Apple" chip exists adds
            // nothing.
            if (tags.get(i).getName().equalsIgnoreCase(tagString)) {
                return false;
            }
        }
        return true;
    }

    /***
     * All Textbox Setting method
     * @param text
     * @param textView
     */
    private void addText(String text, TextView textView) {
        // Null or empty text hides the view with GONE, so it takes no layout space.
        if (text != null && !(text.equals(""))) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
