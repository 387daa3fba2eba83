package com.dalraria;

/**
 * The main screen of the appex flavour, chosen when AppFlags.appexEnabled is set.
 */
public class AppexMainActivity extends MainActivity {
}
