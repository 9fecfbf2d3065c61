/*
 * Shows paged contact cards in a RecyclerView, optionally followed by one status row. The paging
 * library supplies items through the card diff callback. setNetworkState stores the latest state,
 * which getItemCount, getItemViewType and onBindViewHolder read to decide whether the last
 * position is that row. Layout resource ids double as view types, and card taps reach the listener
 * as an adapter position.
 */
package com.dravemex.exhibitor.adapter.paged;

import android.arch.paging.PagedListAdapter;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.model.ContactCardModel;
import com.dravemex.exhibitor.repository.NetworkState;

public class ContactCardsPagedAdapter extends PagedListAdapter<ContactCardModel, RecyclerView.ViewHolder> {

    /**
     * Set from the parent in onCreateViewHolder and passed to each card holder.
     */
    private Context mContext;
    private ContactCardClickListener mListener;
    /**
     * Null and LOADED both hide the status row; any other state shows it.
     */
    private NetworkState networkState;

    public ContactCardsPagedAdapter(ContactCardClickListener listener) {
        super(ContactCardModel.DIFF_CALLBACK);
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mContext = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        RecyclerView.ViewHolder viewHolder;
        if (viewType == R.layout.list_item_contact_card) {

            View itemView = layoutInflater.inflate(R.layout.list_item_contact_card, parent, false);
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

        // Switches on the recomputed view type rather than the holder class, so each cast below
        // matches the holder onCreateViewHolder made for that same type.
        switch (getItemViewType(position)) {

            case R.layout.list_item_contact_card:

                ((ViewHolder) holder).bind(getItem(position));
                break;
            case R.layout.network_state_item:

                ((NetworkStateItemViewHolder) holder).bind(networkState);
                break;
        }
    }

    private boolean hasExtraRow() {

        // Compares by reference, so only the LOADED constant itself counts as finished.
        return networkState != null && networkState != NetworkState.LOADED;
    }

    // The network state row is appended after the paged items.
    @Override
    public int getItemCount() {

        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {

        // Example: 20 cards and a LOADING state give a count of 21, so position 20 is the status
        // row and positions 0 to 19 are cards.
        if (hasExtraRow() && position == getItemCount() - 1) {
            return R.layout.network_state_item;
        } else {
            return R.layout.list_item_contact_card;
        }
    }

    public void setNetworkState(NetworkState newNetworkState) {

        // The old state and the old row flag are both captured before the field changes, because
        // hasExtraRow reads the field.
        NetworkState previousState = this.networkState;
        boolean previousExtraRow = hasExtraRow();
        this.networkState = newNetworkState;
        boolean newExtraRow = hasExtraRow();
        // The row sits at index super.getItemCount(), just after the last card. With 20 cards,
        // going from LOADING to LOADED reports a removal at 20, and going from LOADED to LOADING
        // reports an insertion at 20.
        if (previousExtraRow != newExtraRow) {
            if (previousExtraRow) {
                notifyItemRemoved(super.getItemCount());
            } else {
                notifyItemInserted(super.getItemCount());
            }
        } else if (newExtraRow && previousState != newNetworkState) {
            // The row stays but holds a different state object, so only that last position is
            // rebound.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public interface ContactCardClickListener {

        void onContactCardClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ContactCardClickListener mListener;
        private Context mContext;
        private TextView titleTextView;
        private TextView designationTextView;
        private TextView organizationNameTextView;
        private TextView emailTextView;

        public ViewHolder(View itemView, ContactCardClickListener listener, Context context) {
            super(itemView);

            itemView.setOnClickListener(this);
            mListener = listener;
            mContext = context;
            titleTextView = itemView.findViewById(R.id.contact_name_text);
            designationTextView = itemView.findViewById(R.id.contact_designation);
            organizationNameTextView = itemView.findViewById(R.id.organization_name_text);
            emailTextView = itemView.findViewById(R.id.contact_email_text);
        }

        public void bind(ContactCardModel contact) {

            titleTextView.setText(contact.getFirstName() + " " + contact.getLastName());
            designationTextView.setText(contact.getDesignation());
            organizationNameTextView.setText(contact.getOrganizationName());
            emailTextView.setText(contact.getEmail());
        }

        @Override
        public void onClick(View v) {

            // Sends the current adapter position, which RecyclerView gives as NO_POSITION when the
            // holder is not tied to an item in the adapter.
            mListener.onContactCardClick(getAdapterPosition());
        }
    }

}
