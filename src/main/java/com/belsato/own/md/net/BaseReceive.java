/*
 * Minimal status and message pair; unlike Base, status here is a primitive int.
 */
package com.belsato.own.md.net;

public class BaseReceive {
    public int status;
    public String message;
}
