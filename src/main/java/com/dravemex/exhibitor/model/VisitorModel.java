/*
 * Gson-mapped visitor row that Android can also pass between screens as a Parcelable. The Parcel
 * constructor and writeToParcel read and write the same nine fields in the same order, and CREATOR
 * hands that constructor to the framework when a parcel is unpacked. The two shortlist flags are
 * stored as ints, and only their accessors convert them to and from booleans.
 */
package com.dravemex.exhibitor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One visitor row. The shortlist flags arrive as ints and are exposed as booleans, like
 * VisitorDetailModel. adapterPosition is not JSON but is parcelled, so a copy returned from the
 * detail screen still knows its row.
 */
public class VisitorModel implements Parcelable {

    @SerializedName("id")
    private long id;

    /**
     * 0 until the visitor has been scanned by this exhibitor.
     */
    @SerializedName("scan_user_id")
    private long scanUserId;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("major")
    private String major;

    @SerializedName("image")
    private String image;

    @SerializedName("shortlist")
    private int shortlist;

    @SerializedName("visitor_shortlist")
    private int visitor_shortlist;

    private int adapterPosition;

    public VisitorModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: two longs, four strings, then three ints. A
     * new field must go in at the same place in both methods, or every later value is read from
     * the wrong slot.
     */
    protected VisitorModel(Parcel in) {
        id = in.readLong();
        scanUserId = in.readLong();
        firstName = in.readString();
        lastName = in.readString();
        major = in.readString();
        image = in.readString();
        shortlist = in.readInt();
        visitor_shortlist = in.readInt();
        adapterPosition = in.readInt();
    }

    /**
     * The framework uses this to rebuild instances from a Parcel. newArray only allocates an
     * array, with every slot null.
     */
    public static final Creator<VisitorModel> CREATOR = new Creator<VisitorModel>() {
        @Override
        public VisitorModel createFromParcel(Parcel in) {
            return new VisitorModel(in);
        }

        @Override
        public VisitorModel[] newArray(int size) {
            return new VisitorModel[size];
        }
    };

    /**
     * The order here must mirror the Parcel constructor. adapterPosition is written last along
     * with the JSON fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(scanUserId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(major);
        dest.writeString(image);
        dest.writeInt(shortlist);
        dest.writeInt(visitor_shortlist);
        dest.writeInt(adapterPosition);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public long getScanUserId() {
        return scanUserId;
    }

    public void setScanUserId(long scanUserId) {
        this.scanUserId = scanUserId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMajor() {
        return major;
    }

    public String getImage() {
        return image;
    }

    /**
     * Only the value 1 counts as shortlisted.
     */
    public boolean isShortlist() {
        return shortlist == 1;
    }

    /**
     * Stores true as 1 and false as 0, so isShortlist reads back what was set. An int such as 2
     * coming from JSON reads as false until it is set again.
     */
    public void setShortlist(boolean shortlist) {
        this.shortlist = shortlist ? 1 : 0;
    }

    public boolean isVisitor_shortlist() {
        return visitor_shortlist == 1;
    }

    /**
     * Uses the same 1/0 encoding as setShortlist, and isVisitor_shortlist applies the same
     * only-1-is-true rule.
     */
    public void setVisitor_shortlist(boolean visitor_shortlist) {
        this.visitor_shortlist = visitor_shortlist ? 1 : 0;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public void setAdapterPosition(int adapterPosition) {
        this.adapterPosition = adapterPosition;
    }
}
