/*
 * Copies each entry of a string-keyed map into a new Bundle, using the put method that fits the
 * value's runtime type, and drops entries of any other type.
 */
package com.belsato.own.box.tool

import android.os.Bundle
import android.os.Parcelable

import java.io.Serializable

//Map 转 Bundle 的扩展函数
fun Map<String, Any>.toBundle(): Bundle {
    val bundle = Bundle()
    for ((key, value) in this) {
        // Parcelable is tested before Serializable, so a value that is both is stored as
        // Parcelable; Boolean, Char, arrays and lists match no branch and are left out.
        when (value) {
            is String -> bundle.putString(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is Byte -> bundle.putByte(key, value)
            is Short -> bundle.putShort(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is Serializable -> bundle.putSerializable(key, value)
        }
    }
    return bundle
}
