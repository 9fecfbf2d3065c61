/*
 * Shows one ViewPager tab of visitors for an event as a paged list, and lets the user filter it,
 * shortlist visitors, open a visitor's details and start QR scanning. newInstance packs the tab
 * index and event data into arguments, and onCreate reads them back. The BaseFragment hooks build
 * the RecyclerView, then loadFirstPage fetches the page held in currentPage, and the scroll
 * listener advances currentPage and calls loadNextPage to append more. The fields isLoading,
 * isLastPage, currentPage and TOTAL_PAGES are shared by the listener and both response callbacks.
 * Results from the filter and detail screens come back through onActivityResult and reload the
 * list or patch it in place.
 */
package com.dravemex.exhibitor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.activity.FilterActivity;
import com.dravemex.exhibitor.activity.QRScanningActivity;
import com.dravemex.exhibitor.activity.VisitorDetailActivity;
import com.dravemex.exhibitor.adapter.VisitorAdapter;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.model.ScanQRModel;
import com.dravemex.exhibitor.model.VisitorModel;
import com.dravemex.exhibitor.model.VisitorResponse;
import com.dravemex.exhibitor.util.PaginationScrollListener;
import com.dravemex.exhibitor.util.PermissionsManager;
import com.dravemex.exhibitor.util.SharedPreferenceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The host activity must implement CheckSettingVisibilityListener, or onAttach throws. The
 * fragment itself is the adapter's click listener and the click handler for its views.
 */
public class VisitorListFragment extends BaseFragment implements VisitorAdapter.VisitorClickListener {


    /**
     * Reads the keys written by newInstance. With no arguments, eventId and tabIndex stay 0 and
     * the strings stay null, so the fragment acts as the all-visitors tab.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            eventId = getArguments().getLong("event_id");
            shortList = getArguments().getInt("short_listed");
            eventTitle = getArguments().getString("event_title");
            eventStatus = getArguments().getString("event_status");
            eventTime = getArguments().getString("event_time");
            tabIndex = getArguments().getInt("tabIndex");
        }
    }

    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Starts at 50 only until the first response arrives. After that, each response sets it to
     * visitorCount / 10 using integer division, so a count of 25 gives 2.
     */
    private int TOTAL_PAGES = 50;
    private int currentPage = PAGE_START;
    private CheckSettingVisibilityListener mSettingListener;
    private ViewPager viewPager;

    /**
     * Lets the host show or hide a setting control. loadFirstPage sends VISIBLE when the response
     * carries interested-in data and INVISIBLE when it doesn't.
     */
    public interface CheckSettingVisibilityListener {
        void onChangeSettingVisibility(int visibility);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("VisitorListFragment", "onAttach: VisitorListFragment");
        // The cast is checked here so later callbacks can use mSettingListener. onDetach clears
        // it, which is why loadFirstPage checks it for null.
        if (context instanceof CheckSettingVisibilityListener)
            mSettingListener = (CheckSettingVisibilityListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement CheckSettingVisibilityListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mSettingListener = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is taken to be the ViewPager, and loadFirstPage later compares its current
        // item with tabIndex. If the fragment is hosted in any other container, this cast throws
        // ClassCastException.
        viewPager = (ViewPager) container;
        return inflater.inflate(R.layout.fragment_visitor_list, container, false);
    }

    /**
     * Only index 2 is a shortlist tab. For example, newInstance(2, …) stores short_listed 1, so
     * requests send shortlist=1, and removals and count text use shortlist wording.
     */
    public static VisitorListFragment newInstance(int index, long event_id, String event_title, String event_status, String event_time) {
        Bundle args = new Bundle();
        if (index == 2)
            args.putInt("short_listed", 1);
        else
            args.putInt("short_listed", 0);
        args.putInt("tabIndex", index);
        args.putLong("event_id", event_id);
        args.putString("event_title", event_title);
        args.putString("event_status", event_status);
        args.putString("event_time", event_time);
        VisitorListFragment fragment = new VisitorListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView mRecyclerView;
    private TextView visitorCountTextView;
    private FloatingActionButton scanFab;
    private ImageView filterImageView;
    private LinearLayoutManager linearLayoutManager;
    private VisitorAdapter mAdapter;
    private long eventId;
    private int shortList;
    private String eventTitle, eventStatus, eventTime;
    private long visitorCount;
    private int tabIndex;
    /**
     * Both start empty and are replaced by the filter screen's result. loadFirstPage uses "both
     * empty" to choose a tab-specific empty message instead of "No record found".
     */
    private String searchTerm = "", tagIds = "";

    @Override
    protected void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.visitors_recycler_view);
        visitorCountTextView = view.findViewById(R.id.visitors_count_text);
        scanFab = view.findViewById(R.id.scan_fab);
        filterImageView = view.findViewById(R.id.filter_image);
        setErrorLayout(view);

    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initValuesInViews() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter reports row clicks and shortlist taps back through this fragment's
        // VisitorClickListener methods. Its Glide request manager is tied to this fragment.
        mAdapter = new VisitorAdapter(this, Glide.with(this));
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    protected void setListenersOnViews() {

        // loadMoreItems sets isLoading and bumps currentPage before the request goes out, so the
        // listener sees isLoading and won't fire again until loadNextPage's response clears it.
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                currentPage += 1;
                loadNextPage();
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return VisitorListFragment.this.isLastPage;
            }

            @Override
            public boolean isLoading() {
                return VisitorListFragment.this.isLoading;
            }
        });
        // A coming-soon event on tab 1 shows a waiting message with the event time and makes no
        // request. The filter and scan controls are hidden.
        if (eventStatus != null && eventStatus.equals("coming_soon") && tabIndex == 1) {
            filterImageView.setVisibility(View.GONE);
            scanFab.setVisibility(View.GONE);
            showEmptyView(getString(R.string.coming_soon_event_string) + "\n\n" + "(" + eventTime + ")", R.drawable.ic_access_time);
        } else {
            filterImageView.setVisibility(View.VISIBLE);
            loadFirstPage();
        }
        filterImageView.setOnClickListener(this);
        scanFab.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Reloads with the current currentPage and filters. currentPage is not reset here.
            case R.id.error_btn_retry:
                loadFirstPage();
                break;
            case R.id.filter_image:
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                Log.e("R.id.filter_image", "onClick: event id: " + eventId);
                // The event id is sent as a string here, while the detail and scan screens receive
                // it as a long. onActivityResult matches the returned result code 11011, not this
                // request code.
                intent.putExtra("event_id", eventId + "");
                intent.putExtra("filter_keyword", searchTerm);
                intent.putExtra("filter_tags", tagIds);
                startActivityForResult(intent, 11011);
                break;
            case R.id.scan_fab:
                // Without camera permission it only requests it. onRequestPermissionsResult starts
                // the scan once the permission is granted.
                if (PermissionsManager.isCameraPermissionGranted(getActivity())) {
                    scanQRCode();
                } else {
                    PermissionsManager.requestCameraPermissions(this);
                }
                break;
        }
    }

    @Override
    public void onVisitorClick(int position) {
        Log.e("onVisitorClick", "onVisitorClick: position" + position);
        Intent intent = new Intent(getActivity(), VisitorDetailActivity.class);
        VisitorModel visitor = mAdapter.getItem(position);
        Log.e("onVisitorClick", "onVisitorClick: visitor.getId() : " + visitor.getId());
        // The row position travels inside the parcelled visitor. The returned visitor, matched on
        // result code 1122, is handed to mAdapter.updateVisitor.
        visitor.setAdapterPosition(position);
        intent.putExtra("event_id", eventId);
        intent.putExtra("event_title", eventTitle);
        intent.putExtra("visitor", visitor);
        startActivityForResult(intent, 1122);
    }

    @Override
    public void onVisitorShortList(int position) {
        shortListVisitor(position, mAdapter.getItem(position));
    }

    private void loadFirstPage() {

        hideErrorView();
        // Throws NullPointerException if mCallbacksManager is not set. The callback is created as
        // an inner instance of that manager and is given no view.
        CallbacksManager.CancelableCallback<ResponseModel<VisitorResponse>> callback = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<VisitorResponse>>(null) {
            @Override
            protected void response(Response response, View mRecycleView) {
                hideErrorView();
                // The response can arrive after the fragment has left its activity. In that case
                // nothing is touched, so views and getString are not used while detached.
                if (!isDetached() && isAdded()) {
                    // Clearing first makes a reload replace the list rather than append to it.
                    mAdapter.clear();
                    ResponseModel<VisitorResponse> visitorResponse = (ResponseModel<VisitorResponse>) response.body();
                    List<VisitorModel> visitors = visitorResponse.getData().getVisitorList();
                    if (mSettingListener != null) {
                        if (visitorResponse.getData().getInterestedIn() != null) {
                            mSettingListener.onChangeSettingVisibility(View.VISIBLE);
                        } else {
                            mSettingListener.onChangeSettingVisibility(View.INVISIBLE);
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    if (eventStatus != null && eventStatus.equals("coming_soon") && tabIndex == 1) {

                        filterImageView.setVisibility(View.GONE);
                        scanFab.setVisibility(View.GONE);
                        showEmptyView(getString(R.string.coming_soon_event_string) + "\n\n" + "(" + eventTime + ")", R.drawable.ic_access_time);

                    } else if (tabIndex == viewPager.getCurrentItem()) {
                        mAdapter.addAll(visitors);
                        if (visitors.size() == 0) {
                            // No filters gives a per-tab message: 0 for all visitors, 1 for
                            // scanned, anything else for shortlist. Any active filter gives the
                            // generic message.
                            if (searchTerm.isEmpty() && tagIds.isEmpty()) {
                                if (tabIndex == 0) {
                                    showEmptyView(getString(R.string.all_visitors_empty_state));
                                } else if (tabIndex == 1) {
                                    showEmptyView(getString(R.string.visitors_empty_state));
                                } else {
                                    showEmptyView(getString(R.string.shortlist_empty_state));
                                }
                            } else {
                                showEmptyView("No record found");
                            }
                        }
                        visitorCount = visitorResponse.getData().getCount();
                        visitorCountTextView.setVisibility(View.VISIBLE);
                        setScannedShortListText(visitorCount, shortList);
                        // Decides whether more pages exist. For example, with count 35 on page 1,
                        // TOTAL_PAGES is 3, so a loading footer is added and isLastPage is false.
                        // With count 9, TOTAL_PAGES is 0, page 1 is greater, and the list is
                        // marked last.
                        TOTAL_PAGES = (int) (visitorCount / 10);
                        if (currentPage <= TOTAL_PAGES) {
                            mAdapter.addLoadingFooter();
                            isLastPage = false;
                        } else
                            isLastPage = true;
                    }


                }

            }

            @Override
            protected void failure(Response response, Throwable error) {
                // A first-page failure goes through BaseFragment's initial error display.
                // isLoading is not changed here.
                showInitialRequestApiError(response, error);
            }
        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<VisitorResponse>> call;
        // page, search_term and tag_ids are always sent, even when empty. shortlist is added only
        // in shortlist mode.
        HashMap<String, String> query = new HashMap<>();
        query.put("page", currentPage + "");
        query.put("search_term", searchTerm);
        query.put("tag_ids", tagIds);
        if (shortList != 0)
            query.put("shortlist", String.valueOf(shortList));
        // Tab 0 uses the all-visitors endpoint. Every other tab, including the shortlist tab, uses
        // getVisitors.
        if (tabIndex == 0) {
            call = apiService.getAllVisitors(getSessionToken(), eventId, query);
            call.enqueue(callback);
        } else {
            call = apiService.getVisitors(getSessionToken(), eventId, query);
            call.enqueue(callback);
        }

        Log.e("tabindex", "loadFirstPage: tabindex: " + tabIndex);
        // Records the tab that last issued a load under the "tabIndex" key.
        SharedPreferenceManager.saveToPreference(getContext(), "tabIndex", String.valueOf(tabIndex));
    }

    /**
     * Builds the same request as loadFirstPage for the already-incremented currentPage. Its
     * callback appends to the list instead of replacing it.
     */
    private void loadNextPage() {

        CallbacksManager.CancelableCallback<ResponseModel<VisitorResponse>> callback = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<VisitorResponse>>(null) {
            @Override
            protected void response(Response response, View mRecycleView) {
                if (!isDetached() && isAdded()) {
                    // The footer must be removed before appending so it stays the last row.
                    // Clearing isLoading lets the scroll listener ask for the next page.
                    mAdapter.removeLoadingFooter();
                    isLoading = false;
                    ResponseModel<VisitorResponse> visitorResponse = (ResponseModel<VisitorResponse>) response.body();
                    List<VisitorModel> visitors = visitorResponse.getData().getVisitorList();
                    mAdapter.addAll(visitors);
                    visitorCount = visitorResponse.getData().getCount();
                    visitorCountTextView.setVisibility(View.VISIBLE);
                    setScannedShortListText(visitorCount, shortList);
                    // An empty page ends paging whatever the reported count. Otherwise the
                    // count/10 rule from loadFirstPage is applied again.
                    if (visitors.size() == 0)
                        isLastPage = true;
                    else {
                        TOTAL_PAGES = (int) (visitorCount / 10);
                        if (currentPage <= TOTAL_PAGES) {
                            mAdapter.addLoadingFooter();
                            isLastPage = false;
                        } else
                            isLastPage = true;
                    }
                }
            }

            @Override
            protected void failure(Response response, Throwable error) {
                // The adapter shows a retry row with the error text. isLoading stays true, so
                // scrolling can't start another load; retryPageLoad repeats the same page.
                mAdapter.showRetry(true, showApiError(response, error));
            }
        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<VisitorResponse>> call;
        HashMap<String, String> query = new HashMap<>();
        query.put("page", currentPage + "");
        query.put("search_term", searchTerm);
        query.put("tag_ids", tagIds);
        if (shortList != 0)
            query.put("shortlist", String.valueOf(shortList));
        if (tabIndex == 0) {
            call = apiService.getAllVisitors(getSessionToken(), eventId, query);
            call.enqueue(callback);
        } else {
            call = apiService.getVisitors(getSessionToken(), eventId, query);
            call.enqueue(callback);
        }
        SharedPreferenceManager.saveToPreference(getContext(), "tabIndex", String.valueOf(tabIndex));
    }

    /**
     * Sends the inverse of the visitor's current shortlist flag. On success, non-shortlist tabs
     * flip the local flag and redraw the row, while the shortlist tab drops the row and lowers the
     * count.
     */
    private void shortListVisitor(int position, VisitorModel visitor) {
        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel<ScanQRModel>> callback = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<ScanQRModel>>(null) {
            @Override
            protected void response(Response response, View mRecycleView) {
                // The body is read before the attached check. The server's scan id and shortlist
                // value are then copied onto the visitor model.
                ResponseModel<ScanQRModel> scanResponse = (ResponseModel<ScanQRModel>) response.body();
                ScanQRModel scan = scanResponse.getData();
                if (!isDetached() && isAdded()) {
                    loadingFinished();
                    visitor.setScanUserId(scan.getId());
                    visitor.setVisitor_shortlist(scan.isVisitor_shortlist());
                    if (shortList == 0) {
                        visitor.setShortlist(!visitor.isShortlist());
                        mAdapter.notifyItemChanged(position);
                    } else {
                        mAdapter.remove(visitor);
                        visitorCount--;
                        setScannedShortListText(visitorCount, shortList);
                    }
                }
            }

            @Override
            protected void failure(Response response, Throwable error) {
                loadingFinished();
                showApiErrorInDialog(response, error);
            }
        };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Log.e(", visitor.getId()", "shortListVisitor: " + visitor.getId());
        // The current scan user id and visitor id go with the toggled flag, so a later toggle uses
        // the scan id that the server returned here.
        Call<ResponseModel<ScanQRModel>> call = apiService.shortListVisitor(getSessionToken(), visitor.getScanUserId(), !visitor.isShortlist(), visitor.getId(), eventId);
        call.enqueue(callback);
    }

    @Override
    public void retryPageLoad() {
        // currentPage was already advanced by loadMoreItems, so the failed page is requested again
        // rather than skipped.
        loadNextPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches on result codes. A filter result resets paging to page 1, clears isLoading and
        // the list, then reloads with the new search term and tags.
        if (resultCode == 11011) {
            searchTerm = data.getStringExtra("filter_keyword");
            tagIds = data.getStringExtra("filter_tags");
            currentPage = PAGE_START;
            isLoading = false;
            mAdapter.clear();
            loadFirstPage();
        } else if (resultCode == 1122) {
            VisitorModel visitor = data.getParcelableExtra("visitor");
            mAdapter.updateVisitor(visitor);
            if (shortList != 0 && !visitor.isShortlist()) {
                mAdapter.remove(visitor);
                visitorCount--;
                setScannedShortListText(visitorCount, shortList);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionsManager.CAMERA_PERMISSION_REQUEST_CODE) {
            // Only the camera request code is handled. An empty grant array counts as a denial and
            // shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanQRCode();
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_service_not_available), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Separates the first time the tab becomes visible from later times.
     */
    private boolean loadingCheck = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible, detaching and reattaching rebuilds its view. After
        // the first time, paging is also reset to page 1 first, so the list restarts from the top.
        if (isVisibleToUser) {
            if (loadingCheck) {
                loadingCheck = false;
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            } else {
                currentPage = PAGE_START;
                isLoading = false;
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            }
        }
    }

    /**
     * Starts scanning without expecting a result. The list only refreshes through the visibility
     * reload or a retry.
     */
    private void scanQRCode() {
        Intent intent = new Intent(getActivity(), QRScanningActivity.class);
        intent.putExtra("event_id", eventId);
        intent.putExtra("event_title", eventTitle);
        startActivity(intent);
    }

    /**
     * A count of 0 hides the text. Otherwise the wording depends on mode: shortlist tabs use
     * shortlisted wording, tab 0 shows "Displaying N visitors", and other tabs use scanned
     * wording. Each branch picks one of two strings depending on whether the count exceeds 1.
     */
    private void setScannedShortListText(long visitorCount, int shortList) {
        if (visitorCount == 0) {
            visitorCountTextView.setVisibility(View.INVISIBLE);
        } else if (shortList != 0) {
            visitorCountTextView.setText(visitorCount + " " + (visitorCount > 1 ? getString(R.string.profiles_shortlisted_string) : getString(R.string.profile_shortlisted_string)));
            visitorCountTextView.setVisibility(View.VISIBLE);
        } else if (tabIndex == 0) {
            visitorCountTextView.setText("Displaying " + visitorCount + " visitors");
            visitorCountTextView.setVisibility(View.VISIBLE);
        } else {
            visitorCountTextView.setText(visitorCount + " " + (visitorCount > 1 ? getString(R.string.visitor_scanned_string) : getString(R.string.visitors_scanned_string)));
            visitorCountTextView.setVisibility(View.VISIBLE);
        }
    }
}
