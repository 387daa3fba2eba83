/*
 * ApiClient.post returns the TIMEOUT and UNKNOWNHOST values as result codes, and screens compare
 * getValue against them.
 */
package com.dalraria.enums;

/**
 * Client-side failure codes, numbered as the error strings are.
 */
public enum AuthStatus {
    TIMEOUT(3001),
    JSONERROR(3008),
    UNKNOWNHOST(3018);

    private final int value;

    AuthStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
