package com.dravemex.exhibitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.model.TagModel;

/**
 * Shows the exhibitor's tags page by page with a loading/retry footer. Each row has the name in
 * an EditText that is enabled only while editing, an edit/confirm icon and a delete icon. The
 * tag's editable flag keeps the edit state across rebinds (a newly created tag starts in it). Tag
 * rows have no image, so the RequestManager of the common constructor is not kept.
 */
public class TagsListAdapter extends FooterAdapter<TagModel> {

    private TagClickListener mListener;

    public interface TagClickListener {
        void onEditClick(int position, EditText editText);
        void onDeleteClick(int position);
        void retryPageLoad();
    }

    public TagsListAdapter(TagClickListener listener, RequestManager requestManager) {
        mListener = listener;
    }

    public void remove(TagModel tag) {
        int position = mItems.indexOf(tag);
        if (position > -1) {
            remove(position);
        }
    }

    public void addAtPosition(int position, TagModel tag) {
        mItems.add(position, tag);
        notifyItemInserted(position);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.list_item_tag, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, TagModel item) {
        ((ViewHolder) holder).bind(item);
    }

    @Override
    protected void onRetryClick() {
        mListener.retryPageLoad();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private EditText tagEditText;
        private ImageView editImageView;

        ViewHolder(View itemView) {
            super(itemView);
            tagEditText = itemView.findViewById(R.id.tag_name_edit);
            editImageView = itemView.findViewById(R.id.edit_tag_image);
            editImageView.setOnClickListener(this);
            itemView.findViewById(R.id.delete_tag_image).setOnClickListener(this);
        }

        void bind(TagModel tag) {
            tagEditText.setText(tag.getName());
            tagEditText.setEnabled(tag.isEditAble());
            editImageView.setImageResource(tag.isEditAble() ? R.drawable.ic_check : R.drawable.ic_edit);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (v.getId() == R.id.delete_tag_image) {
                mListener.onDeleteClick(position);
                return;
            }
            boolean wasEditing = tagEditText.isEnabled();
            mListener.onEditClick(position, tagEditText);
            // A tap while editing submits the name (the screen disables the field when the save
            // ends), unless the name is blank and the field stays open.
            boolean editing = tagEditText.isEnabled()
                    && (!wasEditing || tagEditText.getText().toString().trim().isEmpty());
            mItems.get(position).setEditAble(editing);
            editImageView.setImageResource(editing ? R.drawable.ic_check : R.drawable.ic_edit);
        }
    }
}
