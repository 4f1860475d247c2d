// Stand-in for the cptr pull-to-refresh library (com.chanven.lib.cptr): what runs when a refresh begins.
package com.chanven.lib.cptr;

public interface PtrHandler {
    void onRefreshBegin(PtrFrameLayout frame);
}
