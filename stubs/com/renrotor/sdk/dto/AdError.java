// Stand-in for the ad SDK (com.renrotor.sdk) error handed to the app's ad listeners.
package com.renrotor.sdk.dto;

public class AdError {
    private final String code;
    private final String message;

    public AdError(String code, String message) {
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
