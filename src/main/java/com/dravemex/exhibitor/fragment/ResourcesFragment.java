/*
 * Lists the resources of one event, whose id comes from the fragment arguments, and opens a tapped
 * resource in another app. getResourcesData runs once the list is set up, and again from the error
 * view's retry button. Its response fills both the adapter and mResources. onResourceCardClick
 * reads mResources by adapter position, so the two must hold the same items in the same order. A
 * resource with an uploaded file opens that file's URL; otherwise its external link is used.
 */
package com.dravemex.exhibitor.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.adapter.ResourceAdapter;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.ResourceModel;
import com.dravemex.exhibitor.model.ResponseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public class ResourcesFragment extends BaseFragment implements ResourceAdapter.ResourceClickListener{

    private ProfileFragment.ToolbarTitleListener mToolbarTitleListener;
    private ResourceAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Latest resources from the server, indexed by the click handler with adapter positions.
     */
    ArrayList<ResourceModel> mResources = new ArrayList<>();
    /**
     * Set to the host activity in initValuesInViews.
     */
    Context context;

    /**
     * The event id is stored as a long under event_id; getResourcesData reads it back.
     */
    public static ResourcesFragment newInstance(long eventId) {
        Bundle args = new Bundle();
        args.putLong("event_id", eventId);
        ResourcesFragment fragment = new ResourcesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without ToolbarTitleListener causes a RuntimeException on attach, because
        // onResume uses it.
        if (context instanceof ProfileFragment.ToolbarTitleListener) {
            mToolbarTitleListener = (ProfileFragment.ToolbarTitleListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ToolbarTitleListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mToolbarTitleListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mToolbarTitleListener.onToolbarTitleUpdated(getString(R.string.resources_string));
    }


    public ResourcesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resources, container, false);
    }

    @Override
    protected void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.resources_recycler_view);
        setErrorLayout(view);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initValuesInViews() {
        context = getActivity();

        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new ResourceAdapter(this, Glide.with(this));
        mRecyclerView.setAdapter(mAdapter);

        // Loading starts only after the adapter is attached, so the response always has an adapter
        // to fill.
        getResourcesData();
    }

    @Override
    protected void setListenersOnViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_btn_retry:
                getResourcesData();
                break;
        }
    }

    @Override
    public void retryPageLoad() {

    }

    @Override
    public void onResourceCardClick(int position) {

        Uri resourceUri;
        // The uploaded file takes priority. The external URL is trimmed so that leading or
        // trailing spaces do not end up in the parsed Uri.
        if(mResources.get(position).getResourceFile() != null)
            resourceUri = Uri.parse(mResources.get(position).getResourceFile().getResourceFileUrl());
        else
            resourceUri = Uri.parse(mResources.get(position).getExternalUrl().trim());
        // Android throws ActivityNotFoundException if no installed app can view this URI, which
        // the catch below handles.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(resourceUri);

        // Android throws ActivityNotFoundException if no installed app handles ACTION_VIEW for
        // this URI; the user is told so instead.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            simpleDialog(getString(R.string.resource_open_error), false);
        }
    }

    private void getResourcesData() {
        hideErrorView();
        // The arguments must hold event_id, as set by newInstance; the long is narrowed to int for
        // the request.
        long event_id = getArguments().getLong("event_id");
        CallbacksManager.CancelableCallback<ResponseModel<List<ResourceModel>>> callbackEventResources = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<List<ResourceModel>>>(null) {
            @Override
            protected void response(Response response, View mRecycleView) {
                ResponseModel<ArrayList<ResourceModel>> resp = (ResponseModel<ArrayList<ResourceModel>>) response.body();
                Log.e("EventResources", "resources response DATA: " + response.body().toString());
                Log.e("response", "response: in response");
                Log.e("mResources", "resp.getData() length IN: " +  resp.getData().size());
                // mResources is replaced by the response list, not appended to.
                mResources = resp.getData();
                Log.e("mResources", "mResources length IN: " + mResources.size());
                mAdapter.addAll(mResources);
                progressBar.setVisibility(View.GONE);
                // An empty list still goes through addAll, and then the empty-state message is
                // shown.
                if(mResources.size() < 1)
                    showEmptyView(getString(R.string.resources_empty_state));
            }

            @Override
            protected void failure(Response response, Throwable error) {
                Log.e("failure", "failure: in failure" + response);
                Log.e("failure", "failure: in failure");
                // Errors appear in a dialog rather than in the inline error view, and the progress
                // bar is hidden only on success.
                showApiErrorInDialog(response, error);
            }
        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<List<ResourceModel>>> call = apiService.getEventResources(getSessionToken(),(int)event_id);
        call.enqueue(callbackEventResources);
    }
}
