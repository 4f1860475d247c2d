/*
 * Shared string constants: tags for values that are stored or passed around, the English and
 * Chinese links to the Mob privacy policy, and the Umeng application key.
 */
package com.belsato.own.box;

/**
 * @Description: 常量
 */
public class Constant {
    public static final String FLASH_ATTENTION_LIST = "Flash Attention List";
    public static final String IS_ADD_STATUS = "IsAdd Status";
    public static final String SLIDE_BOTTOM= "Slide Buttom";
    public static final String LIFE_SEND_CONTENT = "Life Send Content";
    public static final String MOB_POLICY_EN = "https://www.mob.com/about/policy/en";
    public static final String MOB_POLICY_CN = "https://www.mob.com/about/policy";

    //友盟
    public static final String UM_APP_KEY = "YOUR_UMENG_APP_KEY";
}
