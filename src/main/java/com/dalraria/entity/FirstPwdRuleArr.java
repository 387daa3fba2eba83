/*
 * Wraps the rule list that ApiClient parses; an ArrayList keeps it Serializable, and getRuleArr
 * returns that same list, not a copy, so edits show through.
 */
package com.dalraria.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The password rules of the server; travels to the password screen as an Intent extra.
 */
public class FirstPwdRuleArr implements Serializable {

    private final ArrayList<FirstPwdRuleDto> ruleArr;

    public FirstPwdRuleArr(ArrayList<FirstPwdRuleDto> ruleArr) {
        this.ruleArr = ruleArr;
    }

    public ArrayList<FirstPwdRuleDto> getRuleArr() {
        return ruleArr;
    }
}
