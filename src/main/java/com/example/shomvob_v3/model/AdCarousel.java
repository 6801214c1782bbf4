package com.example.shomvob_v3.model;

/**
 * One banner of the home carousel: its picture, where a tap leads ("browserlink" or "deeplink")
 * and its display priority.
 */
public class AdCarousel {
    private int id;
    private String redirectUrl;
    private String imageUrl;
    private String urlType;
    private int priority;

    public AdCarousel(int id, String redirectUrl, String imageUrl, String urlType, int priority) {
        this.id = id;
        this.redirectUrl = redirectUrl;
        this.imageUrl = imageUrl;
        this.urlType = urlType;
        this.priority = priority;
    }

    public int getId() {
        return id;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrlType() {
        return urlType;
    }

    public int getPriority() {
        return priority;
    }
}
