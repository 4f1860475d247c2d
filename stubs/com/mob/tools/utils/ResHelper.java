// Stand-in for MobTools' ResHelper (com.mob.tools.utils): casts a parsed config value, numbers to the default's type.
package com.mob.tools.utils;

public class ResHelper {

    @SuppressWarnings("unchecked")
    public static <T> T forceCast(Object value) {
        return (T) value;
    }

    /** The value as the default's type (numbers converted), or the default when the value is null. */
    @SuppressWarnings("unchecked")
    public static <T> T forceCast(Object value, T defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number && defaultValue instanceof Number) {
            Number number = (Number) value;
            if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(number.intValue());
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(number.longValue());
            } else if (defaultValue instanceof Double) {
                return (T) Double.valueOf(number.doubleValue());
            } else if (defaultValue instanceof Float) {
                return (T) Float.valueOf(number.floatValue());
            }
        }
        return (T) value;
    }
}
