/*
 * Debounces clicks through one static timestamp shared by all callers. Despite the method name,
 * isFastClick returns true when a click may proceed, and false within 1000 ms of the last allowed
 * click on any button.
 */
package com.belsato.own.box;

/**
 * 防连点：距上一次被放行的点击不足 MIN_DELAY_TIME 毫秒时返回 false
 */
public class CliockNoMoreUtil {

    private static final int MIN_DELAY_TIME = 1000;
    private static long lastClickTime;

    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_DELAY_TIME) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
