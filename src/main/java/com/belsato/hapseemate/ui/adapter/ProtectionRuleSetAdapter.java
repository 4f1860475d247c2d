package com.belsato.hapseemate.ui.adapter;

import com.belsato.own.md.old.ProRuleBean;

import java.util.List;

/**
 * The hour column of the arming schedule editor, with the editor's row layouts.
 */
public class ProtectionRuleSetAdapter extends ProtectionRuleAdapter {

    public ProtectionRuleSetAdapter(int headerLayout, int itemLayout, List<ProRuleBean> data) {
        super(headerLayout, itemLayout, data);
    }
}
