/*
 * Immutable code and body; besides HTTP statuses, the code may be 0 for an accepted login, 3001 or
 * 3018 with null content, or -1 with an I/O error message.
 */
package com.dalraria.entity;

/**
 * A server answer: the HTTP status (or an AuthStatus value) and the body.
 */
public class ResponseResult {

    private final int code;

    private final String content;

    public ResponseResult(int code, String content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "ResponseResult{code=" + code + ", content=" + content + "}";
    }
}
