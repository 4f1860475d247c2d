// Stand-in for the cptr pull-to-refresh library (com.chanven.lib.cptr): the handler base under the obfuscated name one caller uses (a = onRefreshBegin).
package com.chanven.lib.cptr;

public abstract class a_2 implements PtrHandler {

    public abstract void a(PtrFrameLayout frame);

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        a(frame);
    }
}
