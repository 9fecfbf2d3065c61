/*
 * Holds a list of sub-users under the JSON key "users", together with the "count" value sent
 * alongside it. Count and list are filled independently, so count need not match the list size.
 */
package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubUserResponse {

    @SerializedName("count")
    private long count;

    @SerializedName("users")
    private ArrayList<SubUserModel> subUsers;

    public ArrayList<SubUserModel> getSubUsers() {
        return subUsers;
    }

    public void setSubUsers(ArrayList<SubUserModel> subUser) {
        this.subUsers = subUser;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
