package com.jaldanix.pay.bean;

import com.evdavan.pay.UserInfo;

/**
 * tempAccount is false unless set. JaldaNixPayManager copies it when the user is bound.
 */
public class EvdavanPayUser extends UserInfo {

    private boolean tempAccount;

    public void setTempAccount(boolean tempAccount) {
        this.tempAccount = tempAccount;
    }

    public boolean isTempAccount() {
        return tempAccount;
    }

    @Override
    public String toString() {
        return "EvdavanPayUser{" +
                "isTempAccount=" + tempAccount +
                "} " + super.toString();
    }
}
