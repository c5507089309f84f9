package com.ss.baselib.base.stat.bean;

/**
 * The server's answer: a code (20000 for success) and its content as JSON text.
 */
public class ResponseDTO {
    public static final int SUCCESS_CODE = 20000;

    private int code;
    private String content;

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public boolean isSuccess() {
        return code == SUCCESS_CODE;
    }
}
