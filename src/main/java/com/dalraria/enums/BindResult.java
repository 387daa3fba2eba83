/*
 * Outcomes of a device bind request, each shown with its own text.
 */
package com.dalraria.enums;

/**
 * BindResultDialog picks its text by ordinal: keep this order.
 */
public enum BindResult {
    SUCCESS,
    FAILED,
    IN_PROCESS,
    DEVICE_DISABLED
}
