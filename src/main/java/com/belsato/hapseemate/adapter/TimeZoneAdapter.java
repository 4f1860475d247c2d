package com.belsato.hapseemate.adapter;

import android.content.Context;

import com.belsato.hapseemate.ui.adapter.old.SelectTimeZoomAdapter;

import java.util.List;
import java.util.Map;

/**
 * The older time zone screen's name for the time zone list SelectTimeZoomAdapter.
 */
public class TimeZoneAdapter extends SelectTimeZoomAdapter {

    public TimeZoneAdapter(Context context, List<Map<String, String>> list) {
        super(context, list);
    }
}
