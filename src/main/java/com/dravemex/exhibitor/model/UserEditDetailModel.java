package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A sub-user being edited, with every event and whether the sub-user takes part in it.
 */
public class UserEditDetailModel {

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("events")
    private ArrayList<UserEventModel> userEvents;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public ArrayList<UserEventModel> getUserEvents() {
        return userEvents;
    }
}
