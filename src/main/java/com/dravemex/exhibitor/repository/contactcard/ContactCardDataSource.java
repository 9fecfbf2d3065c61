/*
 * Feeds a paged list of contact cards by requesting numbered pages from the API with the session
 * token. loadInitial asks for page 1, and loadAfter asks for the key handed back by the previous
 * page. Both share loadPage, which reports through the PageResult interface. Every request posts
 * LOADING, then LOADED or an error, to networkState. The initial load also reports to
 * initialLoading, and a failed call keeps its params so the same load can be repeated.
 */
package com.dravemex.exhibitor.repository.contactcard;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.PageKeyedDataSource;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.model.ContactCardModel;
import com.dravemex.exhibitor.model.ContactCardResponse;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.repository.NetworkState;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactCardDataSource extends PageKeyedDataSource<Integer, ContactCardModel> {

    public static final String TAG = "ContactCardDataSource";
    /**
     * Each data source builds its own Retrofit service from the shared client.
     */
    ApiService apiService = ApiClient.getClient().create(ApiService.class);
    private MutableLiveData networkState;
    /**
     * Receives loading states for the first page only, while networkState receives them for every
     * page.
     */
    private MutableLiveData initialLoading;
    /**
     * The executor handed in by the factory, kept alongside the stored params.
     */
    private Executor retryExecutor;
    private String sessionToken;

    /**
     * At most one of each is kept: it is set on failure and cleared on the next success, so a
     * non-null value marks a load that still needs to be repeated.
     */
    PageKeyedDataSource.LoadInitialParams<Integer> initialParams;
    PageKeyedDataSource.LoadParams<Integer> afterParams;


    public ContactCardDataSource(Executor executor, String token) {
        networkState = new MutableLiveData();
        initialLoading = new MutableLiveData();
        retryExecutor = executor;
        sessionToken = token;
    }

    public MutableLiveData getNetworkState() {
        return networkState;
    }

    @Override
    public void loadInitial(@NonNull final LoadInitialParams<Integer> params, @NonNull final LoadInitialCallback<Integer, ContactCardModel> callback) {
        // LOADING is posted before the request, so observers show progress even if the call fails
        // at once.
        initialLoading.postValue(NetworkState.LOADING);
        // The first load always starts at page 1, whatever size params asks for.
        loadPage(1, new PageResult() {
            @Override
            public void onPage(List<ContactCardModel> contacts, Integer nextPage) {
                initialParams = null;
                initialLoading.postValue(NetworkState.LOADED);
                // The previous key is null because paging only moves forward from page 1.
                callback.onResult(contacts, null, nextPage);
            }

            @Override
            public void onError(NetworkState error) {
                // Kept so that a retry on the retry executor can repeat this load.
                initialParams = params;
                initialLoading.postValue(error);
            }
        });
    }


    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, ContactCardModel> callback) {
    }

    @Override
    public void loadAfter(@NonNull final LoadParams<Integer> params, @NonNull final LoadCallback<Integer, ContactCardModel> callback) {
        // params.key is the nextPage value from the last onPage call. For example, page 3
        // returning cards makes this request page 4.
        loadPage(params.key, new PageResult() {
            @Override
            public void onPage(List<ContactCardModel> contacts, Integer nextPage) {
                afterParams = null;
                callback.onResult(contacts, nextPage);
            }

            @Override
            public void onError(NetworkState error) {
                // The callback is not invoked here, so the list gets no result for this key and
                // stops growing at this point.
                afterParams = params;
            }
        });
    }

    /**
     * Lets loadInitial and loadAfter share one request path while each hands its result to its own
     * Paging callback.
     */
    private interface PageResult {
        void onPage(List<ContactCardModel> contacts, Integer nextPage);

        void onError(NetworkState error);
    }

    /**
     * Requests one page and posts its state. An empty page has no next page key, which ends
     * paging. A failure carries the server's error texts joined by newlines, or the exception's
     * message when there is no error body.
     */
    private void loadPage(final int page, final PageResult result) {
        // postValue is used throughout because it may be called from any thread, including the
        // network callback.
        networkState.postValue(NetworkState.LOADING);
        HashMap<String, String> query = new HashMap<>();
        // The page number is sent as a string in the query map, for example "2".
        query.put("page", "" + page);
        apiService.getContactCards(sessionToken, query).enqueue(new Callback<ResponseModel<ContactCardResponse>>() {
            @Override
            public void onResponse(Call<ResponseModel<ContactCardResponse>> call, Response<ResponseModel<ContactCardResponse>> response) {
                // A 2xx status with no body falls through to the error path instead of being
                // treated as a page.
                if (response.isSuccessful() && response.body() != null) {
                    List<ContactCardModel> contacts = response.body().getData().getContactCards();
                    networkState.postValue(NetworkState.LOADED);
                    // A page with 20 cards at page 3 yields next key 4. An empty page yields null,
                    // which tells the pager there is nothing more to load.
                    result.onPage(contacts, contacts.isEmpty() ? null : page + 1);
                } else {
                    fail(errorText(response), result);
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<ContactCardResponse>> call, Throwable t) {
                fail(t.getMessage(), result);
            }
        });
    }

    /**
     * The error reaches networkState first and then the caller, which for the initial load also
     * posts it to initialLoading.
     */
    private void fail(String message, PageResult result) {
        NetworkState error = NetworkState.error(message);
        networkState.postValue(error);
        result.onError(error);
    }

    /**
     * Any failure while reading or parsing the error body, such as a null body, malformed JSON or
     * a null error list, falls back to the HTTP status message.
     */
    private static String errorText(Response<?> response) {
        try {
            ResponseModel errorModel = new Gson().fromJson(response.errorBody().string(), ResponseModel.class);
            return TextUtils.join("\n", errorModel.getErrors());
        } catch (Exception e) {
            return response.message();
        }
    }

}
