/*
 * Lets the user view and edit a list of free-text interests for one event, given by the "event_id"
 * and "event_title" extras. On start it fetches the saved interests as one comma-separated string,
 * splits it, and shows each item in a wrapping flexbox list. Typing text and tapping the field's
 * right drawable appends that text. Removing an item drops it by position, and the update button
 * sends the adapter's current interests back for the same event. mInterests mirrors the adapter's
 * items in the same order, which the duplicate check and removal by position depend on.
 */
package com.dravemex.exhibitor.activity;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.adapter.InterestedInAdapter;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.ResponseModel;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class ExhibitorSettingActivity extends BaseActivity implements InterestedInAdapter.InterestedInClickListener {

    private Toolbar toolbar;
    private TextView titleTextView;
    private TextInputLayout interestedInLayout;
    private AutoCompleteTextView interestedInField;
    private RecyclerView mRecyclerView;
    private Button updateButton;
    private InterestedInAdapter mAdapter;
    private long eventId;
    private String eventTitle;
    /**
     * Local copy of the interests shown in mAdapter, kept in the same order. It is used to reject
     * duplicates when adding.
     */
    private ArrayList<String> mInterests = new ArrayList<>();

    @Override
    protected int setActivityLayout() {
        return R.layout.activity_exhibitor_setting;
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        titleTextView = findViewById(R.id.toolbar_title);
        interestedInLayout = findViewById(R.id.input_layout_interested_in);
        interestedInField = findViewById(R.id.input_interested_in);
        mRecyclerView = findViewById(R.id.interested_in_recycler_view);
        updateButton = findViewById(R.id.update_button);

    }

    @Override
    protected void initValues() {
        eventId = getIntent().getExtras().getLong("event_id");
        eventTitle = getIntent().getExtras().getString("event_title");

        toolbar.setTitle("");
        titleTextView.setText(eventTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void initValuesInViews() {

        // The fetch starts before mAdapter is assigned below. Its callback adds to mAdapter, so
        // the adapter has to exist by the time the response is handled.
        getInterestedIn();

        // Lays items out left to right in rows that wrap onto new lines, stretched to the row
        // height.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);

        mRecyclerView.setLayoutManager(flexboxLayoutManager);
        mAdapter = new InterestedInAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setListenersOnViews() {
        updateButton.setOnClickListener(this);

        interestedInField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the finger is released. Returning true consumes taps on the
                // drawable, while other touches fall through to the field's normal handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // a tap on the right compound drawable adds the typed interest
                    if (event.getX() >= (interestedInField.getWidth() - interestedInField.getCompoundDrawables()[2].getBounds().width())) {
                        String interestStr = interestedInField.getText().toString().trim();
                        // Blank text and an interest already in the list are ignored, though the
                        // tap is still consumed. For example, adding "Robotics" twice leaves one
                        // entry.
                        if((!interestStr.equals("")) && (!mInterests.contains(interestStr))) {
                            mAdapter.add(interestStr);
                            mInterests.add(interestStr);
                            interestedInField.setText("");
                        }
                        return true;
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_button:
                // The listener stays detached until saveInterestedIn's request ends, so a second
                // tap cannot send a duplicate save. Both callbacks reattach it.
                updateButton.setOnClickListener(null);
                saveInterestedIn();
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();

        return true;
    }

    private void getInterestedIn() {

        loadingStarted();

        CallbacksManager.CancelableCallback<ResponseModel<String>> callback =
                mCallbacksManager.new CancelableCallback<ResponseModel<String>>(null) {
                    @Override
                    protected void response(Response<ResponseModel<String>> response, View view) {

                        loadingFinished();

                        ResponseModel<String> interestedIn = response.body();

                        // A null or empty string means there are no saved interests, so the list
                        // stays empty. "AI,Robotics" becomes ["AI", "Robotics"].
                        if (interestedIn.getData() != null && interestedIn.getData().length() > 0) {

                            // Replaces mInterests with the server's list so it matches what is
                            // added to the adapter.
                            mInterests = new ArrayList<>(Arrays.asList(interestedIn.getData().split(",")));
                            mAdapter.addAll(mInterests);
                        }
                    }

                    @Override
                    protected void failure(Response<ResponseModel<String>> response, Throwable error) {

                        loadingFinished();

                        showApiErrorInDialog(response, error);
                    }
                };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Call<ResponseModel<String>> call = apiService.getInterestedIn(getSessionToken(), eventId);

        call.enqueue(callback);
    }

    private void saveInterestedIn() {

        loadingStarted();

        CallbacksManager.CancelableCallback<ResponseModel<String>> callback =
                mCallbacksManager.new CancelableCallback<ResponseModel<String>>(null) {
                    @Override
                    protected void response(Response<ResponseModel<String>> response, View view) {

                        loadingFinished();

                        simpleDialog(getString(R.string.interested_in_success_message), true);

                        updateButton.setOnClickListener(ExhibitorSettingActivity.this);
                    }

                    @Override
                    protected void failure(Response<ResponseModel<String>> response, Throwable error) {

                        loadingFinished();

                        updateButton.setOnClickListener(ExhibitorSettingActivity.this);

                        showApiErrorInDialog(response, error);
                    }
                };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        // The request body comes from the adapter's getSelectedInterests, not from mInterests.
        Call<ResponseModel<String>> call = apiService.saveInterestedIn(getSessionToken(), eventId, mAdapter.getSelectedInterests());

        call.enqueue(callback);
    }

    /**
     * Removes the same index from both lists. This relies on mInterests and the adapter holding
     * items in the same order.
     */
    @Override
    public void onInterestRemoveClickListener(int position) {
        mAdapter.remove(position);
        mInterests.remove(position);
    }
}
