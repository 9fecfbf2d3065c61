package com.dravemex.exhibitor.customviews;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A tappable field for picking several items. A tap opens a dialog with a check box per adapter
 * item; OK shows the chosen names comma-joined (the default text when none) and tells the
 * listener. selected[i] refers to adapter item i.
 */
public class MultiSpinner extends AppCompatTextView implements View.OnClickListener {

    private ArrayAdapter<String> mAdapter;
    private MultiSpinnerListener mListener;
    private boolean[] mSelected = new boolean[0];
    private String mDefaultText = "";

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setDefaultText(String defaultText) {
        mDefaultText = defaultText;
        showSelection();
    }

    /**
     * A null or empty error clears the error.
     */
    public void setError(String error) {
        super.setError(TextUtils.isEmpty(error) ? null : error);
    }

    /**
     * The hint shows in place of the default text while nothing is chosen.
     */
    public void setHint(String hint) {
        super.setHint(hint);
        if (getChosenNames().isEmpty()) {
            setText("");
        }
    }

    /**
     * Sets the items to pick from, all of them ticked when allSelected is true.
     */
    public void setAdapter(ArrayAdapter<String> adapter, boolean allSelected, MultiSpinnerListener listener) {
        mAdapter = adapter;
        mListener = listener;
        mSelected = new boolean[adapter.getCount()];
        for (int i = 0; i < mSelected.length; i++) {
            mSelected[i] = allSelected;
        }
        showSelection();
    }

    public void setSelected(boolean[] selected) {
        mSelected = selected.clone();
        showSelection();
    }

    @Override
    public void onClick(View view) {
        if (mAdapter == null) {
            return;
        }
        CharSequence[] items = new CharSequence[mAdapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = mAdapter.getItem(i);
        }
        // The dialog edits a copy, so Cancel leaves the selection as it was.
        final boolean[] checked = new boolean[items.length];
        System.arraycopy(mSelected, 0, checked, 0, Math.min(mSelected.length, checked.length));
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelected = checked;
                        showSelection();
                        if (mListener != null) {
                            mListener.onItemsSelected(mSelected.clone());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private List<String> getChosenNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; mAdapter != null && i < mSelected.length && i < mAdapter.getCount(); i++) {
            if (mSelected[i]) {
                names.add(mAdapter.getItem(i));
            }
        }
        return names;
    }

    private void showSelection() {
        List<String> names = getChosenNames();
        setText(names.isEmpty() ? mDefaultText : TextUtils.join(", ", names));
    }

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }
}
