package com.example.shomvob_v3.model;

/**
 * A downloadable document: its display name and its URL.
 */
public class SingleDocument {
    private String name;
    private String url;

    public SingleDocument(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
