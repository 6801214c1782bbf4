/*
 * Holds one blog post: a title, a body text, a link and an image address. Every field is set only
 * by the constructor, and getters expose all of them except the id.
 */
package i1;

/**
 * One blog of BlogsActivity's list; the link is where a tap leads.
 */
public class BlogPost {
    private int id;
    private String title;
    private String text;
    private String redirectUrl;
    private String imageUrl;

    public BlogPost(int id, String title, String text, String redirectUrl, String imageUrl) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.redirectUrl = redirectUrl;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
