// Stand-in for the analytics SDK, which no registry serves: the player's account, logged.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
    public enum AccountType {
        ANONYMOUS
    }

    private final String accountId;
    private AccountType accountType;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Only logged here; the real SDK reports the account for analytics.
     */
    public static TDGAAccount setAccount(String accountId) {
        Log.i(TalkingDataGA.TAG, "account " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
        Log.i(TalkingDataGA.TAG, "account " + accountId + " type " + accountType);
    }
}
