package com.lanmebex.partyinbed.models;

/**
 * An app shown on the "our apps" screen. The server sends imageUrl; the bundled apps have none and
 * show imageResourceId instead.
 */
public class AppInfoData {
    private String imageUrl;
    private String title;
    private String description;
    private String appPackage;
    private int imageResourceId;

    public AppInfoData(String imageUrl, String title, String description, String appPackage, int imageResourceId) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.description = description;
        this.appPackage = appPackage;
        this.imageResourceId = imageResourceId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }
}
