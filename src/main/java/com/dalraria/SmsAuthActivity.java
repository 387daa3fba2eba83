/*
 * Runs the SMS step of a two-factor login. The screen reads the login context from the launching
 * intent, lets the user request a code and submit it, and then acts on the result. Requesting a
 * code calls ApiClient.sendVerificationCode with the shared handler, so MessageCallback turns the
 * reply into toasts. Meanwhile a 60-second CodeCountDownTimer relabels the send link, and
 * resetSendButton unlocks it again. Submitting calls ApiClient.authenticate with this activity as
 * the listener, so onAuthResult either stores the token and opens the next screen, or reports
 * failure through setResult or the handler. The switch button returns the whole context to the
 * caller for authenticator entry.
 */
package com.dalraria;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.account.AppFlags;
import app.account.callback.AuthResultListener;
import app.account.callback.PwdRuleCallback;
import app.account.util.ApiClient;
import app.account.util.ErrorToaster;
import app.account.util.Logger;
import app.common.AppUtils;
import core.prefs.PrefUtils;

import com.dalraria.entity.AuthMethod;
import com.dalraria.entity.FirstPwdRuleArr;
import com.dalraria.entity.ResponseResult;
import com.dalraria.enums.AuthStatus;
import com.dalraria.enums.AuthStep;
import com.dalraria.enums.LoginUIStyle;
import com.dalraria.view.LoadingButton;
import com.optwan.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registers itself as the AuthResultListener in the authenticate call, so every verification
 * outcome arrives in onAuthResult.
 */
public class SmsAuthActivity extends BaseActivity implements AuthResultListener {
    public EditText codeInput;
    public TextView sendCodeView;
    public LoadingButton verifyButton;
    public CodeCountDownTimer countDownTimer;
    public String phoneNumber = "";
    public String autoLogin = "";
    public String customerId;
    public String username;
    public String password;
    public String url;
    public String middleToken;
    /**
     * Guards against duplicate sends. The send click clears it, and resetSendButton sets it back
     * when a send fails or when the countdown finishes.
     */
    public boolean sendEnabled = true;

    public String otpMiddleToken;
    public String autoLoginOut;
    public String otpUser = "";
    public String thirdPartyUser = "";
    public String oauth2 = "";

    /**
     * Handles every message posted to handler, from both the send-code request and onAuthResult.
     * It returns true for every message, so no further handling happens.
     */
    public class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // 12288: result of the send-code request
            if (msg.what == 12288) {
                Bundle bundle = msg.getData();
                int code = bundle.getInt("code");
                String content = bundle.getString("content");
                // A send-code request succeeds on 200, unlike verification in onAuthResult, which
                // treats 0 as success.
                if (code == 200) {
                    Logger.info(getString(R.string.get_sms_success));
                    ErrorToaster.showSuccess(SmsAuthActivity.this, R.string.sms_success);

                } else {
                    // Stops the countdown and unlocks the link, so the user can ask for a new code
                    // at once instead of waiting out the 60 seconds.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();

                    }
                    resetSendButton(SmsAuthActivity.this);
                    // Text from the server takes priority over the generic messages chosen by
                    // status code.
                    if (content != null && !content.isEmpty()) {
                        Logger.error(getString(R.string.request_sms_result) + content);

                        ErrorToaster.showErrorText(SmsAuthActivity.this, content);
                    } else if (code == AuthStatus.TIMEOUT.getValue()) {
                        ErrorToaster.showError(SmsAuthActivity.this, R.string.error_3001_conn_timeout);
                    } else if (code == AuthStatus.JSONERROR.getValue()) {
                        ErrorToaster.showError(SmsAuthActivity.this, R.string.error_3008_parse_json);
                    } else {
                        String errorMessage = SmsAuthActivity.this.getResources().getString(R.string.error_3007_unknow_error);
                        // The format string receives the status code and an empty second argument.
                        ErrorToaster.showErrorText(SmsAuthActivity.this, String.format(errorMessage, code, ""));
                    }

                }
            } else if (msg.what == 12289) {
                // SMS verification failed
                ErrorToaster.showError(SmsAuthActivity.this, R.string.SMS_failed);
            } else if (msg.what == 12290) {
                // connection timeout
                ErrorToaster.showError(SmsAuthActivity.this, R.string.error_3001_conn_timeout);
            } else if (msg.what == 12291) {
                // error text returned by the server
                Bundle data = msg.getData();
                // The text comes from the bundle that onAuthResult fills with either the server
                // content or the JSON-parse fallback message.
                ErrorToaster.showErrorText(SmsAuthActivity.this, data.getString("info"));
            }
            return true;
        }
    }
    /**
     * Uses Handler(Callback), which binds to the looper of the thread that builds the activity.
     * Messages posted from network callbacks are therefore handled on that thread.
     */
    public final Handler handler = new Handler(new MessageCallback());
    public String otpkey ="";
    public String identityProvider ="";
    /**
     * These default to empty strings so that the contains and isEmpty checks further down have a
     * value when the extra is missing.
     */
    public String default2FAMethod ="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_auth);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Each field is overwritten only when its extra exists, so a missing extra keeps the field
        // default: an empty string or null.
        Intent intent = getIntent();
        if (intent != null) {

            if (intent.hasExtra("phoneNum")) {
                phoneNumber = intent.getStringExtra("phoneNum");
            }
            if (intent.hasExtra("customerId")) {
                customerId = intent.getStringExtra("customerId");
            }
            if (intent.hasExtra("username")) {
                username = intent.getStringExtra("username");
            }
            if (intent.hasExtra("url")) {
                url = intent.getStringExtra("url");
            }
            if (intent.hasExtra("password")) {
                password = intent.getStringExtra("password");
            }
            if (intent.hasExtra("middleToken")) {
                middleToken = intent.getStringExtra("middleToken");
            }
            if (intent.hasExtra("autoLogin")) {
                autoLogin = intent.getStringExtra("autoLogin");
            }

            if (intent.hasExtra("otpMiddleToken")) {
                otpMiddleToken = intent.getStringExtra("otpMiddleToken");
            }
            if (intent.hasExtra("autoLoginOut")) {
                autoLoginOut = intent.getStringExtra("autoLoginOut");
            }
            if (intent.hasExtra("otpUser")) {
                otpUser = intent.getStringExtra("otpUser");
            }

            if (intent.hasExtra("thirdPartyUser")) {
                thirdPartyUser = intent.getStringExtra("thirdPartyUser");
            }

            if (intent.hasExtra("oauth2")) {
                oauth2 = intent.getStringExtra("oauth2");
            }

            if (intent.hasExtra("identityProvider")) {
                identityProvider = intent.getStringExtra("identityProvider");
            }
            if (intent.hasExtra("otpkey")) {
                otpkey = intent.getStringExtra("otpkey");
            }
            if (intent.hasExtra("default2FAMethod")) {
                default2FAMethod = intent.getStringExtra("default2FAMethod");
            }

        }

        codeInput = findViewById(R.id.editAuthCodeP);
        TextView phoneTv = findViewById(R.id.verify_type_tv);
        phoneTv.setText(phoneNumber);
        verifyButton = findViewById(R.id.sms_verify);
        verifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps while an authentication request is in flight. onAuthResult or the
                // up button clears the loading state.
                if (verifyButton.loading) {
                    return;
                }
                String sms = AppUtils.getText(codeInput);

                // An empty code is rejected locally, and nothing is sent.
                if (sms.length() <= 0) {
                    ErrorToaster.showError(SmsAuthActivity.this, R.string.input_sms_code);

                } else {
                    verifyButton.startLoading();
                    PrefUtils.putString("OTPTOKEN", "0");
                    ApiClient apiClient = new ApiClient(SmsAuthActivity.this);
                    // The customer id for verification comes from the CUSTOMERIDSTR preference,
                    // not from the customerId extra.
                    String customerIdStr = PrefUtils.getString("CUSTOMERIDSTR","");
                    // Passing this activity as the listener routes the outcome to onAuthResult,
                    // together with the typed SMS code.
                    apiClient.authenticate(customerIdStr, password, username, url, null, SmsAuthActivity.this, sms, "", true, LoginUIStyle.USERNAME_UI,true,null,null,null,null,null);
                }
            }
        });
        sendCodeView = findViewById(R.id.sendcodeP);
        sendCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug("sms click send");
                if (!sendEnabled) {
                    return;
                }
                // The link is locked before the request is made, so quick repeated taps cannot
                // send twice.
                sendEnabled = false;
                sendCodeView.setClickable(false);
                sendCodeView.setTextColor(Color.GRAY);


                // Builds the send URL from the auth URL by replacing its last path segment. For
                // example, "a/b/auth" becomes "a/b/verification/send". A URL with no slash is used
                // unchanged.
                if (!TextUtils.isEmpty(url)) {
                    String sendCodeUrl = "";
                    int last = url.lastIndexOf("/");
                    if (last != -1) {
                        sendCodeUrl = url.substring(0, last);
                        sendCodeUrl = sendCodeUrl + "/verification/send";
                    } else {
                        sendCodeUrl = url;
                    }

                    ApiClient apiClient = new ApiClient(getApplicationContext());
                    // customerId must hold a decimal integer, because Integer.parseInt throws
                    // NumberFormatException on null or non-numeric text. The handler passed in is
                    // how the reply reaches MessageCallback.
                    apiClient.sendVerificationCode(sendCodeUrl, Integer.parseInt(customerId), username, phoneNumber, true, middleToken, "", handler, null,true);
                    // Runs 60000 ms in 1000 ms ticks. The timer starts as soon as the request is
                    // made, not when the reply comes back, so a failed reply has to cancel it in
                    // MessageCallback.
                    countDownTimer = new CodeCountDownTimer(60000, 1000);
                    countDownTimer.start();
                } else {
                    ErrorToaster.showError(SmsAuthActivity.this, R.string.error_3009_login_again);
                }
            }
        });

        //otp
        Button otpbt =findViewById(R.id.switchOtp);
        // Uses a substring match on default2FAMethod. INVISIBLE hides the button but keeps its
        // layout space.
        if (default2FAMethod.contains("authenticator")){
            otpbt.setVisibility(View.VISIBLE);
        }else{
            otpbt.setVisibility(View.INVISIBLE);
        }
        otpbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not start a new screen. The intent is handed back as this activity's
                // result, and the caller reads switchOTP "1". Note that otpUser goes out as "user"
                // and username as "smsUser".
                Intent intent = new Intent();
                intent.putExtra("switchOTP", "1");
                intent.putExtra("otpMiddleToken", otpMiddleToken);
                intent.putExtra("autoLoginOut", autoLoginOut);
                intent.putExtra("autoLogin", autoLogin);

                intent.putExtra("user", otpUser);
                intent.putExtra("password", password);
                intent.putExtra("url", url);
                intent.putExtra("customerId", customerId);
                intent.putExtra("thirdPartyUser", thirdPartyUser);
                intent.putExtra("oauth2", oauth2);
                intent.putExtra("identityProvider", identityProvider);
                intent.putExtra("phoneNum", phoneNumber);
                intent.putExtra("smsUser", username);
                intent.putExtra("middleToken", middleToken);
                intent.putExtra("default2FAMethod", default2FAMethod);

                // otpkey is forwarded only when it is non-empty. Otherwise hiddenLostPhone is set
                // to false instead.
                if (!otpkey.isEmpty()) {
                    intent.putExtra("otpkey", otpkey);
                }else{
                    intent.putExtra("hiddenLostPhone", false);
                }
                setResult(RESULT_OK,intent);
                finish();
            }
        });

    }

    /**
     * Undoes exactly what the send click changed: clickability, grey color, label and the
     * sendEnabled flag. It is called from the send-failure branch and from the timer's onFinish.
     */
    public static void resetSendButton(SmsAuthActivity activity) {
        activity.sendCodeView.setClickable(true);
        activity.sendCodeView.setTextColor(activity.getResources().getColor(R.color.mainColor));
        activity.sendCodeView.setText(R.string.send_code);
        activity.sendEnabled = true;
    }

    @Override
    public void onAuthResult(AuthStep step, AuthMethod method, ResponseResult resDto, String customerId, String password, String username, String url, String sn) {
        // Loading stops before the outcome is examined, so the verify button works again whatever
        // happens next.
        if (verifyButton.loading) {
            verifyButton.stopLoading();
        }
        // The message starts as 12289 (verification failed). Later branches change what only for
        // timeout and server-text cases.
        Message msg = new Message();
        msg.what = 12289;
        Logger.debug("sms doWithAuthResult resDto:" + resDto);
        int statusCode = resDto.getCode();
        String content = resDto.getContent();
        if (statusCode == 0) {
            Logger.info(getString(R.string.sms_verify_success));
            try {
                // If the content is not a JSON object, the cast throws ClassCastException. Like
                // any other parse exception, the catch below handles it as a verification failure.
                JSONObject json = (JSONObject) new JSONTokener(content).nextValue();
                // A zero status counts as success only when the response carries the
                // X-LW-AUTH-HEADER token key. Otherwise the failure message is posted.
                if (json.has("X-LW-AUTH-HEADER")) {

                    // Defaults apply when the server leaves these fields out: no reset is needed
                    // and both reasons are empty.
                    boolean needResetPassword = false;
                    String needResetPasswordReasonCn = "";
                    String needResetPasswordReasonEn = "";
                    if (json.has("needResetPassword")) {
                        needResetPassword = json.getBoolean("needResetPassword");
                        Logger.debug("return needResetPassword");
                        if (json.has("needResetPasswordReasonCn")) {
                            needResetPasswordReasonCn = json.getString("needResetPasswordReasonCn");
                        }
                        if (json.has("needResetPasswordReasonEn")) {
                            needResetPasswordReasonEn = json.getString("needResetPasswordReasonEn");
                        }

                    } else {
                        Logger.debug("no-return needResetPassword");
                    }
                    Logger.debug("needResetPassword:" + needResetPassword);
                    if (needResetPassword) {

                        // On the reset path only AUTHURL and TOKEN are saved before the rule
                        // request. The full credential set is saved only on the normal login path
                        // below.
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("AUTHURL", url);
                        param.put("TOKEN", json.getString("X-LW-AUTH-HEADER"));
                        PrefUtils.putAll(param);
                        Logger.debug("begin req pwd rule");
                        ApiClient apiClient = new ApiClient(this);
                        // Copies the reasons into effectively final locals so the anonymous
                        // callback can capture them.
                        String finalNeedResetPasswordReasonCn = needResetPasswordReasonCn;
                        String finalNeedResetPasswordReasonEn = needResetPasswordReasonEn;
                        apiClient.requestPwdRule(url, customerId, new PwdRuleCallback() {
                            @Override
                            public void onPwdRule(FirstPwdRuleArr pwdRule, int isEn, String message) {
                                // The rule callback may arrive on another thread, so it switches
                                // to the UI thread before starting the password-change screen.
                                SmsAuthActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Logger.debug("cryptographicRule pwdRule:" + pwdRule);

                                        Intent intent = new Intent();
                                        intent.setClass(SmsAuthActivity.this, FirstLoginCPActivity.class);
                                        intent.putExtra("ChangePWDType", "1");
                                        intent.putExtra("pwdRule", pwdRule);
                                        intent.putExtra("needResetPasswordReasonCn", finalNeedResetPasswordReasonCn);
                                        intent.putExtra("needResetPasswordReasonEn", finalNeedResetPasswordReasonEn);
                                        // Starts the password-change screen with request code
                                        // 10006 and closes this screen right away.
                                        startActivityForResult(intent, 10006);
                                        finish();
                                    }
                                });
                            }
                        });
                    } else {
                        Logger.info(getString(R.string.user_login, username));
                        Map<String, String> param = new HashMap<String, String>();
                        // allowChangePass defaults to true when absent and is stored as "1" or
                        // "0".
                        boolean allowChange = true;
                        if (json.has("allowChangePass")) {
                            allowChange = json.getBoolean("allowChangePass");
                        }
                        param.put("allowChangePass", allowChange ? "1" : "0");
                        param.put("USERNAME", username);
                        param.put("PASSWORD", password);
                        param.put("CUSTOMERID", customerId);
                        param.put("AUTHURL", url);
                        param.put("TOKEN", json.getString("X-LW-AUTH-HEADER"));
                        param.put("AUTOLOGIN", autoLogin);
                        // sn comes from the callback argument, not from any field.
                        param.put("SN", sn);
                        param.put("OUTERAUTH", "0");
                        PrefUtils.putAll(param);
                        Intent intent = new Intent();
                        // AppFlags.appexEnabled decides which main screen opens.
                        if (AppFlags.appexEnabled) {
                            intent.setClass(getApplicationContext(), AppexMainActivity.class);
                        } else {
                            intent.setClass(getApplicationContext(), MainActivity.class);
                        }
                        startActivity(intent);
                        finish();
                        // Also closes the login screen through its static instance, so Back does
                        // not return to it.
                        if (BaseLoginActivity.instance != null) {
                            BaseLoginActivity.instance.finish();
                        }

                    }
                } else {
                    Logger.error(getString(R.string.auth_return) + content);
                    Logger.error(getString(R.string.sms_verify_fail));
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                Logger.error(getString(R.string.auth_return) + content);
                Logger.error(getString(R.string.sms_verify_fail));
                handler.sendMessage(msg);
            }

        } else if (statusCode == AuthStatus.TIMEOUT.getValue()) {
            msg.what = 12290;
            handler.sendMessage(msg);
        } else {
            // Only failures at the USER step are handled here. Failures at any other step match no
            // branch and show nothing.
            if (AuthStep.USER.equals(step)) {
                String info = content;
                // When the content is empty, a JSON-parse message is shown to the user instead.
                if (info == null || info.length() == 0) {
                    info = getResources().getString(R.string.error_3008_parse_json);
                }
                // Clears the typed code so the user can try again.
                codeInput.setText("");
                // a missing response carries no error code
                String checked = content == null ? "" : content;
                boolean mentionsBinding = checked.contains("binding");
                Intent intent = new Intent();
                intent.putExtra("customerId", customerId);
                // These are plain substring checks, tried in order, and the first match wins. For
                // example, content with "401" and "1127" but no "binding" returns code 1127. Each
                // match hands customerId and the code back to the caller.
                if (checked.contains("401") && mentionsBinding) {
                    intent.putExtra("code", "401");
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (checked.contains("1127")) {
                    intent.putExtra("code", "1127");
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (checked.contains("1128")) {
                    intent.putExtra("code", "1128");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Any other failure is shown as a toast with the text in info.
                    msg.what = 12291;
                    Bundle bundle = new Bundle();
                    bundle.putString("info", info);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
                // Logged after every branch of this step, including the ones that have just
                // finished the activity.
                Logger.error(getString(R.string.user_auth_result, statusCode, username, customerId));
                return;
            }
        }
    }

    /**
     * Intentionally empty: this screen does not use state changes.
     */
    @Override
    public void onAuthStateChanged(boolean b) {

    }

    /**
     * Intentionally empty: this screen does not use auth messages.
     */
    @Override
    public void onAuthMessage(String s) {

    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so its ticks do not update views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen without setting a result, so the caller gets
        // RESULT_CANCELED. The method returns true for every item.
        if (item.getItemId() == android.R.id.home) {
            codeInput.setText("");
            if (verifyButton.loading) {
                verifyButton.stopLoading();
            }
            finish();
        }
        return true;
    }

    /**
     * countdown
     */
    public class CodeCountDownTimer extends CountDownTimer {

        /**
         * millisInFuture is the total duration and countDownInterval the tick spacing, both in
         * milliseconds.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Once the countdown ends, the send link works again.
            resetSendButton(SmsAuthActivity.this);
        }

        @Override
        public void onTick(long timeLeft) {
            // Integer division gives whole seconds. For example, 59980 ms becomes 59 and shows the
            // send label with "(59s)". A final tick under 1000 ms gives 0 and is skipped, so the
            // previous label stays until onFinish.
            long left = timeLeft / 1000;
            if (left > 0) {
                StringBuilder title = new StringBuilder(SmsAuthActivity.this.getString(R.string.send_code)).append("(").append(left).append("s)");
                sendCodeView.setText(title);
            }
        }

    }
}
