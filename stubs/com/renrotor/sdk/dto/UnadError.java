// Stand-in for the ad SDK (com.renrotor.sdk) error with a code and a message.
package com.renrotor.sdk.dto;

public class UnadError {
    private final String code;
    private final String message;

    public UnadError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
