/*
 * Shows a visitor's profile as a scrolling list, with one row per profile field and then a single
 * footer row that holds an editable note and the visitor's tags. Every row reads from one shared
 * detail model. The host can swap that model with setVisitor, or grow and shrink its field list
 * with add, remove and clear. Note edits and tag picks go out through the click listener. addTag
 * and removeTag move a tag between the selected list and the drop-down list, in both the views and
 * the model.
 */
package com.dravemex.exhibitor.adapter;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.model.TagModel;
import com.dravemex.exhibitor.model.VisitorDetailModel;
import com.dravemex.exhibitor.model.VisitorModel;
import com.dravemex.exhibitor.model.VisitorProfileModel;

import java.util.ArrayList;
import java.util.List;

public class VisitorDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder and used by both holders for styles, drawables
     * and the keyboard service.
     */
    private Context mContext;
    /**
     * Set through setVisitorObject; the footer reads it only when its holder is created, so it
     * must be set before the footer row is first made.
     */
    private VisitorModel visitorModel;
    /**
     * Holds the field list, the note and both tag lists; every field row position is an index into
     * its field list.
     */
    private VisitorDetailModel mVisitor;
    private VisitorDetailClickListener mListener;
    /**
     * Chip list of the selected tags; it is rebuilt each time the footer is bound and is null
     * until then.
     */
    private TagsAdapter tagsAdapter;
    /**
     * Drop-down of the tags still free to pick; like the chip list, it is null until the footer is
     * first bound.
     */
    private TagsAutoFillAdapter tagsAutoFillAdapter;
    /**
     * Stored here by the footer holder's constructor so that addTag can clear the input and reopen
     * its suggestions.
     */
    private AppCompatAutoCompleteTextView tagsAutoCompleteTextView;
    // View Types
    private static final int ITEM = 1;
    /**
     * Row type of the single footer, which always sits just after the last field row.
     */
    private static final int ITEM_FOOTER = 2;

    private boolean isLoadingAdded = false;
    private boolean retryPageLoad = false;

    private String errorMsg;
    private int layoutResource;


    /**
     * Callbacks to the host for opening an attachment link, saving the note, and adding or
     * removing a tag.
     */
    public interface VisitorDetailClickListener {
        void onAttachmentClickListener(String url);
        void updateNote(String note);
        void addTagToVisitor(TagModel tag);
        void removeTagFromVisitor(TagModel tag, int position);
    }

    /**
     * Starts with an empty detail model; layoutResource is the layout inflated for each field row.
     */
    public VisitorDetailAdapter(VisitorDetailClickListener listener, int layoutResource){
        mVisitor = new VisitorDetailModel();
        mListener = listener;
        this.layoutResource = layoutResource;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        switch (viewType) {
            case ITEM:
                View view = inflater.inflate(layoutResource, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            case ITEM_FOOTER:
                View footerView = inflater.inflate(R.layout.list_item_visitor_footer, parent, false);
                viewHolder = new FooterViewHolder(footerView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Field rows bind the field at the same index, while the footer binds the whole model.
        switch (getItemViewType(position)) {
            case ITEM:
                VisitorDetailAdapter.ViewHolder viewHolder =  (VisitorDetailAdapter.ViewHolder)holder;
                viewHolder.bind(mVisitor.getProfileFieldList().get(position));
                break;
            case ITEM_FOOTER:
                VisitorDetailAdapter.FooterViewHolder footerViewHolder =  (VisitorDetailAdapter.FooterViewHolder)holder;
                footerViewHolder.bind(mVisitor);
                break;
        }
    }

    public VisitorDetailModel getVisitor() {
        return mVisitor;
    }

    /**
     * Replaces the model and redraws every row, the footer included.
     */
    public void setVisitor(VisitorDetailModel visitor) {
        mVisitor = visitor;
        notifyDataSetChanged();
    }

    public void add(VisitorProfileModel visitor) {
        mVisitor.getProfileFieldList().add(visitor);
        // The new field lands at the end of the list, so its row index is the new size minus one,
        // and the footer shifts down by one.
        notifyItemInserted(mVisitor.getProfileFieldList().size() - 1);
    }

    public void addAll(List<VisitorProfileModel> vList) {
        for (VisitorProfileModel v : vList) {
            add(v);
        }
    }

    public void remove(VisitorProfileModel visitor) {
        // indexOf matches by equals; a field not in the list gives -1 and nothing changes.
        int position = mVisitor.getProfileFieldList().indexOf(visitor);
        if (position > -1) {
            mVisitor.getProfileFieldList().remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Only field rows are removed and the footer stays: with 5 fields, rows 0 to 4 go and the
        // footer moves to row 0.
        isLoadingAdded = false;
        if(mVisitor.getProfileFieldList() != null) {
            int size = mVisitor.getProfileFieldList().size();
            mVisitor.getProfileFieldList().clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    public boolean isEmpty() {
        // The footer row is not a field, so only the fields count.
        return mVisitor.getProfileFieldList() == null || mVisitor.getProfileFieldList().isEmpty();
    }

    public VisitorProfileModel getItem(int position) {
        return mVisitor.getProfileFieldList().get(position);
    }

    @Override
    public int getItemCount() {
        // One row per field plus the footer, so 3 fields give 4 rows; a null field list gives no
        // rows at all.
        return(mVisitor.getProfileFieldList() == null ? 0 : mVisitor.getProfileFieldList().size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the row just past the last field: with 3 fields, position 3 is the footer
        // and positions 0 to 2 are fields.
        return (position == mVisitor.getProfileFieldList().size()) ? ITEM_FOOTER : ITEM;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView labelTextView;
        private TextView valueTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            labelTextView = itemView.findViewById(R.id.label_text);
            valueTextView = itemView.findViewById(R.id.value_text);
        }

        public void bind(VisitorProfileModel visitorField) {
            labelTextView.setText(visitorField.getLabel());
            // Check-box fields show Yes for the value "1" and No for anything else; other types
            // show the raw value.
            if(visitorField.getFieldType().equals("CheckBox")){
                valueTextView.setText(visitorField.getValue().equals("1")?"Yes":"No");
            }else{
                valueTextView.setText(visitorField.getValue());
            }
            // A non-empty file link replaces the value text set above with an underlined
            // attachment label and makes that label clickable.
            if(!visitorField.getFileLink().equals("")){
                valueTextView.setText(Html.fromHtml("<u>View Attachment</u>"));
                valueTextView.setTextAppearance(mContext, R.style.field_attachment_style);
                valueTextView.setOnClickListener(this);
            }else{
                valueTextView.setTextAppearance(mContext, R.style.field_value_text_style);
                // A recycled row drops the click it had for an attachment.
                valueTextView.setOnClickListener(null);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.value_text:
                    // Looks up the field at this row's current adapter position and puts a fixed
                    // host prefix before its file link, then hands the full URL to the host.
                    mListener.onAttachmentClickListener("https://app.visitor-portal.example" + mVisitor.getProfileFieldList().get(getAdapterPosition()).getFileLink());
                    break;
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TagsAdapter.TagClickListener {

        private EditText noteEditText;
        private ImageView noteEditIcon;
        private RecyclerView tagsRecyclerView;
        private TextView addTagTextView;
        private TextInputLayout tagFieldLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            noteEditText = itemView.findViewById(R.id.input_note);
            tagsRecyclerView = itemView.findViewById(R.id.tags_recycler_view);
            noteEditIcon = itemView.findViewById(R.id.edit_note_icon);
            // Writes the adapter-wide field, so addTag acts on the input of the most recently
            // created footer holder.
            tagsAutoCompleteTextView = itemView.findViewById(R.id.input_tags);
            addTagTextView = itemView.findViewById(R.id.add_tag_text);
            tagFieldLayout = itemView.findViewById(R.id.input_layout_tags);

            // Note editing is hidden when a visitor object is set and its scan user id is below 1;
            // with no visitor object, the note stays visible.
            if(visitorModel != null && visitorModel.getScanUserId() < 1){
                noteEditText.setVisibility(View.GONE);
                noteEditIcon.setVisibility(View.GONE);
            }

            noteEditIcon.setOnClickListener(this);
            tagsAutoCompleteTextView.setOnClickListener(this);
            addTagTextView.setOnClickListener(this);
        }

        public void bind(VisitorDetailModel visitor) {
            noteEditText.setText(visitor.getNote());

            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext);
            flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
            flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
            flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
            tagsRecyclerView.setLayoutManager(flexboxLayoutManager);

            // A fresh, empty chip adapter is made on each bind; setTagsDropDown then fills it with
            // the selected tags.
            tagsAdapter = new TagsAdapter(new ArrayList<>(), this);
            tagsRecyclerView.setAdapter(tagsAdapter);
            
            setTagsDropDown(visitor);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.edit_note_icon:
                    // The icon toggles. While the note is editable, a tap locks it and sends the
                    // trimmed text to the host. Otherwise a tap unlocks the field, focuses it with
                    // the cursor at the end and asks for the keyboard.
                    if(noteEditText.isEnabled()){
                        noteEditIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_edit));
                        noteEditText.setEnabled(false);
                        noteEditIcon.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                        mListener.updateNote(noteEditText.getText().toString().trim());
                    }else{
                        noteEditText.setEnabled(true);
                        noteEditIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));
                        noteEditText.setBackground(mContext.getResources().getDrawable(R.drawable.bg_note_field));
                        noteEditText.requestFocus();
                        noteEditText.setSelection(noteEditText.getText().length());
                        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(noteEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                    break;

                case R.id.input_tags:
                    // Opens the suggestion list on a tap, even when nothing has been typed.
                    tagsAutoCompleteTextView.showDropDown();
                    break;

                case R.id.add_tag_text:
                    // Reveals the tag input once and hides the add label, so later taps have
                    // nothing to act on.
                    if(tagFieldLayout.getVisibility() == View.GONE) {
                        tagFieldLayout.setVisibility(View.VISIBLE);
                        addTagTextView.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void onTagRemoveClickListener(TagModel tag, int position) {
            mListener.removeTagFromVisitor(tag, position);
        }

        private void setTagsDropDown(VisitorDetailModel visitor) {
            // Loops over a copy while removing from the model's live list, so the list being
            // changed is never the one being looped over. Matching is by id: with drop-down ids A,
            // B and C and B selected, the drop-down keeps A and C.
            ArrayList<TagModel> tags = new ArrayList<>(visitor.getDropDownTags());
            ArrayList<TagModel> selectedTags = visitor.getSelectedTags();
            for(TagModel selectedTag: selectedTags){
                for(TagModel tag : tags){
                    if(selectedTag.getId().equals(tag.getId())){
                        visitor.getDropDownTags().remove(tag);
                    }
                }
            }
            // The drop-down adapter wraps the model's own drop-down list, and the chip list
            // receives every selected tag.
            tagsAutoFillAdapter = new TagsAutoFillAdapter(mContext, R.layout.list_item_tags_autofill, visitor.getDropDownTags());
            tagsAutoCompleteTextView.setAdapter(tagsAutoFillAdapter);
            tagsAdapter.addAll(selectedTags);

            tagsAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position counts only the suggestions currently shown, so the tag is
                    // fetched through getFilteredTag.
                    TagModel selectedTag = tagsAutoFillAdapter.getFilteredTag(position);
                    mListener.addTagToVisitor(selectedTag);
                }
            });

            tagsAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean selected) {
                    if(selected){
                        // Shows the suggestions as soon as the field gains focus, before anything
                        // is typed.
                        tagsAutoCompleteTextView.showDropDown();
                    }
                }
            });

            tagsAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        // This detects a tap on the right-hand compound drawable, which must be
                        // set. For example, with a field 1000 wide and an icon 48 wide, x within the
                        // field must be at least 952.
                        if (event.getX() >= (tagsAutoCompleteTextView.getWidth() - tagsAutoCompleteTextView.getCompoundDrawables()[2].getBounds().width())) {
                            // Typed text becomes a new tag with an empty id. Blank text sends
                            // nothing, but the tap is still consumed.
                            String tagStr = tagsAutoCompleteTextView.getText().toString().trim();
                            if(!tagStr.equals("")){
                                TagModel tag = new TagModel();
                                tag.setName(tagStr);
                                tag.setId("");
                                mListener.addTagToVisitor(tag);
                            }
                            return true;
                        }
                    }
                    // Every other touch falls through, so normal typing and selection keep
                    // working.
                    return false;
                }
            });
        }

    }

    /**
     * Must run before the footer holder is created for its note-hiding check to take effect.
     */
    public void setVisitorObject(VisitorModel visitor){
        visitorModel = visitor;
    }

    /**
     * Moves a picked tag out of the drop-down and into the chips and the model, then clears the
     * input and reopens the suggestions. The footer must be bound first, because the tag adapters
     * are created there.
     */
    public void addTag(TagModel tag) {
        tagsAutoFillAdapter.removeTag(tag);
        tagsAdapter.add(tag);
        tagsAutoCompleteTextView.setText("");
        tagsAutoCompleteTextView.showDropDown();
        mVisitor.getSelectedTags().add(tag);
        mVisitor.getDropDownTags().remove(tag);
    }

    /**
     * Undoes addTag. position is the tag's index in the chip list, while the model's lists are
     * updated by equals.
     */
    public void removeTag(TagModel tag, int position) {
        tagsAutoFillAdapter.addTag(tag);
        tagsAdapter.remove(position);
        mVisitor.getSelectedTags().remove(tag);
        mVisitor.getDropDownTags().add(tag);
    }


}
