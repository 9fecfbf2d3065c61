/*
 * A generic wrapper that Gson fills from the API's JSON envelope: data holds the payload of type
 * T, and message, errors and access_token sit beside it. Each field has a getter and a setter.
 */
package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Envelope of every API answer. errors is only filled on failures, access_token only on sign-in.
 */
public class ResponseModel<T> {

    /**
     * Gson resolves T from the full generic type it is given; with a raw ResponseModel, data is
     * filled with plain maps and lists instead.
     */
    @SerializedName("data")
    private T data;

    @SerializedName("message")
    private String message;

    @SerializedName("errors")
    private ArrayList<String> errors;

    @SerializedName("access_token")
    private String accessToken;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    public void setErrors(ArrayList<String> errors) {
        this.errors = errors;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
