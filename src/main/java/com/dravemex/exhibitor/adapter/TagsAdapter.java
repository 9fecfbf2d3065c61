/*
 * Shows the chosen tags as chips with remove icons. Tags come in through add or addAll. A
 * remove-icon tap reports both the tag and its position, and the row goes away only when remove is
 * called. getTags and getTagIds give the current tags back, as objects or as a comma-joined id
 * string.
 */
package com.dravemex.exhibitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.model.TagModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the chosen tags as removable chips. The list is the adapter's own copy; the remove icon
 * only reports the click, the screen then calls remove(position).
 */
public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.ViewHolder> {

    private ArrayList<TagModel> mTags;
    private TagClickListener mListener;

    public interface TagClickListener {
        void onTagRemoveClickListener(TagModel tag, int position);
    }

    public TagsAdapter(List<TagModel> tags, TagClickListener listener) {
        // Working on a copy means add and remove here never change the caller's list, and later
        // changes to that list don't reach the adapter.
        mTags = new ArrayList<>(tags);
        mListener = listener;
    }

    public void add(TagModel tag) {
        mTags.add(tag);
        notifyItemInserted(mTags.size() - 1);
    }

    public void addAll(List<TagModel> tags) {
        int start = mTags.size();
        mTags.addAll(tags);
        notifyItemRangeInserted(start, tags.size());
    }

    public void remove(int position) {
        mTags.remove(position);
        notifyItemRemoved(position);
    }

    public ArrayList<TagModel> getTags() {
        // Returns the adapter's own list, not a copy. Changing it directly skips the notify calls,
        // so the shown chips won't follow.
        return mTags;
    }

    /**
     * The chosen tags' ids joined with ",", e.g. "3,7"; "" when none is chosen.
     */
    public String getTagIds() {
        StringBuilder ids = new StringBuilder();
        for (TagModel tag : mTags) {
            // The comma goes before every id except the first, so the result has no leading or
            // trailing comma.
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(tag.getId());
        }
        return ids.toString();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.chipTextView.setText(mTags.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mTags.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView chipTextView;

        ViewHolder(View itemView) {
            super(itemView);
            chipTextView = itemView.findViewById(R.id.chip_text);
            itemView.findViewById(R.id.chip_remove_image).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The tag is read before anything is removed, so the listener gets the tag object
                // even if it then calls remove(position).
                mListener.onTagRemoveClickListener(mTags.get(position), position);
            }
        }
    }
}
