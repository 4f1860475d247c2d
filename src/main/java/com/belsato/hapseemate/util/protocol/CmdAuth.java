package com.belsato.hapseemate.util.protocol;

import com.belsato.hapseemate.util.ToastUtil;

/**
 * The older live view's name for the sign-in payload (command 16).
 */
public final class CmdAuth {

    private CmdAuth() {
    }

    public static byte[] build(byte[] password) {
        return ToastUtil.CmdAuth.build(password);
    }
}
