/*
 * Maps an exhibitor's tag link to an event. It carries the event id, the exhibitor's organization
 * name and the exhibitor id, all as strings taken straight from the JSON.
 */
package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

public class TagExhibitorModel {

    /**
     * Both ids are strings here, so an id sent as a JSON number is still stored as text.
     */
    @SerializedName("event_id")
    private String eventId;

    @SerializedName("exhibitor_organization")
    private String exhibitorOrganization;

    @SerializedName("exhibitor_id")
    private String exhibitorId;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getExhibitorOrganization() {
        return exhibitorOrganization;
    }

    public void setExhibitorOrganization(String exhibitorOrganization) {
        this.exhibitorOrganization = exhibitorOrganization;
    }

    public String getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(String exhibitorId) {
        this.exhibitorId = exhibitorId;
    }
}
