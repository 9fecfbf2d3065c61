/*
 * Shows one visitor's profile details as a vertical list and lets the user open the profile's
 * attachments. The visitor id arrives in the "visitor_id" argument and is copied into visitorId in
 * initValues. getVisitorProfile sends that id with the session token to the profile endpoint. Its
 * asynchronous callback either fills BasicDetailAdapter or shows the empty-state or error views.
 * The retry button repeats the same request, and attachment taps from the adapter come back
 * through onAttachmentClickListener to start the viewer activity.
 */
package com.dravemex.exhibitor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.activity.AttachmentViewerActivity;
import com.dravemex.exhibitor.adapter.BasicDetailAdapter;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.model.VisitorProfileModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class ContactBookBasicDetailFragment extends BaseFragment implements BasicDetailAdapter.AttachmentClickListener {

    private RecyclerView mRecyclerView;
    private BasicDetailAdapter mAdapter;
    /**
     * Server id of the visitor whose profile is requested; it stays 0 when the fragment has no
     * arguments.
     */
    private long visitorId;

    public static ContactBookBasicDetailFragment newInstance(long visitorId) {
        Bundle args = new Bundle();
        // The key must match the one read in initValues, or visitorId stays 0.
        args.putLong("visitor_id", visitorId);
        ContactBookBasicDetailFragment fragment = new ContactBookBasicDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact_book_basic_detail, container, false);
    }


    @Override
    protected void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.profile_recycler_view);
        setErrorLayout(view);
    }

    @Override
    protected void initValues() {
        // Without arguments, visitorId keeps its default and the request below is still sent with
        // it.
        if (getArguments() != null) {
            visitorId = getArguments().getLong("visitor_id");
        }
    }

    @Override
    protected void initValuesInViews() {
        // The call only enqueues the request, and its response handler uses mAdapter, which is
        // assigned a few lines below.
        getVisitorProfile();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new BasicDetailAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    protected void setListenersOnViews() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.error_btn_retry:
                // The retry button re-sends the same request with the unchanged visitorId.
                getVisitorProfile();
                break;
        }
    }

    /**
     * Function to get visitor profile details from API
     */
    private void getVisitorProfile() {
        // Hides an error left by an earlier failed attempt before the new request starts.
        hideErrorView();
        CallbacksManager.CancelableCallback<ResponseModel<ArrayList<VisitorProfileModel>>> callback =
                mCallbacksManager.new CancelableCallback<ResponseModel<ArrayList<VisitorProfileModel>>>(
                        null) {
                    @Override
                    protected void response(Response<ResponseModel<ArrayList<VisitorProfileModel>>> response,
                                            View mRecycleView) {
                        // The progress bar is hidden on both success and failure, so it never
                        // stays visible after an answer arrives.
                        progressBar.setVisibility(View.GONE);
                        hideErrorView();
                        ResponseModel<ArrayList<VisitorProfileModel>> visitorResponse = response.body();
                        ArrayList<VisitorProfileModel> visitorProfileList =
                                visitorResponse.getData();
                        // A missing data list and an empty one lead to the same empty-state
                        // message.
                        if (visitorProfileList == null) {
                            showEmptyView(getString(R.string.visitor_profile_empty_state));
                        } else if (visitorProfileList.size() == 0) {
                            showEmptyView(getString(R.string.visitor_profile_empty_state));
                        } else {
                            // Rows go to the adapter only when at least one profile entry came
                            // back.
                            mAdapter.addAll(visitorProfileList);
                        }

                    }

                    @Override
                    protected void failure(Response<ResponseModel<ArrayList<VisitorProfileModel>>> response,
                                           Throwable error) {
                        progressBar.setVisibility(View.GONE);
                        // A failure replaces the list with the initial-request error layout, whose
                        // retry button is handled in onClick.
                        showInitialRequestApiError(response, error);
                    }
                };

        ApiService apiService =
                ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<ArrayList<VisitorProfileModel>>> call =
                apiService.getVisitorProfileDetails(getSessionToken(), visitorId);
        call.enqueue(callback);
    }

    @Override
    public void onAttachmentClickListener(String url) {
        // The URL comes from the adapter's click callback and is handed to the viewer as the
        // "attachment_url" extra.
        Intent intent = new Intent(getActivity(), AttachmentViewerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("attachment_url", url);
        startActivity(intent);
    }
}
