package com.dravemex.exhibitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.model.ContactCardModel;

/**
 * Shows contact cards page by page with a loading/retry footer. The card rows have no image, so
 * the RequestManager of the common paged-adapter constructor is not kept.
 */
public class ContactCardsAdapter extends FooterAdapter<ContactCardModel> {

    private ContactCardClickListener mListener;

    public interface ContactCardClickListener {
        void onContactCardClick(int position);
        void retryPageLoad();
    }

    public ContactCardsAdapter(ContactCardClickListener listener, RequestManager requestManager) {
        mListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.list_item_contact_card, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, ContactCardModel item) {
        ((ViewHolder) holder).bind(item);
    }

    @Override
    protected void onRetryClick() {
        mListener.retryPageLoad();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleTextView;
        private TextView designationTextView;
        private TextView organizationNameTextView;
        private TextView emailTextView;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleTextView = itemView.findViewById(R.id.contact_name_text);
            designationTextView = itemView.findViewById(R.id.contact_designation);
            organizationNameTextView = itemView.findViewById(R.id.organization_name_text);
            emailTextView = itemView.findViewById(R.id.contact_email_text);
        }

        void bind(ContactCardModel contact) {
            titleTextView.setText(contact.getFirstName() + " " + contact.getLastName());
            designationTextView.setText(contact.getDesignation());
            organizationNameTextView.setText(contact.getOrganizationName());
            emailTextView.setText(contact.getEmail());
        }

        @Override
        public void onClick(View v) {
            mListener.onContactCardClick(getAdapterPosition());
        }
    }
}
