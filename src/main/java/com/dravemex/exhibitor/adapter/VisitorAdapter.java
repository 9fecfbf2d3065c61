/*
 * Binds VisitorModel items from FooterAdapter's mItems list into rows with name, major, photo and
 * a star icon, and passes taps on to a VisitorClickListener as adapter positions. The footer's
 * retry tap goes to retryPageLoad. remove and updateVisitor find a row by comparing ids rather
 * than object identity, so a different object with the same id still matches its row. Photos load
 * through the RequestManager given to the constructor, via GlideUtil.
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
import com.dravemex.exhibitor.model.VisitorModel;
import com.dravemex.exhibitor.util.GlideUtil;

/**
 * Shows visitors page by page with a loading/retry footer. Each row has the name, major, photo
 * and a shortlist star.
 */
public class VisitorAdapter extends FooterAdapter<VisitorModel> {

    /**
     * Receives row, star and retry taps for the adapter's whole life, and is called without a null
     * check.
     */
    private VisitorClickListener mListener;
    private RequestManager mRequestManager;

    public interface VisitorClickListener {
        void onVisitorClick(int position);
        void onVisitorShortList(int position);
        void retryPageLoad();
    }

    public VisitorAdapter(VisitorClickListener listener, RequestManager requestManager) {
        mListener = listener;
        mRequestManager = requestManager;
    }

    /**
     * Removes the row of the visitor with the same id; the argument may be a parcelled copy.
     */
    public void remove(VisitorModel visitor) {
        // indexOf scans linearly, and -1 means the visitor is not loaded, in which case nothing
        // changes.
        int position = indexOf(visitor);
        if (position > -1) {
            remove(position);
        }
    }

    /**
     * Replaces the row of the visitor with the same id by the given (parcelled) copy.
     */
    public void updateVisitor(VisitorModel visitor) {
        int position = indexOf(visitor);
        if (position > -1) {
            // The given object takes the place of the stored one, so later reads of mItems see its
            // fields. notifyItemChanged rebinds only that row.
            mItems.set(position, visitor);
            notifyItemChanged(position);
        }
    }

    /**
     * Returns the first index whose id equals the argument's id, or -1 when none does; with
     * duplicate ids only the first match counts. For example, loaded ids [4, 7, 9] and a visitor
     * with id 7 give 1.
     */
    private int indexOf(VisitorModel visitor) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getId() == visitor.getId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.list_item_visitor, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, VisitorModel item) {
        ((ViewHolder) holder).bind(item);
    }

    @Override
    protected void onRetryClick() {
        mListener.retryPageLoad();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameTextView;
        private TextView majorTextView;
        private ImageView visitorImageView;
        private ImageView shortListImageView;

        ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.visitor_name_text);
            majorTextView = itemView.findViewById(R.id.visitor_major_text);
            visitorImageView = itemView.findViewById(R.id.visitor_image);
            shortListImageView = itemView.findViewById(R.id.short_list_image);
            // The whole row and the star share this listener, and onClick tells them apart by view
            // id.
            itemView.setOnClickListener(this);
            shortListImageView.setOnClickListener(this);
        }

        void bind(VisitorModel visitor) {
            nameTextView.setText(visitor.getFirstName() + " " + visitor.getLastName());
            majorTextView.setText(visitor.getMajor());
            // The icon is set on every bind because a recycled row would otherwise keep the
            // previous visitor's star.
            shortListImageView.setImageResource(visitor.isShortlist() ? R.drawable.ic_star : R.drawable.ic_star_border);
            GlideUtil.loadImage(mRequestManager, visitor.getImage(), visitorImageView);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.short_list_image) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
                // removed or a layout is pending, and the listener gets that value unchanged.
                mListener.onVisitorShortList(getAdapterPosition());
            } else {
                mListener.onVisitorClick(getAdapterPosition());
            }
        }
    }
}
