/*
 * Robolectric tests of the two password-change screens against a SignInServer user alice. They
 * cover server rules gating submit, the reset screen's 64-character limit, the field checks and
 * clear buttons, and refusals. setUp stores what the login screens would, so submit has a URL, a
 * customer id and a token. Success is judged by alice's password on the server and by the screen
 * finishing.
 */
package com.dalraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalraria.entity.FirstPwdRuleArr;
import com.dalraria.entity.FirstPwdRuleDto;
import com.optwan.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import core.prefs.PrefUtils;
import signin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

    private SignInServer server;
    private SignInServer.User alice;

    @Before
    public void setUp() throws Exception {
        server = new SignInServer();
        alice = server.addUser("alice", "Old-pass1");
        // what the login screens store before a password change
        PrefUtils.putString("AUTHURL", server.loginUrl());
        PrefUtils.putString("CUSTOMERID", "7");
        // A live token, so the change request is accepted unless a test blanks it.
        PrefUtils.putString("TOKEN", server.issueToken("alice"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens a screen with the English expired-password reason; pwdRule is attached only when rules
     * are given, so a call without them leaves hasPwdRules false.
     */
    private static <T extends FirstLoginCPActivity> T open(Class<T> screen, FirstPwdRuleDto... rules) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ChangePWDType", "1")
                .putExtra("needResetPasswordReasonEn", "Your password has expired");
        if (rules.length > 0) {
            intent.putExtra("pwdRule", new FirstPwdRuleArr(new ArrayList<>(Arrays.asList(rules))));
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String repeat(int n) {
        // new char[n] holds n '\0' chars and each is replaced, so repeat(3) is "aaa".
        return new String(new char[n]).replace('\0', 'a');
    }

    @Test
    public void serverRulesGateTheFirstLoginChange() throws Exception {
        FirstLoginCPActivity screen = open(FirstLoginCPActivity.class,
                new FirstPwdRuleDto("^.{8,}$", "At least 8 characters"),
                new FirstPwdRuleDto("^.*\\d.*$", "At least one digit"));
        // The En reason shows because the test's default locale is not Chinese.
        assertEquals("Your password has expired",
                ((android.widget.TextView) screen.findViewById(R.id.reset_reason)).getText().toString());
        screen.oldPasswordEdit.setText("Old-pass1");
        // "short1" has six characters and fails the first rule, so that rule's text is shown.
        screen.newPasswordEdit.setText("short1");
        assertEquals("At least 8 characters", screen.newPasswordError.getText().toString());
        // Fourteen characters pass the length rule, but there is no digit, so the second rule's
        // text shows.
        screen.newPasswordEdit.setText("no-digits-here");
        assertEquals("At least one digit", screen.newPasswordError.getText().toString());
        assertFalse(screen.submitEnabled);

        // Clicking while submit is off starts no request and leaves the server password unchanged.
        screen.submitButton.performClick();
        assertFalse(screen.submitButton.loading);
        assertEquals("Old-pass1", alice.password);

        // "New-pass2" has nine characters and a digit, so it passes both rules.
        screen.newPasswordEdit.setText("New-pass2");
        assertEquals(View.GONE, screen.newPasswordError.getVisibility());
        assertTrue(screen.submitEnabled);
        screen.submitButton.performClick();
        // The request runs on another thread; the screen finishing shows that
        // onResetPasswordResult saw 200.
        Wait.until(screen::isFinishing);
        assertEquals("New-pass2", alice.password);
        assertEquals(screen.getString(R.string.change_pass_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetScreenKeeps64CharactersAndChangesThePassword() throws Exception {
        ResetPasswordActivity screen = open(ResetPasswordActivity.class);
        screen.oldPasswordEdit.setText("Old-pass1");
        // With no server rules, the reset screen's own check rejects 65 characters and accepts 64.
        screen.newPasswordEdit.setText(repeat(65));
        assertEquals(screen.getString(R.string.error_3006_invalid_password), screen.newPasswordError.getText().toString());
        assertFalse(screen.submitEnabled);
        screen.newPasswordEdit.setText(repeat(64));
        assertTrue(screen.submitEnabled);
        screen.submitButton.performClick();
        Wait.until(screen::isFinishing);
        assertEquals(repeat(64), alice.password);
    }

    @Test
    public void fieldChecksAndClearButtons() {
        FirstLoginCPActivity screen = open(FirstLoginCPActivity.class);
        // Too long for the old-password check; the clear button shows because the field has text.
        screen.oldPasswordEdit.setText(repeat(65));
        assertEquals(screen.getString(R.string.invalid_old_password), screen.oldPasswordError.getText().toString());
        assertEquals(View.VISIBLE, screen.oldPasswordClear.getVisibility());
        screen.oldPasswordClear.performClick();
        assertEquals("", screen.oldPasswordEdit.getText().toString());
        // Clearing fires the watcher again, so the error becomes the required-field text and the
        // clear button hides.
        assertEquals(screen.getString(R.string.require_old_password), screen.oldPasswordError.getText().toString());
        assertEquals(View.GONE, screen.oldPasswordClear.getVisibility());

        screen.newPasswordEdit.setText("x");
        screen.newPasswordClear.performClick();
        assertEquals(screen.getString(R.string.enter_pwd), screen.newPasswordError.getText().toString());
        assertFalse(screen.newPasswordValid);
        assertFalse(screen.submitEnabled);
    }

    @Test
    public void refusalsAreToldAndThePasswordStays() throws Exception {
        String token = PrefUtils.getString("TOKEN", "");
        // Without a token, the click asks for a new login and creates no ApiClient.
        PrefUtils.putString("TOKEN", "");
        FirstLoginCPActivity screen = open(FirstLoginCPActivity.class);
        screen.oldPasswordEdit.setText("Wrong-old1");
        screen.newPasswordEdit.setText("New-pass2");
        screen.submitButton.performClick();
        assertEquals(screen.getString(R.string.error_3009_login_again), ShadowToast.getTextOfLatestToast());
        assertNull(screen.apiClient);

        PrefUtils.putString("TOKEN", token);
        screen.submitButton.performClick();
        // Waiting on loading works because onResetPasswordResult stops it first.
        Wait.until(() -> !screen.submitButton.loading);
        // The server's refusal text is shown as it is, through the non-empty content branch.
        assertEquals("the old password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("Old-pass1", alice.password);
    }
}
