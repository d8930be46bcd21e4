/*
 * Holds the server's code, msg and data reply; getMessage returns the msg field, and only code 1
 * counts as success.
 */
package com.jy.jingyan.http.model;

/**
 * 统一接口数据结构：服务器返回的 {code, msg, data}
 */
public class HttpData<T> {

    /** 返回码，1 为成功 */
    private int code;
    /** 提示语 */
    private String msg;
    /** 数据 */
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isRequestSucceed() {
        return code == 1;
    }
}
