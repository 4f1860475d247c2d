package com.belsato.hapseemate.callback;

/**
 * What a row of the older live view's camera list asks the live view to do with its channel.
 */
public interface RealLiveCallback {
    void onCameraSelected(int ch, String did, byte state, String oldname);

    void onCameraRename(String name, int ch, int index);

    void onCameraSetting(int ch, String did, String name);

    void onCameraDelete(int ch, String did);
}
