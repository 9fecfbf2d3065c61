package com.dravemex.exhibitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravemex.exhibitor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged list adapters: holds the items and at most one footer row after them. The
 * footer shows a spinner while the next page loads, or the error text and a Retry button after
 * showRetry(true, ...). Retry switches back to the spinner and calls onRetryClick().
 */
abstract class FooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View Types
    private static final int ITEM = 1;
    private static final int LOADING = 2;

    protected final List<T> mItems = new ArrayList<>();
    private boolean isLoadingAdded = false;
    private boolean isRetryShown = false;
    private String errorMsg;

    protected abstract RecyclerView.ViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract void onBindItem(RecyclerView.ViewHolder holder, T item);

    protected abstract void onRetryClick();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LOADING) {
            return new FooterViewHolder(inflater.inflate(R.layout.item_progress, parent, false));
        }
        return onCreateItemHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == LOADING) {
            ((FooterViewHolder) holder).bind();
        } else {
            onBindItem(holder, mItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size() + (isLoadingAdded ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 items and a footer, positions 0 to 9 are items and position 10 is the footer.
        return (isLoadingAdded && position == mItems.size()) ? LOADING : ITEM;
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public void addAll(List<T> items) {
        int start = mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void remove(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Drops the items and the footer.
     */
    public void clear() {
        mItems.clear();
        isLoadingAdded = false;
        notifyDataSetChanged();
    }

    /**
     * Adds the footer once, showing the spinner.
     */
    public void addLoadingFooter() {
        if (!isLoadingAdded) {
            isLoadingAdded = true;
            isRetryShown = false;
            notifyItemInserted(mItems.size());
        }
    }

    public void removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false;
            notifyItemRemoved(mItems.size());
        }
    }

    /**
     * Switches the footer between the error text with Retry (show) and the spinner.
     */
    public void showRetry(boolean show, String errorMsg) {
        isRetryShown = show;
        this.errorMsg = errorMsg;
        if (isLoadingAdded) {
            notifyItemChanged(mItems.size());
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ProgressBar progressBar;
        private LinearLayout errorLayout;
        private TextView errorTextView;

        FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.loadmore_progress);
            errorLayout = itemView.findViewById(R.id.loadmore_errorlayout);
            errorTextView = itemView.findViewById(R.id.loadmore_errortxt);
            itemView.findViewById(R.id.loadmore_retry).setOnClickListener(this);
        }

        void bind() {
            progressBar.setVisibility(isRetryShown ? View.GONE : View.VISIBLE);
            errorLayout.setVisibility(isRetryShown ? View.VISIBLE : View.GONE);
            errorTextView.setText(errorMsg);
        }

        @Override
        public void onClick(View v) {
            showRetry(false, null);
            onRetryClick();
        }
    }
}
