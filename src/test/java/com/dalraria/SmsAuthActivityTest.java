/*
 * Drives SmsAuthActivity under Robolectric against a local SignInServer that sends codes and
 * checks logins over HTTP. Each test opens the activity with login extras and the server's login
 * URL, clicks its send and verify views, and uses Wait.until while the request runs off the main
 * thread and its answer is posted back to the main looper. Results are read from toasts, started
 * or result intents, prefs and the server's User fields. setUp gives every test a fresh server
 * holding alice, and tearDown stops it.
 */
package com.dalraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalraria.entity.FirstPwdRuleArr;
import com.optwan.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import core.prefs.PrefUtils;
import signin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class SmsAuthActivityTest {

    private SignInServer server;
    /**
     * Tests set alice's flags before open(), so the server already sees them when the login
     * arrives.
     */
    private SignInServer.User alice;

    @Before
    public void setUp() throws Exception {
        server = new SignInServer();
        alice = server.addUser("alice", "Old-pass1");
        // stored by the login screen before it opens this one
        PrefUtils.putString("CUSTOMERIDSTR", "7");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only username and default2FAMethod vary. The password matches alice's, so the code alone
     * decides the login, and setup() takes the activity to the resumed state.
     */
    private SmsAuthActivity open(String username, String default2FAMethod) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsAuthActivity.class)
                .putExtra("phoneNum", "+1 555 0100").putExtra("customerId", "7").putExtra("username", username)
                .putExtra("password", "Old-pass1").putExtra("url", server.loginUrl()).putExtra("middleToken", "m1")
                .putExtra("autoLogin", "1").putExtra("default2FAMethod", default2FAMethod);
        return Robolectric.buildActivity(SmsAuthActivity.class, intent).setup().get();
    }

    /** Sends a code, reads it as the SMS would show it, and verifies it. */
    private void sendAndVerify(SmsAuthActivity activity) throws InterruptedException {
        activity.sendCodeView.performClick();
        // The server stores the code before it answers. Waiting for the toast as well makes sure
        // the activity has handled that answer before verify is clicked.
        Wait.until(() -> server.lastCode("alice") != null && ShadowToast.getTextOfLatestToast() != null);
        activity.codeInput.setText(server.lastCode("alice"));
        activity.verifyButton.performClick();
        // loading going false marks the login answer as handled. Callers then wait for whatever
        // follows it.
        Wait.until(() -> !activity.verifyButton.loading);
    }

    @Test
    public void verifiedCodeSignsInAndOpensTheMainScreen() throws Exception {
        SmsAuthActivity activity = open("alice", "sms");
        activity.sendCodeView.performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.sms_success), ShadowToast.getTextOfLatestToast());
        // One second of looper time moves the countdown to 59s, and the send view stays disabled
        // until it ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Send code(59s)", activity.sendCodeView.getText().toString());
        assertFalse(activity.sendEnabled);

        activity.codeInput.setText(server.lastCode("alice"));
        activity.verifyButton.performClick();
        // The activity finishes right after starting MainActivity, so isFinishing shows that the
        // login answer was acted on.
        Wait.until(activity::isFinishing);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // A successful login stores the issued token, the user name and the URL that was used.
        assertFalse(PrefUtils.getString("TOKEN", "").isEmpty());
        assertEquals("alice", PrefUtils.getString("USERNAME", ""));
        assertEquals(server.loginUrl(), PrefUtils.getString("AUTHURL", ""));

        // Another sixty seconds of looper time lets the countdown run out even though the activity
        // is finishing, which restores the send view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(activity.sendEnabled);
        assertEquals(activity.getString(R.string.send_code), activity.sendCodeView.getText().toString());
    }

    @Test
    public void refusedCodesAreToldAndNothingStarts() throws Exception {
        SmsAuthActivity activity = open("alice", "sms");
        // An empty code is refused at once with a toast and never enters loading, so no request is
        // made.
        activity.verifyButton.performClick();
        assertEquals(activity.getString(R.string.input_sms_code), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.verifyButton.loading);

        activity.sendCodeView.performClick();
        Wait.until(() -> server.lastCode("alice") != null);
        // The server compares smsCode with the stored code and answers 401 with a message that the
        // activity shows as it stands.
        activity.codeInput.setText("not-the-code");
        activity.verifyButton.performClick();
        Wait.until(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedSendIsToldAndTheSendViewComesBack() throws Exception {
        // "nobody" was never added, so the send request gets 404 "unknown user".
        SmsAuthActivity activity = open("nobody", "sms");
        activity.sendCodeView.performClick();
        // The view is disabled when clicked, before the answer comes. A failed send must enable it
        // again and restore its text.
        assertFalse(activity.sendEnabled);
        Wait.until(() -> "unknown user".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.sendEnabled);
        assertEquals(activity.getString(R.string.send_code), activity.sendCodeView.getText().toString());
    }

    @Test
    public void unboundDeviceGoesBackToTheCallerWithCode401() throws Exception {
        // alice has no bound devices, so the login gets 401 "this device needs binding". The
        // activity hands back code "401" to its caller instead of starting a screen.
        alice.needsBinding = true;
        SmsAuthActivity activity = open("alice", "sms");
        sendAndVerify(activity);
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("401", shadowOf(activity).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void expiredPasswordIsChangedOnTheFirstLoginScreen() throws Exception {
        alice.needResetPassword = true;
        // The rule and the expiry reason can only reach the started intent through the server's
        // answers.
        server.addRule("^.{8,}$", "At least 8 characters");
        SmsAuthActivity activity = open("alice", "sms");
        sendAndVerify(activity);
        // peek leaves the intent queued for the getNextStartedActivity call that follows.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstLoginCPActivity.class.getName(), started.getComponent().getClassName());
        FirstPwdRuleArr rules = (FirstPwdRuleArr) started.getSerializableExtra("pwdRule");
        assertEquals("At least 8 characters", rules.getRuleArr().get(0).getClientName());
        assertEquals("Your password has expired", started.getStringExtra("needResetPasswordReasonEn"));

        // the login screen stored the customer id before this flow
        PrefUtils.putString("CUSTOMERID", "7");
        // The change screen is built from the same intent, so it receives the rules and reason the
        // login produced.
        FirstLoginCPActivity change = Robolectric.buildActivity(FirstLoginCPActivity.class, started).setup().get();
        change.oldPasswordEdit.setText("Old-pass1");
        change.newPasswordEdit.setText("New-pass2");
        change.submitButton.performClick();
        Wait.until(change::isFinishing);
        // The server changes the password only for a known token and a matching old password. This
        // shows the token from the SMS login was carried over.
        assertEquals("New-pass2", alice.password);
    }

    @Test
    public void authenticatorSwitchAndUpArrowCloseTheScreen() {
        SmsAuthActivity sms = open("alice", "sms");
        // With "sms" as the only method, the switch to the authenticator stays hidden.
        assertNotEquals(View.VISIBLE, sms.findViewById(R.id.switchOtp).getVisibility());
        sms.codeInput.setText("123");
        // The home arrow clears the typed code and closes the screen.
        sms.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("", sms.codeInput.getText().toString());
        assertTrue(sms.isFinishing());

        // When "authenticator" is listed, the switch is shown. Clicking it returns switchOTP "1"
        // with the user to the caller.
        SmsAuthActivity otp = open("alice", "sms,authenticator");
        View switchOtp = otp.findViewById(R.id.switchOtp);
        assertEquals(View.VISIBLE, switchOtp.getVisibility());
        switchOtp.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        assertEquals("1", shadowOf(otp).getResultIntent().getStringExtra("switchOTP"));
        assertEquals("alice", shadowOf(otp).getResultIntent().getStringExtra("smsUser"));
        assertTrue(otp.isFinishing());
    }
}
