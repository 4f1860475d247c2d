/*
 * Holds one details string and does not extend Base.
 */
package com.belsato.own.md.net;

public class Version {
    public String details; //信息
}
