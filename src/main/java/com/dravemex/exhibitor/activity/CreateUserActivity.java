/*
 * Shows a form that either creates a sub-user or edits an existing one, chosen by the boolean
 * "update_user_check" extra, with "user_id" naming the user to edit. On start it fetches either
 * the plain event list or the user's details with their events. setEventDropDown then fills the
 * multi-select spinner and seeds eventIds from the events already marked as participating, and
 * later spinner picks rewrite eventIds through onItemsSelected. On submit, validateField checks
 * the form and createUser posts the names, the event ids and, for a new user only, the email. The
 * submit button's listener stays detached until that request ends.
 */
package com.dravemex.exhibitor.activity;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.customviews.MultiSpinner;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.model.UserEditDetailModel;
import com.dravemex.exhibitor.model.UserEventModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity registers itself as the spinner's listener in setEventDropDown, so selection
 * changes arrive in onItemsSelected.
 */
public class CreateUserActivity extends BaseActivity implements MultiSpinner.MultiSpinnerListener {

    private Toolbar toolbar;
    private TextView titleTextView;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout emailLayout;
    private MultiSpinner eventsSpinner;
    private ArrayAdapter<String> eventsAdapter;
    /**
     * Events in the order shown in the spinner. onItemsSelected maps selection index i to
     * userEvents.get(i), so this list must be the one the adapter was last built from.
     */
    private ArrayList<UserEventModel> userEvents = new ArrayList<>();
    private Button submitButton;
    /**
     * Comma-joined event ids with a trailing comma, such as "3,7,". An empty string means no event
     * is chosen, and validateField then blocks submission.
     */
    private String eventIds = "";
    /**
     * Only used when updateCheck is true, to fetch and to update that user.
     */
    private long subUserId;
    private boolean updateCheck;
    private TextView event_spinner_warning;

    @Override
    protected int setActivityLayout() {
        return R.layout.activity_create_user;
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        titleTextView = findViewById(R.id.toolbar_title);
        firstNameField = findViewById(R.id.input_first_name);
        lastNameField = findViewById(R.id.input_last_name);
        emailField = findViewById(R.id.input_email);
        firstNameLayout = findViewById(R.id.input_layout_first_name);
        lastNameLayout = findViewById(R.id.input_layout_last_name);
        emailLayout = findViewById(R.id.input_layout_email);
        eventsSpinner = findViewById(R.id.event_spinner);
        event_spinner_warning = findViewById(R.id.event_spinner_warning);
        submitButton = findViewById(R.id.submit_button);
    }

    @Override
    protected void initValues() {
        // getExtras() must be non-null, so the activity has to be started with extras. A missing
        // key yields 0 and false, which selects create mode.
        subUserId = getIntent().getExtras().getLong("user_id");
        updateCheck = getIntent().getExtras().getBoolean("update_user_check");

        // Blanks the toolbar's own title because the visible title is set on titleTextView in
        // initValuesInViews.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void initValuesInViews() {

        eventsSpinner.setDefaultText(getString(R.string.events_string));

        // Update mode loads the user's details, which carry the events with their participation
        // flags. Create mode loads only the event list.
        if (updateCheck) {
            getUserDetails();
            titleTextView.setText(getString(R.string.update_user_string));
        } else {
            getUserEvents();
            titleTextView.setText(getString(R.string.create_user_string));
        }

    }

    @Override
    protected void setListenersOnViews() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.submit_button:

                // Detaching the listener stops repeated taps from sending a second request. It is
                // reattached here when validation fails, or in createUser's callbacks once the
                // request ends.
                submitButton.setOnClickListener(null);

                if (validateField()) {
                    createUser();
                } else {
                    submitButton.setOnClickListener(this);
                }

                break;

        }

    }

    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();

        return true;
    }

    private boolean validateField() {

        // Clears the errors from any earlier attempt before checking again.
        firstNameLayout.setError("");
        lastNameLayout.setError("");
        emailLayout.setError("");
        eventsSpinner.setError("");

        event_spinner_warning.setVisibility(View.GONE);

        // Checks stop at the first failure: blank first name, then blank email, then an email that
        // does not match the platform's address pattern, then no selected event. The method
        // returns true only when every one of these passes.
        if (isFieldEmpty(firstNameField, firstNameLayout, getString(R.string.first_name_error))
                && isFieldEmpty(emailField, emailLayout, getString(R.string.email_field_required_error)))
            if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                emailLayout.setError(getString(R.string.invalid_email_string));
            } else if (eventIds.isEmpty()) {
                event_spinner_warning.setVisibility(View.VISIBLE);
                eventsSpinner.setError("Event is Required");
                eventsSpinner.setHint("Event is Required");
            } else {
                return true;
            }

        return false;

    }

    /**
     * Returns true when the field holds non-blank text. For empty or whitespace-only text it shows
     * the given error on the layout and returns false.
     */
    private boolean isFieldEmpty(EditText editText, TextInputLayout textInputLayout, String error) {

        if (editText.getText().toString().trim().equals("")) {
            textInputLayout.setError(error);
            return false;
        }
        return true;
    }

    /**
     * Sends the form. Both callbacks end the loading state and reattach the submit listener so the
     * user can try again.
     */
    private void createUser() {

        loadingStarted();

        CallbacksManager.CancelableCallback<ResponseModel> callback =
                mCallbacksManager.new CancelableCallback<ResponseModel>(null) {
                    @Override
                    protected void response(Response<ResponseModel> response, View view) {

                        loadingFinished();

                        ResponseModel userResponse = response.body();
                        dialogAndFinishOnDismiss(userResponse.getMessage(), true);

                        submitButton.setOnClickListener(CreateUserActivity.this);
                    }

                    @Override
                    protected void failure(Response<ResponseModel> response, Throwable error) {

                        loadingFinished();

                        showApiErrorInDialog(response, error);

                        submitButton.setOnClickListener(CreateUserActivity.this);
                    }
                };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Map<String, String> userMap = new HashMap<>();

        userMap.put("first_name", firstNameField.getText().toString().trim());
        userMap.put("last_name", lastNameField.getText().toString().trim());
        // eventIds is sent as built, trailing comma included, for example "3,7,".
        userMap.put("event_ids", eventIds);

        Call<ResponseModel> call;

        // Email is sent only on create. In update mode the email field is disabled, and the
        // address is left out of the map.
        if (!updateCheck) {
            userMap.put("email", emailField.getText().toString().trim());

            call = apiService.createSubUser(getSessionToken(), userMap);
        } else {

            call = apiService.updateSubUser(getSessionToken(), subUserId, userMap);
        }
        call.enqueue(callback);
    }

    /**
     * Create mode only: loads the events offered for assignment and rebuilds the spinner from
     * them.
     */
    private void getUserEvents() {

        loadingStarted();

        CallbacksManager.CancelableCallback<ResponseModel<ArrayList<UserEventModel>>> callback =
                mCallbacksManager.new CancelableCallback<ResponseModel<ArrayList<UserEventModel>>>(null) {
                    @Override
                    protected void response(Response<ResponseModel<ArrayList<UserEventModel>>> response, View view) {

                        loadingFinished();

                        ResponseModel<ArrayList<UserEventModel>> eventsResponse = response.body();
                        userEvents = eventsResponse.getData();

                        setEventDropDown();

                    }

                    @Override
                    protected void failure(Response<ResponseModel<ArrayList<UserEventModel>>> response, Throwable error) {

                        loadingFinished();

                        showApiErrorInDialog(response, error);

                    }

                };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Call<ResponseModel<ArrayList<UserEventModel>>> call = apiService.getUserEvents(getSessionToken());

        call.enqueue(callback);
    }

    /**
     * Update mode only: fills the form with the user's current values and uses the returned
     * events, with their participating flags, for the spinner.
     */
    private void getUserDetails() {

        loadingStarted();

        CallbacksManager.CancelableCallback<ResponseModel<UserEditDetailModel>> callback =
                mCallbacksManager.new CancelableCallback<ResponseModel<UserEditDetailModel>>(null) {
                    @Override
                    protected void response(Response<ResponseModel<UserEditDetailModel>> response, View view) {

                        loadingFinished();

                        ResponseModel<UserEditDetailModel> detailResponse = response.body();

                        UserEditDetailModel userDetail = detailResponse.getData();

                        firstNameField.setText(userDetail.getFirstName());
                        lastNameField.setText(userDetail.getLastName());
                        emailField.setText(userDetail.getEmail());
                        // Email cannot be changed while editing, which matches createUser leaving
                        // it out of update requests.
                        emailField.setEnabled(false);

                        // Replaces the event list so that spinner indices line up with this user's
                        // events.
                        userEvents = userDetail.getUserEvents();

                        setEventDropDown();
                    }

                    @Override
                    protected void failure(Response<ResponseModel<UserEditDetailModel>> response, Throwable error) {

                        loadingFinished();

                        showApiErrorInDialog(response, error);

                    }

                };
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Call<ResponseModel<UserEditDetailModel>> call = apiService.getUserEditDetail(getSessionToken(),
                subUserId);

        call.enqueue(callback);
    }

    /**
     * Rebuilds eventIds from scratch on each selection change. With events of ids 3, 5 and 7 and a
     * selection of [true, false, true], it yields "3,7,". Selecting nothing yields an empty
     * string.
     */
    @Override
    public void onItemsSelected(boolean[] selected) {

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                stringBuilder.append(userEvents.get(i).getId() + ",");
            }
        }

        eventIds = stringBuilder.toString();
    }

    /**
     * Builds the spinner labels and the initial checks from userEvents, index for index. It also
     * seeds eventIds from the participating events, so a form submitted without touching the
     * spinner still carries the existing choices.
     */
    private void setEventDropDown() {

        StringBuilder stringBuilder = new StringBuilder();
        boolean[] selectedItems = new boolean[userEvents.size()];
        ArrayList<String> events = new ArrayList<>();

        for (int i = 0; i < userEvents.size(); i++) {

            selectedItems[i] = userEvents.get(i).isParticipating();

            events.add(userEvents.get(i).getName());

            if (userEvents.get(i).isParticipating()) {
                stringBuilder.append(userEvents.get(i).getId() + ",");
            }
        }

        eventsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                events);

        // Passing this registers the activity for onItemsSelected callbacks.
        eventsSpinner.setAdapter(eventsAdapter, false, this);
        eventsSpinner.setSelected(selectedItems);

        eventIds = stringBuilder.toString();

    }

}
