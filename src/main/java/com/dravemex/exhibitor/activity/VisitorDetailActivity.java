/*
 * Shows one visitor's details for an event: it reads the event id, title and visitor parcel from
 * the launching intent, fetches the visitor's details from the API, and fills both a
 * VisitorDetailAdapter list and a header with name, major, image and a shortlist star. Each server
 * action (loading details, shortlisting, adding or removing a tag, saving a note) builds a
 * cancelable callback from mCallbacksManager and enqueues a Retrofit call carrying the session
 * token. Failures end loading and show the API error in a dialog. listVisitorObject is the shared
 * state: initValues must fill it before any request is built, and onBackPressed returns its
 * updated copy to the caller.
 */
package com.dravemex.exhibitor.activity;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravemex.exhibitor.R;
import com.dravemex.exhibitor.adapter.VisitorDetailAdapter;
import com.dravemex.exhibitor.api.ApiClient;
import com.dravemex.exhibitor.api.ApiService;
import com.dravemex.exhibitor.api.CallbacksManager;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.model.ScanQRModel;
import com.dravemex.exhibitor.model.TagModel;
import com.dravemex.exhibitor.model.VisitorDetailModel;
import com.dravemex.exhibitor.model.VisitorModel;
import com.dravemex.exhibitor.util.GlideUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public class VisitorDetailActivity extends BaseActivity implements VisitorDetailAdapter.VisitorDetailClickListener {

    private RecyclerView mRecyclerView;
    private VisitorDetailAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;

    private long eventId;
    private String eventTitle;
    private Toolbar toolbar;
    private TextView titleTextView;
    /**
     * Visitor parcel passed in by the list screen. Its id and scan user id key every request, and
     * its shortlist flags are updated here so the caller gets them back in onBackPressed.
     */
    private VisitorModel listVisitorObject;

    private ImageView shortListImage;
    private ImageView visitorImage;
    private TextView visitorNameTextView;
    private TextView majorTextView;
    private ConstraintLayout headerLayout;

    @Override
    protected int setActivityLayout() {
        return R.layout.activity_visitor_detail;
    }

    @Override
    protected void initViews() {
        mRecyclerView = findViewById(R.id.visitor_recycler_view);
        toolbar = findViewById(R.id.toolbar);
        titleTextView = findViewById(R.id.toolbar_title);
        shortListImage = findViewById(R.id.short_list_image);
        visitorImage = findViewById(R.id.visitor_image);
        visitorNameTextView = findViewById(R.id.visitor_name_text);
        majorTextView = findViewById(R.id.visitor_major_text);
        headerLayout = findViewById(R.id.header_container);

        setErrorLayout();
    }

    @Override
    protected void initValues() {

        // getExtras() returns null when the intent carries no extras, so launching this screen
        // without them throws here.
        eventId = getIntent().getExtras().getLong("event_id");
        eventTitle = getIntent().getExtras().getString("event_title");
        listVisitorObject = getIntent().getExtras().getParcelable("visitor");

        toolbar.setTitle("");
        titleTextView.setText(eventTitle);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    protected void initValuesInViews() {


        linearLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        // The adapter calls back into this activity through VisitorDetailClickListener for tag,
        // note and attachment actions.
        mAdapter = new VisitorDetailAdapter(this, R.layout.list_item_visitor_field);
        mRecyclerView.setAdapter(mAdapter);


        // The first detail request is sent only after mAdapter exists, because its response writes
        // straight into the adapter.
        getVisitorDetail();

    }

    @Override
    protected void setListenersOnViews() {
        // The activity itself is the click listener; onClick dispatches on the view id.
        shortListImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.short_list_image:
                shortListVisitor();
                break;

        }
    }


    /**
     * This method is to call API and get visitor details
     */
    private void getVisitorDetail() {
        CallbacksManager.CancelableCallback<ResponseModel<VisitorDetailModel>> callback = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<VisitorDetailModel>>(null) {
            @Override
            protected void response(Response response, View mRecycleView) {
                loadingFinished();

                // The callback gets a raw Response, so the body is cast to the expected generic
                // type without a check.
                ResponseModel<VisitorDetailModel> visitorResponse = (ResponseModel<VisitorDetailModel>) response.body();

                VisitorDetailModel detail_visitor = visitorResponse.getData();


                Log.e("getVisitorDetail", "visitor.isVisitor_shortlist() " + detail_visitor.isVisitor_shortlist());

                // The detail record takes the image from the list parcel, and showHeader later
                // loads this same value into the header.
                detail_visitor.setVisitorImage(listVisitorObject.getImage());

                mAdapter.setVisitor(detail_visitor);
                // The server's shortlist state is copied into the parcel so the visitor handed
                // back on exit matches what was just loaded.
                listVisitorObject.setVisitor_shortlist(detail_visitor.isVisitor_shortlist());
                mAdapter.setVisitorObject(listVisitorObject);
                progressBar.setVisibility(View.GONE);

                showHeader(detail_visitor);

            }

            @Override
            protected void failure(Response response, Throwable error) {
                loadingFinished();

                showApiErrorInDialog(response, error);
            }
        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        HashMap<String, String> query = new HashMap<>();
        // Values are turned into strings by concatenating with an empty string, so an eventId of
        // 42 is sent as "42". The visitor id goes in a separate argument rather than in this query
        // map.
        query.put("scan_id", "" + listVisitorObject.getScanUserId());
        query.put("event_id", "" + eventId);

        Call<ResponseModel<VisitorDetailModel>> call = apiService.getVisitorDetail(
                getSessionToken(),
                "" + listVisitorObject.getId(),
                query);

        call.enqueue(callback);
    }


    /**
     * This method is to short list visitor or remove short list visitor
     */
    public void shortListVisitor() {
        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel<ScanQRModel>> callback = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<ScanQRModel>>(null) {
            @Override
            protected void response(Response response, View mRecycleView) {
                loadingFinished();

                ScanQRModel data = ((ResponseModel<ScanQRModel>) response.body()).getData();


                // The icon is chosen from the state before the toggle. For example, if
                // isShortlist() was false, the request asked for true; on success the filled star
                // is shown and the flag below becomes true. Because this only runs on success, a
                // failed request leaves both the icon and the flag unchanged.
                if (!listVisitorObject.isShortlist()) {

                    shortListImage.setBackgroundResource(R.drawable.ic_star);
                } else {
                    shortListImage.setBackgroundResource(R.drawable.ic_star_border);

                }

                listVisitorObject.setShortlist(!listVisitorObject.isShortlist());
            }

            @Override
            protected void failure(Response response, Throwable error) {
                loadingFinished();

                showApiErrorInDialog(response, error);
            }
        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<ScanQRModel>> call = apiService.shortListVisitor(
                getSessionToken(),
                listVisitorObject.getScanUserId(),
                !listVisitorObject.isShortlist(),
                listVisitorObject.getId(),
                eventId);

        call.enqueue(callback);
    }

    @Override
    public void addTagToVisitor(TagModel tag) {

        loadingStartedCancelable(false);
        CallbacksManager.CancelableCallback<ResponseModel<TagModel>> callback = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<TagModel>>(null) {
            @Override
            protected void response(Response response, View mRecycleView) {
                // On success the tag is added locally and the full detail is fetched again.
                // Loading is not ended here; the response of getVisitorDetail calls
                // loadingFinished instead.
                mAdapter.addTag(tag);
                getVisitorDetail();
            }

            @Override
            protected void failure(Response response, Throwable error) {
                loadingFinished();

                showApiErrorInDialog(response, error);
            }
        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Map<String, String> tagMap = new HashMap<>();
        // A new tag is identified by its name alone, while removal sends the tag's id.
        tagMap.put("name", tag.getName());
        tagMap.put("event_id", "" + eventId);
        tagMap.put("visitor_id", "" + listVisitorObject.getId());
        Call<ResponseModel<TagModel>> call = apiService.addTagToVisitor(
                getSessionToken(),
                tagMap);

        call.enqueue(callback);
    }

    @Override
    public void removeTagFromVisitor(TagModel tag, int position) {
        loadingStarted();

        Log.e("removeTagFromVisitor: ", "removeTagFromVisitor: " + tag.getId());
        CallbacksManager.CancelableCallback<ResponseModel> callback = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel>(null) {
            @Override
            protected void response(Response response, View mRecycleView) {
                loadingFinished();

                // position is the adapter position passed in by the caller. The row is removed
                // only after the server confirms.
                mAdapter.removeTag(tag, position);
            }

            @Override
            protected void failure(Response response, Throwable error) {
                loadingFinished();

                showApiErrorInDialog(response, error);
            }
        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Map<String, String> tagMap = new HashMap<>();
        tagMap.put("tag_id", tag.getId());
        tagMap.put("event_id", "" + eventId);
        tagMap.put("visitor_id", "" + listVisitorObject.getId());

        Call<ResponseModel> call = apiService.removeTagFromVisitor(
                getSessionToken(),
                tagMap);

        call.enqueue(callback);
    }

    @Override
    public void updateNote(String note) {
        loadingStarted();
        CallbacksManager.CancelableCallback<ResponseModel<ScanQRModel>> callback = Objects.requireNonNull(mCallbacksManager).new CancelableCallback<ResponseModel<ScanQRModel>>(null) {
            @Override
            protected void response(Response response, View mRecycleView) {
                // A successful save only ends loading; the adapter is not refreshed.
                loadingFinished();


            }

            @Override
            protected void failure(Response response, Throwable error) {
                loadingFinished();

                showApiErrorInDialog(response, error);
            }
        };

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ResponseModel<ScanQRModel>> call = apiService.updateVisitorNote(
                getSessionToken(),
                listVisitorObject.getScanUserId(),
                note);

        call.enqueue(callback);
    }

    @Override
    public void onAttachmentClickListener(String url) {

        Intent intent = new Intent(this, AttachmentViewerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("attachment_url", url);
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        // Returns result code 1122 with the possibly changed visitor parcel and finishes, so the
        // caller can pick up shortlist changes.
        Intent intent = new Intent(this, VisitorListActivity.class);
        intent.putExtra("visitor", listVisitorObject);
        setResult(1122, intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Routes the toolbar up arrow through onBackPressed, so both exits deliver the same
        // result.
        onBackPressed();
        return true;
    }


    /**
     * Called only after details arrive. It makes the header visible and sets the filled star when
     * the visitor is shortlisted; it never resets the icon to the empty border.
     */
    private void showHeader(VisitorDetailModel visitor) {
        headerLayout.setVisibility(View.VISIBLE);

        // The joined name always contains at least the space, so it is never null or empty and
        // addText never hides the name view.
        addText(visitor.getFirstName() + " " + visitor.getLastName(), visitorNameTextView);
        addText(visitor.getMajor(), majorTextView);
        if (visitor.isShortList()) {
            shortListImage.setBackgroundResource(R.drawable.ic_star);
        }

        GlideUtil.loadImage(Glide.with(this), visitor.getVisitorImage(), visitorImage);
    }

    /**
     * Hides the view for null or empty text; otherwise it shows the view and sets the text.
     */
    private void addText(String text, TextView textView) {
        if (text == null || text.equals("")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }


}
