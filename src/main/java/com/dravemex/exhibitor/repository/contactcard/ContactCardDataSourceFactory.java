/*
 * Creates contact-card data sources for the Paging library and publishes each new one through
 * LiveData. Observers can then reach the current source's network state. Executor and token are
 * fixed at construction and passed to every source.
 */
package com.dravemex.exhibitor.repository.contactcard;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.DataSource;

import java.util.concurrent.Executor;

public class ContactCardDataSourceFactory implements DataSource.Factory {

    /**
     * Holds the most recently created source, so observers can follow its state when it changes.
     */
    MutableLiveData<ContactCardDataSource> mutableLiveData = new MutableLiveData();
    ContactCardDataSource contactCardDataSource;
    Executor executor;
    String sessionToken;

    public ContactCardDataSourceFactory(Executor executor, String token) {
        this.executor = executor;
        sessionToken = token;
    }

    @Override
    public DataSource create() {
        // A fresh source is built on every call, because Paging asks for a new one after the old
        // source is invalidated. The field then points to the latest source.
        contactCardDataSource = new ContactCardDataSource(executor, sessionToken);
        mutableLiveData.postValue(contactCardDataSource);
        return contactCardDataSource;
    }

    public MutableLiveData<ContactCardDataSource> getMutableLiveData() {
        return mutableLiveData;
    }

}
