/*
 * Loads native library searchlib at class initialization and exposes its searchDevs function; load
 * failures are only printed.
 */
package com.belsato.hapseemate;

public class SearchDevs{
    static {
        try {


            System.loadLibrary("searchlib");

        }catch (UnsatisfiedLinkError e) {
            System.out.println("loadLibrary(searchlib)," + e.getMessage());
        }

    }
    public static native int searchDevs(byte[] search,int type);
}
