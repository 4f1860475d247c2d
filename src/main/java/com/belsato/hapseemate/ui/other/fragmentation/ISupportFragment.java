package com.belsato.hapseemate.ui.other.fragmentation;

/**
 * A fragment that BaseAC and BaseFM load, start and pop. The host asks the shown fragment first
 * when back is pressed: true means the fragment has handled it.
 */
public interface ISupportFragment {
    boolean onBackPressedSupport();
}
