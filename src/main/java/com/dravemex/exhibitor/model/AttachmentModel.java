package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

/**
 * A nested file object ({"url": ...}) used for resource thumbnails and files.
 */
public class AttachmentModel {

    @SerializedName("url")
    private String resourceFileUrl;

    public String getResourceFileUrl() {
        return resourceFileUrl;
    }
}
