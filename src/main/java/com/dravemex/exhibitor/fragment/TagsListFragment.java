/*
 * Shows a paginated list of tags from the server, with a field for creating a tag, an exhibitor
 * spinner that filters the list, and inline edit and delete on each row. loadFirstPage resets the
 * paging state, clears the adapter and requests page one. As the user scrolls, a
 * PaginationScrollListener calls loadNextPage, gated by the isLoading and isLastPage flags that
 * the listener and both loaders share. tagCount is read from each list response and then adjusted
 * locally on create and delete, so the count label changes without a reload. Every request is
 * wrapped in a CancelableCallback obtained from the inherited mCallbacksManager.
 */
package com.dravemex.exhibitor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.adapter.TagExhibitorAdapter;
import com.dravemex.exhibitor.adapter.TagsListAdapter;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.model.TagExhibitorModel;
import com.dravemex.exhibitor.model.TagModel;
import com.dravemex.exhibitor.model.TagResponse;
import com.dravemex.exhibitor.util.PaginationScrollListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives row callbacks from TagsListAdapter (edit, delete, retry) and the delete confirmation
 * answer through TagDeleteClickListener.
 */
public class TagsListFragment extends BaseFragment implements TagsListAdapter.TagClickListener,
        BaseFragment.TagDeleteClickListener {
    /**
     * Page numbers passed to getTagsList start at 1, and loadFirstPage resets currentPage to this
     * value.
     */
    private static final int PAGE_START = 1;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private TagsListAdapter mAdapter;
    private ProfileFragment.ToolbarTitleListener mToolbarTitleListener;
    private TextView tagsCountTextView;
    private TextInputLayout tagFieldLayout;
    private EditText tagField;
    private AppCompatSpinner exhibitorSpinner;
    private TagExhibitorAdapter exhibitorAdapter;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * The initial 50 only matters until the first list response; each response then overwrites it
     * with tagCount / 10.
     */
    private int TOTAL_PAGES = 50;
    private int currentPage = PAGE_START;
    /**
     * Taken from the server count on each list response, then changed by one on every successful
     * create or delete so the label stays current without refetching.
     */
    private long tagCount = 0;

    /**
     * The spinner is built in loadFirstPage only while this model's event id is null. The hint row
     * uses an empty-string event id, so once the spinner reports any selection, the hint included,
     * later reloads keep the existing spinner.
     */
    private TagExhibitorModel mSelectedExhibitor = new TagExhibitorModel();

    public static TagsListFragment newInstance() {
        Bundle args = new Bundle();
        TagsListFragment fragment = new TagsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity must implement ToolbarTitleListener; throwing here fails at attach time
     * instead of at the dereference in onResume.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfileFragment.ToolbarTitleListener) {
            mToolbarTitleListener = (ProfileFragment.ToolbarTitleListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ToolbarTitleListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached fragment holds no reference to the activity.
        mToolbarTitleListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title is restored when the user comes back to this screen.
        mToolbarTitleListener.onToolbarTitleUpdated(getString(R.string.tags_string));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tags_list, container, false);
    }

    @Override
    protected void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.tags_recycler_view);
        tagsCountTextView = view.findViewById(R.id.tags_count_text);
        tagFieldLayout = view.findViewById(R.id.input_layout_tag);
        tagField = view.findViewById(R.id.input_tag);
        exhibitorSpinner = view.findViewById(R.id.exhibitor_spinner);
        setErrorLayout(view);
    }

    @Override
    protected void initValues() {

    }

    /**
     * setListenersOnViews calls loadFirstPage, which uses mAdapter, so the adapter must be created
     * here first.
     */
    @Override
    protected void initValuesInViews() {

        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new TagsListAdapter(this, Glide.with(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setListenersOnViews() {

        mRecyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // isLoading must be true before the request so the scroll listener does not
                // trigger another page. A successful next-page response or a reload clears it.
                isLoading = true;
                // The page number is advanced before the request and is not rolled back on
                // failure, so retryPageLoad asks for this same page again.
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

        // The first load starts only after the scroll listener is registered, so its footer and
        // isLastPage result are seen by that listener.
        loadFirstPage();

        tagField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the end
                // icon. A touch counts when x falls within the icon's width from the right edge:
                // for a 600px field with a 48px icon, x >= 552 triggers it.
                final int DRAWABLE_RIGHT = 2;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getX() >= (tagField.getWidth() - tagField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // A blank or whitespace-only entry sets an error instead of sending a
                        // request. Returning true consumes only the icon tap; other touches return
                        // false so normal editing still works.
                        if(!tagField.getText().toString().trim().equals("")) {
                            createTag();
                        } else {
                            tagFieldLayout.setError(getString(R.string.tag_field_error));
                        }
                    return true;
                    }
                }
                return false;
            }
        });

        exhibitorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is the hint row inserted by loadFirstPage. Choosing it stores the
                // hint but does not reload, while any other position reloads page one filtered by
                // that exhibitor's id.
                mSelectedExhibitor = exhibitorAdapter.getItem(position);
                if(position > 0) {
                    loadFirstPage();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

    }

    /**
     * The retry button in the error layout restarts from page one, which also resets the paging
     * flags.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.error_btn_retry:
                loadFirstPage();
                break;
        }
    }

    private void loadFirstPage() {

        currentPage = PAGE_START;
        isLoading = false;
        isLastPage = false;
        tagsCountTextView.setVisibility(View.GONE);
        // Clearing before the request removes rows from a previous filter so they are not mixed
        // with the new results.
        mAdapter.clear();
        hideErrorView();
        CallbacksManager.CancelableCallback<ResponseModel<TagResponse>> callback = mCallbacksManager.new CancelableCallback<ResponseModel<TagResponse>>(null) {

            @Override
            protected void response(Response response, View mRecycleView) {
                hideErrorView();
                ResponseModel<TagResponse> tagsResponse = (ResponseModel<TagResponse>) response.body();
                ArrayList<TagExhibitorModel> tagExhibitors = tagsResponse.getData().getTagExhibitors();
                // The hint row is inserted at index 0 of the server list before the adapter is
                // created, so spinner positions are shifted by one relative to the server's
                // exhibitors.
                if(tagExhibitors != null && tagExhibitors.size() > 0 && mSelectedExhibitor.getEventId() == null) {
                    TagExhibitorModel exhibitorHint = new TagExhibitorModel();
                    exhibitorHint.setEventId("");
                    exhibitorHint.setExhibitorId("");
                    exhibitorHint.setExhibitorOrganization(getString(R.string.select_organization_string));
                    tagExhibitors.add(0, exhibitorHint);
                    exhibitorSpinner.setVisibility(View.VISIBLE);
                    exhibitorAdapter = new TagExhibitorAdapter(getActivity(),
                            R.layout.list_item_tags_autofill, tagExhibitors);
                    exhibitorSpinner.setAdapter(exhibitorAdapter);
                }
                List<TagModel> tags = tagsResponse.getData().getTags();
                progressBar.setVisibility(View.GONE);
                mAdapter.addAll(tags);
                // The empty view is shown, but the count label and paging below still update from
                // the same response.
                if(tags.size() == 0) {
                    showEmptyView(getString(R.string.tag_list_empty_text));
                }
                tagCount = tagsResponse.getData().getCount();
                tagsCountTextView.setVisibility(View.VISIBLE);
                tagsCountTextView.setText(tagCount + " " +getString(R.string.tags_string));

                // Integer division by 10 sets the page limit. With tagCount 25 the limit is 2:
                // pages 1 and 2 add a loading footer, and page 3 sets isLastPage. With tagCount 9
                // the limit is 0, so the first page is already the last.
                TOTAL_PAGES = (int) (tagCount / 10);
                if (currentPage <= TOTAL_PAGES) {
                    mAdapter.addLoadingFooter();
                }
                else {
                    isLastPage = true;
                }
            }

            @Override
            protected void failure(Response response, Throwable error) {
                // A first-page failure goes to the full-screen error path, whose retry button
                // calls onClick. Later pages report failures inside the list instead.
                showInitialRequestApiError(response, error);
            }
        };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<TagResponse>> call =
                apiService.getTagsList(getSessionToken(), mSelectedExhibitor.getExhibitorId(), currentPage);
        call.enqueue(callback);
    }

    /**
     * Appends the page in currentPage to the existing rows. Only loadMoreItems and retryPageLoad
     * call this, and loadMoreItems sets isLoading first.
     */
    private void loadNextPage() {

        CallbacksManager.CancelableCallback<ResponseModel<TagResponse>> callback = mCallbacksManager.new CancelableCallback<ResponseModel<TagResponse>>(null) {

            @Override
            protected void response(Response response, View mRecycleView) {
                // The footer is removed before adding rows so it can be re-added at the end.
                // Clearing isLoading lets the scroll listener ask for the next page.
                mAdapter.removeLoadingFooter();
                isLoading = false;
                ResponseModel<TagResponse> tagsResponse = (ResponseModel<TagResponse>) response.body();
                List<TagModel> tags = tagsResponse.getData().getTags();
                mAdapter.addAll(tags);
                tagCount = tagsResponse.getData().getCount();
                tagsCountTextView.setVisibility(View.VISIBLE);
                tagsCountTextView.setText(tagCount + " " +getString(R.string.tags_string));

                TOTAL_PAGES = (int) (tagCount / 10);
                if (currentPage <= TOTAL_PAGES) {
                    mAdapter.addLoadingFooter();
                }
                else {
                    isLastPage = true;
                }
            }

            @Override
            protected void failure(Response response, Throwable error) {
                // On failure isLoading stays true, so scrolling asks for nothing more until the
                // adapter's retry row calls retryPageLoad.
                mAdapter.showRetry(true, showApiError(response, error));
            }
        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<TagResponse>> call =
                apiService.getTagsList(getSessionToken(), mSelectedExhibitor.getExhibitorId(), currentPage);
        call.enqueue(callback);
    }

    /**
     * Works as a toggle. A click on a disabled field enables it, focuses it, puts the cursor at
     * the end and shows the keyboard. A click while it is enabled saves non-blank text, and blank
     * text only gets an error.
     */
    @Override
    public void onEditClick(final int position, final EditText editText) {

        if(editText.isEnabled()) {
            if(!editText.getText().toString().trim().equals("")) {
                editTag(editText, mAdapter.getItem(position));
            } else {
                editText.setError(getString(R.string.empty_tag_error));
            }
        } else {
            editText.setEnabled(true);
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The dialog reports its answer to onTagDeleteClick with the same position, since this
     * fragment is passed as the listener.
     */
    @Override
    public void onDeleteClick(int position) {
        confirmDeleteDialog(position, this);
   }

    /**
     * Calls loadNextPage with the page loadMoreItems already advanced to, so the failed page is
     * requested again rather than skipped.
     */
    @Override
    public void retryPageLoad()
    {
        loadNextPage();
    }

    /**
     * The field is disabled again on both outcomes. On success the row's model takes the trimmed
     * text. On failure the field is reset to the model's old name, so the model and field agree
     * either way.
     */
    private void editTag(final EditText editText , final TagModel tag) {
        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel<TagModel>> callback = mCallbacksManager.new CancelableCallback<ResponseModel<TagModel>>(null) {

            @Override
            protected void response(Response response, View mRecycleView) {
                loadingFinished();
                editText.setEnabled(false);
                tag.setName(editText.getText().toString().trim());
            }

            @Override
            protected void failure(Response response, Throwable error) {
                showApiErrorInDialog(response, error);
                editText.setEnabled(false);
                editText.setText(tag.getName());
                loadingFinished();
            }
        };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<TagModel>> call =
                apiService.editTag(getSessionToken(), tag.getId(), editText.getText().toString().trim());
        call.enqueue(callback);
    }

    /**
     * The tag is removed from the adapter only after the server confirms. tagCount is decremented
     * locally, and the empty view appears when it reaches zero or below. TOTAL_PAGES is not
     * recomputed here.
     */
    private void deleteTag(final TagModel tag) {
        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel> callback = mCallbacksManager.new CancelableCallback<ResponseModel>(null) {

            @Override
            protected void response(Response response, View mRecycleView) {
                loadingFinished();
                mAdapter.remove(tag);
                tagCount--;
                tagsCountTextView.setVisibility(View.VISIBLE);
                tagsCountTextView.setText(tagCount + " " +getString(R.string.tags_string));

                if(tagCount <= 0) {
                    showEmptyView(getString(R.string.tag_list_empty_text));
                }
            }

            @Override
            protected void failure(Response response, Throwable error) {
                showApiErrorInDialog(response, error);
                loadingFinished();
            }
        };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel> call =
                apiService.deleteTag(getSessionToken(), tag.getId());
        call.enqueue(callback);
    }

    /**
     * Sends the trimmed field text and the selected exhibitor's event id, which is the hint's
     * empty string when the hint is selected. The new tag is marked editable, placed at the top,
     * and counted locally. The field is cleared only on success, so failed text stays for another
     * try.
     */
    private void createTag() {
        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel<TagModel>> callback = mCallbacksManager.new CancelableCallback<ResponseModel<TagModel>>(null) {

            @Override
            protected void response(Response response, View mRecycleView) {
                loadingFinished();
                hideErrorView();
                progressBar.setVisibility(View.GONE);
                ResponseModel<TagModel> tagResponse = (ResponseModel<TagModel>) response.body();
                TagModel tag = tagResponse.getData();
                tag.setEditAble(true);
                mAdapter.addAtPosition(0, tag);
                tagField.setText("");
                tagCount++;
                tagsCountTextView.setVisibility(View.VISIBLE);
                tagsCountTextView.setText(tagCount + " " +getString(R.string.tags_string));
            }

            @Override
            protected void failure(Response response, Throwable error) {
                loadingFinished();
                showApiErrorInDialog(response, error);
            }
        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<TagModel>> call =
                apiService.createTag(getSessionToken(), tagField.getText().toString().trim(),
                        mSelectedExhibitor.getEventId());
        call.enqueue(callback);
    }

    /**
     * Only a yes answer deletes. The position is resolved to a model here, when the answer
     * arrives.
     */
    @Override
    public void onTagDeleteClick(boolean isClickedYes, int position) {
        if(isClickedYes) {
            deleteTag(mAdapter.getItem(position));
        }
    }
}
