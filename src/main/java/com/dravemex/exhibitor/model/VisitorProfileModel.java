package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

/**
 * One profile answer of a visitor. field_type is "Text", "CheckBox" or "File"; a CheckBox value
 * of "1" means Yes. file_link is "" when there is no file, else a path relative to the host.
 */
public class VisitorProfileModel {

    @SerializedName("label")
    private String label;

    @SerializedName("field_type")
    private String fieldType;

    @SerializedName("value")
    private String value;

    @SerializedName("file_link")
    private String fileLink;

    public String getLabel() {
        return label;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getValue() {
        return value;
    }

    public String getFileLink() {
        return fileLink;
    }
}
