package com.android.billingclient.api;

import java.util.List;

/** Test code only: makes the billing stand-in's purchase flow buy, or sets it back to unpaid. */
public class PaidStore {
    public static void set(boolean paid) {
        PlayStore.paid = paid;
        PlayStore.owned.clear();
    }

    public static List<Purchase> owned() {
        return PlayStore.owned;
    }
}
