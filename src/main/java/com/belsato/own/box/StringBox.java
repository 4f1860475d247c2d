package com.belsato.own.box;

import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class StringBox {

    /**
     * Left-pads with zeros to eight characters, so "123" becomes "00000123"; blank input gives
     * eight zeros, and ids of eight or more characters are returned unchanged.
     */
    public static String patchID(String id){
        if (isBlank(id)) {
            return "00000000";
        }
        String tid = id;
        switch (tid.length()){
            case 1:
                tid = "0000000"+tid;
                break;
            case 2:
                tid = "000000"+tid;
                break;
            case 3:
                tid = "00000"+tid;
                break;
            case 4:
                tid = "0000"+tid;
                break;
            case 5:
                tid = "000"+tid;
                break;
            case 6:
                tid = "00"+tid;
                break;
            case 7:
                tid = "0"+tid;
                break;
        }
        return tid;
    }

    /**
     * Accepts two layouts by trimmed length. At 17 characters it needs four uppercase letters, a
     * dash, six digits, a dash and five uppercase letters, as in "ABCD-123456-EFGHI". At 18
     * characters the first group has five letters. Every other length is false.
     */
    public static boolean checkDID(String did){
        if(StringBox.isBlank(did)){
            return false;
        }
        char[] chars;
        int patternLength = did.trim().length();
        if(patternLength == 17) {
            chars = did.toCharArray();
            if ((chars[4] != '-') || (chars[11] != '-')) {
                return false;
            }
            for (int j = 0; j < 4; j++) {
                if (chars[j] < 'A' || chars[j] > 'Z') {
                    return false;
                }
            }
            for (int j = 5; j < 11; j++) {
                if (chars[j] < '0' || chars[j] > '9') {
                    return false;
                }
            }
            for (int j = 12; j < 17; j++) {
                if (chars[j] < 'A' || chars[j] > 'Z') {
                    return false;
                }
            }
            return true;
        }else if(patternLength == 18){
            chars = did.toCharArray();
            if ((chars[5] != '-') || (chars[12] != '-')) {
                return false;
            }
            for (int j = 0; j < 5; j++) {
                if (chars[j] < 'A' || chars[j] > 'Z') {
                    return false;
                }
            }
            for (int j = 6; j < 12; j++) {
                if (chars[j] < '0' || chars[j] > '9') {
                    return false;
                }
            }
            for (int j = 13; j < 18; j++) {
                if (chars[j] < 'A' || chars[j] > 'Z') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Moves the cursor to the end of the current text, or to 0 when the text is blank.
     */
    public static void putTextFocusEnd(EditText et){
        String string = et.getText().toString();
        if(!isBlank(string)) {
            et.setSelection(string.length());
        }else{
            et.setSelection(0);
        }
    }

    public static boolean isBlank(String value){
        return value == null || "".equals(value) || "null".equals(value) || value.trim().length()==0;
    }

    public static boolean isEmpty(String value){
        return value == null || value.length()==0;
    }

    public static String getTime(){
        // Current Unix time in whole seconds as text, cut to at most ten digits.
        String time = String.valueOf(System.currentTimeMillis()/1000);
        if(time.length()<10){
            return time;
        }
        return time.substring(0,10);
    }

    /**
     * Blank input gives 0 and negatives are clamped to 0; non-numeric text makes Integer.parseInt
     * throw NumberFormatException.
     */
    public static int changeNum(String value){
        int num = 0;
        if(!StringBox.isBlank(value)) {
            num = Integer.parseInt(value);
            if (num < 0) {
                num = 0;
            }
        }
        return num;
    }

    /**
     * Clamps into 0 to max - 1, so "12" with max 10 gives 9 and "-3" gives 0.
     */
    public static int changeNum(String value, int max){
        int num = 0;
        if(!StringBox.isBlank(value)) {
            num = Integer.parseInt(value);
            if (num < 0) {
                num = 0;
            } else if (num >= max) {
                num = max - 1;
            }
        }
        return num;
    }

    public static boolean isCN(String text){
        if(text == null){return false;}
        Pattern pattern = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    //验证邮箱
    public static boolean isEmail(String email){
        // Allows either a bracketed dotted-number prefix or dotted domain labels, followed by a
        // final part of 2 to 4 letters or 1 to 3 digits and an optional closing bracket.
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * 过滤掉特殊字符
     * @throws PatternSyntaxException
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        if(isEmpty(str))return null;
        String regEx ="^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}‘’“”]+$";
        Pattern.compile(regEx);
        StringBuilder sb = new StringBuilder(str);
        // Walks from the end so each deletion leaves the indexes still to be visited in place. A
        // character is kept only if it is a letter, digit, CJK ideograph, punctuation mark or
        // curly quote, and '?' is removed even though it counts as punctuation.
        for(int i = str.length()-1;i>=0;i--){
            String string = String.valueOf(str.charAt(i));
            boolean matches = Pattern.matches("^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}‘’“”]+$",string);
            if (!matches) {
                sb.deleteCharAt(i);
            }else if(str.charAt(i)=='?'){
                sb.deleteCharAt(i);
            }
        }
        return sb.toString();
    }

    public static boolean isNum(String inputValue){
        // Accepts positive integers without a leading zero, so "0" and "007" are rejected.
        Pattern pattern = Pattern.compile("[1-9]{1}[0-9]*");
        Matcher matcher = pattern.matcher(inputValue);
        return  matcher.matches();
    }

    public static boolean checkUser(String value){
        String regex="^[\\w\\-－＿[0-9]一-龥Ａ-Ｚａ-ｚ]+$";
        return matcher(regex,value);
    }

    /**
     * True only when every character passes checkUser and the width from getStrLength lies within
     * min to max inclusive.
     */
    public static boolean checkArea(String value,int min,int max){
        boolean checkUser = checkUser(value);
        if(checkUser){
            int strlength = getStrLength(value);
            if(strlength<min||strlength>max)
                return false;
        }
        return checkUser;
    }

    public static boolean checkAreaLength(String value,int min,int max){
        int strlength = getStrLength(value);
        return !(strlength < min || strlength > max);
    }

    public static int getStrLength(String strName) {
        int strLength = 0;
        for (int i = 0; i < strName.length(); ++i) {
            String temp = strName.substring(i, i + 1);
            if (temp.matches("[\u0391-\uffe5]"))
                strLength += 2;
            else
                strLength += 1;
        }
        return strLength;
    }

    private static boolean matcher(String regex, String value) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(value);
        return m.matches();
    }

    public static boolean isPhone(String s) {
        // Accepts exactly eleven digits starting with 1.
        Pattern pattern= Pattern.compile("^(1[0-9][0-9])\\d{8}$");
        Matcher matcher=pattern.matcher(s);
        return matcher.matches();
    }
}
