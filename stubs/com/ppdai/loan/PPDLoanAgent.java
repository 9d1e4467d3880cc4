/* Stand-in for the PPDai loan SDK's com.ppdai.loan.PPDLoanAgent, written from this app's calls: no PPDai service here, every call is a no-op. */
package com.ppdai.loan;

import android.app.Activity;
import android.content.Context;

/** Loan SDK agent; it contacts nothing. */
public class PPDLoanAgent {

    private static final PPDLoanAgent INSTANCE = new PPDLoanAgent();

    private PPDLoanAgent() {
    }

    public static PPDLoanAgent getInstance() {
        return INSTANCE;
    }

    public void initApplication(Context context) {
    }

    public void initConfig(Context context, String appId, String serverPublicKey, String clientPrivateKey) {
    }

    public void onLaunchCreate(Activity activity) {
    }

    public void onLaunchResume(Activity activity) {
    }
}
