/*
 * Holds one success story for display: id, title, person's name, image URL, story text, like count
 * and visibility flag, all set by the single constructor and read or replaced through getters and
 * setters.
 */
package com.example.shomvob_v3.model;

public class SuccessStory {
    private int storyId;
    private String titleDisplay;
    private String name;
    private String imageUrl;
    private String storyDetails;
    private int likeCount;
    private boolean isVisible;

    /**
     * There is no no-argument constructor, so every instance receives all seven values at
     * creation; string fields are still null if null is passed.
     */
    public SuccessStory(int storyId, String titleDisplay, String name, String imageUrl, String storyDetails, int likeCount, boolean isVisible) {
        this.storyId = storyId;
        this.titleDisplay = titleDisplay;
        this.name = name;
        this.imageUrl = imageUrl;
        this.storyDetails = storyDetails;
        this.likeCount = likeCount;
        this.isVisible = isVisible;
    }

    public int getStoryId() {
        return storyId;
    }

    public void setStoryId(int storyId) {
        this.storyId = storyId;
    }

    public String getTitleDisplay() {
        return titleDisplay;
    }

    public void setTitleDisplay(String titleDisplay) {
        this.titleDisplay = titleDisplay;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStoryDetails() {
        return storyDetails;
    }

    public void setStoryDetails(String storyDetails) {
        this.storyDetails = storyDetails;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Plain assignment with no bounds check, so any int, negative included, is stored as given.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
