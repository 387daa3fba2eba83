/*
 * Robolectric tests of the binding and prompt dialogs, run against a SignInServer with one user,
 * alice. They cover a bind request end to end, how each failure kind is told, the prompt dialogs'
 * texts and close buttons, and the restart after the password-changed prompt. Each test gets a
 * fresh server and MainActivity, and the server is stopped afterwards.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalraria.MainActivity;
import com.dalraria.Wait;
import com.dalraria.entity.ResponseResult;
import com.dalraria.enums.AuthStatus;
import com.dalraria.enums.BindResult;
import com.optwan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import core.prefs.PrefUtils;
import signin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private SignInServer server;
    private SignInServer.User alice;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = new SignInServer();
        alice = server.addUser("alice", "Old-pass1");
        alice.secret = "s3cret";
        // Stored before the activity is built; the second test blanks AUTHURL to show that a bind
        // request cannot be sent without it.
        PrefUtils.putString("AUTHURL", server.loginUrl());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens a dialog with a request id, checks that its button offers request_association, and
     * clicks it to send; the answer arrives later from another thread.
     */
    private BindShowDialog requestBinding(String secret) {
        BindShowDialog dialog = new BindShowDialog(main, "alice", secret, "req-1");
        dialog.show();
        assertEquals(main.getString(R.string.request_association), dialog.copyButton.getText().toString());
        dialog.copyButton.performClick();
        return dialog;
    }

    @Test
    public void bindRequestBindsTheDevice() throws Exception {
        BindShowDialog dialog = requestBinding("s3cret");
        // The request and its result come back asynchronously, so the test waits for the dialog to
        // close.
        Wait.until(() -> !dialog.isShowing());
        assertTrue(dialog.bindSuccess);
        // The server must now list the device id that PrefUtils keeps for the app.
        assertTrue(alice.devices.contains(PrefUtils.getDeviceId(main)));
    }

    @Test
    public void refusedOrUnsentBindRequestsAreTold() throws Exception {
        BindShowDialog refused = requestBinding("wrong");
        Wait.until(() -> !refused.isShowing());
        assertFalse(refused.bindSuccess);
        // A refusal shows the server's text as it is.
        assertEquals("the bind request was refused: unknown user or secret", ShadowToast.getTextOfLatestToast());
        assertTrue(alice.devices.isEmpty());

        // With AUTHURL blank nothing is sent; the dialog asks for a new login and stays open.
        PrefUtils.putString("AUTHURL", "");
        BindShowDialog unsent = requestBinding("s3cret");
        assertEquals(main.getString(R.string.error_3009_login_again), ShadowToast.getTextOfLatestToast());
        assertTrue(unsent.isShowing());

        // A null request id gives the other mode: the dialog shows the device id line, and its
        // button only confirms and closes.
        BindShowDialog legacy = new BindShowDialog(main, "alice", "s3cret", null);
        legacy.show();
        String deviceLine = ((TextView) legacy.findViewById(R.id.deviceIdInfo)).getText().toString();
        assertTrue(deviceLine.endsWith(":" + PrefUtils.getDeviceId(main)));
        legacy.copyButton.performClick();
        assertTrue(legacy.confirmed);
        assertFalse(legacy.isShowing());
    }

    @Test
    public void bindingFailuresAreToldByKind() {
        BindShowDialog dialog = new BindShowDialog(main, "alice", "s3cret", "req-1");
        // Each row is result code, body and expected toast. 502 shows the upgrading text whatever
        // the body, 403 with a body shows the body, and 500 with an empty body shows the generic
        // error with 500.
        Object[][] cases = {
                {AuthStatus.TIMEOUT.getValue(), null, main.getString(R.string.error_3001_conn_timeout)},
                {AuthStatus.UNKNOWNHOST.getValue(), null, main.getString(R.string.error_3018_cannot_resolve)},
                {502, "Bad gateway", main.getString(R.string.error_3051_orch_upgrading)},
                {403, "refused by the server", "refused by the server"},
                {500, "", main.getString(R.string.error_3007_unknow_error, 500, "")},
        };
        for (Object[] c : cases) {
            // Reopened every round, because each result closes the dialog.
            dialog.show();
            new ApplyBindingResultTask(dialog, new ResponseResult((Integer) c[0], (String) c[1]), main).run();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.bindSuccess);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void promptDialogsShowTheirTextAndClose() {
        // Indexed by ordinal, so the order must match BindResult; the dialog is expected to show
        // the device-disabled text with one word replaced.
        String[] texts = {main.getString(R.string.bind_apply_success), main.getString(R.string.bind_apply_failed),
                main.getString(R.string.bind_process), main.getString(R.string.device_disable).replace("LightWAN", "sita")};
        for (BindResult result : BindResult.values()) {
            BindResultDialog dialog = new BindResultDialog(main, result);
            dialog.show();
            assertEquals(texts[result.ordinal()],
                    ((TextView) dialog.findViewById(R.id.prompt_title_text)).getText().toString());
            // Even ordinals (SUCCESS, IN_PROCESS) close with the confirm button, odd ones with the
            // close image.
            dialog.findViewById(result.ordinal() % 2 == 0 ? R.id.bind_confirm : R.id.image_close).performClick();
            assertFalse(dialog.isShowing());
        }

        BindInstructionDialog instruction = new BindInstructionDialog(main);
        instruction.show();
        instruction.findViewById(R.id.image_close).performClick();
        assertFalse(instruction.isShowing());

        ResetPassDialog reset = new ResetPassDialog(main, R.string.orch_change_pass_sure);
        reset.show();
        assertEquals(main.getString(R.string.orch_change_pass_sure),
                ((TextView) reset.findViewById(R.id.prompt_title_text)).getText().toString());
        reset.findViewById(R.id.btn_sure).performClick();
        assertFalse(reset.isShowing());
    }

    @Test
    public void closingThePasswordChangedPromptRestartsTheMainScreen() {
        PrefUtils.putString("TOKEN", "old-token");
        // Run on the test thread with main as both arguments; it shows the prompt and stores it in
        // changePassDialog.
        new ChangePassTask(main, main).run();
        assertTrue(main.changePassDialog.isShowing());
        assertEquals(main.getString(R.string.orch_change_pass_sure),
                ((TextView) main.changePassDialog.findViewById(R.id.prompt_title_text)).getText().toString());
        main.changePassDialog.findViewById(R.id.btn_change_pass_sure).performClick();
        // Runs what the click posted to the main looper before checking for the restart.
        shadowOf(Looper.getMainLooper()).idle();

        // The restart targets MainActivity with ChangePass "1", and the current activity is not
        // finished.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("1", restart.getStringExtra("ChangePass"));
        assertFalse(main.isFinishing());
        // Building that restart runs MainActivity.onCreate, which blanks TOKEN.
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        assertEquals("", PrefUtils.getString("TOKEN", ""));
    }
}
