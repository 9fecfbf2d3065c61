/*
 * Base for the profile editing sections: each one shares the activity-scoped UserProfileViewModel
 * and reports through updateUserPart whether its fields passed validation and were written into
 * the shared user.
 */
package com.dravemex.exhibitor.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatAutoCompleteTextView;

import com.dravemex.exhibitor.viewmodel.UserProfileViewModel;

public abstract class BaseProfileFragment extends BaseFragment {

    protected UserProfileViewModel userViewModel;

    @Override
    protected void initValues() {
        // Scoped to the activity, so every profile fragment in the same activity gets the same
        // view model instance and edits the same user.
        userViewModel = ViewModelProviders.of(getActivity()).get(UserProfileViewModel.class);
    }

    /**
     * Returns false only when the model holds a non-empty value and the trimmed field is empty.
     * For example, model "Ann" with field "" fails, while model "" with field "", or model "" with
     * field "Bob", passes. A null modelData always passes.
     */
    protected boolean validateField(AppCompatAutoCompleteTextView field, TextInputLayout layout, String modelData, String errorMessage) {
        String currentEditTextValue = field.getText().toString().trim();
        boolean dataValid = true;
        // Clears this field's earlier error, so only a failing check shows one.
        layout.setError("");

        if (modelData != null) {
            // True only when exactly one of the two values is empty; the inner check then fails
            // only the case where the field is the empty one.
            if ((modelData.equals("") || currentEditTextValue.equals(""))
                    && (!modelData.equals("") || !currentEditTextValue.equals(""))) {
                if (currentEditTextValue.equals("")) {
                    layout.setError(errorMessage);
                    dataValid = false;
                }
            }
        }
        return dataValid;
    }

    public abstract boolean updateUserPart();
}
