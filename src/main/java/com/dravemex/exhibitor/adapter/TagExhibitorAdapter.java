/*
 * Feeds a spinner with exhibitor entries, showing each entry's organization name both in the
 * closed spinner and in its drop-down.
 */
package com.dravemex.exhibitor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravemex.exhibitor.model.TagExhibitorModel;

import java.util.ArrayList;

/**
 * Spinner adapter showing each exhibitor's organization name.
 */
public class TagExhibitorAdapter extends ArrayAdapter<TagExhibitorModel> {

    public TagExhibitorAdapter(Context context, int resource, ArrayList<TagExhibitorModel> exhibitors) {
        // The caller's list is handed to ArrayAdapter as it is.
        super(context, resource, exhibitors);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass fills the row from the item's toString, and the organization name then
        // replaces that text.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getExhibitorOrganization());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getExhibitorOrganization());
        return view;
    }
}
