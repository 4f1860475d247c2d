/*
 * Base response whose static Data block starts every string field as empty instead of null. As a
 * result, absent keys read as empty strings.
 */
package com.belsato.own.md.net;

public final class Token extends Base {
    public Data data;

    public static final class Data {
        public String phone = "";
        public String ip = "";
        public String name = "";
        public String id = "";
        public String pwd = "";
        public String email = "";
    }
}
