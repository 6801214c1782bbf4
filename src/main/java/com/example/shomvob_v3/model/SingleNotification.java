/*
 * Immutable value for one notification row: the constructor sets all six fields and only getters
 * follow.
 */
package com.example.shomvob_v3.model;

/**
 * One stored push notification, a row of DBHelper's notifications table. time is epoch
 * milliseconds as text.
 */
public class SingleNotification {
    private int id;
    private String title;
    private String body;
    /**
     * Kept as text, so sorting or formatting needs Long.parseLong first. String order matches
     * numeric order only for equal lengths.
     */
    private String time;
    private String imageUrl;
    private String deeplink;

    public SingleNotification(int id, String title, String body, String time, String imageUrl, String deeplink) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.time = time;
        this.imageUrl = imageUrl;
        this.deeplink = deeplink;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getTime() {
        return time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDeeplink() {
        return deeplink;
    }
}
