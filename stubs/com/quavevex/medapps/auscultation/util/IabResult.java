// Stand-in for the older screens' in-app billing helper (it wrapped the Play in-app billing service,
// which Play no longer offers): set-up succeeds, the inventory has no purchases and a purchase flow
// ends unpaid. Only test code may set IabHelper.paid.
package com.quavevex.medapps.auscultation.util;

public class IabResult {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int IABHELPER_USER_CANCELLED = -1005;

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() { return response == BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public int getResponse() { return response; }
    public String getMessage() { return message; }
}
