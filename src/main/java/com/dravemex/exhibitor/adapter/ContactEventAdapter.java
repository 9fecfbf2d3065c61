/*
 * Feeds a spinner with event entries, overwriting the default text of each row and drop-down row
 * with the entry's event name.
 */
package com.dravemex.exhibitor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravemex.exhibitor.model.ContactEventModel;

import java.util.ArrayList;

/**
 * Spinner adapter showing the names of the events a contact was scanned at. A null list gives an
 * empty spinner.
 */
public class ContactEventAdapter extends ArrayAdapter<ContactEventModel> {

    public ContactEventAdapter(Context context, int resource, ArrayList<ContactEventModel> events) {
        // A null list is swapped for a new empty one, so ArrayAdapter's count and add calls have a
        // real list to work on.
        super(context, resource, events == null ? new ArrayList<ContactEventModel>() : events);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the resource layout's root being a TextView. The superclass has
        // already filled it from the item's toString, and that text is then replaced with the
        // event name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getEventName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getEventName());
        return view;
    }
}
