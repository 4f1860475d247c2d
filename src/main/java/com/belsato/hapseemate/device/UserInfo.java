/*
 * Holds the signed-in user's id, phone, email, avatar, gender, nickname and token as strings. The
 * class has only getters and no constructor with values, and each getter returns null while its
 * field is unset.
 */
package com.belsato.hapseemate.device;

/**
 * The signed-in user as the older server's login answers it.
 */
public class UserInfo {
    private String userId;
    private String phone;
    private String email;
    private String avatar;
    private String gender;
    private String nickname;
    /**
     * The token is returned as stored; nothing here checks it or marks it as expired.
     */
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
    }
}
