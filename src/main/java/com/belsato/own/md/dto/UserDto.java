/*
 * Plain holder for one shared user's record: each field is set and read straight through its
 * accessor, with no checks.
 */
package com.belsato.own.md.dto;

/**
 * A user a device is shared with: access 0 can edit, other values limit it.
 */
public class UserDto {
    /**
     * The id and sharedId fields are Integer objects, so they stay null when a record lacks them.
     */
    private Integer id;
    private String phone;
    private String email;
    private Integer sharedId;
    /**
     * A primitive int, so a record whose access is never set reads 0, which is the editing value.
     */
    private int access;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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

    public Integer getSharedId() {
        return sharedId;
    }

    public void setSharedId(Integer sharedId) {
        this.sharedId = sharedId;
    }

    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }
}
