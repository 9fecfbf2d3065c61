package com.dravemex.exhibitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.adapter.paged.EventPagedAdapter;
import com.dravemex.exhibitor.model.EventModel;

/**
 * Shows events page by page with a loading/retry footer, in EventPagedAdapter's rows. Event rows
 * have no image, so the RequestManager of the common paged-adapter constructor is not kept.
 */
public class EventAdapter extends FooterAdapter<EventModel> {

    private EventClickListener mListener;

    public interface EventClickListener extends EventPagedAdapter.EventClickListener {
        void retryPageLoad();
    }

    public EventAdapter(EventClickListener listener, RequestManager requestManager) {
        mListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new EventPagedAdapter.ViewHolder(inflater.inflate(R.layout.list_item_event, parent, false),
                mListener, parent.getContext());
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, EventModel item) {
        ((EventPagedAdapter.ViewHolder) holder).bind(item);
    }

    @Override
    protected void onRetryClick() {
        mListener.retryPageLoad();
    }
}
