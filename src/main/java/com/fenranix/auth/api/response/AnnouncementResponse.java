package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the announcement list call: the announcements, each a title and its content.
 */
public class AnnouncementResponse extends CommonResponse {

    /**
     * Null when the reply has no data field, since Gson leaves unmatched fields unset.
     */
    @SerializedName("data")
    private List<Announcement> data;

    public List<Announcement> getData() {
        return data;
    }

    /**
     * Static so Gson can build each entry without an outer instance.
     */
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
