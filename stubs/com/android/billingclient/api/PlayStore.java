// Stand-in for Google Play Billing (a billing service, not rebuilt): it connects with OK and answers
// unpaid, so a purchase flow ends without a purchase. Only test code may set PlayStore.paid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** The store behind the stand-in client: what this device owns. */
class PlayStore {
    /** False in the app; only a test in this package sets it, so that a purchase flow buys. */
    static boolean paid = false;
    static final List<Purchase> owned = new ArrayList<>();
}
