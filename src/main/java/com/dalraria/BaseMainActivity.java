/*
 * Base of the main screens; ChangePassTask stores the prompt it shows in changePassDialog.
 */
package com.dalraria;

import app.account.ChangePassPromptDialog;

public abstract class BaseMainActivity extends BaseActivity {

    /**
     * The password-changed prompt currently shown over this activity, if any.
     */
    public ChangePassPromptDialog changePassDialog;
}
