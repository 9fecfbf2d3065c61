/*
 * Holds one response of visitors: the "users" list, a "count" value and an "interested_in" string.
 * Each field is set independently by Gson and exposed through plain accessors.
 */
package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VisitorResponse {

    @SerializedName("count")
    private long count;

    /**
     * Kept as one raw string; any splitting into several interests is left to the code that reads
     * it.
     */
    @SerializedName("interested_in")
    private String interestedIn;

    /**
     * Package-private with no private modifier, so classes in this package can reach it without
     * the getter.
     */
    @SerializedName("users")
    ArrayList<VisitorModel> visitorList;

    public ArrayList<VisitorModel> getVisitorList() {
        return visitorList;
    }

    public void setVisitorList(ArrayList<VisitorModel> visitorList) {
        this.visitorList = visitorList;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getInterestedIn() {
        return interestedIn;
    }

    public void setInterestedIn(String interestedIn) {
        this.interestedIn = interestedIn;
    }

}
