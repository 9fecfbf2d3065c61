package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

/**
 * A tag. id is a String; typed-in tags that do not exist yet carry "" as id.
 */
public class TagModel {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * List state only (row shows an edit field); transient, so Gson neither reads nor writes it.
     */
    private transient boolean editAble;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEditAble() {
        return editAble;
    }

    public void setEditAble(boolean editAble) {
        this.editAble = editAble;
    }
}
