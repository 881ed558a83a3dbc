package com.quavevex.medapps.auscultation.util;

/** Test code only: makes the in-app billing helper stand-in's purchase flow buy, or unpaid again. */
public class PaidIab {
    public static void set(boolean paid) {
        IabHelper.paid = paid;
        IabHelper.owned.clear();
    }
}
