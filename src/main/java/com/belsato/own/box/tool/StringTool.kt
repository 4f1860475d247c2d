/*
 * String checks and formatting helpers for form input: null-like detection, numeric,
 * Chinese-character, name, password, user-name and phone checks, masking, filtering, and a length
 * measure that counts wide characters as two. checkArea depends on both checkUser and
 * getStrLength, and blur depends on isNull. Several also read the device build info or the clock
 * to produce short numeric strings.
 */
package com.belsato.own.box.tool

import android.os.Build

import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

/**
 * True for null, empty, whitespace-only, and the literal strings "null", "<null>" and "{}".
 */
fun String?.isNull(): Boolean {
    return null == this || "" == this
            || "null" == this || "<null>" == this
            || "" == trim()
            || "{}" == this
}

fun String.isNumber(): Boolean {
    val str = this
    // The pattern is anchored at both ends, so find acts as a full match: "-12" passes, while
    // "1.5" and "+3" fail.
    val pattern = Pattern.compile("^-?[0-9]+$")
    val isNum = pattern.matcher(str)
    return isNum.find()
}

/**
 * Builds a 13-digit string from the last digit of each Build field's length, e.g. an ID of length
 * 17 gives "7". Devices whose field lengths match get the same result.
 */
fun getUID(): String {
    var uid = ""
    uid += Build.ID.length % 10
    uid += Build.DISPLAY.length % 10
    uid += Build.PRODUCT.length % 10
    uid += Build.DEVICE.length % 10
    uid += Build.BOARD.length % 10
    uid += Build.FINGERPRINT.length % 10
    uid += Build.MANUFACTURER.length % 10
    uid += Build.BRAND.length % 10
    uid += Build.MODEL.length % 10
    uid += Build.HOST.length % 10
    uid += Build.TAGS.length % 10
    uid += Build.TYPE.length % 10
    uid += Build.USER.length % 10
    return uid
}

fun String.getNamePW(): String {
    // The receiver must have at least six characters, or substring throws.
    return substring(0, 6) //获取前六位
}

fun getTime(): String {
    val millis = System.currentTimeMillis()
    val time = (millis / 1000).toString()
    // Seconds since the epoch as text, cut to at most ten characters.
    return if (time.length < 10) time else time.substring(0, 10)
}

/**
 * For positive counts, returns the last decimal digit (347 gives 7); otherwise a random value from
 * 0 to 8, since Math.random() * 9 is below 9 and toInt truncates.
 */
fun getCountTime(count: Long): Int {
    return if (count > 0) {
        val values = count.toString()
        values.substring(values.length - 1).toInt()
    } else {
        val random = Math.random() * 9
        random.toInt()
    }
}

/**
 * Null and empty strings give false; every character must be in the common CJK range.
 */
fun String?.isCN(): Boolean {
    this?.let {
        val pattern = Pattern.compile("^[\\u4e00-\\u9fa5]+$")
        return pattern.matcher(this).matches()
    }
    return false
}

/**
 * Null-like input, whitespace-only included, gives "***". With all set, each character becomes
 * '*'; otherwise the first and last characters are kept, so "abcd" gives "a**d" and "ab" gives
 * "a*".
 */
fun String?.blur(all: Boolean): String {
    if (isNull()) return "***"
    if (all) {
        var name = ""
        for (i in this!!.indices) {
            name += "*"
        }
        return name
    }
    var returnStr: String
    val len = this!!.length
    returnStr = when (len) {
        1 -> "*"
        2 -> this!!.substring(0, 1) + "*"
        else -> {
            val firstStr = this!!.substring(0, 1)
            val lastStr = this!!.substring(this!!.length - 1)
            val char = "*"
            val repeat = char.repeat(len - 2)
            firstStr + repeat + lastStr
        }
    }
    return returnStr
}

/**
 * Accepts 1 to 10 characters made only of ASCII letters, digits and common CJK characters.
 */
fun String.isName(): Boolean {
    val str = this
    return if (str.isEmpty() || str.length > 10 || str.contains(" "))
        false
    else
        str.matches(Regex("^[\\u0078\\u0061-\\u007a\\u0041-\\u005a\\u0030-\\u0039\\u4e00-\\u9fa5]+$")) //用户名称，数字+字母+汉字
}

fun String.isPassword(): Boolean {
    return length in 6..12
}

/**
 * Walks from the end so that deleting a character does not shift the indices still to be checked.
 * It keeps letters, digits, CJK characters, punctuation and curly quotes, but drops '?', so "a b?"
 * gives "ab". Null-like input gives null.
 */
@Throws(PatternSyntaxException::class)
fun stringFilter(str: String): String? {
    val s = str
    if (s.isNull()) return null
    val buffer = StringBuilder(s)
    val lenth = s.length
    //遍历输入字符串，进行字符检查和过滤
    for (i in lenth - 1 downTo 0) {
        if (!Pattern.matches(
                "^[A-Za-z\\d\\u4e00-\\u9fa5\\p{P}\\‘\\’\\“\\”]+$",
                s[i].toString()
            )
        ) buffer.deleteCharAt(i)
        else if (s[i] == '?') buffer.deleteCharAt(i)
    }
    return buffer.toString()
}

///验证输入[userName]合法性，全角难用
fun checkUser(userName: String): Boolean {
    return matcher( //[\uFF21-\uFF3A]、[\uFF41-\uFF5A]为全角英文字母
        "^[\\w\\-－＿[0-9]\\u4e00-\\u9fa5\\uFF21-\\uFF3A\\uFF41-\\uFF5A]+$",
        userName //包含下划线
    )
}

///验证文字字符长度（中文2）
fun checkArea(text: String, min: Int, max: Int): Boolean {
    var result = checkUser(text)
    if (result) {
        val strlen = getStrLength(text)
        if (strlen < min || strlen > max) result = false
    }
    return result
}

/**
 * Checks only the weighted length bounds, with no character check.
 */
fun checkAreaLength(text: String, min: Int, max: Int): Boolean {
    var result = false
    val strlen = getStrLength(text)
    if (strlen >= min && strlen <= max) result = true
    return result
}

fun getStrLength(value: String): Int {
    var valueLength = 0
    val chinese = "[\u0391-\uFFE5]"
    //获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
    for (i in value.indices) {
        //获取一个字符
        val temp = value.substring(i, i + 1)
        //判断是否为中文字符
        if (chinese.toRegex().matches(temp)) {
            //中文字符长度为2
            valueLength += 2
        } else {
            //其他字符长度为1
            valueLength += 1
        }
    }
    return valueLength
}

private fun matcher(reg: String, string: String): Boolean {
    val pattern = Pattern.compile(reg);
    val matcher = pattern.matcher(string);
    return matcher.matches();
}

/**
 * Matches exactly 11 digits that begin with 1.
 */
fun isPhone(phone: String): Boolean {
    val pattern = Pattern.compile("^(1[0-9][0-9])\\d{8}$");
    val matche = pattern.matcher(phone);
    return matche.matches();
}
