/*
 * One ruleArr entry from ApiClient.requestPwdRule, with its pwdRegularStr and clientName fields
 * kept as received; "^.{8,}$" with "At least 8 characters" rejects "short1".
 */
package com.dalraria.entity;

import java.io.Serializable;

/**
 * One password rule of the server: a regex the whole password must match, and the text shown when it does not.
 */
public class FirstPwdRuleDto implements Serializable {

    private final String pwdRegularStr;

    private final String clientName;

    public FirstPwdRuleDto(String pwdRegularStr, String clientName) {
        this.pwdRegularStr = pwdRegularStr;
        this.clientName = clientName;
    }

    public String getPwdRegularStr() {
        return pwdRegularStr;
    }

    public String getClientName() {
        return clientName;
    }
}
