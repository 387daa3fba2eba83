/*
 * Callbacks through which the login flow reports its outcome, state changes and messages to the
 * screen.
 */
package app.account.callback;

import com.dalraria.entity.AuthMethod;
import com.dalraria.entity.ResponseResult;
import com.dalraria.enums.AuthStep;

/**
 * Receives the answer of ApiClient.authenticate on the main thread.
 */
public interface AuthResultListener {

    /**
     * Code 0 in resDto means accepted; ApiClient.authenticate always passes step USER and a null
     * method.
     */
    void onAuthResult(AuthStep step, AuthMethod method, ResponseResult resDto, String customerId, String password,
                      String username, String url, String sn);

    void onAuthStateChanged(boolean b);

    void onAuthMessage(String s);
}
