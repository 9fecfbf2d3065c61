package com.dravemex.exhibitor.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Ties request results to a screen's lifecycle: results that arrive while paused are held and
 * delivered on resume; after cancelAll every pending and later result is dropped.
 */
public class CallbacksManager {

    private final List<Runnable> mHeldResults = new ArrayList<>();
    private boolean mPaused;
    private boolean mCancelled;

    public void pauseAll() {
        mPaused = true;
    }

    public void resumeAll() {
        mPaused = false;
        while (!mPaused && !mCancelled && !mHeldResults.isEmpty()) {
            mHeldResults.remove(0).run();
        }
    }

    public void cancelAll() {
        mCancelled = true;
        mHeldResults.clear();
    }

    private void deliver(Runnable result) {
        if (mCancelled) {
            return;
        }
        if (mPaused) {
            mHeldResults.add(result);
        } else {
            result.run();
        }
    }

    /**
     * response() gets only HTTP 2xx answers with a body. failure() gets any other answer (with an
     * HttpException carrying the status) or, when no answer came, a null response and the cause.
     */
    public abstract class CancelableCallback<T> implements Callback<T> {

        private final View mView;

        public CancelableCallback(View view) {
            mView = view;
        }

        @Override
        public void onResponse(Call<T> call, final Response<T> response) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (response.isSuccessful() && response.body() != null) {
                        response(response, mView);
                    } else {
                        failure(response, new HttpException(response));
                    }
                }
            });
        }

        @Override
        public void onFailure(Call<T> call, final Throwable t) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    failure(null, t);
                }
            });
        }

        protected abstract void response(Response<T> response, View view);

        protected abstract void failure(Response<T> response, Throwable t);
    }
}
