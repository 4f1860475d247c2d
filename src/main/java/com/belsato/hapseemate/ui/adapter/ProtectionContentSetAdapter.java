package com.belsato.hapseemate.ui.adapter;

import com.belsato.own.md.old.ProContentBean;

import java.util.List;

/**
 * The day being edited in the arming schedule editor; the selected hour is marked.
 */
public class ProtectionContentSetAdapter extends ProtectionContentAdapter {

    public ProtectionContentSetAdapter(List<ProContentBean> data) {
        super(data);
    }
}
