package com.belsato.hapseemate.ui.old.index;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

/**
 * A row of an indexed list: its index letter (A to Z, else "#") comes from getTarget(), read as
 * pinyin when it is Chinese.
 */
public abstract class BaseIndexPinyinBean {

    public abstract String getTarget();

    public boolean isNeedToPinyin() {
        return true;
    }

    public boolean isShowSuspension() {
        return true;
    }

    public String getBaseIndexTag() {
        String target = getTarget();
        if (target == null || target.isEmpty()) {
            return "#";
        }
        if (isNeedToPinyin() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            target = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(target);
        }
        String tag = target.substring(0, 1).toUpperCase(Locale.ENGLISH);
        return tag.matches("[A-Z]") ? tag : "#";
    }
}
