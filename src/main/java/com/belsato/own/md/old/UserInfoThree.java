/*
 * Plain holder of the account fields a third-party login reply carries: the same fields as the
 * ordinary login account plus a username, each reached only through its accessor.
 */
package com.belsato.own.md.old;

/**
 * The account in a third-party login reply (data of GsonResultBean).
 */
public class UserInfoThree {
    /**
     * A primitive int, so a reply without an id reads 0 rather than null.
     */
    private int id;
    private String phone;
    /**
     * The username is the only field this reply has beyond the ordinary login account.
     */
    private String username;
    private String email;
    /**
     * The password and token are stored exactly as they arrive; nothing here changes them.
     */
    private String pwd;
    private String token;
    private String userType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
