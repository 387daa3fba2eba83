/*
 * Styles of the login screen; only the username form is defined.
 */
package com.dalraria.enums;

public enum LoginUIStyle {
    USERNAME_UI
}
