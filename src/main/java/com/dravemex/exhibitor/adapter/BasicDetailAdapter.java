/*
 * Binds a list of profile fields into RecyclerView rows, each showing a label and a value. Fields
 * arrive through addAll and are appended to the adapter's list. The holder turns check-box values
 * into Yes or No text. When a field has a non-empty file link, the holder replaces the value with
 * an underlined link, and a tap on it passes a full URL to the listener given at construction. The
 * click handler reads the field back from the adapter's list by adapter position, so the list and
 * the shown rows must stay in step through the notify calls.
 */
package com.dravemex.exhibitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.model.VisitorProfileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a contact's profile fields as label/value rows, like the field rows of
 * VisitorDetailAdapter. A field with a file link shows an underlined link instead of its value.
 */
public class BasicDetailAdapter extends RecyclerView.Adapter<BasicDetailAdapter.ViewHolder> {

    /**
     * Only ever appended to, since there is no remove or clear, so rows accumulate across addAll
     * calls.
     */
    private List<VisitorProfileModel> mFields = new ArrayList<>();
    private AttachmentClickListener mListener;

    public interface AttachmentClickListener {
        void onAttachmentClickListener(String url);
    }

    public BasicDetailAdapter(AttachmentClickListener listener) {
        mListener = listener;
    }

    public void addAll(List<VisitorProfileModel> fields) {
        int start = mFields.size();
        mFields.addAll(fields);
        // Only the new range is announced: with 3 rows present and 2 added, start is 3 and the
        // count is 2, so rows 0 to 2 are not rebound.
        notifyItemRangeInserted(start, fields.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_basic_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mFields.get(position));
    }

    @Override
    public int getItemCount() {
        return mFields.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView labelTextView;
        private TextView valueTextView;

        ViewHolder(View itemView) {
            super(itemView);
            labelTextView = itemView.findViewById(R.id.label_text);
            valueTextView = itemView.findViewById(R.id.value_text);
        }

        void bind(VisitorProfileModel field) {
            labelTextView.setText(field.getLabel());
            // For check boxes, a value of "1" shows Yes and any other value shows No.
            if ("CheckBox".equals(field.getFieldType())) {
                valueTextView.setText("1".equals(field.getValue()) ? "Yes" : "No");
            } else {
                valueTextView.setText(field.getValue());
            }
            // This check runs after the value text is set, so a file link overrides both the plain
            // value and the Yes/No text.
            if (field.getFileLink() != null && !field.getFileLink().equals("")) {
                valueTextView.setText(Html.fromHtml("<u>View Attachment</u>"));
                valueTextView.setTextAppearance(itemView.getContext(), R.style.field_attachment_style);
                valueTextView.setOnClickListener(this);
            } else {
                valueTextView.setTextAppearance(itemView.getContext(), R.style.field_value_text_style);
                // Holders are recycled, so the style and click listener are reset here. Otherwise
                // a holder that last showed an attachment would keep that look and still react to
                // taps.
                valueTextView.setOnClickListener(null);
            }
        }

        @Override
        public void onClick(View view) {
            // The file link is relative; it gets the same host as in VisitorDetailAdapter.
            mListener.onAttachmentClickListener("https://app.visitor-portal.example" + mFields.get(getAdapterPosition()).getFileLink());
        }
    }
}
