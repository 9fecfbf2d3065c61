package com.dravemex.exhibitor.adapter.paged;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.repository.NetworkState;
import com.dravemex.exhibitor.repository.Status;

/**
 * The status row of the paged adapters: a spinner while a page loads, the error text and a Retry
 * button after a failure. The adapters give it no retry callback, so the button is not wired.
 */
public class NetworkStateItemViewHolder extends RecyclerView.ViewHolder {

    private ProgressBar progressBar;
    private TextView errorTextView;
    private View retryButton;

    public NetworkStateItemViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.loadmore_progress);
        errorTextView = itemView.findViewById(R.id.loadmore_errortxt);
        retryButton = itemView.findViewById(R.id.loadmore_retry);
    }

    public void bind(NetworkState networkState) {
        boolean failed = networkState != null && networkState.getStatus() == Status.FAILED;
        boolean running = networkState != null && networkState.getStatus() == Status.RUNNING;
        progressBar.setVisibility(running ? View.VISIBLE : View.GONE);
        errorTextView.setVisibility(failed ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(failed ? View.VISIBLE : View.GONE);
        errorTextView.setText(failed ? networkState.getMsg() : null);
    }
}
