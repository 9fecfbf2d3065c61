package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

/**
 * An event offered to a sub-user; participating marks the ones already assigned.
 */
public class UserEventModel {

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("participating")
    private boolean participating;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isParticipating() {
        return participating;
    }
}
