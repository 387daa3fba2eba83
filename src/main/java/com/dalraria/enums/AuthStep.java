/*
 * Login steps; ApiClient.authenticate reports every result as USER.
 */
package com.dalraria.enums;

public enum AuthStep {
    USER
}
