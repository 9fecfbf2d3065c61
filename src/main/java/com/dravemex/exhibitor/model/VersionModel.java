/*
 * Holds the visitor and exhibitor Android version strings sent by the server. They are stored as
 * plain text; no parsing or comparison takes place in this class.
 */
package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

public class VersionModel {

    /**
     * A null value means the JSON had no "visitor_android_version" key.
     */
    @SerializedName("visitor_android_version")
    private String visitorAndroidVersion;

    @SerializedName("exhibitor_android_version")
    private String exhibitorAndroidVersion;

    public String getVisitorAndroidVersion() {
        return visitorAndroidVersion;
    }

    public void setVisitorAndroidVersion(String visitorAndroidVersion) {
        this.visitorAndroidVersion = visitorAndroidVersion;
    }

    public String getExhibitorAndroidVersion() {
        return exhibitorAndroidVersion;
    }

    public void setExhibitorAndroidVersion(String exhibitorAndroidVersion) {
        this.exhibitorAndroidVersion = exhibitorAndroidVersion;
    }
}
