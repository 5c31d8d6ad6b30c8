package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the announcement list call: the announcements, each a title and its content.
 */
public class AnnouncementResponse {

    @SerializedName("status")
    private int responseStatus;
    @SerializedName("message")
    private String responseMessage;
    @SerializedName("data")
    private List<Announcement> data;

    public int getResponseStatus() {
        return responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public List<Announcement> getData() {
        return data;
    }

    public static class Announcement {
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
