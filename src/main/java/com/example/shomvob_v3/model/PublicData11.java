/*
 * Holds one named item with Bangla and English names, a parent id, visibility and drop-down flags,
 * a topic name, and a type and level. Ten constructors set different subsets, and Java picks among
 * them by argument types. Every field a constructor omits keeps the Java default of 0, null or
 * false. Getters and setters only return and replace fields.
 */
package com.example.shomvob_v3.model;

public class PublicData11 {
    private int id;
    private String nameBN;
    private String nameEN;
    private int parentId;

    private boolean isVisible;

    private String topicName;

    private boolean isDropDown;

    private String type;
    private int level;

    /**
     * Leaves every field at its default: id, parentId and level 0, strings null, both flags false.
     */
    public PublicData11() {

    }

    /**
     * The only constructor that sets type and level, and the only one whose first String is
     * nameEN; nameBN stays null here.
     */
    public PublicData11(int id, String nameEN, String type, int level) {
        this.id = id;
        this.nameEN = nameEN;
        this.type = type;
        this.level = level;
    }

    /**
     * This and the overload taking an int parentId are the only constructors that set parentId;
     * all others leave it 0.
     */
    public PublicData11(int id, String nameBN, String nameEN, int parentId, boolean isVisible, String topicName) {
        this.id = id;
        this.nameBN = nameBN;
        this.nameEN = nameEN;
        this.parentId = parentId;
        this.isVisible = isVisible;
        this.topicName = topicName;
    }

    /**
     * parentId is an int here. That is what tells this overload apart from the one taking nameEN as a
     * String in the same position.
     */
    public PublicData11(int id, String nameBN, int parentId, boolean isVisible, String topicName) {
        this.id = id;
        this.nameBN = nameBN;
        this.parentId = parentId;
        this.isVisible = isVisible;
        this.topicName = topicName;
    }

    public PublicData11(int id, String nameBN, boolean isVisible, String topicName) {
        this.id = id;
        this.nameBN = nameBN;
        this.isVisible = isVisible;
        this.topicName = topicName;
    }

    public PublicData11(int id, String nameBN, boolean isVisible) {
        this.id = id;
        this.nameBN = nameBN;
        this.isVisible = isVisible;
    }

    /**
     * Here the second String is topicName, while in the constructors that follow it with a boolean
     * or a parentId it is nameEN; e.g. (1, "a", "b") sets topicName to "b" and leaves nameEN null.
     */
    public PublicData11(int id, String nameBN, String topicName) {
        this.id = id;
        this.nameBN = nameBN;
        this.topicName = topicName;
    }

    public PublicData11(int id, String nameBN, String nameEN, boolean isVisible, String topicName) {
        this.id = id;
        this.nameBN = nameBN;
        this.nameEN = nameEN;
        this.isVisible = isVisible;
        this.topicName = topicName;
    }

    public PublicData11(int id, String nameBN, String nameEN, boolean isVisible) {
        this.id = id;
        this.nameBN = nameBN;
        this.nameEN = nameEN;
        this.isVisible = isVisible;
    }

    /**
     * This and the six-argument constructor are the only ones that set isDropDown; isVisible comes
     * first, so the two booleans must be passed in that order.
     */
    public PublicData11(int id, String nameBN, boolean isVisible, boolean isDropDown, String topicName) {
        this.id = id;
        this.nameBN = nameBN;
        this.isVisible = isVisible;
        this.isDropDown = isDropDown;
        this.topicName = topicName;
    }


    public PublicData11(int id,String nameBN, String nameEN, boolean isVisible, boolean isDropDown, String topicName) {
        this.id = id;
        this.nameBN = nameBN;
        this.nameEN = nameEN;
        this.isVisible = isVisible;
        this.isDropDown = isDropDown;
        this.topicName = topicName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * isVisible and getVisible both return the same field, so either accessor sees what setVisible
     * or a constructor stored.
     */
    public boolean isVisible() {
        return isVisible;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNameBN() {
        return nameBN;
    }

    public void setNameBN(String nameBN) {
        this.nameBN = nameBN;
    }

    public String getNameEN() {
        return nameEN;
    }

    public void setNameEN(String nameEN) {
        this.nameEN = nameEN;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public boolean getVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean isDropDown() {
        return isDropDown;
    }

    public void setDropDown(boolean dropDown) {
        isDropDown = dropDown;
    }
}
