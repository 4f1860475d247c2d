package com.belsato.hapseemate;

import com.belsato.own.box.CustomCommand;

/**
 * The older settings hub's names for the dual light payloads: LightCommand sets the mode (33126),
 * StatusCommand asks for it (33124).
 */
public final class CommandCodec {

    private CommandCodec() {
    }

    public static final class LightCommand {
        public static byte[] build(int mode) {
            return CustomCommand.SIoctrlSetdDoubleLightModeReq.createBuff(mode);
        }
    }

    public static final class StatusCommand {
        public static byte[] build(int value) {
            return CustomCommand.SIoctrlGetdDoubleLightModeReq.createBuff(value);
        }
    }
}
