// Stand-in for the QQ connect SDK (com.tencent.tauth): the listener of a QQ sign-in.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onCancel();
}
