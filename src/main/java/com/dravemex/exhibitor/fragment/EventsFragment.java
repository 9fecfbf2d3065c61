/*
 * Shows the user's events as a paged, scrolling list and opens the visitor list for a tapped
 * event. loadFirstPage fetches the page held in currentPage, and loadNextPage fetches later pages.
 * Both use the same getEvents call with the session token. The scroll listener, both response
 * handlers and retryPageLoad share isLoading, isLastPage, currentPage and TOTAL_PAGES, which
 * together decide whether another page is requested. setListenersOnViews needs initValuesInViews
 * to have run first, because it uses the layout manager and adapter created there.
 */
package com.dravemex.exhibitor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.activity.VisitorListActivity;
import com.dravemex.exhibitor.adapter.EventAdapter;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.EventModel;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.util.PaginationScrollListener;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public class EventsFragment extends BaseFragment implements EventAdapter.EventClickListener {

    /**
     * First page number sent to the server; currentPage starts here.
     */
    private static final int PAGE_START = 1;
    private ProfileFragment.ToolbarTitleListener mToolbarTitleListener;
    private EventAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Page bound reported to the scroll listener. Each response resets it: a page of 10 or more
     * items raises it by one, while a shorter or null page sets it to currentPage - 1, so
     * currentPage then exceeds it.
     */
    private int TOTAL_PAGES = 2;
    private int currentPage = PAGE_START;

    public EventsFragment() {
    }

    public static EventsFragment newInstance() {
        Bundle args = new Bundle();
        EventsFragment fragment = new EventsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Throws a RuntimeException at once when the host activity does not implement
     * ToolbarTitleListener, because onResume relies on it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Cleared so the fragment keeps no reference to the detached activity.
        mToolbarTitleListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared toolbar title again each time the fragment returns to the foreground.
        mToolbarTitleListener.onToolbarTitleUpdated(getString(R.string.events_string));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    protected void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.events_recycler_view);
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
        mAdapter = new EventAdapter(this, Glide.with(this));
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    protected void setListenersOnViews() {
        // loadMoreItems sets isLoading and advances currentPage before the request, so the
        // listener sees a load in progress until the response handler clears the flag.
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
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // The first request is made only after the scroll listener is attached.
        loadFirstPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry button of the error layout restarts from loadFirstPage.
            case R.id.error_btn_retry:
                loadFirstPage();
                break;
        }
    }

    /**
     * Reads the event at the tapped adapter position and passes its id, name, status and date
     * string to VisitorListActivity as extras under fixed string keys.
     */
    @Override
    public void OnEventClick(int position) {
        Intent intent = new Intent(getActivity(), VisitorListActivity.class);
        EventModel event = mAdapter.getItem(position);
        intent.putExtra("event_id", event.getId());
        intent.putExtra("event_title", event.getName());
        intent.putExtra("event_status", event.getStatus());
        intent.putExtra("event_time", event.getDateString());
        startActivity(intent);
    }

    @Override
    public void retryPageLoad() {
        // Repeats the request for currentPage as it stands, so a failed later page is fetched
        // again without skipping a page number.
        loadNextPage();
    }

    private void loadFirstPage() {
        hideErrorView();
        // Objects.requireNonNull throws a NullPointerException here if mCallbacksManager has not
        // been set.
        CallbacksManager.CancelableCallback<ResponseModel<List<EventModel>>> callback = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<List<EventModel>>>(null) {
            @Override
            protected void response(Response response, View mRecycleView) {
                hideErrorView();
                ResponseModel<List<EventModel>> eventsResponse = (ResponseModel<List<EventModel>>) response.body();
                List<EventModel> events = eventsResponse.getData();
                progressBar.setVisibility(View.GONE);
                // A null data list ends paging and shows a fixed invitation message, while an
                // empty list shows the event_empty_state string instead.
                if (events == null) {
                    TOTAL_PAGES = currentPage - 1;
                    isLastPage = true;
                    showEmptyView("Looks like you haven't been invited to any events yet.");
                } else {
                    mAdapter.addAll(events);
                    if (events.size() == 0)
                        showEmptyView(getString(R.string.event_empty_state));
                    // Example: on page 1 with TOTAL_PAGES 2, ten items make it 3, so 1 <= 3 adds a
                    // loading footer. Seven items make it 0, so 1 <= 0 fails and isLastPage is
                    // set.
                    if (events.size() < 10)
                        TOTAL_PAGES = currentPage - 1;
                    else
                        TOTAL_PAGES += 1;
                    // The footer marks that more items may follow; without it the list is treated
                    // as finished.
                    if (currentPage <= TOTAL_PAGES)
                        mAdapter.addLoadingFooter();
                    else
                        isLastPage = true;
                }
            }

            @Override
            protected void failure(Response response, Throwable error) {
                // A failed first load uses the full-screen error handling, whose error_btn_retry
                // case in onClick reloads.
                showInitialRequestApiError(response, error);
            }

        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<List<EventModel>>> call = apiService.getEvents(getSessionToken(), currentPage);
        call.enqueue(callback);
    }

    private void loadNextPage () {

        CallbacksManager.CancelableCallback<ResponseModel<List<EventModel>>> callback = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<List<EventModel>>>(null) {
            @Override
            protected void response(Response response, View mRecycleView) {
                // The footer is removed and isLoading is cleared before the response is read, so
                // the scroll listener can trigger the next load.
                mAdapter.removeLoadingFooter();
                isLoading = false;
                ResponseModel<List<EventModel>> eventsResponse = (ResponseModel<List<EventModel>>) response.body();
                List<EventModel> events = eventsResponse.getData();
                if (events == null) {
                    TOTAL_PAGES = currentPage - 1;
                    isLastPage = true;
                } else {
                    mAdapter.addAll(events);
                    // Same page-bound rule as in loadFirstPage, without the empty-state message
                    // because earlier items are already on screen.
                    if (events.size() < 10)
                        TOTAL_PAGES = currentPage - 1;
                    else
                        TOTAL_PAGES += 1;
                    if (currentPage <= TOTAL_PAGES)
                        mAdapter.addLoadingFooter();
                    else
                        isLastPage = true;
                }

            }

            @Override
            protected void failure(Response response, Throwable error) {
                // A failed later page shows its error text in the list's retry footer instead of
                // replacing the list, and keeps currentPage so retryPageLoad asks for the same
                // page.
                mAdapter.showRetry(true, showApiError(response, error));
            }
        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<List<EventModel>>> call = apiService.getEvents(getSessionToken(), currentPage);
        call.enqueue(callback);

    }

}
