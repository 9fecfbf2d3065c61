package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

/**
 * A scan record. id is the scan id; visitor_shortlist arrives as an int and is exposed as a
 * boolean.
 */
public class ScanQRModel {

    @SerializedName("id")
    private long id;

    @SerializedName("visitor_shortlist")
    private int visitor_shortlist;

    public long getId() {
        return id;
    }

    public boolean isVisitor_shortlist() {
        return visitor_shortlist == 1;
    }
}
