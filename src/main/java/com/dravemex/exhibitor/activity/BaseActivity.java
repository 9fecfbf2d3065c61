package com.dravemex.exhibitor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.fragment.EventsFragment;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.model.VersionModel;
import com.dravemex.exhibitor.util.SharedPreferenceManager;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base Activity that implements common functionality.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shown by showErrorView and hidden by hideErrorView. Null until setErrorLayout runs.
     */
    protected ProgressBar progressBar;

    protected CallbacksManager mCallbacksManager = new CallbacksManager();


    private ProgressDialog mProgressDialog;

    private LinearLayout errorLayout;
    private Button btnRetry;
    private TextView txtError;

    /**
     * Order matters: the layout must be set before initViews can find views, and the progress
     * dialog exists before any subclass hook runs, so loadingStarted works from initValues onward.
     * Hooks run in order: views, values, values into views, then listeners.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setActivityLayout());
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        initViews();
        initValues();
        initValuesInViews();
        setListenersOnViews();
    }

    /**
     * Callbacks created through mCallbacksManager follow this activity's lifecycle: paused here,
     * resumed in onResume and cancelled in onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mCallbacksManager.pauseAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCallbacksManager.resumeAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCallbacksManager.cancelAll();
        loadingFinished();
    }

    protected abstract int setActivityLayout();

    protected abstract void initViews();

    protected abstract void initValues();

    protected abstract void initValuesInViews();

    protected abstract void setListenersOnViews();


    /**
     * Replace fragment inside a particular container,
     * BackStack count should be zero to only show current Tab, else increase BackStack.
     *
     * @param fragment  Is the fragment that we want to replace inside the layout.
     * @param container Is the resources id of the layout that we want to replace with our fragment.
     */
    protected void replaceFragmentOnContainer(Fragment fragment, int container) {
        // EventsFragment becomes the root screen. Popping with a null name and
        // POP_BACK_STACK_INCLUSIVE clears the whole back stack, and the transaction is not added
        // to it, so Back from it leaves the activity.
        if (fragment instanceof EventsFragment) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().beginTransaction().replace(container, fragment).commit();
        } else {
            // Every other fragment is pushed on the back stack under its simple class name, so
            // Back returns to the previous one.
            getSupportFragmentManager().beginTransaction().replace(container, fragment)
                    .addToBackStack(fragment.getClass().getSimpleName()).commit();
        }
    }


    /**
     * Loading started on activity requests.
     */
    protected void loadingStarted() {
        // The isShowing check keeps repeated calls from showing the dialog twice.
        if ((this != null) && (mProgressDialog != null) && (!mProgressDialog.isShowing())) {
            mProgressDialog.show();
        }
    }

    protected void loadingStartedCancelable(boolean isCancelable) {
        if ((this != null) && (mProgressDialog != null) && (!mProgressDialog.isShowing())) {
            // The cancelable flag stays on the shared dialog, so later loadingStarted calls reuse
            // the last value set here.
            mProgressDialog.setCancelable(isCancelable);
            mProgressDialog.show();
        }
    }

    /**
     * Loading Finished on activity requests.
     **/
    protected void loadingFinished() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Simple dialog for showing a user success or error message,
     * finishing the activity when the button is pressed.
     *
     * @param message   Is the dynamic text that were showing depend on the user's response.
     * @param isSuccess Is the condition to decide weather the response is success or error.
     */
    protected void dialogAndFinishOnDismiss(final String message, final boolean isSuccess) {
        // Showing a dialog on a destroyed activity throws, so the request is dropped instead. Both
        // layouts must contain message_text and action_button.
        if (!isDestroyed()) {
            final AppCompatDialog dialog = new AppCompatDialog(this);
            if (isSuccess) {
                dialog.setContentView(R.layout.dialog_success_layout);
            } else {
                dialog.setContentView(R.layout.dialog_error_layout);
            }

            final TextView messageTextView = dialog.findViewById(R.id.message_text);
            messageTextView.setText(message);

            Button actionButton = dialog.findViewById(R.id.action_button);
            // Only the button finishes the activity. The dialog stays cancelable, so Back or an
            // outside touch closes it without finishing.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });

            dialog.show();

        }
    }

    /**
     * Simple dialog for showing a user success or error message,
     * with only dismiss the alter dismiss.
     *
     * @param message   Is the dynamic text that were showing depend on the user's response.
     * @param isSuccess Is the condition to decide weather the response is success or error.
     */
    protected void simpleDialog(String message, boolean isSuccess) {
        if (!isDestroyed()) {
            final AppCompatDialog dialog = new AppCompatDialog(this);

            if (isSuccess) {
                dialog.setContentView(R.layout.dialog_success_layout);
            } else {
                dialog.setContentView(R.layout.dialog_error_layout);
            }

            final TextView messageTextView = dialog.findViewById(R.id.message_text);
            messageTextView.setText(message);

            Button actionButton = dialog.findViewById(R.id.action_button);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes only the dialog; the activity stays open.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Simple dialog for showing a user success or error message, with intent to go to a activity.
     *
     * @param message Is the dynamic text that were showing depend on the user's response.
     * @param intent  Need an intent to start on another activity.
     */
    protected void dialogWithIntent(String message, final Intent intent) {
        if (!isDestroyed()) {
            final AppCompatDialog dialog = new AppCompatDialog(this);
            dialog.setContentView(R.layout.dialog_success_layout);

            final TextView messageTextView = dialog.findViewById(R.id.message_text);
            messageTextView.setText(message);

            Button actionButton = dialog.findViewById(R.id.action_button);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(intent);
                    finish();
                    dialog.dismiss();
                }
            });
            // Non-cancelable, so the button is the only way out. It always starts the intent and
            // finishes this activity. This dialog always uses the success layout.
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * Fetch session token from preference.
     */
    protected String getSessionToken() {
        // Returns an empty string when no token has been stored.
        return SharedPreferenceManager.readFromPreference(BaseActivity.this, "session_token", "");
    }


    /**
     * Must run before showErrorView, showEmptyView or hideErrorView, which use these fields
     * without a null check. The layout must contain all four ids. Retry clicks are delivered to
     * this activity's onClick.
     */
    protected void setErrorLayout() {
        if (!isDestroyed()) {
            progressBar = findViewById(R.id.main_progress);
            errorLayout = findViewById(R.id.error_layout);
            btnRetry = findViewById(R.id.error_btn_retry);
            txtError = findViewById(R.id.error_txt_cause);
            btnRetry.setOnClickListener(this);
        }
    }

    /**
     * display Api error inside a simple dialog,
     */
    protected void showApiErrorInDialog(Response response, Throwable t) {
        // Joins the server's error list, one per line with a trailing newline, e.g. ["A", "B"]
        // gives "A\nB\n". Any failure falls back to the generic message for t: null response, no
        // error body, unparsable JSON or a null list.
        try {
            Gson gson = new Gson();
            ResponseModel errorResponse = gson.fromJson(response.errorBody().string(), ResponseModel.class);

            ArrayList<String> error = errorResponse.getErrors();

            StringBuilder errorText = new StringBuilder();
            for (int i = 0; i < error.size(); i++) {
                errorText.append(error.get(i) + "\n");
            }
            simpleDialog(errorText.toString(), false);
        } catch (Exception e) {
            e.printStackTrace();
            simpleDialog(fetchErrorMessage(t), false);
        }
    }


    /**
     * Same parsing as showApiErrorInDialog, but the server text goes into the inline error view.
     * On failure the network or timeout message is shown there instead.
     */
    protected void showInitialRequestApiError(Response response, Throwable t) {

        try {
            Gson gson = new Gson();
            ResponseModel errorResponse = gson.fromJson(response.errorBody().string(), ResponseModel.class);
            ArrayList<String> error = errorResponse.getErrors();

            StringBuilder errorText = new StringBuilder();
            for (int i = 0; i < error.size(); i++) {
                errorText.append(error.get(i) + "\n");
            }
            showEmptyView(errorText.toString());

        } catch (Exception e) {
            e.printStackTrace();
            showErrorView(t);
        }
    }

    /**
     * Returns the joined server errors or the fallback message without showing anything; the
     * caller decides where to display it.
     */
    protected String showApiError(Response response, Throwable t) {

        try {
            Gson gson = new Gson();
            ResponseModel errorResponse = gson.fromJson(response.errorBody().string(), ResponseModel.class);
            ArrayList<String> error = errorResponse.getErrors();

            StringBuilder errorText = new StringBuilder();
            for (int i = 0; i < error.size(); i++) {
                errorText.append(error.get(i) + "\n");
            }
            return errorText.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return fetchErrorMessage(t);
        }
    }


    /**
     * display Error internet connection view
     */
    protected String showErrorView(Throwable t) {

        if (isDestroyed()) {
            return "";
        }

        // Acts only when the error view is hidden. If it is already visible, the current text is
        // kept and "" is returned. "" is also returned after destruction.
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            String errorString = fetchErrorMessage(t);
            txtError.setText(errorString);
            return errorString;
        }
        return "";
    }

    protected void showEmptyView(String errorString) {
        if (!isDestroyed()) {
            // As in showErrorView, an already visible error view keeps its existing text.
            if (errorLayout.getVisibility() == View.GONE) {
                errorLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                txtError.setText(errorString);
            }
        }
    }

    protected String fetchErrorMessage(Throwable throwable) {
        if (isDestroyed()) {
            return "";
        }

        // Precedence: no network beats timeout, and timeout beats unknown. A java.util.concurrent
        // TimeoutException or the HTTP client's SocketTimeoutException selects the timeout text.
        String errorMsg = getResources().getString(R.string.error_msg_unknown);
        if (!isNetworkConnected()) {
            errorMsg = getResources().getString(R.string.error_msg_no_internet);
        } else if (throwable instanceof TimeoutException || throwable instanceof SocketTimeoutException)
            errorMsg = getResources().getString(R.string.error_msg_timeout);

        return errorMsg;
    }

    /**
     * Hide the error view and show the progress bar again
     */
    protected void hideErrorView() {
        // Restores the loading state: the error view is hidden and the progress bar is shown
        // again.
        if (!isDestroyed() && (errorLayout.getVisibility() == View.VISIBLE)) {
            errorLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks if the device is connected to an Active Internet Connection
     *
     * @return boolean network connected or not
     */
    protected boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any non-null active network counts as connected; its connection state is not checked.
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Hide soft Keyboard
     */
    protected static void hideSoftKeyboard(Activity mActivity) {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to use, so nothing happens.
        if (mActivity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * fetch Latest App Version Display Update Button
     */


    protected void checkAndroidAppVersion() {
        // No view is passed to the callback, so mRecycleView is null in response.
        CallbacksManager.CancelableCallback<ResponseModel<VersionModel>> callbackAndroidAppVersion = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<VersionModel>>(null) {
            /**
             * response in callback in case of success
             */
            @Override
            protected void response(Response<ResponseModel<VersionModel>> response, View mRecycleView) {
                // Dismisses any progress dialog a caller showed before this request.
                loadingFinished();
                //Setting response to model
                ResponseModel<VersionModel> appVersionResponse = response.body();

                // A null or empty version from the server means no update prompt.
                if (appVersionResponse.getData().getExhibitorAndroidVersion() != null &&
                        !appVersionResponse.getData().getExhibitorAndroidVersion().equals("")) {
                    newVersionAvailable(appVersionResponse.getData());
                }

            }

            /**
             * response in callback in case of failure
             */
            @Override
            protected void failure(Response<ResponseModel<VersionModel>> response, Throwable t) {
                loadingFinished();
                showApiErrorInDialog(response, t);
            }

        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<VersionModel>> call = apiService.getAppVersion();
        call.enqueue(callbackAndroidAppVersion);
    }

    /**
     * Versions are compared as digit strings with the dots removed. The installed "1.2-debug" is
     * cut at "-" to "1.2", then "12", then padded to "120". A server "1.2.1" becomes 121, and 120
     * < 121 shows the prompt. The server's version is cut and padded the same way, so "1.3-beta"
     * becomes 130.
     */
    private void newVersionAvailable(VersionModel versionModel) {
        String versionName = versionModel.getExhibitorAndroidVersion();

    int currentVersionInstallDevice = 0;
    try {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
        String versionNameInstall = info.versionName.split("-")[0].trim().replace(".", "");

        if (versionNameInstall.length() == 2) {
            versionNameInstall += "0";
        }
        currentVersionInstallDevice = Integer.parseInt(versionNameInstall);
    } catch (Exception e) {
        e.printStackTrace();
    }
    int newVersionCompare = 0;
    try {
        String newVersion = versionName.split("-")[0].trim().replace(".", "");
        newVersionCompare = Integer.parseInt(newVersion.length() == 2 ? newVersion + "0" : newVersion);
    } catch (NumberFormatException e) {
        e.printStackTrace();
    }
    // Zero means the installed version could not be read or parsed, so no prompt is shown; a
    // server version that can't be parsed stays zero and shows none either.
    if (currentVersionInstallDevice != 0 && currentVersionInstallDevice < newVersionCompare) {
        dialogOpenPlayStore(getString(R.string.dialog_title_update_time), getString(R.string.dialog_body_update_time));
    }
}

    /**
     * Non-cancelable dialog asking the user to update,
     * opening the Play Store and finishing the activity when the button is pressed.
     *
     * @param title     Is the title shown in the dialog.
     * @param message   Is the message shown in the dialog.
     */
    protected void dialogOpenPlayStore(final String title, final String message) {

        // Non-cancelable, and the button opens the store and finishes the activity, so this screen
        // cannot be continued from the dialog. The success layout must also contain
        // text_view_title.
        if (!isDestroyed()) {
            final AppCompatDialog dialog = new AppCompatDialog(this);
            dialog.setContentView(R.layout.dialog_success_layout);

            final TextView messageTextView = dialog.findViewById(R.id.message_text);
            final TextView titleTextView = dialog.findViewById(R.id.text_view_title);


            titleTextView.setText(title);

            messageTextView.setText(message);

            Button actionButton = dialog.findViewById(R.id.action_button);
            actionButton.setText(R.string.update_string);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    openPlayStore();

                    finish();
                    dialog.dismiss();


                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void openPlayStore() {

        // The market: scheme needs a store app to handle it. Without one,
        // ActivityNotFoundException leads to the web store page instead.
        final Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }
}
