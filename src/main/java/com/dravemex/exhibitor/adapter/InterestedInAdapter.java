/*
 * Holds the exhibitor's interests as plain strings and shows each one as a chip with a remove
 * icon. Interests are added one at a time or as a list. A tap on a chip's remove icon only reports
 * that chip's position to the listener, and the row disappears only once remove is called.
 * getSelectedInterests turns the current list back into one comma-joined string.
 */
package com.dravemex.exhibitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravemex.exhibitor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the exhibitor's interests as removable chips. The list is the adapter's own copy.
 */
public class InterestedInAdapter extends RecyclerView.Adapter<InterestedInAdapter.ViewHolder> {

    private List<String> mInterests = new ArrayList<>();
    private InterestedInClickListener mListener;

    public interface InterestedInClickListener {
        void onInterestRemoveClickListener(int position);
    }

    public InterestedInAdapter(InterestedInClickListener listener) {
        mListener = listener;
    }

    public void add(String interest) {
        mInterests.add(interest);
        // The new interest is last, so its index is size minus one: with 4 interests after the
        // add, row 3 is inserted.
        notifyItemInserted(mInterests.size() - 1);
    }

    public void addAll(List<String> interests) {
        int start = mInterests.size();
        mInterests.addAll(interests);
        // Announces only the appended range, starting at the old size, so the existing chips are
        // not rebound.
        notifyItemRangeInserted(start, interests.size());
    }

    public void remove(int position) {
        mInterests.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The interests joined with "," (no spaces), the form the screen splits when loading.
     */
    public String getSelectedInterests() {
        // For example, "AI" and "Cloud" give "AI,Cloud", and an empty list gives "". Duplicates
        // are kept as they are.
        return TextUtils.join(",", mInterests);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.chipTextView.setText(mInterests.get(position));
    }

    @Override
    public int getItemCount() {
        return mInterests.size();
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
            // getAdapterPosition returns NO_POSITION while a row is being removed or before
            // layout, and such taps are dropped rather than reported.
            if (position != RecyclerView.NO_POSITION) {
                mListener.onInterestRemoveClickListener(position);
            }
        }
    }
}
