/*
 * Maps the device's first locale to an integer language code from TYPE and a region code from
 * PLACE. Each result is computed lazily on first use and then cached, so locale changes after that
 * point are not picked up. The language code drives the string tag used for network requests, a
 * word-replacement flag for four languages, and the Chinese, Traditional Chinese and English
 * checks. The region checks read the locale country separately, so language and region can
 * disagree.
 */
package com.belsato.own.box

import android.os.Build
import com.belsato.own.app.App
import java.util.Locale

/***
 * 功能介绍：语言与区域判断
 */
object LanguageBox {

    //如果地区里面需要对极少部分词语替换
    @JvmStatic
    fun onTextFilter(): Boolean{
        // True only for Russian, Indonesian, Portuguese and Spanish.
        when(language){
            TYPE.俄语,TYPE.印尼,TYPE.葡萄牙,TYPE.西班牙 ->{
                return true
            }
            else ->{
                return false
            }
        }
    }

    //主要用于app根据本地手机语言设置程序语言
    private fun onCheck(): Int{
        // API 24 and up read the first entry of the locale list, and older versions read the
        // single configuration locale.
        val currentLanguage: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            App.now().resources.configuration.locales[0].language
        } else {
            App.now().resources.configuration.locale.language
        }
        val currentCountry: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            App.now().resources.configuration.locales[0].country
        } else {
            App.now().resources.configuration.locale.country
        }
        // Chinese is split by country. zh with TW, HK or MO in any letter case gives Traditional,
        // and any other country, including an empty one, gives Simplified.
        if (currentLanguage == Locale("zh").language) {
            return if (currentCountry.equals("TW", true) || currentCountry.equals("HK", true) || currentCountry.equals("MO", true)) TYPE.繁体 else TYPE.简体
        } else if(currentLanguage == Locale("zh-rTW").language || currentLanguage == Locale("zh-rHK").language || currentLanguage == Locale("zh-rMO").language ||
            currentLanguage == Locale("TW").language || currentLanguage == Locale("tw").language || currentLanguage == Locale("HK").language || currentLanguage == Locale("hk").language || currentLanguage == Locale("MO").language || currentLanguage == Locale("mo").language){
            return  TYPE.繁体
        }else if (currentLanguage == Locale("en").language) {
            return TYPE.英文
        } else if (currentLanguage == Locale("ru").language) {
            return TYPE.俄语
        } else if (currentLanguage == Locale("de").language) {
            return TYPE.德文
        } else if (currentLanguage == Locale("tr").language) {
            return TYPE.土耳其
        } else if (currentLanguage == Locale("es").language) {
            return TYPE.西班牙
        } else if (currentLanguage == Locale("pt").language) {
            return TYPE.葡萄牙
        } else if (currentLanguage == Locale("vi").language) {
            return TYPE.越南
        } else if (currentLanguage == Locale("in").language) {
            // Java's Locale reports Indonesian with the legacy code in, so matching in covers
            // devices set to Indonesian.
            return TYPE.印尼
        }
        // Any language not listed, French for example, falls back to English.
        return TYPE.英文
    }

    //当前语言类型
    val language by lazy {
        onCheck()
    }

    //主要用于网络请求的时候类型
    @JvmStatic
    fun onCheckForString(): String{
        // Both Chinese variants send ch rather than zh, and the else branch only catches values
        // outside TYPE.
        val language_string = when(language){
            TYPE.简体,TYPE.繁体 ->{
                "ch"
            }
            TYPE.英文 ->{
                "en"
            }
            TYPE.俄语 ->{
                "ru"
            }
            TYPE.德文 ->{
                "de"
            }
            TYPE.土耳其 ->{
                "tr"
            }
            TYPE.西班牙 ->{
                "es"
            }
            TYPE.葡萄牙 ->{
                "pt"
            }
            TYPE.越南 ->{
                "vi"
            }
            TYPE.印尼 ->{
                "in"
            }
            else ->{
                "en"
            }
        }
        return language_string
    }

    /*
    判断是否是中文
     */
    private fun onFilter(): Boolean {
        return language == TYPE.简体 || language == TYPE.繁体
    }

    /**
     * Cached the first time isChina is called, from the already cached language.
     */
    private val china by lazy {
        onFilter()
    }

    @JvmStatic
    fun isChina(): Boolean = china

    //判断是否是繁体
    private fun onComplexFilter(): Boolean {
        return language == TYPE.繁体
    }

    @JvmStatic
    val isComplexChina by lazy {
        onComplexFilter()
    }

    //判断是否是英文
    private fun onEnglishFilter(): Boolean {
        return language == TYPE.英文
    }

    @JvmStatic
    val isEnglish by lazy {
        onEnglishFilter()
    }

    //主要用于app根据本地手机区域设置
    private fun onPlace(): Int{
        // Country codes are matched in every letter case, ZH is counted as mainland, and an empty
        // country gives other.
        val place: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            App.now().resources.configuration.locales[0].country
        } else {
            App.now().resources.configuration.locale.country
        }
        return if(place != null){
            when(place){
                "CN","Cn","cN","cn","ZH","Zh","zH","zh" ->{
                    PLACE.内地
                }
                "HK","Hk","hK","hk" ->{
                    PLACE.香港
                }
                "MO","Mo","mO","mo" ->{
                    PLACE.澳门
                }
                "TW","Tw","tW","tw" ->{
                    PLACE.台湾
                }
                else ->{
                    PLACE.其他
                }
            }
        }else{
            PLACE.其他
        }
    }

    //当前国家位置
    private val placeValue by lazy {
        onPlace()
    }

    @JvmStatic
    fun getPlace(): Int = placeValue


    /*
    区域判断：通过手机所在区域判断是否为中国内地
     */
    private fun onFilterForPhone(): Boolean {
        // Unlike isChina, this reads the country rather than the language, so an English-language
        // phone set to CN returns true.
        val place: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            App.now().resources.configuration.locales[0].country
        } else {
            App.now().resources.configuration.locale.country
        }

        if(place != null){
            return place == "CN" || place == "Cn" || place == "ZH" || place == "Zh" || place == "cN" || place == "cn" || place == "zH" || place == "zh"
        }else{
            return false
        }
    }

    @JvmStatic
    val isChinaForPhone by lazy {
        onFilterForPhone()
    }

    /**
     * Plain Int constants rather than an enum, so the when expressions over language need an else
     * branch.
     */
    object TYPE{
        //当前语言选项
        const val 简体 = 0
        const val 繁体 = 1
        const val 英文 = 2
        const val 俄语 = 3
        const val 德文 = 4
        const val 土耳其 = 5
        const val 西班牙 = 6
        const val 葡萄牙 = 7
        const val 越南 = 8
        const val 印尼 = 9
    }

    /**
     * Region codes returned by getPlace, with every unlisted country giving 其他.
     */
    object PLACE{
        //当前区域位置
        const val 内地 = 0
        const val 香港 = 1
        const val 澳门 = 2
        const val 台湾 = 3
        const val 其他 = 4
    }
}
