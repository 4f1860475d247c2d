package com.belsato.hapseemate.d;

import com.belsato.hapseemate.util.ToastUtil;

/**
 * The older device settings' name for the sign-in payload (command 16) of a device password.
 */
public final class BytesCodec {

    private BytesCodec() {
    }

    public static byte[] encode(byte[] password) {
        return ToastUtil.CmdAuth.encode(password);
    }

    public static byte[] a(byte[] password) {
        return encode(password);
    }
}
