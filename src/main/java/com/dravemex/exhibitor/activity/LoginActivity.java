/*
 * Signs an exhibitor in and stores the session. On start, initValues checks the app version and,
 * when a saved session token is non-empty, goes straight to MainActivity. Otherwise the login
 * button runs fieldValidation, which validates both fields and calls loginUser; a successful
 * response saves the token and user details to shared preferences under keys MainActivity later
 * reads, then opens MainActivity or, for a user whose profile is not yet updated,
 * ToolbarTitleActivity. The login button's listener is detached while a login is pending and
 * reattached on each path that leaves the user on this screen.
 */
package com.dravemex.exhibitor.activity;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.application.DraveMexApplication;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.model.UserModel;
import com.dravemex.exhibitor.util.SharedPreferenceManager;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {


    private EditText emailField, passwordField;
    private TextInputLayout emailInputLayout, passwordInputLayout;
    private TextView forgetPasswordTextView;
    private Button loginButton;

    @Override
    protected int setActivityLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        emailField = findViewById(R.id.input_email);
        passwordField = findViewById(R.id.input_password);
        emailInputLayout = findViewById(R.id.input_layout_email);
        passwordInputLayout = findViewById(R.id.input_layout_password);
        forgetPasswordTextView = findViewById(R.id.forget_password_text);
        loginButton = findViewById(R.id.login_button);
    }

    @Override
    protected void initValues() {
        checkAndroidAppVersion();

        // MainActivity's logout writes an empty token, so an empty value here means there is no
        // active session.
        String sessionToken = SharedPreferenceManager.readFromPreference(this, "session_token", "");
        if (!sessionToken.equals("")) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            // finish removes the login screen so Back from MainActivity does not return to it.
            finish();
        }
    }

    @Override
    protected void initValuesInViews() {

    }

    @Override
    protected void setListenersOnViews() {
        loginButton.setOnClickListener(this);
        forgetPasswordTextView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                // Detaching the listener makes further taps do nothing until validation or the
                // request fails, which keeps a second login request from being sent while one is
                // pending.
                loginButton.setOnClickListener(null);
                fieldValidation();
                break;
            case R.id.forget_password_text:
                // No finish here, so ForgetPasswordActivity can bring this same instance back to
                // the front.
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
                break;
        }
    }

    private void fieldValidation() {
        // Errors from an earlier attempt are cleared first so only the problem found on this
        // attempt is shown.
        emailInputLayout.setError("");
        passwordInputLayout.setError("");
        String emailStr = emailField.getText().toString().trim();
        String passwordString = passwordField.getText().toString().trim();

        if (!passwordString.equals("") && !emailStr.equals("")) {
            if (Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
                if (DraveMexApplication.hasNetwork()) {
                    loginUser();
                    // the login callback re-enables the button on failure
                    return;
                } else
                    simpleDialog(getString(R.string.login_network_error), false);
            } else {
                emailInputLayout.setError(getString(R.string.invalid_email_string));
            }
        } else {
            // When both fields are empty only the email error is set; the password error appears
            // on a later attempt once the email is filled in.
            if (emailStr.equals(""))
                emailInputLayout.setError(getString(R.string.email_field_error));
            else if (passwordString.equals(""))
                passwordInputLayout.setError(getString(R.string.password_field_error));
        }
        // Reached on every path that did not start a request, so the button responds again.
        loginButton.setOnClickListener(this);
    }

    private void loginUser() {
        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel<UserModel>> callbackLogin =
                mCallbacksManager.new CancelableCallback<ResponseModel<UserModel>>(null) {
                    @Override
                    protected void response(Response response, View view) {
                        loadingFinished();
                        ResponseModel<UserModel> userResponse = (ResponseModel<UserModel>) response.body();
                        UserModel user = userResponse.getData();
                        // This access token is what initValues checks on the next launch to skip
                        // the login form.
                        SharedPreferenceManager.saveToPreference(LoginActivity.this, "session_token", userResponse.getAccessToken());
                        SharedPreferenceManager.saveToPreference(LoginActivity.this, "user_name", user.getFirstName() + " " + user.getLastName());
                        SharedPreferenceManager.saveToPreference(LoginActivity.this, "user_organization_name", user.getOrganizationName());
                        SharedPreferenceManager.saveToPreference(LoginActivity.this, "user_photo", user.getProfilePicture());
                        SharedPreferenceManager.saveToPreference(LoginActivity.this, "email", user.getEmail());
                        // MainActivity reads this flag to hide the sub-user menu entry.
                        SharedPreferenceManager.saveBooleanToPreference(LoginActivity.this, "is_sub_user", user.isExhibitorSubUser());
                        Intent intent;
                        // A user whose profile is not marked updated goes to ToolbarTitleActivity
                        // with the UserModel in the "user" extra instead of the main screen.
                        if (user.isProfileUpdated()) {
                            intent = new Intent(LoginActivity.this, MainActivity.class);
                        } else {
                            intent = new Intent(LoginActivity.this, ToolbarTitleActivity.class);
                            intent.putExtra("user", userResponse.getData());

                        }
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    protected void failure(Response response, Throwable error) {
                        loadingFinished();
                        showApiErrorInDialog(response, error);
                        // Reattaching the listener lets the user retry after an error; on success
                        // the activity finishes, so that branch does not need it.
                        loginButton.setOnClickListener(LoginActivity.this);
                    }
                };

        ApiService apiService =
                ApiClient.getClient().create(ApiService.class);
        Map<String, String> loginMap = new HashMap<>();
        // Both credentials are trimmed the same way fieldValidation trimmed them, and the fixed
        // application_type value is sent with every login request.
        loginMap.put("email", emailField.getText().toString().trim());
        loginMap.put("password", passwordField.getText().toString().trim());
        loginMap.put("application_type", "exhibitor_app");

        Call<ResponseModel<UserModel>> call = apiService.login(loginMap);
        call.enqueue(callbackLogin);
    }


}
