/*
 * Displays an attachment, whose URL arrives in the intent extra "attachment_url", inside a WebView
 * under a toolbar with an up arrow. The setup hooks depend on one another's fields: views are
 * found first, then the URL and toolbar are set up, then the WebView is configured and loaded.
 * URLs containing .png, .jpg or .jpeg load directly, and any other goes through an embedded
 * document viewer. A WebViewClient hides the progress bar once loading finishes and reloads
 * empty-titled viewer pages, counting the attempts in mReloads.
 */
package com.dravemex.exhibitor.activity;

import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravemex.exhibitor.R;

public class AttachmentViewerActivity extends BaseActivity {
    private String attachmentUrl;
    private ProgressBar mProgressBar;
    private Toolbar mToolbar;
    private WebView mWebView;
    private TextView titleTextView;
    /**
     * Reload attempts made for empty viewer pages; it starts at 0, and the shown code only ever
     * increments it.
     */
    private int mReloads;

    @Override
    protected int setActivityLayout() {
        return R.layout.activity_attachment_viewer;
    }

    @Override
    protected void initViews() {
        this.mWebView = findViewById(R.id.web_view);
        this.mProgressBar = findViewById(R.id.progress_bar);
        this.mToolbar = findViewById(R.id.toolbar);
        this.titleTextView = findViewById(R.id.toolbar_title);
    }

    @Override
    protected void initValues() {
        // initValuesInViews reads this field, so this must run before it.
        this.attachmentUrl = getIntent().getExtras().getString("attachment_url");
        // Blanked so only the custom title view shows text.
        this.mToolbar.setTitle("");
        this.titleTextView.setText(getString(R.string.attachment_string));
        setSupportActionBar(this.mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void initValuesInViews() {
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.getSettings().setBuiltInZoomControls(true);
        this.mWebView.getSettings().setDisplayZoomControls(false);
        // Clearing the disk files too makes each visit fetch the attachment again.
        this.mWebView.clearCache(true);
        if (this.attachmentUrl.contains(".png") || this.attachmentUrl.contains(".jpg") || this.attachmentUrl.contains(".jpeg")) {
            this.mWebView.loadUrl(this.attachmentUrl);
        } else {
            // Non-image attachments are rendered through the Google Docs viewer; the attachment's
            // URL is encoded so that its own query stays part of it.
            this.mWebView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(this.attachmentUrl));
        }
    }

    @Override
    protected void setListenersOnViews() {
        this.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // The post-increment compares the old count: 0, 1 and 2 pass, giving three
                // reloads; a fourth empty finish sees 3 and falls through to the error toast.
                if (AttachmentViewerActivity.this.attachmentUrl.contains(".png") || AttachmentViewerActivity.this.attachmentUrl.contains(".jpg") || AttachmentViewerActivity.this.attachmentUrl.contains(".jpeg")) {
                    // getScale() is a float factor and setInitialScale takes a percentage.
                    AttachmentViewerActivity.this.mWebView.setInitialScale((int) (webView.getScale() * 100));
                } else if (webView.getTitle().equals("") && AttachmentViewerActivity.this.mReloads++ < 3) {
                    // The document viewer sometimes returns an empty page; retry
                    Log.e(">>>>>>>", "onPageFinished: no title");
                    AttachmentViewerActivity.this.mProgressBar.setVisibility(View.VISIBLE);
                    // Each reload ends in onPageFinished again, so the retry repeats while the
                    // title stays empty, three times at most; the progress bar stays meanwhile.
                    webView.reload();
                    // Skips hiding the progress bar while the reload runs.
                    return;
                } else if (webView.getTitle().equals("")) {
                    Toast.makeText(AttachmentViewerActivity.this, "Error!", Toast.LENGTH_LONG).show();
                }
                // Reached for images, for titled pages, and for empty pages once the retries are
                // spent.
                AttachmentViewerActivity.this.mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                Log.v("webview", "error");
                // The progress bar is left alone here; only onPageFinished hides it.
                Toast.makeText(AttachmentViewerActivity.this, "Error!", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts as back; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }
}
