package com.dravemex.exhibitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.adapter.paged.ContactCardsPagedAdapter;
import com.dravemex.exhibitor.model.ContactCardModel;

/**
 * Shows contact cards page by page with a loading/retry footer, in ContactCardsPagedAdapter's
 * rows. The card rows have no image, so the RequestManager of the common paged-adapter
 * constructor is not kept.
 */
public class ContactCardsAdapter extends FooterAdapter<ContactCardModel> {

    private ContactCardClickListener mListener;

    public interface ContactCardClickListener extends ContactCardsPagedAdapter.ContactCardClickListener {
        void retryPageLoad();
    }

    public ContactCardsAdapter(ContactCardClickListener listener, RequestManager requestManager) {
        mListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ContactCardsPagedAdapter.ViewHolder(inflater.inflate(R.layout.list_item_contact_card, parent, false),
                mListener, parent.getContext());
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, ContactCardModel item) {
        ((ContactCardsPagedAdapter.ViewHolder) holder).bind(item);
    }

    @Override
    protected void onRetryClick() {
        mListener.retryPageLoad();
    }
}
