/*
 * Small string and device helpers: null-like checks, regex validators, nickname masking, a
 * device-derived digit string and the current time in seconds. checkArea and getStrLength share
 * one length rule where wide characters count double, and the two-argument validators go through
 * the private matcher, which needs a whole-string match.
 */
package com.belsato.own.box.tool

import android.os.Build
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

/**
 * True for null, empty or whitespace-only text, and for the literal strings "null", "<null>" and
 * "{}".
 */
fun String?.isNull(): Boolean
    = this == null || this == "" || this == "null" || this == "<null>" || this.trim().isEmpty() || this == "{}"


fun String.isNumber(): Boolean {
    // The anchors make find() act as a whole match: "-12" passes, while "1.5" and "+3" do not.
    return Pattern.compile("^-?[0-9]+$").matcher(this).find();
}

//由各构建字段长度的个位数拼接而成
fun getUID(): String
{
    // Each of the 13 Build fields adds the last digit of its length, so the result is always 13
    // digits; a MODEL of length 12 contributes 2. Different devices can produce the same value.
    var uid: String = ""
    uid += Build.ID.length % 10
    uid += Build.DISPLAY.length % 10
    // 整个产品名称
    uid += Build.PRODUCT.length % 10
    // 整个工业设计名称
    uid += Build.DEVICE.length % 10
    // 整个主板名称
    uid += Build.BOARD.length % 10
    uid += Build.FINGERPRINT.length % 10
    //生产厂商的名称
    uid += Build.MANUFACTURER.length % 10
    // 整个品牌的名称
    uid += Build.BRAND.length % 10
    uid += Build.MODEL.length % 10
    // HOST
    uid += Build.HOST.length % 10
    uid += Build.TAGS.length % 10
    uid += Build.TYPE.length % 10
    uid += Build.USER.length % 10
    return uid

}

fun String.getNamePW(): String
{
    // Callers must pass at least 6 characters, or substring throws.
    return this.substring(0, 6)
}

//获取时间
fun getTime(): String
{
    // Seconds since the epoch; a value with more than 10 digits keeps only its first 10.
    var time = System.currentTimeMillis() / 1000
    var timeStr = time.toString()
    if (timeStr.length >= 10)
    {
        timeStr = timeStr.substring(0, 10)
    }
    return timeStr
}

//取末位数字，非正数时取随机数
fun getCountTime(count: Long): Int
{
    var time = 0
    // A positive count gives its last decimal digit, e.g. 1234 gives 4; zero or negative counts
    // give a random value from 0 to 8.
    time = if (count > 0)
    {
        count.toString().substring(count.toString().length - 1).toInt()
    } else
    {
        (Math.random() * 9).toInt()
    }

    return time
}

//判断中文
fun String?.isCN(): Boolean
{
    if (this == null)
    {
        return false
    }
    val pattern = Pattern.compile("^[\u4E00-\u9FA5]+$")
    return pattern.matcher(this).matches()
}

//昵称的隐私
fun String?.blur(all: Boolean): String
{
    return if (isNull())
    {
        "***"
    } else if (all)
    {
        val builder = StringBuilder()
        for (x in 0 until this!!.length)
        {
            builder.append("*")
        }
        builder.toString()
    } else
    {
        // Keeps the first and last characters: "ab" gives "a*" and "abcd" gives "a**d".
        when (this!!.length)
        {
            1 ->
            {
                "*"
            }
            2 ->
            {
                this.substring(0, 1) + "*"
            }
            else ->
            {
                val builder = StringBuilder()
                builder.append(this.substring(0, 1))
                for (x in 1..(this.length - 2))
                {
                    builder.append("*")
                }
                builder.append(this.substring(this.length - 1)).toString()
            }
        }
    }
}

//空格判断
fun String.isName(): Boolean
{
    // Accepts 1 to 10 characters with no space, made only of ASCII letters, digits and the U+4E00
    // to U+9FA5 range.
    return if (isEmpty() || length > 10 || contains(" "))
    {
        false
    } else
    {
        "^[Xa-zA-Z0-9\u4E00-\u9FA5]+$".toRegex().matches(this)
    }
}

//密码判断
fun String.isPassword(): Boolean
{
    return length in 6..12
}


@Throws(PatternSyntaxException::class)
fun stringFilter(str: String): String?
{
    // Blank or null-like input gives null instead of an empty string.
    if (str.isNull())
    {
        return null
    }

    val builder = StringBuilder(str)
    // Walking from the end lets deleteCharAt remove a position without shifting the ones not yet
    // visited; a character that is not a letter, digit, Chinese character or punctuation is
    // dropped, and '?' is dropped even though it counts as punctuation.
    for (i in str.length - 1 downTo 0)
    {
        if (!Pattern.matches(
                "^[A-Za-z\\d" + "\u4E00-\u9FA5" + "\\p{P}" + "‘’“”" + "]+$",//此处后面的\p{P}是英文标点 后面的是中文
                str[i].toString() + ""
            )
        )
        {
            builder.deleteCharAt(i)
        } else if (str[i] == '?')
        {
            builder.deleteCharAt(i)
        }
    }

    return builder.toString()
}

fun checkUser(userName: String): Boolean {
    return matcher(
        "^[\\w\\-－＿[0-9]一-龥Ａ-Ｚａ-ｚ]+$",
        userName
    )
}

fun checkArea(text: String, min: Int, max: Int): Boolean {
    var bool = checkUser(text)
    if (bool) {
        val length = getStrLength(text)
        bool = length in min..max
    }
    return bool
}

fun checkAreaLength(text: String, min: Int, max: Int): Boolean {
    val length = getStrLength(text)
    return length in min..max
}

fun getStrLength(value: String): Int {
    var valueLength = 0
    val chinese = "[\u0391-\uFFE5]" //Unicode编码
    val valueSplit = value
    for (i in valueSplit.indices) {
        val temp = valueSplit.substring(i, i + 1)
        // Characters from U+0391 to U+FFE5 count 2 and all others count 1, so "ab中" measures 4.
        valueLength += if (temp.matches(chinese.toRegex())) {
            2
        } else {
            1
        }
    }
    return valueLength
}

//正则
private fun matcher(reg: String, string: String): Boolean {
    val pattern = Pattern.compile(reg)
    val matcher = pattern.matcher(string)
    return matcher.matches()
}

/**
 * 验证手机格式
 */
fun isPhone(phone: String): Boolean {
    // Eleven digits starting with 1.
    val pattern =
        "^(1[0-9][0-9])\\d{8}$"
    return matcher(pattern, phone)
}
