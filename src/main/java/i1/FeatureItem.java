package i1;

/**
 * One cell of AppFeature's grid: a title, an icon (a remote image when the image type is "url",
 * otherwise a drawable resource) and where a tap leads (link and link type).
 */
public class FeatureItem {
    private String title;
    private String imageUrl;
    private String link;
    private int position;
    private String linkType;
    private String imageType;
    private int iconResId;

    public FeatureItem(String title, String imageUrl, String link, int position, String linkType, String imageType) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
        this.position = position;
        this.linkType = linkType;
        this.imageType = imageType;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getImageType() {
        return imageType;
    }

    public int getIconResId() {
        return iconResId;
    }
}
