/*
 * Plain holder of the account fields a login reply carries; each private field is set and read
 * only through its matching accessor, with nothing validated.
 */
package com.belsato.own.md.old;

/**
 * The account in a login reply (data of GsonResultBean).
 */
public class UserInfo {
    /**
     * A primitive int, so a reply without an id reads 0 here rather than null.
     */
    private int id;
    private String phone;
    private String email;
    /**
     * The password and token are stored exactly as they arrive; no conversion happens in this
     * class.
     */
    private String pwd;
    private String token;
    /**
     * The user type is kept as text, so any comparison against it must use string equality.
     */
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
