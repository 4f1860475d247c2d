// Stand-in for the ad SDK (com.renrotor.sdk) class lookup helper.
package com.renrotor.sdk.utils;

public class ClassUtils {

    public static boolean isClassExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
