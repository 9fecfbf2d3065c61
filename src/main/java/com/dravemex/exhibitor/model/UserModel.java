/*
 * The exhibitor's profile, filled by Gson from JSON and passed between Android components as a
 * Parcelable. Name, job title, phone and organization name have setters, so profile screens can
 * edit them in place; id, email, picture and the two flags are read-only here. writeToParcel and
 * the parcel constructor must list the fields in the same order and types: one long, seven
 * strings, then the two booleans as one byte each.
 */
package com.dravemex.exhibitor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in exhibitor. The whole object is also turned into the profile PATCH form, so the
 * JSON keys double as request field names.
 */
public class UserModel implements Parcelable {

    @SerializedName("id")
    private long id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("job_title")
    private String jobTitle;

    @SerializedName("phone")
    private String phone;

    @SerializedName("organization_name")
    private String organizationName;

    @SerializedName("profile_picture")
    private String profilePicture;

    @SerializedName("exhibitor_sub_user")
    private boolean exhibitorSubUser;

    @SerializedName("profile_updated")
    private boolean profileUpdated;

    /**
     * Gson and callers that build a profile by hand use this no-argument constructor.
     */
    public UserModel() {
    }

    protected UserModel(Parcel in) {
        id = in.readLong();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        jobTitle = in.readString();
        phone = in.readString();
        organizationName = in.readString();
        profilePicture = in.readString();
        // Each boolean travels as a byte; any nonzero byte reads back as true, matching the 1 and
        // 0 that writeToParcel writes.
        exhibitorSubUser = in.readByte() != 0;
        profileUpdated = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild a UserModel from a Parcel, and it
     * hands the work to the protected constructor.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the parcel constructor's order. Swapping email and phone here, for example,
        // would load each value into the other's field.
        dest.writeLong(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(jobTitle);
        dest.writeString(phone);
        dest.writeString(organizationName);
        dest.writeString(profilePicture);
        dest.writeByte((byte) (exhibitorSubUser ? 1 : 0));
        dest.writeByte((byte) (profileUpdated ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    public long getId() {
        return id;
    }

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

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public boolean isExhibitorSubUser() {
        return exhibitorSubUser;
    }

    public boolean isProfileUpdated() {
        return profileUpdated;
    }
}
