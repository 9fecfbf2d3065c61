/*
 * Holds one page of contact cards as Gson maps it from a JSON body: the "contact_cards" array and
 * a "count" number. A getter and setter pair reads or replaces each of the two.
 */
package com.dravemex.exhibitor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContactCardResponse {

    @SerializedName("contact_cards")
    ArrayList<ContactCardModel> contactCards;

    @SerializedName("count")
    private long count;

    public ArrayList<ContactCardModel> getContactCards() {
        return contactCards;
    }

    public void setContactCards(ArrayList<ContactCardModel> contacts) {
        this.contactCards = contacts;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
