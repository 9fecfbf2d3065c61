/*
 * Shows the exhibitor's scanned contacts as a paged list that can be narrowed by a search term and
 * tag ids. loadFirstPage fetches page 1 and fills in the count text. When the end of the list
 * nears, the scroll listener increments currentPage and calls loadNextPage. Both loaders recompute
 * TOTAL_PAGES from the server's total count and decide from it whether to show a loading footer
 * and whether this is the last page. isLoading, isLastPage, currentPage and TOTAL_PAGES are the
 * state that the listener and the callbacks share. The filter button opens FilterActivity, and a
 * matching result resets paging and reloads with the new filters. The host activity must implement
 * ToolbarTitleListener, which receives the screen title on every resume.
 */
package com.dravemex.exhibitor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.activity.ContactBookDetailActivity;
import com.dravemex.exhibitor.activity.FilterActivity;
import com.dravemex.exhibitor.adapter.ContactCardsAdapter;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.ContactCardModel;
import com.dravemex.exhibitor.model.ContactCardResponse;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.util.PaginationScrollListener;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ContactBookFragment extends BaseFragment implements ContactCardsAdapter.ContactCardClickListener {

    /**
     * Number of the first page requested; currentPage is reset to it whenever filters change.
     */
    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Starts at 50 and is replaced by a value derived from the server count after every successful
     * page that contains contacts.
     */
    private int TOTAL_PAGES = 50;
    private RecyclerView mRecyclerView;
    private ContactCardsAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Page number sent as the "page" query value; only the scroll listener advances it.
     */
    private int currentPage = PAGE_START;
    private ProfileFragment.ToolbarTitleListener mToolbarTitleListener;
    private ImageView filterImageView;
    private TextView contactsCountTextView;
    /**
     * Both filters default to empty strings and are always sent, even when empty, as the
     * "search_term" and "tag_ids" query values.
     */
    private String searchTerm = "";
    private String tagIds = "";

    public static ContactBookFragment newInstance() {
        Bundle args = new Bundle();
        ContactBookFragment fragment = new ContactBookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the filters under the same keys that onCreate reads and that FilterActivity receives
     * and returns.
     */
    public static ContactBookFragment newInstance(String searchTerm, String tagIds) {
        Bundle args = new Bundle();
        args.putString("filter_keyword", searchTerm);
        args.putString("filter_tags", tagIds);
        ContactBookFragment fragment = new ContactBookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time so that onResume can call the listener without a null check.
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
        // The listener is cleared so the fragment holds no reference to a detached activity.
        mToolbarTitleListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on each resume, so it is restored when this screen returns to the
        // front.
        mToolbarTitleListener.onToolbarTitleUpdated(getString(R.string.contacts_string));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Each key is read only if present, so the no-argument factory leaves both filters
            // empty.
            if (getArguments().containsKey("filter_keyword")) {
                searchTerm = getArguments().getString("filter_keyword");
            }
            if (getArguments().containsKey("filter_tags")) {
                tagIds = getArguments().getString("filter_tags");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact_book, container, false);
    }

    @Override
    protected void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.contact_recycler_view);
        contactsCountTextView = view.findViewById(R.id.contacts_count_text);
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
        // Glide.with(this) ties image loading in the cards to this fragment's lifecycle.
        mAdapter = new ContactCardsAdapter(this, Glide.with(this));
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    protected void setListenersOnViews() {
        // loadMoreItems sets isLoading before advancing the page, so the listener does not request
        // again while a page is outstanding. A successful loadNextPage or a new filter clears it.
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
        // The first page is requested only after the scroll listener is attached, and it uses the
        // filters read in onCreate.
        loadFirstPage();
        filterImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.error_btn_retry:
                loadFirstPage();
                break;
            case R.id.filter_image:
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                // An empty event id is passed, together with the current filters, so the filter
                // screen can pre-fill them.
                intent.putExtra("event_id", "");
                intent.putExtra("filter_keyword", searchTerm);
                intent.putExtra("filter_tags", tagIds);
                // The same number 11011 is what onActivityResult compares against the result code.
                startActivityForResult(intent, 11011);
                break;
        }
    }

    @Override
    public void onContactCardClick(int position) {
        Intent intent = new Intent(getActivity(), ContactBookDetailActivity.class);
        // The card model for the tapped row is passed whole to the detail screen as the
        // "contact_card" extra.
        intent.putExtra("contact_card", mAdapter.getItem(position));
        startActivity(intent);
    }

    /**
     * Function to call API and load the first page of the contact list
     */
    private void loadFirstPage() {
        hideErrorView();
        CallbacksManager.CancelableCallback<ResponseModel<ContactCardResponse>> callback =
                mCallbacksManager.new CancelableCallback<ResponseModel<ContactCardResponse>>(
                        null) {
                    @Override
                    protected void response(
                            Response<ResponseModel<ContactCardResponse>> response,
                            View mRecycleView) {
                        hideErrorView();
                        ResponseModel<ContactCardResponse> contactsResponse =
                                response.body();
                        List<ContactCardModel> contacts =
                                contactsResponse.getData().getContactCards();
                        progressBar.setVisibility(View.GONE);
                        // Cards are added before the emptiness check, so an empty page adds no
                        // rows and then shows the empty-state view.
                        mAdapter.addAll(contacts);
                        if (contacts.size() == 0) {
                            showEmptyView(getString(R.string.contact_book_empty_state));
                        }
                        contactsCountTextView.setVisibility(View.VISIBLE);
                        // The label shows the server's total count, not the number of rows loaded
                        // so far.
                        contactsCountTextView.setText(contactsResponse.getData().getCount() + " " + getString(R.string.visitor_scanned_string));
                        // Ten cards per page is assumed, and integer division truncates; for
                        // example, a count of 45 gives 4 and a count of 9 gives 0.
                        TOTAL_PAGES = (int) (contactsResponse.getData().getCount() / 10);
                        // With count 45, page 1 is at most 4, so a footer is added and paging
                        // continues; with count 9, 1 is greater than 0, so paging stops after this
                        // page.
                        if (currentPage <= TOTAL_PAGES) {
                            mAdapter.addLoadingFooter();
                            isLastPage = false;
                        } else {
                            isLastPage = true;
                        }
                    }

                    @Override
                    protected void failure(
                            Response<ResponseModel<ContactCardResponse>> response,
                            Throwable error) {
                        // A failure here shows the full-screen error, whose retry button calls
                        // loadFirstPage again with the same currentPage.
                        showInitialRequestApiError(response, error);
                    }
                };

        ApiService apiService =
                ApiClient.getClient().create(ApiService.class);
        HashMap<String, String> contactQuery = new HashMap<>();
        contactQuery.put("page", "" + currentPage);
        contactQuery.put("search_term", searchTerm);
        contactQuery.put("tag_ids", tagIds);
        Call<ResponseModel<ContactCardResponse>> call =
                apiService.getContactCards(getSessionToken(), contactQuery);
        call.enqueue(callback);
    }


    private void loadNextPage() {
        CallbacksManager.CancelableCallback<ResponseModel<ContactCardResponse>> callback =
                mCallbacksManager.new CancelableCallback<ResponseModel<ContactCardResponse>>(
                        null) {
                    @Override
                    protected void response(
                            Response<ResponseModel<ContactCardResponse>> response,
                            View mRecycleView) {
                        // The footer added by the previous page is removed before new rows are
                        // appended, so it is re-added, if needed, at the new end.
                        mAdapter.removeLoadingFooter();
                        isLoading = false;
                        ResponseModel<ContactCardResponse> contactsResponse =
                                response.body();
                        List<ContactCardModel> contacts =
                                contactsResponse.getData().getContactCards();
                        mAdapter.addAll(contacts);
                        contactsCountTextView.setVisibility(View.VISIBLE);
                        contactsCountTextView.setText(contactsResponse.getData().getCount() + " " + getString(R.string.visitor_scanned_string));
                        // An empty page ends paging regardless of the computed total.
                        if (contacts.size() == 0) {
                            isLastPage = true;
                        } else {
                            // The total is recomputed on every page; for example, if the count is
                            // 45 and currentPage is 5, then 5 > 4 marks the last page and no
                            // footer is added.
                            TOTAL_PAGES = (int) (contactsResponse.getData().getCount() / 10);
                            if (currentPage <= TOTAL_PAGES) {
                                mAdapter.addLoadingFooter();
                                isLastPage = false;
                            } else {
                                isLastPage = true;
                            }
                        }

                    }

                    @Override
                    protected void failure(
                            Response<ResponseModel<ContactCardResponse>> response,
                            Throwable error) {
                        // A failed next page leaves isLoading true and shows a retry control in
                        // the adapter footer with the error text, so scrolling does not request
                        // again until retryPageLoad.
                        mAdapter.showRetry(true, showApiError(response, error));
                    }
                };

        ApiService apiService =
                ApiClient.getClient().create(ApiService.class);
        HashMap<String, String> contactQuery = new HashMap<>();
        // currentPage has already been incremented by loadMoreItems, so this requests the new
        // page.
        contactQuery.put("page", "" + currentPage);
        contactQuery.put("search_term", searchTerm);
        contactQuery.put("tag_ids", tagIds);
        Call<ResponseModel<ContactCardResponse>> call =
                apiService.getContactCards(getSessionToken(), contactQuery);
        call.enqueue(callback);
    }

    @Override
    public void retryPageLoad() {
        // A retry re-sends the same page, because currentPage is not incremented again here.
        loadNextPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch runs only when the filter screen finishes with result code 11011, and it then
        // reads both filters from the returned intent.
        if (resultCode == 11011) {
            searchTerm = data.getStringExtra("filter_keyword");
            tagIds = data.getStringExtra("filter_tags");
            // Paging state and the list are reset before reloading, so the first page of the new
            // filter does not mix with old rows.
            currentPage = PAGE_START;
            isLoading = false;
            mAdapter.clear();
            loadFirstPage();
        }
    }
}
