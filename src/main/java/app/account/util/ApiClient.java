/*
 * Builds JSON bodies from name/value pairs, posts them to the sign-in server and delivers the
 * answers to callers. Each public call packs its fields with form and runs post on a new thread,
 * except bindDevice, which runs on the caller's thread. The ResponseResult then goes to a
 * listener, a Handler, a callback or an activity. post turns timeouts, unknown hosts and other I/O
 * errors into result codes instead of throwing, so callers branch on getCode alone. Calls share no
 * state beyond the main-thread Handler and the stored preferences.
 */
package app.account.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalraria.FirstLoginCPActivity;
import com.dalraria.entity.FirstPwdRuleArr;
import com.dalraria.entity.FirstPwdRuleDto;
import com.dalraria.entity.ResponseResult;
import com.dalraria.enums.AuthStatus;
import com.dalraria.enums.AuthStep;
import com.dalraria.enums.LoginUIStyle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.callback.AuthResultListener;
import app.account.callback.PwdRuleCallback;
import core.prefs.PrefUtils;

/**
 * Talks to the sign-in server: JSON posted over HTTP, the held token in the X-LW-AUTH-HEADER header.
 * Every call runs its request off the main thread.
 */
public class ApiClient {

    /**
     * Public so other code can name the same header; post sets it only for a non-empty token.
     */
    public static final String AUTH_HEADER = "X-LW-AUTH-HEADER";

    /**
     * Used for both the connect and each read, so a server that never answers yields TIMEOUT after
     * about 15 s.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Context context;

    /**
     * Bound to the main looper, so runnables posted from worker threads run on the UI thread,
     * whatever thread built this client.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Posts the login to url; the listener gets code 0 and the server's JSON when it accepts, else the HTTP
     * status (or an AuthStatus value) and the server's text.
     */
    public void authenticate(String customerId, String password, String username, String url, String sn,
                             AuthResultListener listener, String smsCode, String otpCode, boolean smsAuth,
                             LoginUIStyle uiStyle, boolean remember, String middleToken, String otpMiddleToken,
                             String thirdPartyUser, String oauth2, String identityProvider) {
        // Built on the caller's thread, so getDeviceId may create and store the device id here;
        // form leaves out null or empty arguments.
        JSONObject body = form("username", username, "password", password, "customerId", customerId, "sn", sn,
                "smsCode", smsCode, "otpCode", otpCode, "deviceId", PrefUtils.getDeviceId(context),
                "middleToken", middleToken, "otpMiddleToken", otpMiddleToken, "thirdPartyUser", thirdPartyUser,
                "oauth2", oauth2, "identityProvider", identityProvider);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseResult answer = post(url, body, null);
                // Only 200 is mapped to 0, and the body is kept: (200, json) becomes (0, json),
                // while (401, text) or (3001, null) reach the listener unchanged.
                ResponseResult result = answer.getCode() == 200 ? new ResponseResult(0, answer.getContent()) : answer;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAuthResult(AuthStep.USER, null, result, customerId, password, username, url, sn);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the server to send the code; the handler gets message 12288 with "code" and, on failure, "content".
     */
    public void sendVerificationCode(String url, int customerId, String username, String phone, boolean sms,
                                     String middleToken, String email, Handler handler, String captcha,
                                     boolean newProcess) {
        // customerId is sent as its decimal text, so 42 becomes "42"; a blank username, phone,
        // email or captcha is omitted.
        JSONObject body = form("customerId", String.valueOf(customerId), "username", username, "phone", phone,
                "middleToken", middleToken, "email", email, "captcha", captcha);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseResult result = post(url, body, null);
                // obtainMessage ties the message to handler, so sendMessage delivers it on that
                // Handler's looper thread.
                Message msg = handler.obtainMessage(12288);
                Bundle data = new Bundle();
                data.putInt("code", result.getCode());
                // Content is added only on failure, and for a timeout or an unknown host it is
                // null.
                if (result.getCode() != 200) {
                    data.putString("content", result.getContent());
                }
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Fetches the password rules from the pwdrule sibling of the login URL; the callback runs on the worker
     * thread, with no rules and the server's text when they could not be had.
     */
    public void requestPwdRule(String url, String customerId, PwdRuleCallback callback) {
        // Replaces the last path segment, so ".../api/login" becomes ".../api/pwdrule"; a URL
        // without "/" is posted to as it is.
        int index = url.lastIndexOf("/");
        String ruleUrl = index != -1 ? url.substring(0, index) + "/pwdrule" : url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the stored TOKEN as the auth header; when none is stored, the request goes
                // without one.
                ResponseResult result = post(ruleUrl, form("customerId", customerId), PrefUtils.getString("TOKEN", null));
                // Any non-200 answer, timeouts included (their content is null), reports no rules
                // instead of throwing.
                if (result.getCode() != 200) {
                    callback.onPwdRule(null, 0, result.getContent());
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result.getContent());
                    // getJSONArray and getString throw when ruleArr or a rule field is missing, so
                    // a malformed answer takes the catch branch; isEn and message are optional and
                    // default to 0 and an empty string.
                    JSONArray rules = json.getJSONArray("ruleArr");
                    ArrayList<FirstPwdRuleDto> ruleArr = new ArrayList<>();
                    for (int i = 0; i < rules.length(); i++) {
                        JSONObject rule = rules.getJSONObject(i);
                        ruleArr.add(new FirstPwdRuleDto(rule.getString("pwdRegularStr"), rule.getString("clientName")));
                    }
                    callback.onPwdRule(new FirstPwdRuleArr(ruleArr), json.optInt("isEn"), json.optString("message"));
                } catch (JSONException e) {
                    Logger.error("pwd rule: " + e.getMessage());
                    // The raw body goes back as the message, so the caller can still show what the
                    // server said.
                    callback.onPwdRule(null, 0, result.getContent());
                }
            }
        }).start();
    }

    /**
     * Changes the password; the activity gets the answer on the main thread.
     */
    public void resetPassword(String url, String oldPassword, String newPassword, String token, String customerId,
                              FirstLoginCPActivity activity) {
        // The token comes from the caller, not from the stored TOKEN, and is sent only when
        // non-empty.
        JSONObject body = form("oldPassword", oldPassword, "newPassword", newPassword, "customerId", customerId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseResult result = post(url, body, token);
                // onResetPasswordResult touches views, so it is delivered on the activity's UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onResetPasswordResult(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Sends a bind request for this device and waits for the answer: call it off the main thread.
     */
    public ResponseResult bindDevice(String url, String secret, String username, String deviceId,
                                     String bindRequestId) {
        // Blocks the calling thread for the whole request, up to the connect and read timeouts;
        // BindRequestTask calls it from its own thread.
        return post(url, form("secret", secret, "username", username, "deviceId", deviceId,
                "bindRequestId", bindRequestId), null);
    }

    /**
     * A JSON object of the name/value pairs whose value is set.
     */
    private static JSONObject form(String... pairs) {
        // Pairs alternate name and value, and a null or empty value drops its name:
        // ("a","1","b","") gives {"a":"1"}.
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] != null && !pairs[i + 1].isEmpty()) {
                    body.put(pairs[i], pairs[i + 1]);
                }
            }
        } catch (JSONException e) {
            // With string values, put can fail only on a null name; the exception is rethrown
            // unchecked so callers need no try.
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    private static ResponseResult post(String url, JSONObject body, String token) {
        HttpURLConnection conn = null;
        try {
            // An empty url makes new URL throw MalformedURLException, which lands in the
            // IOException branch as code -1.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            // The output stream is closed before getResponseCode, which sends the request and
            // reads the status.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (token != null && !token.isEmpty()) {
                conn.setRequestProperty(AUTH_HEADER, token);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Below 400 the body comes from getInputStream, and from 400 up from getErrorStream,
            // which can be null; read then returns null content.
            return new ResponseResult(code, read(code < 400 ? conn.getInputStream() : conn.getErrorStream()));
        } catch (SocketTimeoutException e) {
            return new ResponseResult(AuthStatus.TIMEOUT.getValue(), null);
        } catch (UnknownHostException e) {
            return new ResponseResult(AuthStatus.UNKNOWNHOST.getValue(), null);
        } catch (IOException e) {
            Logger.error("request to " + url + " failed: " + e);
            // Any other I/O failure gives -1, with the exception message as content.
            return new ResponseResult(-1, e.getMessage());
        } finally {
            // disconnect runs on every path, including failures after openConnection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end and closes it; the bytes are decoded as UTF-8 whatever charset
     * the server declares.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
