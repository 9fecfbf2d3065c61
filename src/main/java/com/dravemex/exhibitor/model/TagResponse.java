package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of tags plus the organisations they may belong to. count is the total, not the page
 * size.
 */
public class TagResponse {

    @SerializedName("tags")
    private List<TagModel> tags;

    @SerializedName("count")
    private long count;

    @SerializedName("tag_exhibitors")
    private ArrayList<TagExhibitorModel> tagExhibitors;

    public List<TagModel> getTags() {
        return tags;
    }

    public long getCount() {
        return count;
    }

    public ArrayList<TagExhibitorModel> getTagExhibitors() {
        return tagExhibitors;
    }
}
