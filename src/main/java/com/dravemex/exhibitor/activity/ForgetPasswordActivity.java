/*
 * Lets a user ask the server for a password-reset email for an entered address. A click on the
 * send button runs fieldValidation, which checks that the trimmed address is non-empty, matches
 * the Android email pattern and that a network is available; only then does sendEmail enqueue the
 * forgotPassword call, whose result or error is shown in a dialog. The other clickable text
 * returns to LoginActivity and closes this screen.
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

import retrofit2.Call;
import retrofit2.Response;

public class ForgetPasswordActivity extends BaseActivity {


    private EditText emailField;
    private TextInputLayout emailInputLayout;
    private TextView backToLoginTextView;
    private Button sendEmailButton;

    @Override
    protected int setActivityLayout() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initViews() {
        emailField = findViewById(R.id.input_email);
        emailInputLayout = findViewById(R.id.input_layout_email);
        backToLoginTextView = findViewById(R.id.back_to_login_text);
        sendEmailButton = findViewById(R.id.send_email_button);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initValuesInViews() {

    }

    @Override
    protected void setListenersOnViews() {
        sendEmailButton.setOnClickListener(this);
        backToLoginTextView.setOnClickListener(this);
    }

    private void fieldValidation(){
        String emailStr = emailField.getText().toString().trim();

        if(!emailStr.equals("")){
            if(Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()){
                if(DraveMexApplication.hasNetwork())
                    sendEmail();
                else simpleDialog(getString(R.string.login_network_error),false);
            }else {
                emailInputLayout.setError(getString(R.string.invalid_email_string));
            }
        }else{
            emailInputLayout.setError(getString(R.string.email_field_error));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send_email_button:
                fieldValidation();
                break;
            case R.id.back_to_login_text:
                Intent intent = new Intent(ForgetPasswordActivity.this,LoginActivity.class);
                // REORDER_TO_FRONT brings an existing LoginActivity in the task forward instead of
                // stacking a new one; LoginActivity opens this screen without finishing itself, so
                // one is normally there.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Starts the loading state and enqueues the request asynchronously; both callback branches end
     * the loading state before showing their dialog.
     */
    private void sendEmail(){
        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel> callback =
                mCallbacksManager.new CancelableCallback<ResponseModel>(null) {
                    @Override
                    protected void response(Response response, View view) {
                        ResponseModel forgotPasswordResponse = (ResponseModel) response.body();
                        loadingFinished();

                        // The dialog shows the server's own message text rather than a local
                        // string.
                        simpleDialog(forgotPasswordResponse.getMessage(),true);
                    }

                    @Override
                    protected void failure(Response response, Throwable error) {
                        loadingFinished();
                        showApiErrorInDialog(response,error);
                    }
                };

        ApiService apiService =
                ApiClient.getClient().create(ApiService.class);
        // The address is read and trimmed again here, so it is the value fieldValidation just
        // checked as long as the field has not changed in between.
        Call<ResponseModel> call = apiService.forgotPassword(emailField.getText().toString().trim());
        call.enqueue(callback);
    }

}
