/*
 * Holds five contact card strings, each mapped by Gson to the JSON key named in its
 * @SerializedName. A getter and setter per field let the card be edited and then serialized under
 * the same keys.
 */
package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

/**
 * The exhibitor's own contact card. Read from the server and sent back as the JSON body.
 */
public class ContactCardDetailModel {

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("designation")
    private String designation;

    /**
     * Kept as text, so leading zeros and a leading plus sign survive the round trip.
     */
    @SerializedName("contact_number")
    private String contactNumber;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }
}
