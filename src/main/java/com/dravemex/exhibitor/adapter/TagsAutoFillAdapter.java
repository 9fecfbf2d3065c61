package com.dravemex.exhibitor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dravemex.exhibitor.model.TagModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag suggestions for an AutoCompleteTextView. It keeps its own copy of all offered tags; the
 * ArrayAdapter's list holds only the shown ones, those whose name contains the typed text
 * (ignoring case). removeTag/addTag change the offered tags; add(tag) shows a tag only if it
 * matches and is not shown yet, so addTag followed by add does not list it twice.
 */
public class TagsAutoFillAdapter extends ArrayAdapter<TagModel> {

    private final List<TagModel> mAllTags = new ArrayList<>();
    private String mConstraint = "";
    private final Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String text = constraint == null ? "" : constraint.toString().toLowerCase();
            List<TagModel> matches = new ArrayList<>();
            synchronized (mAllTags) {
                for (TagModel tag : mAllTags) {
                    if (matches(tag, text)) {
                        matches.add(tag);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mConstraint = constraint == null ? "" : constraint.toString().toLowerCase();
            setNotifyOnChange(false);
            clear();
            addAll((List<TagModel>) results.values);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((TagModel) resultValue).getName();
        }
    };

    /**
     * A null list gives an adapter without suggestions.
     */
    public TagsAutoFillAdapter(Context context, int resource, ArrayList<TagModel> tags) {
        super(context, resource, new ArrayList<TagModel>());
        if (tags != null) {
            mAllTags.addAll(tags);
            addAll(tags);
        }
    }

    /**
     * The tag at a position of the currently shown (filtered) list.
     */
    public TagModel getFilteredTag(int position) {
        return getItem(position);
    }

    public void removeTag(TagModel tag) {
        synchronized (mAllTags) {
            mAllTags.remove(tag);
        }
        remove(tag);
    }

    public void addTag(TagModel tag) {
        synchronized (mAllTags) {
            if (!mAllTags.contains(tag)) {
                mAllTags.add(tag);
            }
        }
        add(tag);
    }

    @Override
    public void add(TagModel tag) {
        if (matches(tag, mConstraint) && getPosition(tag) < 0) {
            super.add(tag);
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    private static boolean matches(TagModel tag, String lowerCaseText) {
        return tag.getName() != null && tag.getName().toLowerCase().contains(lowerCaseText);
    }
}
