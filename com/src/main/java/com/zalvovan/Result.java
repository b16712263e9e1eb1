package com.zalvovan;

/**
 * The outcome of an SDK request: a code (0 is success) and a message.
 */
public class Result {

    /**
     * The code of a successful request.
     */
    public static final int SUCCESS = 0;

    /**
     * The domain that every SDK result carries.
     */
    public static final String DOMAIN = "ZalvovanS";

    private int code;
    private String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return DOMAIN;
    }

    public boolean isSuccess() {
        return SUCCESS == code;
    }

    @Override
    public String toString() {
        return "Result{domain=" + getDomain() + ",code=" + code + ",message=" + message + "}";
    }
}
