/*
 * A sub-user as read from JSON by Gson: a numeric id plus first name, last name and email, exposed
 * through getters only.
 */
package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

/**
 * One sub-user row.
 */
public class SubUserModel {

    @SerializedName("id")
    private long id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }
}
