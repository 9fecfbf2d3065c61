/*
 * Maps a visitor's full profile from JSON: name, job, organization, note, two shortlist flags,
 * profile fields and tag lists. The flags arrive as integers, and the boolean accessors translate
 * them, with only 1 counting as set. getImage builds an absolute image address from the relative
 * path the server stores.
 */
package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VisitorDetailModel {

    @SerializedName("id")
    private long id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    /**
     * Holds the relative path exactly as received; only getImage turns it into a full address.
     */
    @SerializedName("image")
    private String image;

    @SerializedName("job_title")
    private String jobTitle;

    @SerializedName("organization_name")
    private String organizationName;

    @SerializedName("note")
    private String note;

    @SerializedName("major")
    private String major;

    /**
     * Stored as an int to match the JSON, and read through isShortList.
     */
    @SerializedName("shortlist")
    private int shortList;

    /**
     * A second flag, set and read as a boolean in the same way as shortList. It has no int setter.
     */
    @SerializedName("visitor_shortlist")
    private int visitor_shortlist;

    /**
     * Profile entries from the JSON "profile" array; null when the key is missing.
     */
    @SerializedName("profile")
    private ArrayList<VisitorProfileModel> profileFieldList;

    /**
     * Two TagModel lists from two separate keys: the tags applied to the visitor and the full set
     * offered for selection.
     */
    @SerializedName("tags")
    private ArrayList<TagModel> selectedTags;

    @SerializedName("tag_dropdown_listing")
    private ArrayList<TagModel> dropDownTags;

    private String visitorImage;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * True only for exactly 1. Any other stored value, such as 0, 2 or -1, reads false.
     */
    public boolean isShortList() {
        return shortList == 1;
    }

    /**
     * Stores the raw number unchanged, so a value such as 2 is kept and then read as false by
     * isShortList.
     */
    public void setShortList(int shortList) {
        this.shortList = shortList;
    }

    /**
     * The boolean overload always stores 1 or 0, which keeps isShortList consistent with what was
     * set.
     */
    public void setShortList(boolean shortList) {
        if (shortList)
            this.shortList = 1;
        else
            this.shortList = 0;
    }

    /**
     * As with shortList, only a stored 1 counts as true.
     */
    public boolean isVisitor_shortlist() {
        return visitor_shortlist == 1;
    }

    public void setVisitor_shortlist(boolean visitor_shortlist) {
        if (visitor_shortlist)
            this.visitor_shortlist = 1;
        else
            this.visitor_shortlist = 0;
    }

    public ArrayList<VisitorProfileModel> getProfileFieldList() {
        return profileFieldList;
    }

    public void setProfileFieldList(ArrayList<VisitorProfileModel> profileFieldList) {
        this.profileFieldList = profileFieldList;
    }

    public ArrayList<TagModel> getSelectedTags() {
        return selectedTags;
    }

    public void setSelectedTags(ArrayList<TagModel> selectedTags) {
        this.selectedTags = selectedTags;
    }

    public ArrayList<TagModel> getDropDownTags() {
        return dropDownTags;
    }

    public void setDropDownTags(ArrayList<TagModel> dropDownTags) {
        this.dropDownTags = dropDownTags;
    }

    public String getVisitorImage() {
        return visitorImage;
    }

    public void setVisitorImage(String visitorImage) {
        this.visitorImage = visitorImage;
    }

    // The server sends the image as a path relative to its host.
    public String getImage() {
        // Plain concatenation with no separator, so the stored path must begin with "/". No path
        // gives no image.
        return image == null ? null : "https://app.event-portal.example" + image;
    }

    /**
     * Takes the relative path. The host is added on every call to getImage, not stored here.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }
}
