/*
 * A contact entry that Gson fills from JSON and that can pass between Android components as a
 * Parcelable. The parcel constructor reads the fields in the exact order writeToParcel writes
 * them: id, then six strings. DIFF_CALLBACK lets list adapters treat entries with equal ids as the
 * same row and compare every other field to decide whether that row must be rebound.
 */
package com.dravemex.exhibitor.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One contact book entry. id is the visitor's user id, not a card id.
 */
public class ContactCardModel implements Parcelable {

    @SerializedName("id")
    private long id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("designation")
    private String designation;

    @SerializedName("organization_name")
    private String organizationName;

    @SerializedName("email")
    private String email;

    @SerializedName("image")
    private String image;

    /**
     * DiffUtil first calls areItemsTheSame to pair old and new rows, then calls areContentsTheSame
     * only on paired rows to decide whether to redraw them.
     */
    public static final DiffUtil.ItemCallback<ContactCardModel> DIFF_CALLBACK = new DiffUtil.ItemCallback<ContactCardModel>() {
        @Override
        public boolean areItemsTheSame(@NonNull ContactCardModel oldItem, @NonNull ContactCardModel newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull ContactCardModel oldItem, @NonNull ContactCardModel newItem) {
            // Objects.equals counts two nulls as equal, so an email missing on both sides counts
            // as unchanged.
            return Objects.equals(oldItem.firstName, newItem.firstName)
                    && Objects.equals(oldItem.lastName, newItem.lastName)
                    && Objects.equals(oldItem.designation, newItem.designation)
                    && Objects.equals(oldItem.organizationName, newItem.organizationName)
                    && Objects.equals(oldItem.email, newItem.email)
                    && Objects.equals(oldItem.image, newItem.image);
        }
    };

    /**
     * Gson uses this no-argument constructor to create instances before it sets the fields.
     */
    public ContactCardModel() {
    }

    /**
     * Must read the same types in the same order as writeToParcel. A field added to one must be
     * added at the same place in the other, or every later read shifts.
     */
    protected ContactCardModel(Parcel in) {
        id = in.readLong();
        firstName = in.readString();
        lastName = in.readString();
        designation = in.readString();
        organizationName = in.readString();
        email = in.readString();
        image = in.readString();
    }

    public static final Creator<ContactCardModel> CREATOR = new Creator<ContactCardModel>() {
        @Override
        public ContactCardModel createFromParcel(Parcel in) {
            return new ContactCardModel(in);
        }

        @Override
        public ContactCardModel[] newArray(int size) {
            return new ContactCardModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(designation);
        dest.writeString(organizationName);
        dest.writeString(email);
        dest.writeString(image);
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

    public String getLastName() {
        return lastName;
    }

    public String getDesignation() {
        return designation;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }
}
