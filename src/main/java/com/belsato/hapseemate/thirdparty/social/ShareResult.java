/*
 * Holds, unchangeable, the profile fields one sign-in hands back: which network, the account id,
 * display name, email, picture and cover. GoogleLogin fills them from the signed-in account, with
 * "google" as the network.
 */
package com.belsato.hapseemate.thirdparty.social;

/**
 * The profile a sign-in through another network brings back.
 */
public class ShareResult {
    private final String social;
    private final String id;
    private final String name;
    private final String email;
    /**
     * GoogleLogin passes an empty string here when the account has no photo, and it passes an
     * empty cover.
     */
    private final String image;
    private final String cover;

    public ShareResult(String social, String id, String name, String email, String image, String cover) {
        this.social = social;
        this.id = id;
        this.name = name;
        this.email = email;
        this.image = image;
        this.cover = cover;
    }

    public String getSocial() {
        return social;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public String getCover() {
        return cover;
    }
}
