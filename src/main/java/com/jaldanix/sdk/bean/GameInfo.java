/*
 * Gson model of one entry in the played-games list: a nested Client with name and icon URL, plus
 * the last login time. Any key missing from the JSON leaves its field null.
 */
package com.jaldanix.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A game the user has played (/user/my_apps): its client and the time of the last login.
 */
public class GameInfo {

    @SerializedName("client")
    @Expose
    private Client client;

    /**
     * Sent as a date string; Gson reads ISO 8601, e.g. "2024-01-31T08:00:00Z".
     */
    @SerializedName("time")
    @Expose
    private Date time;

    public Client getClient() {
        return client;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Static, so Gson can create it without a surrounding GameInfo.
     */
    public static class Client {

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("iconUrl")
        @Expose
        private String iconUrl;

        public String getName() {
            return name;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }
}
