// Stand-in for android.arch.paging (paging-runtime), which no registry serves. It holds only the
// members this app calls, plus submitList so that getItem and getItemCount have a list to read.
package android.arch.paging;

import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter over a held list. submitList diffs the new list against the old one with
 * the item callback given to the constructor.
 */
public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final DiffUtil.ItemCallback<T> mDiffCallback;
    private List<T> mItems = Collections.emptyList();

    protected PagedListAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
        mDiffCallback = diffCallback;
    }

    public void submitList(List<T> list) {
        final List<T> oldItems = mItems;
        final List<T> newItems = list == null ? Collections.<T>emptyList() : new ArrayList<>(list);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return mDiffCallback.areItemsTheSame(oldItems.get(oldPosition), newItems.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return mDiffCallback.areContentsTheSame(oldItems.get(oldPosition), newItems.get(newPosition));
            }
        });
        mItems = newItems;
        diff.dispatchUpdatesTo(this);
    }

    protected T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
