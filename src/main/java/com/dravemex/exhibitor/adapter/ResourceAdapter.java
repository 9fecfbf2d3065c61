/*
 * Binds resource items into clickable cards, each showing title, author, publishing date and a
 * thumbnail loaded through the RequestManager passed in. Resources are only appended through
 * addAll. A tap anywhere on a card reports the card's adapter position to the listener.
 */
package com.dravemex.exhibitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.model.ResourceModel;
import com.dravemex.exhibitor.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an event's resources as cards: title, thumbnail, author and publishing date.
 */
public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ViewHolder> {

    private List<ResourceModel> mResources = new ArrayList<>();
    private ResourceClickListener mListener;
    /**
     * Unlike the footer-based adapters, this one keeps the request manager, because each card
     * loads a thumbnail through it.
     */
    private RequestManager mRequestManager;

    public interface ResourceClickListener {
        void retryPageLoad();
        void onResourceCardClick(int position);
    }

    public ResourceAdapter(ResourceClickListener listener, RequestManager requestManager) {
        mListener = listener;
        mRequestManager = requestManager;
    }

    public void addAll(List<ResourceModel> resources) {
        int start = mResources.size();
        mResources.addAll(resources);
        // Only the appended range is announced: 5 existing plus 3 new means positions 5 to 7 are
        // inserted.
        notifyItemRangeInserted(start, resources.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_resource, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mResources.get(position));
    }

    @Override
    public int getItemCount() {
        return mResources.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleTextView;
        private ImageView thumbnailImageView;
        private TextView authorTextView;
        private TextView dateTextView;

        ViewHolder(View itemView) {
            super(itemView);
            // The whole card is the click target, not a single icon inside it.
            itemView.setOnClickListener(this);
            titleTextView = itemView.findViewById(R.id.resource_title_text);
            thumbnailImageView = itemView.findViewById(R.id.resource_thumbnail_image);
            authorTextView = itemView.findViewById(R.id.resource_author_text);
            dateTextView = itemView.findViewById(R.id.resource_date_text);
        }

        void bind(ResourceModel resource) {
            titleTextView.setText(resource.getTitle());
            authorTextView.setText(resource.getWrittenBy());
            // The date is shown exactly as the model returns it, with no formatting here.
            dateTextView.setText(resource.getPublished_on());
            // A resource without a thumbnail gets the empty URL, which GlideUtil tolerates.
            GlideUtil.loadImage(mRequestManager,
                    resource.getThumbnail() == null ? "" : resource.getThumbnail().getResourceFileUrl(),
                    thumbnailImageView);
        }

        @Override
        public void onClick(View v) {
            // The position indexes the list in the order the resources were passed to addAll.
            mListener.onResourceCardClick(getAdapterPosition());
        }
    }
}
