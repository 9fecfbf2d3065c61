/*
 * Declares the app's REST calls as a Retrofit interface. Retrofit builds an implementation whose
 * methods each return an unsent Call, which the caller runs with execute or enqueue. Each reply is
 * converted into the ResponseModel type named in the signature. Every call except login,
 * forgotPassword and getAppVersion sends the session token in a Session-Token header, so those
 * three can be used before a session exists. All paths start with a slash, which in Retrofit makes
 * them resolve from the host root and drop any path part of the base URL.
 */
package com.dravemex.exhibitor.api;

import com.dravemex.exhibitor.model.ContactCardDetailModel;
import com.dravemex.exhibitor.model.ContactCardResponse;
import com.dravemex.exhibitor.model.ContactEventModel;
import com.dravemex.exhibitor.model.EventModel;
import com.dravemex.exhibitor.model.ResourceModel;
import com.dravemex.exhibitor.model.ResponseModel;
import com.dravemex.exhibitor.model.ScanQRModel;
import com.dravemex.exhibitor.model.SubUserResponse;
import com.dravemex.exhibitor.model.TagModel;
import com.dravemex.exhibitor.model.TagResponse;
import com.dravemex.exhibitor.model.UserEditDetailModel;
import com.dravemex.exhibitor.model.UserEventModel;
import com.dravemex.exhibitor.model.UserModel;
import com.dravemex.exhibitor.model.VersionModel;
import com.dravemex.exhibitor.model.VisitorDetailModel;
import com.dravemex.exhibitor.model.VisitorProfileModel;
import com.dravemex.exhibitor.model.VisitorResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {


    /**
     * Form-encoded POST built from the whole map; Retrofit rejects a null map, key or value, so
     * callers must fill every entry.
     */
    @FormUrlEncoded
    @POST("/api/v2/sessions")
    Call<ResponseModel<UserModel>> login(@FieldMap Map<String, String> loginRequestModel);

    /**
     * The model is written as the request body by whichever converter the Retrofit instance was
     * built with; the PATCH below sends the same model to the same path.
     */
    @POST("/api/v2/contact_cards")
    Call<ResponseModel> addContactCard(@Header("Session-Token") String token, @Body ContactCardDetailModel contactCardDetailModel);

    @PATCH("/api/v2/contact_cards")
    Call<ResponseModel> updateContactCard(@Header("Session-Token") String token, @Body ContactCardDetailModel contactCardDetailModel);

    @GET("/api/v2/contact_cards")
    Call<ResponseModel<ContactCardDetailModel>> getContactCard(@Header("Session-Token") String token);

    /**
     * The fixed order=desc query stays in the URL and the map's entries are appended after it, so
     * putting order in the map would send it twice.
     */
    @GET("/api/v2/exhibitor/contact_book?order=desc")
    Call<ResponseModel<ContactCardResponse>> getContactCards(@Header("Session-Token") String token, @QueryMap Map<String, String> options);

    @GET("/api/v2/contact_cards/exhibitor_event_dropdown")
    Call<ResponseModel<ArrayList<ContactEventModel>>> getContactEvents(@Header("Session-Token") String token, @Query("user_id") long userId);

    @GET("/api/v2/exhibitor/sub_users/event_listing")
    Call<ResponseModel<ArrayList<UserEventModel>>> getUserEvents(@Header("Session-Token") String token);

    /**
     * The event id is substituted into the path placeholder and URL-encoded; the fixed audience
     * query is always sent.
     */
    @GET("/api/v2/visitor/events/{event_id}/event_resources?audience=EXHIBITOR")
    Call<ResponseModel<List<ResourceModel>>> getEventResources(@Header("Session-Token") String token, @Path("event_id") long eventId);

    @GET("/api/v2/visitor/events/{event_id}/all_visitor")
    Call<ResponseModel<VisitorResponse>> getAllVisitors(@Header("Session-Token") String token, @Path("event_id") long eventId, @QueryMap HashMap<String, String> options);

    @GET("/api/v2/exhibitor/events/{event_id}?order=desc")
    Call<ResponseModel<VisitorResponse>> getVisitors(@Header("Session-Token") String token, @Path("event_id") long eventId, @QueryMap HashMap<String, String> options);

    @GET("/api/v2/users/{user_id}/user_detail")
    Call<ResponseModel<ArrayList<VisitorProfileModel>>> getVisitorProfileDetails(@Header("Session-Token") String token, @Path("user_id") long userId);

    /**
     * Unlike the user_detail call above, this takes the user id as a String, so whatever text is
     * given is encoded into the path.
     */
    @GET("/api/v2/users/{user_id}/visitor_detail")
    Call<ResponseModel<VisitorDetailModel>> getVisitorDetail(@Header("Session-Token") String token, @Path("user_id") String userId, @QueryMap HashMap<String, String> options);

    @GET("/api/v2/users/{user_id}/scan_capture_visitor_detail")
    Call<ResponseModel<VisitorDetailModel>> getVisitorDetailOnScanCapture(@Header("Session-Token") String token, @Path("user_id") String userId, @QueryMap HashMap<String, String> options);

    /**
     * The qrCodeUrl argument is sent under the form field name visitor_id.
     */
    @FormUrlEncoded
    @POST("/api/v2/exhibitor/events/{event_id}/scan_qr_code")
    Call<ResponseModel<ScanQRModel>> scanQRCode(@Header("Session-Token") String token, @Path("event_id") String eventId, @Field("visitor_id") String qrCodeUrl);

    /**
     * This method and updateVisitorNote PATCH the same scan path, and each sends only its own
     * fields. Here those are shortlist, visitor_id and event_id, with the boolean written as true
     * or false.
     */
    @FormUrlEncoded
    @PATCH("/api/v2/exhibitor/scans/{scan_id}")
    Call<ResponseModel<ScanQRModel>> shortListVisitor(@Header("Session-Token") String token, @Path("scan_id") long scanId, @Field("shortlist") boolean shortlist, @Field("visitor_id") long visitorId, @Field("event_id") long eventId);

    @FormUrlEncoded
    @PATCH("/api/v2/exhibitor/scans/{scan_id}")
    Call<ResponseModel<ScanQRModel>> updateVisitorNote(@Header("Session-Token") String token, @Path("scan_id") long scanId, @Field("note") String note);

    @GET("/api/v2/users/current_user_details")
    Call<ResponseModel<UserModel>> getCurrentUser(@Header("Session-Token") String token);

    @FormUrlEncoded
    @PATCH("/api/v2/users/reset_password")
    Call<ResponseModel> changePassword(@Header("Session-Token") String token, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("/api/v2/forgot_password")
    Call<ResponseModel> forgotPassword(@Field("email") String email);

    @FormUrlEncoded
    @PATCH("/api/v2/users/{user_id}")
    Call<ResponseModel<UserModel>> updateUser(@Header("Session-Token") String token, @Path("user_id") long userId, @FieldMap Map<String, String> data);

    /**
     * page is an Integer, so a null value leaves the page parameter out of the URL entirely; by
     * contrast, the int page of getTagsList is always sent.
     */
    @GET("/api/v2/exhibitor/events")
    Call<ResponseModel<List<EventModel>>> getEvents(@Header("Session-Token") String token, @Query("page") Integer page);

    @GET("/api/v2/exhibitor/tags/manage_tags?order=desc")
    Call<ResponseModel<TagResponse>> getTagsList(@Header("Session-Token") String token, @Query("exhibitor_id") String userId, @Query("page") int page);

    @GET("/api/v2/exhibitor/tags/tag_listing")
    Call<ResponseModel<ArrayList<TagModel>>> getContactFilterTags(@Header("Session-Token") String token, @Query("event_id") String eventId);

    @FormUrlEncoded
    @POST("/api/v2/exhibitor/tags/create_new_tag")
    Call<ResponseModel<TagModel>> createTag(@Header("Session-Token") String token, @Field("name") String name, @Field("event_id") String eventId);

    @FormUrlEncoded
    @PATCH("/api/v2/exhibitor/tags/{tag_id}")
    Call<ResponseModel<TagModel>> editTag(@Header("Session-Token") String token, @Path("tag_id") String tagId, @Field("name") String name);

    /**
     * A plain DELETE with no body; only the tag id in the path selects what is removed.
     */
    @DELETE("/api/v2/exhibitor/tags/{tag_id}")
    Call<ResponseModel> deleteTag(@Header("Session-Token") String token, @Path("tag_id") String tagId);

    @FormUrlEncoded
    @POST("/api/v2/exhibitor/tags")
    Call<ResponseModel<TagModel>> addTagToVisitor(@Header("Session-Token") String token, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "/api/v2/exhibitor/tags/remove_scan_tag", hasBody = true)
    Call<ResponseModel> removeTagFromVisitor(@Header("Session-Token") String token, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @PATCH("/api/v2/exhibitor/scans/{scan_id}/capture_scan_details")
    Call<ResponseModel> saveScannedProfile(@Header("Session-Token") String token, @Path("scan_id") String scanId, @FieldMap HashMap<String, String> data);

    /**
     * Sent without a session token, so it can run before login.
     */
    @GET("/api/v2/device_versions/android_device_version")
    Call<ResponseModel<VersionModel>> getAppVersion();

    /**
     * The reply's data is read as a plain String.
     */
    @GET("/api/v2/exhibitor/events/{event_id}/get_interested_in")
    Call<ResponseModel<String>> getInterestedIn(@Header("Session-Token") String token, @Path("event_id") long eventId);

    @FormUrlEncoded
    @PATCH("/api/v2/exhibitor/events/{event_id}/save_interested_in")
    Call<ResponseModel<String>> saveInterestedIn(@Header("Session-Token") String token, @Path("event_id") long eventId, @Field("interested_in") String interestedIn);

    /**
     * Follows the same nullable page rule as getEvents.
     */
    @GET("/api/v2/exhibitor/sub_users")
    Call<ResponseModel<SubUserResponse>> getSubUsers(@Header("Session-Token") String token, @Query("page") Integer page);

    @FormUrlEncoded
    @POST("/api/v2/exhibitor/sub_users/create_new_sub_user")
    Call<ResponseModel> createSubUser(@Header("Session-Token") String token, @FieldMap Map<String, String> user);

    @FormUrlEncoded
    @PATCH("/api/v2/exhibitor/sub_users/{user_id}/edit_sub_user_details")
    Call<ResponseModel> updateSubUser(@Header("Session-Token") String token, @Path("user_id") long userId, @FieldMap Map<String, String> user);

    /**
     * Reading, editing and deleting a sub-user each address it by numeric id in the path.
     */
    @GET("/api/v2/exhibitor/sub_users/{user_id}/get_sub_user_details")
    Call<ResponseModel<UserEditDetailModel>> getUserEditDetail(@Header("Session-Token") String token, @Path("user_id") long userId);

    @DELETE("/api/v2/exhibitor/sub_users/{user_id}")
    Call<ResponseModel> deleteSubUser(@Header("Session-Token") String token, @Path("user_id") long userId);


    /**
     * Logout is a DELETE on the same sessions path that login POSTs to, carrying only the token.
     */
    @DELETE("/api/v2/sessions")
    Call<ResponseModel> logout(@Header("Session-Token") String token);

}
