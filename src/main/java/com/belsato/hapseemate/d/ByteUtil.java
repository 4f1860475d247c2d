package com.belsato.hapseemate.d;

/**
 * The older device settings' name for com.belsato.hapseemate.util.ByteUtil.
 */
public class ByteUtil extends com.belsato.hapseemate.util.ByteUtil {
}
