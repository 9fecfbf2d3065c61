/*
 * Gson target for one event record that ties an event id and event name to a scan id.
 */
package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

public class ContactEventModel {
    /**
     * The primitive longs read 0 when the JSON has no matching key, so a missing id cannot be told
     * apart from an id of 0.
     */
    @SerializedName("event_id")
    private long eventId;

    @SerializedName("scan_id")
    private long scanId;

    @SerializedName("event_name")
    private String eventName;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getScanId() {
        return scanId;
    }

    public void setScanId(long scanId) {
        this.scanId = scanId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
