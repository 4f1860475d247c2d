package com.ixrelor.ipcam.lib.intface;

import android.view.View;

/**
 * Callbacks to a playback screen: a view clicked, the record ended.
 */
public interface b extends PlayRecodeInterface {
    void a(View view, String content);

    void a();

    @Override
    default void onPlayRecodeEnd() {
        a();
    }
}
