/*
 * Lets the user create or edit their own contact card. On start, getContactCard fetches the stored
 * card; a success fills the fields and sets isCreated, while a server answer other than success
 * leaves the form blank. Tapping continue validates the fields into mContactCard and then saves
 * it, using the update endpoint when a card was loaded and the add endpoint otherwise. The host
 * context must implement ProfileFragment.ToolbarTitleListener, because onResume sets the toolbar
 * title through it.
 */
package com.dravemex.exhibitor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.activity.MainActivity;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.ContactCardDetailModel;
import com.dravemex.exhibitor.model.ResponseModel;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public class ContactCardFragment extends BaseFragment {

    private AppCompatAutoCompleteTextView firstNameField, lastNameField, emailField, designationField,
            contactNumberField;
    private TextInputLayout firstNameLayout, lastNameLayout, emailLayout, designationLayout, contactNumberLayout;
    private Button continueButton;
    /**
     * False until getContactCard succeeds; it decides whether addContactCard updates an existing
     * card or creates a new one.
     */
    private boolean isCreated;
    private ProfileFragment.ToolbarTitleListener mToolbarTitleListener;
    /**
     * Filled field by field during validation, then sent as the request body; a successful load
     * replaces it with the server's card.
     */
    private ContactCardDetailModel mContactCard = new ContactCardDetailModel();

    public static ContactCardFragment newInstance() {

        Bundle args = new Bundle();
        ContactCardFragment fragment = new ContactCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Failing here, at attach time, gives a clear message instead of a null listener being
        // used later in onResume.
        if (!(context instanceof ProfileFragment.ToolbarTitleListener)) {
            throw new RuntimeException(context.toString() + " must implement ToolbarTitleListener");
        }

        mToolbarTitleListener = (ProfileFragment.ToolbarTitleListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference after detach means no listener is kept for a context the
        // fragment no longer uses.
        mToolbarTitleListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mToolbarTitleListener.onToolbarTitleUpdated(getString(R.string.contact_card_string));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_card, container, false);
    }

    @Override
    protected void initViews(View view) {
        firstNameField = view.findViewById(R.id.input_first_name);
        lastNameField = view.findViewById(R.id.input_last_name);
        emailField = view.findViewById(R.id.input_email);
        designationField = view.findViewById(R.id.input_designation);
        contactNumberField = view.findViewById(R.id.input_contact_number);
        firstNameLayout = view.findViewById(R.id.input_layout_first_name);
        lastNameLayout = view.findViewById(R.id.input_layout_last_name);
        emailLayout = view.findViewById(R.id.input_layout_email);
        designationLayout = view.findViewById(R.id.input_layout_designation);
        contactNumberLayout = view.findViewById(R.id.input_layout_contact_number);
        continueButton = view.findViewById(R.id.continue_button);
    }

    @Override
    protected void initValues() {
        getContactCard();
    }

    @Override
    protected void initValuesInViews() {
        addFieldSuggestions(designationField, readCSVFiles(R.raw.job_titles));
    }

    @Override
    protected void setListenersOnViews() {
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.continue_button:
                // The listener is removed first, so repeated taps cannot start a second save; it
                // is restored when validation fails or when the request finishes either way.
                continueButton.setOnClickListener(null);
                if (updateContactCard()) {
                    addContactCard();
                } else {
                    continueButton.setOnClickListener(this);
                }
                break;
        }
    }

    /**
     * Checks the required fields in order (first name, last name, email, designation) and stops at
     * the first failure, so only that field shows an error. Fields that pass are already written
     * into mContactCard, even when a later field fails.
     */
    private boolean updateContactCard() {
        String data;
        // Clearing every error first keeps earlier messages from lingering after the user has
        // fixed a field.
        firstNameLayout.setError("");
        lastNameLayout.setError("");
        emailLayout.setError("");
        designationLayout.setError("");
        contactNumberLayout.setError("");
        data = validateField(firstNameField, firstNameLayout, getString(R.string.first_name_error));
        if (!data.equals("")) {
            mContactCard.setFirstName(data);
        } else {
            return false;
        }
        data = validateField(lastNameField, lastNameLayout, getString(R.string.last_name_error));
        if (!data.equals("")) {
            mContactCard.setLastName(data);
        } else {
            return false;
        }
        data = validateField(emailField, emailLayout, getString(R.string.email_field_required_error));
        if (!data.equals("")) {
            // A non-empty email must also match the platform's email pattern; text without an @,
            // such as "jane", gets the invalid-email message instead of the required one.
            if (Patterns.EMAIL_ADDRESS.matcher(data).matches()) {
                mContactCard.setEmail(data);
            } else {
                emailLayout.setError(getString(R.string.invalid_email_string));
                return false;
            }
        } else {
            return false;
        }
        data = validateField(designationField, designationLayout, getString(R.string.designation_error));
        if (!data.equals("")) {
            mContactCard.setDesignation(data);
        } else {
            return false;
        }
        // The contact number is optional: it is only trimmed, and an empty value is stored as is.
        mContactCard.setContactNumber(contactNumberField.getText().toString().trim());
        return true;
    }

    /**
     * Returns the trimmed text and flags the layout when it is empty, so a field of only spaces
     * counts as missing; callers treat "" as failure.
     */
    private String validateField(AppCompatAutoCompleteTextView field, TextInputLayout fieldLayout, String error) {
        String data = field.getText().toString().trim();
        if (data.equals("")) {
            fieldLayout.setError(error);
        }
        return data;
    }

    private void addContactCard() {
        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel> callback =
                Objects.requireNonNull(mCallbacksManager).new CancelableCallback(null) {
                    @Override
                    protected void response(Response response, View view) {
                        loadingFinished();
                        dialogWithIntent(
                                getString(R.string.contact_card_update_message),
                                new Intent(getActivity(), MainActivity.class)
                        );
                        // Re-enables the button only once the answer has arrived, so the same card
                        // cannot be submitted twice while a request is pending.
                        continueButton.setOnClickListener(ContactCardFragment.this);
                    }

                    @Override
                    protected void failure(Response response, Throwable error) {
                        loadingFinished();
                        showApiErrorInDialog(response, error);
                        continueButton.setOnClickListener(ContactCardFragment.this);
                    }
                };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Call<ResponseModel> call;
        if (isCreated) {
            call = apiService.updateContactCard(getSessionToken(), mContactCard);
        } else {
            call = apiService.addContactCard(getSessionToken(), mContactCard);
        }
        call.enqueue(callback);
    }

    private void getContactCard() {
        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel<ContactCardDetailModel>> callback =
                Objects.requireNonNull(mCallbacksManager).new CancelableCallback(null) {
                    @Override
                    protected void response(Response response, View view) {
                        loadingFinished();
                        ResponseModel<ContactCardDetailModel> contactCard = (ResponseModel<ContactCardDetailModel>) response.body();
                        // A card returned by the server means later saves must use the update
                        // endpoint.
                        isCreated = true;
                        // The loaded card replaces the local model entirely, so the next save
                        // sends the server's values plus whatever the user edits.
                        mContactCard = contactCard.getData();
                        populateFields();
                    }

                    @Override
                    protected void failure(Response response, Throwable error) {
                        loadingFinished();
                        // A server answer other than success is taken to mean no card exists yet,
                        // and the fields stay blank for a first save. With no answer at all (a
                        // network error) nothing is known of the card, so the error is shown.
                        isCreated = false;
                        if (response == null) {
                            showApiErrorInDialog(response, error);
                        }
                    }
                };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<ContactCardDetailModel>> call =
                apiService.getContactCard(getSessionToken());
        call.enqueue(callback);
    }

    /**
     * Copies the loaded card into the five text fields, the optional contact number included; it
     * runs only after a successful load.
     */
    private void populateFields() {
        firstNameField.setText(mContactCard.getFirstName());
        lastNameField.setText(mContactCard.getLastName());
        emailField.setText(mContactCard.getEmail());
        designationField.setText(mContactCard.getDesignation());
        contactNumberField.setText(mContactCard.getContactNumber());
    }
}
