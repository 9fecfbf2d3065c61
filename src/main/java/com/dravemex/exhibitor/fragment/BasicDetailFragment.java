package com.dravemex.exhibitor.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.customviews.CustomAutoCompleteTextView;

/**
 * Profile section for name, email, job title and phone. Fields are filled from the shared user on
 * setup. updateUserPart validates each editable field and writes accepted values back to that
 * user. Email is shown but is neither validated nor written back.
 */
public class BasicDetailFragment extends BaseProfileFragment {
    private CustomAutoCompleteTextView firstNameField, lastNameField, emailField, designationField,
            contactNumberField;
    private TextInputLayout firstNameLayout, lastNameLayout, emailLayout, designationLayout, contactNumberLayout;

    public BasicDetailFragment() {
    }

    public static BasicDetailFragment newInstance() {
        Bundle args = new Bundle();
        BasicDetailFragment fragment = new BasicDetailFragment();
        // Arguments are an empty Bundle, so the fragment takes no parameters.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_basic_detail, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        firstNameField = rootView.findViewById(R.id.input_first_name);
        lastNameField = rootView.findViewById(R.id.input_last_name);
        emailField = rootView.findViewById(R.id.input_email);
        designationField = rootView.findViewById(R.id.input_designation);
        contactNumberField = rootView.findViewById(R.id.input_contact_number);

        firstNameLayout = rootView.findViewById(R.id.input_layout_first_name);
        lastNameLayout = rootView.findViewById(R.id.input_layout_last_name);
        emailLayout = rootView.findViewById(R.id.input_layout_email);
        designationLayout = rootView.findViewById(R.id.input_layout_designation);
        contactNumberLayout = rootView.findViewById(R.id.input_layout_contact_number);
    }

    @Override
    protected void initValues() {
        // Kept so the shared view model is obtained before initValuesInViews reads the user from
        // it.
        super.initValues();
    }

    @Override
    protected void initValuesInViews() {
        // Job title suggestions come from the job_titles CSV raw resource and appear when the
        // field gains focus.
        addFieldSuggestions(designationField, readCSVFiles(R.raw.job_titles));
        firstNameField.setText(userViewModel.getUser().getFirstName());
        lastNameField.setText(userViewModel.getUser().getLastName());
        emailField.setText(userViewModel.getUser().getEmail());
        designationField.setText(userViewModel.getUser().getJobTitle());
        contactNumberField.setText(userViewModel.getUser().getPhone());
    }

    @Override
    protected void setListenersOnViews() { // We don't need to set listener as we are directly updating model from validation in updateUserPart()
    }

    @Override
    public void onClick(View view) {
        //No button so nothing to do here
    }

    @Override
    public boolean updateUserPart() {
        // Every field is checked even after an earlier one fails, so all errors show at once; any
        // single failure makes the result false.
        boolean dataUpdatedInModel = true;

        if (validateField(firstNameField, firstNameLayout, userViewModel.getUser()
                .getFirstName(), getString(R.string.first_name_error))) {
            userViewModel.getUser().setFirstName(firstNameField.getText().toString().trim());
        } else {
            dataUpdatedInModel = false;
        }

        if (validateField(lastNameField, lastNameLayout, userViewModel.getUser()
                .getLastName(), getString(R.string.last_name_error))) {
            userViewModel.getUser().setLastName(lastNameField.getText().toString().trim());
        } else {
            dataUpdatedInModel = false;
        }

        if (validateField(designationField, designationLayout, userViewModel.getUser()
                .getJobTitle(), getString(R.string.designation_error))) {
            userViewModel.getUser().setJobTitle(designationField.getText().toString().trim());
        } else {
            dataUpdatedInModel = false;
        }

        // The phone number is validated twice. The shared emptiness rule runs first, then the
        // length rule below, which sets its own error after validateField has cleared the layout.
        if (validateField(contactNumberField, contactNumberLayout, userViewModel.getUser()
                .getPhone(), getString(R.string.contact_number_error))) {
            String contactNumber = contactNumberField.getText().toString().trim();
            // Trimmed length under 7 is rejected unless the field is empty: "12345" and " 12345 "
            // fail, while "" and "1234567" pass.
            if (contactNumber.length() < 7 && !contactNumber.equals("")) {
                contactNumberLayout.setError(getString(R.string.contact_number_invalid_error));
                dataUpdatedInModel = false;
            } else {
                userViewModel.getUser().setPhone(contactNumberField.getText().toString().trim());
            }
        } else {
            dataUpdatedInModel = false;
        }
        return dataUpdatedInModel;
    }
}
