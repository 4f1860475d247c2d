/*
 * Status, message and details holder; VersionArray extends it to add a typed list.
 */
package com.belsato.own.md.net;

public class BaseSimple {
    public int status;
    public String message;
    public String details;
}
