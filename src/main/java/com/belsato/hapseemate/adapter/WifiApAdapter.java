package com.belsato.hapseemate.adapter;

import android.content.Context;

import com.belsato.hapseemate.ui.adapter.old.WifiAdapter;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.List;

/**
 * The older Wi-Fi screen's name for the access point list WifiAdapter.
 */
public class WifiApAdapter extends WifiAdapter {

    public WifiApAdapter(Context context, List<AVIOCTRLDEFs.SWifiAp> list) {
        super(context, list);
    }
}
