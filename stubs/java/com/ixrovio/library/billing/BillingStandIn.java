// Stand-in for the app store's billing service (Google Play Billing), which cannot be reached here.
package com.ixrovio.library.billing;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the app store's billing service: {@link #purchase(String, Callback)} answers
 * {@link Result#UNPAID} for every product, on the main thread as the store's answer would come.
 * Only a test may change that, by its own call of {@link #setPaidForTest(boolean)}; no app code
 * calls it, so the app never grants a membership by itself.
 */
public final class BillingStandIn {

    public enum Result { PAID, UNPAID }

    public interface Callback {
        void onPurchaseResult(String sku, Result result);
    }

    private static volatile boolean paidForTest;

    private BillingStandIn() {
    }

    /** Buys product {@code sku}; the callback is posted to the main looper. */
    public static void purchase(final String sku, final Callback callback) {
        final Result result = paidForTest ? Result.PAID : Result.UNPAID;
        new Handler(Looper.getMainLooper()).post(() -> callback.onPurchaseResult(sku, result));
    }

    /** For tests only: makes later purchases answer PAID ({@code true}) or UNPAID again. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
