package com.dravemex.exhibitor.repository.contactcard;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.PageKeyedDataSource;
import android.support.annotation.NonNull;

import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.model.ContactCardModel;

import java.util.concurrent.Executor;

/**
 * Pages are keyed by Integer. The session token is fixed at construction, so a new token needs a
 * new instance from the factory.
 */
public class ContactCardDataSource extends PageKeyedDataSource<Integer, ContactCardModel> {

    public static final String TAG = "ItemKeyedUserDataSource";
    /**
     * Built when each instance is created, so every invalidation creates a fresh service.
     */
    ApiService apiService = ApiClient.getClient().create(ApiService.class);
    private MutableLiveData networkState;
    private MutableLiveData initialLoading;
    private Executor retryExecutor;
    private String sessionToken;

    PageKeyedDataSource.LoadInitialParams<Integer> initialParams;
    PageKeyedDataSource.LoadParams<Integer> afterParams;


    public ContactCardDataSource(Executor executor, String token) {
        // Each instance owns its own LiveData. Observers of an earlier source do not see later
        // sources' states.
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
    }


    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, ContactCardModel> callback) {
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, ContactCardModel> callback) {

    }

}
