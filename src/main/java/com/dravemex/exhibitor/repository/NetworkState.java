/*
 * Immutable paging load state. LOADED and LOADING are shared constants without a message, while
 * error builds a new FAILED state each time, carrying its message. An identity check against
 * LOADED works, as ContactBookJobsTest uses it.
 */
package com.dravemex.exhibitor.repository;

/**
 * A paging load state with an optional error message.
 */
public class NetworkState {

    public static final NetworkState LOADED = new NetworkState(Status.SUCCESS, null);
    public static final NetworkState LOADING = new NetworkState(Status.RUNNING, null);

    private final Status mStatus;
    private final String mMsg;

    private NetworkState(Status status, String msg) {
        mStatus = status;
        mMsg = msg;
    }

    public static NetworkState error(String msg) {
        return new NetworkState(Status.FAILED, msg);
    }

    public Status getStatus() {
        return mStatus;
    }

    public String getMsg() {
        return mMsg;
    }
}
