package com.belsato.hapseemate.device;

/**
 * An image of a service page as the server lists it; type "5" is the banner image.
 */
public class ServiceImage {
    private String url;
    private String imageType;

    public String getUrl() {
        return url;
    }

    public String getImageType() {
        return imageType;
    }
}
