/*
 * Shows team members in a paged list with a loading/retry footer. The FooterAdapter base owns the
 * items and decides which row is the footer. This class only inflates and binds member rows and
 * routes clicks: the edit and delete icons share the holder as listener, and the clicked view's id
 * picks which callback gets the row's adapter position. Retry taps in the footer reach the
 * listener's retryPageLoad.
 */
package com.dravemex.exhibitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.model.SubUserModel;

/**
 * Shows the exhibitor's team members page by page with a loading/retry footer. Each row has the
 * name, email and edit/delete icons. Rows have no image, so the RequestManager of the common
 * constructor is not kept.
 */
public class SubUserAdapter extends FooterAdapter<SubUserModel> {

    private SubUserClickListener mListener;

    public interface SubUserClickListener {
        void onEditClick(int position);
        void onDeleteClick(int position);
        void retryPageLoad();
    }

    public SubUserAdapter(SubUserClickListener listener, RequestManager requestManager) {
        mListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent) {
        // Called only for item rows; FooterAdapter inflates the footer row itself.
        return new ViewHolder(inflater.inflate(R.layout.list_item_sub_user, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, SubUserModel item) {
        ((ViewHolder) holder).bind(item);
    }

    @Override
    protected void onRetryClick() {
        mListener.retryPageLoad();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameTextView;
        private TextView emailTextView;

        ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.sub_user_name_text);
            emailTextView = itemView.findViewById(R.id.sub_user_email_text);
            itemView.findViewById(R.id.edit_user_image).setOnClickListener(this);
            itemView.findViewById(R.id.delete_user_image).setOnClickListener(this);
        }

        void bind(SubUserModel user) {
            // First and last name are joined with one space, and by Java string concatenation a
            // null part shows as the text "null".
            nameTextView.setText(user.getFirstName() + " " + user.getLastName());
            emailTextView.setText(user.getEmail());
        }

        @Override
        public void onClick(View v) {
            // Only the two icons have this listener, so any id other than the edit icon means the
            // delete icon.
            if (v.getId() == R.id.edit_user_image) {
                mListener.onEditClick(getAdapterPosition());
            } else {
                mListener.onDeleteClick(getAdapterPosition());
            }
        }
    }
}
