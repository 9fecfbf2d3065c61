package com.dravemex.exhibitor.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.model.EventModel;

/**
 * Shows events page by page with a loading/retry footer. Event rows have no image, so the
 * RequestManager of the common paged-adapter constructor is not kept.
 */
public class EventAdapter extends FooterAdapter<EventModel> {

    private EventClickListener mListener;

    public interface EventClickListener {
        void OnEventClick(int position);
        void retryPageLoad();
    }

    public EventAdapter(EventClickListener listener, RequestManager requestManager) {
        mListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.list_item_event, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, EventModel item) {
        ((ViewHolder) holder).bind(item);
    }

    @Override
    protected void onRetryClick() {
        mListener.retryPageLoad();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleTextView;
        private TextView venueTextView;
        private TextView dateTextView;
        private TextView statusTextView;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleTextView = itemView.findViewById(R.id.event_title_text);
            venueTextView = itemView.findViewById(R.id.event_venue_text);
            dateTextView = itemView.findViewById(R.id.event_dates_text);
            statusTextView = itemView.findViewById(R.id.event_status_text);
        }

        void bind(EventModel event) {
            titleTextView.setText(event.getName());
            venueTextView.setText(event.getVenue());
            statusTextView.setText(getStatus(event.getStatus()));
            dateTextView.setText(event.getDateString());
        }

        /**
         * Same mapping as EventPagedAdapter: "published" gives the live label, "inactive" the ended
         * label in red, any other value the ended label with the color left as it was.
         */
        private String getStatus(String status) {
            Context context = itemView.getContext();
            switch (status == null ? "" : status) {
                case "published":
                    statusTextView.setTextColor(ContextCompat.getColor(context, R.color.table_heading_color));
                    return context.getString(R.string.live_now_string);
                case "inactive":
                    statusTextView.setTextColor(ContextCompat.getColor(context, R.color.red_text_color));
                    return context.getString(R.string.ended_string);
                default:
                    return context.getString(R.string.ended_string);
            }
        }

        @Override
        public void onClick(View v) {
            mListener.OnEventClick(getAdapterPosition());
        }
    }
}
