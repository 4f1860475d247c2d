/*
 * Response that adds a Data block of access, secret, security token and expiry strings to the Base
 * status fields.
 */
package com.belsato.own.md.net;

public final class Auth extends Base {
    public Data data;

    /**
     * Data is a non-static inner class, so each instance is tied to an enclosing Auth.
     */
    public final class Data {
        public String access;
        public String secret;
        public String securitytoken;
        public String expires_at;

        public String nowUseBucketName;
    }
}
