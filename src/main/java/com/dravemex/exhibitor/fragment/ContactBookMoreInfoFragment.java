/*
 * Shows a visitor's profile for one event at a time, picked from a spinner of the events where
 * that visitor was scanned, and lets the user edit tags and a note on it. getUserEvents fills the
 * spinner, each selection stores the chosen event in mContactEvent and calls getEventProfile, and
 * the adapter's click callbacks (tag add and remove, note update, attachment open) send requests
 * keyed by that stored event. Every request is enqueued through a cancelable callback from
 * mCallbacksManager, so results arrive later and update the views from there.
 */
package com.dravemex.exhibitor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.activity.AttachmentViewerActivity;
import com.dravemex.exhibitor.adapter.ContactEventAdapter;
import com.dravemex.exhibitor.adapter.VisitorDetailAdapter;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.ContactEventModel;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.model.ScanQRModel;
import com.dravemex.exhibitor.model.TagModel;
import com.dravemex.exhibitor.model.VisitorDetailModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public class ContactBookMoreInfoFragment extends BaseFragment implements VisitorDetailAdapter.VisitorDetailClickListener {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private VisitorDetailAdapter mAdapter;
    private AppCompatSpinner eventSpinner;
    /**
     * Read from the arguments under "visitor_id" and sent with every request.
     */
    private long visitorId;
    /**
     * Starts as a fresh model so its getters can be read before the spinner has selected anything.
     * Each selection replaces it, and the tag, note and stale-answer checks all read the current
     * value.
     */
    private ContactEventModel mContactEvent = new ContactEventModel();
    /**
     * Null until the event list arrives; the spinner listener reads items from it by position.
     */
    private ContactEventAdapter eventAdapter;

    /**
     * The visitor id travels in the arguments bundle, so initValues can read it back after the
     * fragment is recreated.
     */
    public static ContactBookMoreInfoFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong("visitor_id", id);
        ContactBookMoreInfoFragment fragment = new ContactBookMoreInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_book_more_info, container, false);
    }

    @Override
    protected void initViews(View view) {
        eventSpinner = view.findViewById(R.id.event_spinner);
        mRecyclerView = view.findViewById(R.id.event_profile_recycler_view);
        setErrorLayout(view);
    }

    @Override
    protected void initValues() {
        if (getArguments() != null) {
            visitorId = getArguments().getLong("visitor_id");
        }
    }

    @Override
    protected void initValuesInViews() {
        // The empty state shows until a profile with fields is loaded.
        showEmptyView(getString(R.string.event_profile_empty_state));
        // The call only enqueues, so mAdapter, created just below, exists before any answer can
        // reach the spinner and trigger getEventProfile.
        getUserEvents();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new VisitorDetailAdapter(this, R.layout.list_item_visitor_detail_field);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setListenersOnViews() {
        eventSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected row's model becomes the current event before its profile is
                // requested, so the stale check in getEventProfile compares against this choice.
                mContactEvent = eventAdapter.getItem(position);
                getEventProfile(mContactEvent.getEventId(), mContactEvent.getScanId());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry button reloads the event list, and a new selection from it loads a profile
            // again.
            case R.id.error_btn_retry:
                getUserEvents();
                break;
        }
    }

    /**
     * Loads the events this visitor was scanned at. A failure replaces the empty state with the
     * error and its retry button.
     */
    private void getUserEvents() {
        CallbacksManager.CancelableCallback<ResponseModel<ArrayList<ContactEventModel>>> callback =
                Objects.requireNonNull(mCallbacksManager).new CancelableCallback(null) {
                    @Override
                    protected void response(Response response, View errorView) {

                        ResponseModel<ArrayList<ContactEventModel>> eventsResponse =
                                (ResponseModel<ArrayList<ContactEventModel>>) response.body();
                        // The list is handed to the adapter as received, and a fresh adapter
                        // replaces any earlier one on retry.
                        ArrayList<ContactEventModel> contactEvents = eventsResponse.getData();
                        eventAdapter = new ContactEventAdapter(
                                ContactBookMoreInfoFragment.this.getActivity(),
                                R.layout.list_item_tags_autofill, contactEvents);
                        // Setting a non-empty adapter lets the spinner select an item, and its
                        // listener then loads that event's profile.
                        eventSpinner.setAdapter(eventAdapter);
                    }

                    @Override
                    protected void failure(Response response, Throwable error) {
                        hideErrorView();
                        showInitialRequestApiError(response, error);
                    }
                };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<ArrayList<ContactEventModel>>> call =
                apiService.getContactEvents(getSessionToken(), visitorId);
        call.enqueue(callback);
    }

    private void getEventProfile(long eventId, long scanId) {

        // Clears the previous event's fields at once, so they never show under the newly chosen
        // event while the request runs.
        mAdapter.setVisitor(new VisitorDetailModel());
        hideErrorView();
        progressBar.setVisibility(View.VISIBLE);
        CallbacksManager.CancelableCallback<ResponseModel<VisitorDetailModel>> callback =
                Objects.requireNonNull(mCallbacksManager).new CancelableCallback(null) {
                    @Override
                    protected void response(Response response, View view) {

                        // An answer for an event that is no longer selected is dropped.
                        if (eventId != mContactEvent.getEventId()) return;
                        progressBar.setVisibility(View.GONE);
                        hideErrorView();
                        ResponseModel<VisitorDetailModel> visitorResponse =
                                (ResponseModel<VisitorDetailModel>) response.body();
                        VisitorDetailModel visitor = visitorResponse.getData();
                        // A null visitor, a null field list and an empty field list all end in the
                        // same empty state; only a visitor with at least one field reaches the
                        // adapter.
                        if (visitor == null) {
                            showEmptyView(getString(R.string.event_profile_empty_state));
                        } else if (visitor.getProfileFieldList() == null) {
                            showEmptyView(getString(R.string.event_profile_empty_state));
                        } else if (visitor.getProfileFieldList().size() == 0){
                            showEmptyView(getString(R.string.event_profile_empty_state));
                        } else {
                            mAdapter.setVisitor(visitor);
                        }
                    }

                    @Override
                    protected void failure(Response response, Throwable error) {

                        // The same stale check as for success: an error for an event that has
                        // since been replaced leaves the progress bar and views to the newer
                        // request.
                        if (eventId != mContactEvent.getEventId()) return;
                        progressBar.setVisibility(View.GONE);
                        showInitialRequestApiError(response, error);
                    }
                };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        // The ids go into the query map as decimal strings, so a scan id of 42 and an event id of
        // 7 are sent as "42" and "7".
        HashMap<String, String> query = new HashMap<String, String>();
        query.put("scan_id", scanId + "");
        query.put("event_id", eventId + "");
        Call<ResponseModel<VisitorDetailModel>> call =
                apiService.getVisitorDetail(
                        getSessionToken(), visitorId + "", query
                );
        call.enqueue(callback);
    }

    @Override
    public void addTagToVisitor(final TagModel tag) {

        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel<TagModel>> callback =
                Objects.requireNonNull(mCallbacksManager).new CancelableCallback(null) {
                    @Override
                    protected void response(Response response, View view) {
                        loadingFinished();
                        // The server assigns the tag's id; it is stored on the tag before the
                        // adapter shows it, so a later removeTagFromVisitor can send it as
                        // "tag_id".
                        tag.setId(((ResponseModel<TagModel>) response.body()).getData().getId());
                        mAdapter.addTag(tag);
                    }

                    @Override
                    protected void failure(Response response, Throwable error) {
                        loadingFinished();
                        showApiErrorInDialog(response, error);
                    }
                };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Map<String, String> tagMap = new HashMap<>();
        tagMap.put("name", tag.getName());
        // A tag is tied to the event selected at the time of the call, not to the visitor alone.
        tagMap.put("event_id", mContactEvent.getEventId() + "");
        tagMap.put("visitor_id", visitorId + "");
        Call<ResponseModel<TagModel>> call = apiService.addTagToVisitor(getSessionToken(), tagMap);
        call.enqueue(callback);
    }

    @Override
    public void removeTagFromVisitor(final TagModel tag, final int position) {

        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel> callback =
                Objects.requireNonNull(mCallbacksManager).new CancelableCallback(null) {
                    @Override
                    protected void response(Response response, View view) {
                        loadingFinished();
                        // The row is removed only after the server confirms; on failure the list
                        // keeps the tag and a dialog shows the error.
                        mAdapter.removeTag(tag, position);
                    }

                    @Override
                    protected void failure(Response response, Throwable error) {
                        loadingFinished();
                        showApiErrorInDialog(response, error);
                    }
                };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Map<String, String> tagMap = new HashMap<>();
        tagMap.put("tag_id", tag.getId());
        tagMap.put("event_id", mContactEvent.getEventId() + "");
        tagMap.put("visitor_id", visitorId + "");
        Call<ResponseModel> call = apiService.removeTagFromVisitor(getSessionToken(), tagMap);
        call.enqueue(callback);
    }

    @Override
    public void updateNote(final String note) {
        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel<ScanQRModel>> callback =
                Objects.requireNonNull(mCallbacksManager).new CancelableCallback(null) {
                    @Override
                    protected void response(Response response, View view) {
                        // A successful update changes nothing on screen; the adapter already shows
                        // the text the user entered.
                        loadingFinished();
                    }

                    @Override
                    protected void failure(Response response, Throwable error) {
                        loadingFinished();
                        showApiErrorInDialog(response, error);
                    }
                };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<ScanQRModel>> call =
                apiService.updateVisitorNote(getSessionToken(), mContactEvent.getScanId(), note);
        call.enqueue(callback);
    }

    @Override
    public void onAttachmentClickListener(String url) {
        Intent intent = new Intent(getActivity(), AttachmentViewerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The attachment's address is passed to the viewer under the key "attachment_url".
        intent.putExtra("attachment_url", url);
        startActivity(intent);
    }
}
