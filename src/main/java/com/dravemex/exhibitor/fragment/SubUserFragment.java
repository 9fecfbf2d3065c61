/*
 * Shows the signed-in user's sub users as a paged list, with a count line and a button to add
 * more. The first request runs when listeners are set, and each later page is requested as the
 * list scrolls. The scroll listener and the two load callbacks share currentPage, isLoading,
 * isLastPage and TOTAL_PAGES. Create, edit and delete all return here: edits and creations reload
 * from page one, and a delete removes one row only after the server confirms it.
 */
package com.dravemex.exhibitor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.activity.CreateUserActivity;
import com.dravemex.exhibitor.adapter.SubUserAdapter;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.model.SubUserModel;
import com.dravemex.exhibitor.model.SubUserResponse;
import com.dravemex.exhibitor.util.PaginationScrollListener;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The host activity must implement ProfileFragment.ToolbarTitleListener, or onAttach throws.
 */
public class SubUserFragment extends BaseFragment implements SubUserAdapter.SubUserClickListener, BaseFragment.TagDeleteClickListener {

    private LinearLayoutManager linearLayoutManager;
    /**
     * Set to true before a next-page request and cleared when it succeeds, so the scroll listener
     * does not start a second request meanwhile.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Stays at 50 until the first response arrives, then becomes the server count divided by 10.
     */
    private int TOTAL_PAGES = 50;
    /**
     * PAGE_START is static, so it is already 1 when this instance field is set.
     */
    private int currentPage = PAGE_START;
    private SubUserAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView userCountTextView;
    /**
     * Server total, kept so a delete can lower the shown count without another request.
     */
    private long userCount;
    private static final int PAGE_START = 1;
    private ProfileFragment.ToolbarTitleListener mToolbarTitleListener;
    private FloatingActionButton addUserFab;

    public static SubUserFragment newInstance() {
        Bundle args = new Bundle();
        SubUserFragment fragment = new SubUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast is kept so onResume can set the toolbar title; onDetach clears it again.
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
        // Runs on every resume, so the title returns after another screen changes it.
        mToolbarTitleListener.onToolbarTitleUpdated(getString(R.string.sub_users_string));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sub_user, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.sub_user_recycler_view);
        userCountTextView = rootView.findViewById(R.id.user_count_text);
        addUserFab = rootView.findViewById(R.id.add_user_fab);
        setErrorLayout(rootView);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initValuesInViews() {
        // The scroll listener set later reads this same manager, so it must exist before
        // setListenersOnViews runs.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new SubUserAdapter(this, Glide.with(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setListenersOnViews() {
        // The listener calls loadMoreItems only while isLoading and isLastPage are both false.
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // The page number goes up before the request, so loadNextPage and retryPageLoad
                // both fetch that page.
                isLoading = true;
                currentPage++;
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
        // Page one is requested here, after the scroll listener is attached.
        loadFirstPage();
        addUserFab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sets the page back to 1 and repeats the first request.
            case R.id.error_btn_retry:
                currentPage = PAGE_START;
                loadFirstPage();
                break;
            case R.id.add_user_fab:
                Intent createUserIntent = new Intent(getActivity(), CreateUserActivity.class);
                // false starts CreateUserActivity in create mode; onEditClick passes true with the
                // user's id.
                createUserIntent.putExtra("update_user_check", false);
                // Request code 69 is checked in onActivityResult to reload the list.
                startActivityForResult(createUserIntent,69);
                break;
        }
    }

    @Override
    public void onEditClick(int position) {
        Intent createUserIntent = new Intent(getActivity(), CreateUserActivity.class);
        createUserIntent.putExtra("update_user_check", true);
        createUserIntent.putExtra("user_id",mAdapter.getItem(position).getId());
        startActivityForResult(createUserIntent,69);
    }

    @Override
    public void onDeleteClick(int position) {
        // Shows a confirmation first; deleteSubUser runs only when onTagDeleteClick gets a yes.
        confirmDeleteDialog(position, this);
    }

    @Override
    public void retryPageLoad() {
        // Fetches currentPage again without raising it, because loadMoreItems already did.
        loadNextPage();
    }

    /**
     * The error view is hidden before the request, so a retry clears a shown error.
     */
    private void loadFirstPage() {
        hideErrorView();
        CallbacksManager.CancelableCallback<ResponseModel<SubUserResponse>> callback =
                Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<SubUserResponse>>(null) {
                    @Override
                    protected void response(Response<ResponseModel<SubUserResponse>> response, View mRecycleView) {
                        hideErrorView();
                        ResponseModel<SubUserResponse> usersResponse = response.body();
                        List<SubUserModel> users = usersResponse.getData().getSubUsers();
                        progressBar.setVisibility(View.GONE);
                        mAdapter.addAll(users);
                        // The empty state is shown only when the first page has no users; later
                        // pages never show it.
                        if (users.size() == 0) {
                            showEmptyView(getString(R.string.sub_user_empty_state));
                        }
                        userCount = usersResponse.getData().getCount();
                        userCountTextView.setVisibility(View.VISIBLE);
                        // The plural string is used only when the count is above 1, so a count of
                        // 0 reads with the singular word.
                        userCountTextView.setText(userCount + " " + ((userCount > 1) ? getString(R.string.team_members_string) : getString(R.string.team_member_string)));
                        // Integer division, e.g. a count of 25 gives 2. Pages 1 and 2 then add a
                        // loading footer, and page 3 sets isLastPage.
                        TOTAL_PAGES = (int) (userCount / 10);
                        if (currentPage <= TOTAL_PAGES) mAdapter.addLoadingFooter();
                        else isLastPage = true;
                    }

                    @Override
                    protected void failure(Response response, Throwable t) {
                        // Failure on the first page uses the full-screen error, while later pages
                        // show a retry row inside the list.
                        showInitialRequestApiError(response, t);
                    }
                };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<SubUserResponse>> call = apiService.getSubUsers(getSessionToken(), currentPage);
        call.enqueue(callback);
    }

    /**
     * Called from the scroll listener and from retryPageLoad; currentPage has already been set to
     * the page to fetch.
     */
    private void loadNextPage() {

        CallbacksManager.CancelableCallback<ResponseModel<SubUserResponse>> callback =
                Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<SubUserResponse>>(null) {
                    @Override
                    protected void response(Response<ResponseModel<SubUserResponse>> response, View mRecycleView) {
                        // Removes the footer added by the last response before new rows are
                        // appended, so it stays last.
                        mAdapter.removeLoadingFooter();
                        isLoading = false;
                        ResponseModel<SubUserResponse> userResponse = response.body();
                        List<SubUserModel> user = userResponse.getData().getSubUsers();
                        mAdapter.addAll(user);
                        userCount = userResponse.getData().getCount();
                        userCountTextView.setVisibility(View.VISIBLE);
                        userCountTextView.setText(userCount + " " + ((userCount > 1) ? getString(R.string.team_members_string) : getString(R.string.team_member_string)));
                        TOTAL_PAGES = (int) (userCount / 10);
                        if (currentPage <= TOTAL_PAGES) mAdapter.addLoadingFooter();
                        else isLastPage = true;
                    }

                    @Override
                    protected void failure(Response response, Throwable t) {
                        // Leaves isLoading true, so scrolling starts no new request until
                        // retryPageLoad succeeds.
                        mAdapter.showRetry(true, showApiError(response, t));
                    }
                };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<SubUserResponse>> call = apiService.getSubUsers(getSessionToken(), currentPage);
        call.enqueue(callback);
    }
    /**
     * The position comes from the adapter click and is captured for the callback, which removes
     * that same row.
     */
    private void deleteSubUser(final int position) {
        // Shows a loading state until the callback ends it on success or on failure.
        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel> callback
                = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel>(null) {

            @Override
            protected void response(Response<ResponseModel> response, View view) {
                loadingFinished();
                mAdapter.remove(position);
                // Lowers the shown count by one instead of asking the server again, e.g. 3 becomes
                // 2.
                userCount--;
                userCountTextView.setVisibility(View.VISIBLE);
                userCountTextView.setText(userCount + " " + ((userCount > 1) ? getString(R.string.team_members_string) : getString(R.string.team_member_string)));
            }

            @Override
            protected void failure(Response response, Throwable t) {
                loadingFinished();
                showApiErrorInDialog(response, t);
            }
        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The id is read when the call is built, before any later change to the list.
        Call<ResponseModel> call = apiService.deleteSubUser(getSessionToken(),mAdapter.getItem(position).getId());
        call.enqueue(callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result from CreateUserActivity, whatever its result code, clears the list and
        // resets paging. The next response then rebuilds rows and count from page one.
        if(requestCode == 69){
            mAdapter.clear();
            currentPage = PAGE_START;
            isLoading = false;
            isLastPage = false;
            loadFirstPage();
        }
    }

    @Override
    public void onTagDeleteClick(boolean isClickedYes, int position) {
        if (isClickedYes) {
            deleteSubUser(position);
        }
    }
}
