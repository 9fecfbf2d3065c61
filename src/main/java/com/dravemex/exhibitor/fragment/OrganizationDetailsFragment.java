/*
 * Edits the organization name of the user held in the shared userViewModel. initViews finds the
 * field and its layout, initValuesInViews copies the current name into the field, and
 * updateUserPart validates the text and writes it back. Typing does not touch the model; it
 * changes only when updateUserPart succeeds.
 */
package com.dravemex.exhibitor.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.customviews.CustomAutoCompleteTextView;

/**
 * Step 2 of the profile editor: the organization name.
 */
public class OrganizationDetailsFragment extends BaseProfileFragment {
    private CustomAutoCompleteTextView organizationNameField;
    private TextInputLayout organizationNameLayout;

    public OrganizationDetailsFragment() {
    }

    /**
     * Arguments are empty; this fragment reads all its data from the shared view model.
     */
    public static OrganizationDetailsFragment newInstance() {
        Bundle args = new Bundle();
        OrganizationDetailsFragment fragment = new OrganizationDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_organization_details, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        organizationNameField = rootView.findViewById(R.id.input_organization_name);
        organizationNameLayout = rootView.findViewById(R.id.input_layout_organization_name);
    }

    @Override
    protected void initValuesInViews() {
        // Needs initViews to have run first, since organizationNameField is null until then.
        organizationNameField.setText(userViewModel.getUser().getOrganizationName());
    }

    @Override
    protected void setListenersOnViews() { // The model is updated from validation in updateUserPart()
    }

    @Override
    public void onClick(View view) {
        //No button so nothing to do here
    }

    @Override
    public boolean updateUserPart() {
        // The model changes only on a true result from validateField; otherwise it keeps its old
        // name and the method returns false.
        if (validateField(organizationNameField, organizationNameLayout, userViewModel.getUser()
                .getOrganizationName(), getString(R.string.organization_name_error))) {
            // Trimmed, so leading and trailing spaces never reach the model.
            userViewModel.getUser().setOrganizationName(organizationNameField.getText().toString().trim());
            return true;
        }
        return false;
    }
}
