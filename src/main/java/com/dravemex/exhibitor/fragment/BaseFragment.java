/*
 * Shared base for the app's fragments. onViewCreated builds a non-cancelable loading dialog and
 * then runs four abstract setup hooks in a fixed order. onPause, onResume and onDestroy call
 * pauseAll, resumeAll and cancelAll on the fragment's CallbacksManager. Subclasses bind an inline
 * error area with setErrorLayout, and failures can then be shown there or in popup dialogs. The
 * API error helpers parse a failed response body into a ResponseModel and join its errors, falling
 * back to a message chosen from connectivity and the throwable type.
 */
package com.dravemex.exhibitor.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.util.CSVFileReader;
import com.dravemex.exhibitor.util.SharedPreferenceManager;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import retrofit2.Response;

/**
 * This class contains common methods that are required by all fragments.
 */

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * One manager per fragment instance; request callbacks created through it are tied to this
     * fragment's pause, resume and destroy calls below.
     */
    protected CallbacksManager mCallbacksManager = new CallbacksManager();
    /**
     * Created in onViewCreated, so it stays null until the view exists and loadingStarted and
     * loadingFinished do nothing before that.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Bound by setErrorLayout together with the next four fields; the error and empty view helpers
     * read them, so setErrorLayout must run first.
     */
    protected ProgressBar progressBar;
    private LinearLayout errorLayout;
    private Button btnRetry;
    private TextView txtError;
    private ImageView imageIcon;

    // used to replace fragment in container
    protected void replaceFragmentOnContainer(Fragment fragment, int layoutId) {
        // commit() schedules the transaction rather than running it at once, and getActivity()
        // must be non-null here, so call this only while the fragment is attached.
        getActivity().getSupportFragmentManager().beginTransaction().replace(layoutId, fragment).commit();
    }

    // this view should be called before loading data.
    // it should show loading view.
    public void loadingStarted() {
        // Skips showing when the fragment has no activity, since the dialog window needs a live
        // host; the isShowing check makes repeated calls harmless.
        if (getActivity() != null) {
            if (mProgressDialog != null) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        }
    }

    // this view should be called after loading data.
    // it should hide loading view.
    public void loadingFinished() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog is built before the setup hooks run, so a subclass may call loadingStarted
        // from inside any of them.
        mProgressDialog = new ProgressDialog(view.getContext());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        // The hooks run in this order. Views are found first, then plain values such as a view
        // model, then the values are put into the views, and listeners are attached last. For
        // example, BasicDetailFragment fills its fields in initValuesInViews from the view model
        // that initValues obtained.
        initViews(view);
        initValues();
        initValuesInViews();
        setListenersOnViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCallbacksManager.pauseAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCallbacksManager.resumeAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels outstanding callbacks first so none can touch the destroyed fragment, then
        // dismisses the loading dialog so it does not outlive its window.
        mCallbacksManager.cancelAll();
        loadingFinished();
    }

    // This method establish relation between Views and java models.
    protected abstract void initViews(View view);

    // This method is used to initialize only java variable like array list, adapter etc.
    protected abstract void initValues();

    // This method is used to initialize Views relate value like adapter set to listView.
    protected abstract void initValuesInViews();

    // This method is used to set Listeners on view like setOnClickListener, OnCheckChangeListener etc.
    protected abstract void setListenersOnViews();

    protected String getSessionToken() {
        // Returns "" when no token has been saved; ChangePasswordFragment overwrites this key
        // after a password change.
        return SharedPreferenceManager.readFromPreference(getActivity(), "session_token", "");
    }

    protected void simpleDialog(String message, boolean isSuccessDialog) {
        // The dialog needs getActivity() as its context, so nothing is shown once the fragment is
        // detached.
        if (isAdded()) {
            final AppCompatDialog dialog = new AppCompatDialog(getActivity());
            if (isSuccessDialog) {
                // Both layouts must contain message_text and action_button, because the same
                // lookups below serve either choice.
                dialog.setContentView(R.layout.dialog_success_layout);
            } else {
                dialog.setContentView(R.layout.dialog_error_layout);
            }
            TextView messageTextView = dialog.findViewById(R.id.message_text);
            messageTextView.setText(message);
            Button actionButton = dialog.findViewById(R.id.action_button);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    protected void dialogWithIntent(String message, final Intent intent) {
        if (isAdded()) {
            final AppCompatDialog dialog = new AppCompatDialog(getActivity());
            dialog.setContentView(R.layout.dialog_success_layout);
            TextView messageTextView = dialog.findViewById(R.id.message_text);
            messageTextView.setText(message);
            Button actionButton = dialog.findViewById(R.id.action_button);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the target activity, then finishes the hosting one so Back does not
                    // return to it, and finally closes the dialog.
                    startActivity(intent);
                    getActivity().finish();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Call this from a subclass before any of showErrorView, showEmptyView or hideErrorView, which
     * dereference these views. The rootView must contain every listed id.
     */
    protected void setErrorLayout(final View rootView) {
        if (isAdded()) {
            progressBar = rootView.findViewById(R.id.main_progress); //inform user
            errorLayout = rootView.findViewById(R.id.error_layout); //inform failure
            btnRetry = rootView.findViewById(R.id.error_btn_retry); //retry button
            txtError = rootView.findViewById(R.id.error_txt_cause); //inform failure
            imageIcon = rootView.findViewById(R.id.image_icon); //inform failure

            // Retry clicks arrive in the subclass's onClick with the id error_btn_retry.
            btnRetry.setOnClickListener(this);
        }
    }

    /**
     * Reads the error body as JSON into ResponseModel and shows its errors joined by newlines in
     * an error dialog. For example, errors ["Email taken", "Name required"] give "Email
     * taken\nName required". Any exception is caught and a generic connectivity or timeout message
     * is shown instead. That includes a null response or error body, malformed JSON and a null
     * error list.
     */
    protected void showApiErrorInDialog(Response response, Throwable throwable) {
        try {
            Gson gson = new Gson();
            ResponseModel responseModel = gson.fromJson(response.errorBody()
                    .string(), ResponseModel.class);
            ArrayList<String> errorArray = responseModel.getErrors();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < errorArray.size(); i++) {
                stringBuilder.append(errorArray.get(i));
                if (i != errorArray.size() - 1) {
                    stringBuilder.append("\n");
                }
            }
            simpleDialog(stringBuilder.toString(), false);
        } catch (Exception e) {
            e.printStackTrace();
            simpleDialog(fetchErrorMessage(throwable), false);
        }
    }

    /**
     * Same parsing as showApiErrorInDialog, but shows the result inline. Server errors go into the
     * empty view without an icon, and any parse failure falls back to showErrorView with the
     * throwable.
     */
    protected void showInitialRequestApiError(Response response, Throwable throwable) {
        try {
            Gson gson = new Gson();
            ResponseModel responseModel = gson.fromJson(response.errorBody()
                    .string(), ResponseModel.class);
            ArrayList<String> errorArray = responseModel.getErrors();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < errorArray.size(); i++) {
                stringBuilder.append(errorArray.get(i));
                if (i != errorArray.size() - 1) {
                    stringBuilder.append("\n");
                }
            }
            showEmptyView(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            showErrorView(throwable);
        }
    }

    /**
     * Same parsing and fallback as showApiErrorInDialog, but returns the text instead of showing
     * it; an empty error list yields "".
     */
    protected String showApiError(Response response, Throwable throwable) {
        String errorString;
        try {
            Gson gson = new Gson();
            ResponseModel responseModel = gson.fromJson(response.errorBody()
                    .string(), ResponseModel.class);
            ArrayList<String> errorArray = responseModel.getErrors();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < errorArray.size(); i++) {
                stringBuilder.append(errorArray.get(i));
                if (i != errorArray.size() - 1) {
                    stringBuilder.append("\n");
                }
            }
            errorString = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            errorString = fetchErrorMessage(throwable);
        }
        return errorString;
    }

    protected String showErrorView(Throwable throwable) {
        if (isAdded()) {
            // Acts only while the error layout is hidden. It swaps the progress bar for the error
            // layout and returns the message it set. It returns "" if the layout was already
            // visible or the fragment is detached.
            if (errorLayout.getVisibility() == View.GONE) {
                errorLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                String errorString = fetchErrorMessage(throwable);
                txtError.setText(errorString);
                return errorString;
            }
            return "";
        } else {
            return "";
        }
    }

    protected void showEmptyView(String emptyString) {
        if (isAdded()) {
            if (errorLayout.getVisibility() == View.GONE) {
                errorLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                txtError.setText(emptyString);
                // The icon is hidden here, while the overload below shows it with the given
                // drawable.
                imageIcon.setVisibility(View.GONE);
            }
        }
    }

    protected void showEmptyView(String emptyString, int resId) {
        if (isAdded()) {
            if (errorLayout.getVisibility() == View.GONE) {
                errorLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                txtError.setText(emptyString);
                // resId is applied as the icon's background, not its image source.
                imageIcon.setBackgroundResource(resId);
                imageIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * No network takes priority over a timeout, and anything else gets the generic message. A
     * java.util.concurrent TimeoutException or the HTTP client's SocketTimeoutException is a
     * timeout. Returns "" when detached, because getResources() needs an attached fragment.
     */
    protected String fetchErrorMessage(Throwable throwable) {
        String errorMsg;
        if (isAdded()) {
            errorMsg = getResources().getString(R.string.error_msg_unknown);
            if (!isNetworkConnected()) {
                errorMsg = getResources().getString(R.string.error_msg_no_internet);
            } else if (throwable instanceof TimeoutException || throwable instanceof SocketTimeoutException) {
                errorMsg = getResources().getString(R.string.error_msg_timeout);
            }
        } else {
            errorMsg = "";
        }
        return errorMsg;
    }

    protected void hideErrorView() {
        if (isAdded()) {
            // Reverses showErrorView or showEmptyView: the progress bar comes back, which suits a
            // retry that is about to reload.
            if (errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    protected boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context
                .CONNECTIVITY_SERVICE);
        // A null active network is treated as offline; this needs an attached activity for
        // getSystemService.
        return cm.getActiveNetworkInfo() != null;
    }

    protected ArrayList<String> readCSVFiles(int resId) {
        // The raw resource stream is handed to CSVFileReader, and its read() result is returned as
        // is.
        InputStream inputStream = getResources().openRawResource(resId);
        CSVFileReader csvFileReader = new CSVFileReader(inputStream);
        return csvFileReader.read();
    }

    protected void addFieldSuggestions(AppCompatAutoCompleteTextView autoCompleteTextView,
                                       ArrayList<String> suggestionList) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout
                .simple_dropdown_item_1line, suggestionList);
        autoCompleteTextView.setAdapter(adapter);

        // setOnFocusChangeListener replaces any earlier focus listener on the field. The dropdown
        // then opens as soon as the field gains focus, without waiting for typed characters.
        autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && v instanceof AppCompatAutoCompleteTextView) {
                    ((AppCompatAutoCompleteTextView) v).showDropDown();
                }
            }
        });
    }

    protected void confirmDeleteDialog(final int position, final TagDeleteClickListener listener) {
        if (isAdded()) {
            final AppCompatDialog dialog = new AppCompatDialog(getActivity());
            dialog.setContentView(R.layout.dialog_tag_delete_layout);
            Button actionButtonYes = dialog.findViewById(R.id.yes_button);
            Button actionButtonNo = dialog.findViewById(R.id.no_button);

            actionButtonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed in is returned unchanged with the user's choice, so the
                    // caller can tell which tag the answer is for.
                    listener.onTagDeleteClick(true, position);
                    dialog.dismiss();
                }
            });

            actionButtonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTagDeleteClick(false, position);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Receives the result of confirmDeleteDialog: yesClicked is true for the yes button and false
     * for the no button.
     */
    public interface TagDeleteClickListener {

        void onTagDeleteClick(boolean yesClicked, int position);
    }
}
