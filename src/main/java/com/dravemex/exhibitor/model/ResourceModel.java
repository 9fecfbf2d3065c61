/*
 * Maps one resource entry from JSON: a title, author, link, two attached files, audit fields,
 * status and audience. Each field is stored exactly as received and read back through its own
 * getter and setter pair. No value is checked or converted here.
 */
package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

public class ResourceModel {
    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    /**
     * This is a String, unlike the long event id in ContactEventModel. Gson fills it from either a
     * JSON string or a JSON number.
     */
    @SerializedName("event_id")
    private String eventId;
    @SerializedName("thumbnail")
    private AttachmentModel thumbnail;
    @SerializedName("written_by")
    private String writtenBy;
    @SerializedName("external_url")
    private String externalUrl;
    @SerializedName("resource_file")
    private AttachmentModel resourceFile;
    @SerializedName("updated_by")
    private String updated_by;
    @SerializedName("published_on")
    private String published_on;
    @SerializedName("status")
    private String status;
    @SerializedName("audience")
    private String audience;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public AttachmentModel getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(AttachmentModel thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getWrittenBy() {
        return writtenBy;
    }

    public void setWrittenBy(String writtenBy) {
        this.writtenBy = writtenBy;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    /**
     * Accessor names keep the underscore field names.
     */
    public String getUpdated_by() {
        return updated_by;
    }

    public void setUpdated_by(String updated_by) {
        this.updated_by = updated_by;
    }

    public String getPublished_on() {
        return published_on;
    }

    public void setPublished_on(String published_on) {
        this.published_on = published_on;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAudience() {
        return audience;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }

    public AttachmentModel getResourceFile() {
        return resourceFile;
    }

    public void setResourceFile(AttachmentModel resourceFile) {
        this.resourceFile = resourceFile;
    }
}
