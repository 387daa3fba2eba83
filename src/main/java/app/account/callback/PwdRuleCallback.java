/*
 * Hands the rules parsed by ApiClient.requestPwdRule to its caller, with the isEn flag and the
 * server message.
 */
package app.account.callback;

import com.dalraria.entity.FirstPwdRuleArr;

/**
 * Receives the password rules on the worker thread; pwdRule is null when none could be had.
 */
public interface PwdRuleCallback {

    void onPwdRule(FirstPwdRuleArr pwdRule, int isEn, String message);
}
