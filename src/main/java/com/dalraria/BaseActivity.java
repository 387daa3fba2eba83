/*
 * Common AppCompat base from which both the login and main screens derive.
 */
package com.dalraria;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
