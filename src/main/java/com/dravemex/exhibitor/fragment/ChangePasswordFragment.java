/*
 * Screen for changing the account password. Clicking the button validates the three fields locally
 * and posts the old and new passwords. On success it clears the saved session token and logs in
 * again with the stored email and the new password, saving the new token and user details. A
 * dialog then opens MainActivity and finishes the current activity. The host activity must
 * implement ProfileFragment.ToolbarTitleListener, and the toolbar title is set on each resume.
 */
package com.dravemex.exhibitor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.activity.MainActivity;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.model.UserModel;
import com.dravemex.exhibitor.util.SharedPreferenceManager;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ChangePasswordFragment extends BaseFragment {
    private Button changePasswordButton;
    private EditText currentPasswordField, newPasswordField, reEnterPasswordField;
    private TextInputLayout currentPasswordLayout, newPasswordLayout, reEnterPasswordLayout;
    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while attached.
     */
    private ProfileFragment.ToolbarTitleListener mToolbarTitleListener;

    public ChangePasswordFragment() {
    }

    public static ChangePasswordFragment newInstance() {
        Bundle args = new Bundle();
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfileFragment.ToolbarTitleListener) {
            mToolbarTitleListener = (ProfileFragment.ToolbarTitleListener) context;
        } else {
            // Fails fast at attach time when the host cannot receive toolbar titles, because
            // onResume calls the listener without a null check.
            throw new RuntimeException(context.toString()
                    + " must implement ToolbarTitleListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mToolbarTitleListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mToolbarTitleListener.onToolbarTitleUpdated(getString(R.string.change_password_string));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        currentPasswordField = rootView.findViewById(R.id.input_current_password);
        newPasswordField = rootView.findViewById(R.id.input_new_password);
        reEnterPasswordField = rootView.findViewById(R.id.input_re_enter_password);

        currentPasswordLayout = rootView.findViewById(R.id.input_layout_current_password);
        newPasswordLayout = rootView.findViewById(R.id.input_layout_new_password);
        reEnterPasswordLayout = rootView.findViewById(R.id.input_layout_re_enter_password);

        changePasswordButton = rootView.findViewById(R.id.change_password_button);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initValuesInViews() {

    }

    @Override
    protected void setListenersOnViews() {
        changePasswordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password_button:
                // The click listener is removed while a request is in flight so repeated taps
                // cannot send duplicates. It is restored when validation fails or when the
                // change-password request fails.
                changePasswordButton.setOnClickListener(null);
                if (validateField()) {
                    changePassword();
                } else {
                    changePasswordButton.setOnClickListener(this);
                }
                break;
            default:
                break;
        }
    }

    // This method checks if user details are filled in the provided fields.
    private boolean validateField() {
        boolean dataValid = false;

        currentPasswordLayout.setError("");
        newPasswordLayout.setError("");
        reEnterPasswordLayout.setError("");

        // Checks stop at the first failure, so only one field shows an error. The order is current
        // password, then new password, then the match test. An empty re-entry field is caught by
        // the match test because the new password is already known to be non-empty.
        if (isFieldEmpty(currentPasswordField, currentPasswordLayout, getString(R.string.current_password_error))) {
            if (isFieldEmpty(newPasswordField, newPasswordLayout, getString(R.string.new_password_error))) {
                if (!newPasswordField.getText().toString().trim()
                        .equals(reEnterPasswordField.getText().toString().trim())) {
                    reEnterPasswordLayout.setError(getString(R.string.password_not_match_error));
                } else {
                    dataValid = true;
                }
            }
        }
        return dataValid;
    }

    /**
     * Returns true when the trimmed text is non-empty, and otherwise sets the error on the layout
     * and returns false.
     */
    private boolean isFieldEmpty(EditText field, TextInputLayout layout, String errorMessage) {
        if (field.getText().toString().trim().equals("")) {
            layout.setError(errorMessage);
            return false;
        } else {
            return true;
        }
    }

    // This is an api call for changing the password.
    private void changePassword() {

        loadingStarted();

        // Created through mCallbacksManager so the BaseFragment lifecycle pauses, resumes and
        // cancels it with the fragment's other callbacks; the loading dialog stays up through the
        // follow-up login.
        CallbacksManager.CancelableCallback<ResponseModel> callback =
                mCallbacksManager.new CancelableCallback<ResponseModel>(null) {

                    @Override
                    protected void response(Response response, View rootView) {
                        // This is to reset session token as user is already logged in with previous session token.
                        SharedPreferenceManager.saveToPreference(getActivity(), "session_token", "");
                        // The change response is passed on so its message can be shown once the
                        // new session is stored.
                        loginUser((ResponseModel) response.body());
                    }

                    @Override
                    protected void failure(Response response, Throwable error) {
                        loadingFinished();
                        showApiErrorInDialog(response, error);
                        changePasswordButton.setOnClickListener(ChangePasswordFragment.this);
                    }
                };

        ApiService apiService = ApiClient.getClient()
                .create(ApiService.class);

        Map<String, String> passwordMap = new HashMap<String, String>();
        passwordMap.put("new_password", newPasswordField.getText().toString().trim());
        passwordMap.put("old_password", currentPasswordField.getText().toString().trim());
        passwordMap.put("new_password_confirmation", reEnterPasswordField.getText().toString().trim());
        // All three password values are sent trimmed, matching what validateField compared.
        passwordMap.put("application_type", "exhibitor_app");

        Call<ResponseModel> call = apiService.changePassword(getSessionToken(), passwordMap);
        call.enqueue(callback);
    }

    // This method is called just to reset the session token by login.
    private void loginUser(final ResponseModel changePasswordResponse) {
        CallbacksManager.CancelableCallback<ResponseModel<UserModel>> callback =
                mCallbacksManager.new CancelableCallback<ResponseModel<UserModel>>(null) {

                    @Override
                    protected void response(Response response, View rootView) {
                        loadingFinished();
                        ResponseModel<UserModel> loginResponse = (ResponseModel<UserModel>) response.body();
                        UserModel user = loginResponse.getData();
                        // Stores the token from the login response, replacing the "" written after
                        // the password change; the user's name, organization and photo are
                        // refreshed as well.
                        SharedPreferenceManager.saveToPreference(getActivity(), "session_token",
                                loginResponse.getAccessToken());
                        SharedPreferenceManager.saveToPreference(getActivity(), "user_name",
                                user.getFirstName() + " " + user.getLastName());
                        SharedPreferenceManager.saveToPreference(getActivity(), "user_organization_name",
                                user.getOrganizationName());
                        SharedPreferenceManager.saveToPreference(getActivity(), "user_photo",
                                user.getProfilePicture());
                        // The confirmation dialog shows the message from the password change, not
                        // from the login, and its button opens MainActivity.
                        dialogWithIntent(changePasswordResponse.getMessage(), new Intent
                                (getActivity(), MainActivity.class));
                    }

                    @Override
                    protected void failure(Response response, Throwable error) {
                        loadingFinished();
                        showApiErrorInDialog(response, error);
                    }
                };

        ApiService apiService = ApiClient.getClient()
                .create(ApiService.class);

        Map<String, String> loginMap = new HashMap<String, String>();
        // Relies on the email saved under "email" at an earlier login; if none was saved, "" is
        // sent.
        loginMap.put("email", SharedPreferenceManager.readFromPreference(getActivity(), "email", ""));
        loginMap.put("password", newPasswordField.getText().toString().trim());
        loginMap.put("application_type", "exhibitor_app");

        Call<ResponseModel<UserModel>> call = apiService.login(loginMap);
        call.enqueue(callback);
    }
}
