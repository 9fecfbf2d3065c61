/*
 * Runs the camera screen that reads a visitor's QR code for one event and registers the scan with
 * the API. Each time the activity resumes, the ZBar view starts the camera and sends decoded text
 * to handleResult. handleResult checks the code's shape and stops the camera. addScan then splits
 * out the event and visitor ids, checks the event id against the one passed in, and posts the
 * scan. A successful response opens ScanCaptureActivity and closes this screen. Every error path
 * shows a dialog whose button restarts the camera, so scanning only resumes once the user
 * dismisses it.
 */
package com.dravemex.exhibitor.activity;

import android.content.Intent;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.model.ScanQRModel;

import java.util.ArrayList;
import java.util.Objects;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import retrofit2.Call;
import retrofit2.Response;

public class QRScanningActivity extends BaseActivity implements ZBarScannerView.ResultHandler {

    private ZBarScannerView qrCodeReaderView;
    private FloatingActionButton flashButton;
    /**
     * Id of the event this screen accepts scans for, read from the "event_id" extra; addScan
     * compares it with the event number inside each scanned code.
     */
    private long eventId;
    private String eventTitle;

    @Override
    protected int setActivityLayout() {
        return R.layout.activity_qrscanning;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is registered before the camera starts so decoded results reach
        // handleResult, and it is registered again on every resume.
        qrCodeReaderView.setResultHandler(this);
        qrCodeReaderView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume starts it
        // again.
        qrCodeReaderView.stopCamera();
    }

    /***
     * Initialize Views
     */
    @Override
    protected void initViews() {
        qrCodeReaderView = findViewById(R.id.qr_reader);
        flashButton = findViewById(R.id.flash_button);

    }

    /***
     * Intialize Values
     */
    @Override
    protected void initValues() {
        // getExtras() must be non-null here; the caller has to supply "event_id" as a long and
        // "event_title" as a string.
        eventId = getIntent().getExtras().getLong("event_id");
        eventTitle = getIntent().getExtras().getString("event_title");
    }

    /***
     * Set Values to Views
     */
    @Override
    protected void initValuesInViews() {

    }

    /***
     * Add Listeners on Views
     */
    @Override
    protected void setListenersOnViews() {
        qrCodeReaderView.setOnClickListener(this);
        flashButton.setOnClickListener(this);
    }

    /***
     * On Click Listener
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qr_reader:
                qrCodeReaderView.findFocus();
                break;
            case R.id.flash_button:
                flash();
                break;
        }
    }

    /***
     * Toggle the camera flash and update the button colors and icon
     */
    private void flash(){
        // The state is flipped first and then read back, so the colours and icon follow the
        // scanner's actual flash state.
        qrCodeReaderView.setFlash(!qrCodeReaderView.getFlash());
        // While the flash is lit, the button gets a white background and shows the flash-off icon;
        // while it is off, it gets an accent background and the flash-on icon.
        if (qrCodeReaderView.getFlash()) {
            flashButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.icon_color_white));
            // Image tint is set only from Lollipop up, so older devices get just the icon swap.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flashButton.setImageTintList(ContextCompat.getColorStateList(this, R.color.colorAccent));
                flashButton.setImageResource(R.drawable.ic_flash_off);
            } else {
                flashButton.setImageResource(R.drawable.ic_flash_off);
            }

        } else {
            flashButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorAccent));
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flashButton.setImageTintList(ContextCompat.getColorStateList(this, R.color.icon_color_white));
                flashButton.setImageResource(R.drawable.ic_flash_on);
            } else {
                flashButton.setImageResource(R.drawable.ic_flash_on);
            }

        }
    }

    /***
     * Send the scanned event and visitor ids to the API
     * @param scanContents
     */
    private void addScan(String scanContents) {
        // For "E12_V345", lastIndexOf('_') is 3, so substring(1, 3) gives "12" and substring(5)
        // gives "345". This relies on handleResult's pattern guaranteeing a single leading 'E' and
        // a single 'V' after the underscore.
        final String qrEventId = scanContents.substring(1, scanContents.lastIndexOf('_'));
        final String qrVisitorId = scanContents.substring(scanContents.lastIndexOf('_') + 2, scanContents.length());
        // The check compares strings, so the code "E012_V1" yields "012", which does not equal
        // "12" for eventId 12.
        if (qrEventId.equals("" + eventId)) {
            loadingStarted();
            CallbacksManager.CancelableCallback<ResponseModel<ScanQRModel>> callback = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<ScanQRModel>>(null) {
                @Override
                protected void response(Response response, View mRecycleView) {
                    loadingFinished();
                    ResponseModel<ScanQRModel> scanResponse = (ResponseModel<ScanQRModel>) response.body();
                    ScanQRModel scan = scanResponse.getData();

                    // Every id is passed as a String, matching the getString reads in
                    // ScanCaptureActivity; finish() drops the scanner from the back stack.
                    Intent intent = new Intent(QRScanningActivity.this, ScanCaptureActivity.class);
                    intent.putExtra("event_id", qrEventId);
                    intent.putExtra("visitor_id", qrVisitorId);
                    intent.putExtra("event_title", eventTitle);
                    // The scan id comes from the response data; the visitor screen uses it both to
                    // load details and to save the profile.
                    intent.putExtra("scan_id", "" + scan.getId());
                    startActivity(intent);
                    finish();

                }

                @Override
                protected void failure(Response response, Throwable error) {
                    Log.e("failure", "failure: " + response);
                    loadingFinished();
                    // The camera that handleResult stopped stays off until the user presses the
                    // button in this dialog.
                    qrShowApiErrorInDialog(response, error);
                }
            };

            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            Log.e("eventid", "addScan: " + qrEventId);
            Log.e("visitor", "addScan: " + qrVisitorId);
            // The session token plus both ids taken from the code make up the request; enqueue
            // runs it asynchronously and reports back through the callback above.
            Call<ResponseModel<ScanQRModel>> call = apiService.scanQRCode(getSessionToken(), qrEventId, qrVisitorId);
            call.enqueue(callback);


        } else {
            // The camera is stopped so no further codes are read while the mismatch dialog is
            // open.
            qrCodeReaderView.stopCamera();
            qrErrorDialog(getString(R.string.qr_not_match_error) + " " + eventTitle, false);
        }


    }

    /***
     * Show Error
     * @param message
     * @param success
     */
    protected void qrErrorDialog(String message, boolean success) {
        // The dialog cannot be cancelled, so its button is the only way out. That button restarts
        // the camera and resumes the preview, undoing the stopCamera calls in handleResult and
        // addScan.
        final AppCompatDialog dialog = new AppCompatDialog(this);
        // Every call in this class passes false, so the error layout is the one shown.
        if (success) {
            dialog.setContentView(R.layout.dialog_success_layout);
        } else {
            dialog.setContentView(R.layout.dialog_error_layout);
        }

        dialog.setCancelable(false);
        TextView messageTextView = dialog.findViewById(R.id.message_text);
        messageTextView.setText(message);
        Button actionButton = dialog.findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                qrCodeReaderView.startCamera();
                qrCodeReaderView.resumeCameraPreview(QRScanningActivity.this);
            }
        });
        dialog.show();
    }

    /***
     * Manage Error Response From API
     * @param response
     * @param throwable
     */
    protected void qrShowApiErrorInDialog(Response response, Throwable throwable) {
        try {
            Gson gson = new Gson();
            // The error body is parsed as a ResponseModel, and each entry of its errors list
            // becomes one line; for ["a", "b"] the message is "a\nb\n".
            ResponseModel errorResponse = gson.fromJson(response.errorBody().string(), ResponseModel.class);
            ArrayList<String> errors = errorResponse.getErrors();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < errors.size(); i++) {
                stringBuilder.append(errors.get(i) + "\n");
            }
            qrErrorDialog(stringBuilder.toString(), false);
        } catch (Exception e) {
            e.printStackTrace();
            qrErrorDialog(fetchErrorMessage(throwable), false);
        }
    }


    /***
     * On Scanning in ZBar
     * @param result
     */
    @Override
    public void handleResult(Result result) {
        // The whole string must be 'E', one or more digits, '_', 'V', one or more digits: "E5_V9"
        // passes, while "E5_V" and "X5_V9" do not.
        if (result.getContents().matches("^E[\\d]+_V[\\d]+$")) {
            Log.e("code ", "handleResult: " + result.getContents());
            // The camera stops before the request so no second result arrives while the scan is
            // being sent.
            qrCodeReaderView.stopCamera();
            addScan(result.getContents());
        } else {
            Toast.makeText(this, getString(R.string.invalid_qr_error), Toast.LENGTH_LONG).show();
            // Resuming the preview lets the scanner keep looking after an unrecognised code.
            qrCodeReaderView.resumeCameraPreview(this);
        }

    }
}
