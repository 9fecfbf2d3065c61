/*
 * Shows paged events in a RecyclerView, optionally followed by one status row. The paging library
 * supplies items checked with the event diff callback. setNetworkState updates the state that
 * getItemCount, getItemViewType and onBindViewHolder read to decide whether the last position is
 * that row. Layout resource ids double as view types. Each event holder fills its texts on bind,
 * picks a status label and color, and reports taps to the listener by adapter position.
 */
package com.dravemex.exhibitor.adapter.paged;

import android.arch.paging.PagedListAdapter;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.model.EventModel;
import com.dravemex.exhibitor.repository.NetworkState;

public class EventPagedAdapter extends PagedListAdapter<EventModel, RecyclerView.ViewHolder> {

    /**
     * Set from the parent in onCreateViewHolder and passed into every event holder, which needs it
     * for strings and colors.
     */
    private Context mContext;
    private EventClickListener mListener;
    /**
     * Null or LOADED hides the status row; any other state adds it.
     */
    private NetworkState networkState;

    public EventPagedAdapter(EventClickListener listener) {
        super(EventModel.DIFF_CALLBACK);
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mContext = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        RecyclerView.ViewHolder viewHolder;

        if (viewType == R.layout.list_item_event) {

            View itemView = layoutInflater.inflate(R.layout.list_item_event, parent, false);
            viewHolder = new ViewHolder(itemView, mListener, mContext);
        } else if (viewType == R.layout.network_state_item) {

            View itemView = layoutInflater.inflate(R.layout.network_state_item, parent, false);
            viewHolder = new NetworkStateItemViewHolder(itemView);
        } else {

            throw new IllegalArgumentException("unknown view type");
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {

            case R.layout.list_item_event:

                ((ViewHolder) holder).bind(getItem(position));
                break;
            case R.layout.network_state_item:

                ((NetworkStateItemViewHolder) holder).bind(networkState);
                break;
        }
    }

    private boolean hasExtraRow() {

        // LOADED is matched by reference, not by equals.
        return networkState != null && networkState != NetworkState.LOADED;
    }

    // The network state row is appended after the paged items.
    @Override
    public int getItemCount() {

        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {

        // Example: 10 events plus a state other than LOADED give 11 rows, and position 10 is the
        // status row.
        if (hasExtraRow() && position == getItemCount() - 1) {
            return R.layout.network_state_item;
        } else {
            return R.layout.list_item_event;
        }
    }

    public void setNetworkState(NetworkState newNetworkState) {

        // The old state and the old row flag are read before the assignment because hasExtraRow
        // looks at the field.
        NetworkState previousState = this.networkState;
        boolean previousExtraRow = hasExtraRow();
        this.networkState = newNetworkState;
        boolean newExtraRow = hasExtraRow();
        // The status row's index is super.getItemCount(), one past the last event. With 10 events,
        // losing the row reports a removal at 10 and gaining it reports an insertion at 10.
        if (previousExtraRow != newExtraRow) {
            if (previousExtraRow) {
                notifyItemRemoved(super.getItemCount());
            } else {
                notifyItemInserted(super.getItemCount());
            }
        } else if (newExtraRow && previousState != newNetworkState) {
            // The row stays but its state object changed, so only the last position is rebound.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public interface EventClickListener {

        void OnEventClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private EventClickListener mListener;
        private Context mContext;
        private TextView titleTextView;
        private TextView venueTextView;
        private TextView dateTextView;
        private TextView statusTextView;

        public ViewHolder(View itemView, EventClickListener listener, Context context) {
            super(itemView);
            itemView.setOnClickListener(this);
            mListener = listener;
            mContext = context;
            titleTextView = itemView.findViewById(R.id.event_title_text);
            venueTextView = itemView.findViewById(R.id.event_venue_text);
            dateTextView = itemView.findViewById(R.id.event_dates_text);
            statusTextView = itemView.findViewById(R.id.event_status_text);
        }

        public void bind(EventModel event) {
            titleTextView.setText(event.getName());
            venueTextView.setText(event.getVenue());
            // getStatus also changes statusTextView's color, not just the returned label.
            statusTextView.setText(getStatus(event.getStatus()));
            dateTextView.setText(event.getDateString());
        }

        private String getStatus(String status) {
            String s = "";
            // A switch on a String throws NullPointerException when status is null.
            switch (status) {
                // published shows the live label in the heading color; inactive shows the ended
                // label in red.
                case "published":
                    statusTextView.setTextColor(ContextCompat.getColor(mContext, R.color.table_heading_color));
                    s = mContext.getString(R.string.live_now_string);
                    break;
                case "inactive":
                    statusTextView.setTextColor(ContextCompat.getColor(mContext, R.color.red_text_color));
                    s = mContext.getString(R.string.ended_string);
                    break;
                // Any other value shows the ended label but leaves the color unchanged, so a
                // recycled holder keeps the color from the event it showed before.
                default:
                    s = mContext.getString(R.string.ended_string);
                    break;
            }
            return s;
        }

        @Override
        public void onClick(View v) {
            // Reports the adapter position, which is NO_POSITION if the holder is not currently
            // tied to an adapter item.
            mListener.OnEventClick(getAdapterPosition());
        }
    }

}
