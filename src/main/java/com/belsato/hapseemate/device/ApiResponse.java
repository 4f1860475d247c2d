package com.belsato.hapseemate.device;

/**
 * The older server's reply: a code/status/ret with a message and the data it carries.
 */
public class ApiResponse<T> {
    private String code;
    private String status;
    private String ret;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getRet() {
        return ret;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
