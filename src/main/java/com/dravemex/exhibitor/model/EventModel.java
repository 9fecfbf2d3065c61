/*
 * An event that Gson reads from JSON and exposes only through getters. DIFF_CALLBACK lets list
 * adapters match events by id and rebind a row only when one of the other five fields changes.
 */
package com.dravemex.exhibitor.model;

import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * An event the exhibitor is invited to. status is "published", "inactive" or "coming_soon"; the
 * dates are display strings such as "12 Jan 2027".
 */
public class EventModel {

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("venue")
    private String venue;

    @SerializedName("status")
    private String status;

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("end_date")
    private String endDate;

    public static final DiffUtil.ItemCallback<EventModel> DIFF_CALLBACK = new DiffUtil.ItemCallback<EventModel>() {
        @Override
        public boolean areItemsTheSame(@NonNull EventModel oldItem, @NonNull EventModel newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull EventModel oldItem, @NonNull EventModel newItem) {
            // Compares every field except id, with two nulls counting as equal.
            return Objects.equals(oldItem.name, newItem.name)
                    && Objects.equals(oldItem.venue, newItem.venue)
                    && Objects.equals(oldItem.status, newItem.status)
                    && Objects.equals(oldItem.startDate, newItem.startDate)
                    && Objects.equals(oldItem.endDate, newItem.endDate);
        }
    };

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVenue() {
        return venue;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Both dates joined as "start - end", without reformatting.
     */
    public String getDateString() {
        // For example, start "A" and end "B" give "A - B". A null date is concatenated as the text
        // null.
        return startDate + " - " + endDate;
    }
}
