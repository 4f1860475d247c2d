// Stand-in for the ad SDK (com.renrotor.sdk) source picker: the source at the index, the rest as fallbacks.
package com.renrotor.sdk;

import android.app.Activity;

import com.renrotor.sdk.dto.AdItem;
import com.renrotor.sdk.dto.SourceVO;

import java.util.ArrayList;

class SourceSelector {

    static boolean isIndexInvalid(AdItem item, int index) {
        return index < 0 || index >= item.getAdSource().size();
    }

    static SourceVO select(AdItem item, int index, Activity activity) {
        return isIndexInvalid(item, index) ? null : item.getAdSource().get(index);
    }

    static ArrayList<SourceVO> buildQueue(AdItem item, SourceVO current) {
        return new ArrayList<>(item.getAdSource());
    }
}
