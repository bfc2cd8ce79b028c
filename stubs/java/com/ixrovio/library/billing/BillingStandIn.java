// Stand-in for the app store's billing service (Google Play Billing), which cannot be reached here.
package com.ixrovio.library.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app store's billing service: {@link #purchase(String, Callback)} answers
 * {@link Result#UNPAID} for every product, on the main thread as the store's answer would come.
 * Only a test may change that, by its own call of {@link #setPaidForTest(boolean)}; no app code
 * calls it, so the app never grants a membership by itself. A paid purchase comes with a receipt
 * that the backend checks with the store ({@link #redeem(String, String)}) before it grants gold.
 */
public final class BillingStandIn {

    public enum Result { PAID, UNPAID }

    public interface Callback {
        /** {@code receipt} is null unless the purchase was paid. */
        void onPurchaseResult(String sku, Result result, String receipt);
    }

    private static volatile boolean paidForTest;
    /** Receipts of paid purchases not yet redeemed, with their product. */
    private static final Map<String, String> receipts = new ConcurrentHashMap<>();

    private BillingStandIn() {
    }

    /** Buys product {@code sku}; the callback is posted to the main looper. */
    public static void purchase(final String sku, final Callback callback) {
        // No purchase screen is shown and no store is asked; Google Play Billing launches its flow
        // from an activity and answers only after the user acts.
        final Result result = paidForTest ? Result.PAID : Result.UNPAID;
        final String receipt = result == Result.PAID ? UUID.randomUUID().toString() : null;
        if (receipt != null) receipts.put(receipt, sku);
        new Handler(Looper.getMainLooper()).post(() -> callback.onPurchaseResult(sku, result, receipt));
    }

    /**
     * The store's server-side check, as a backend asks it: true once for a receipt that a paid
     * purchase of {@code sku} issued, false for anything else or when asked again.
     */
    public static boolean redeem(String sku, String receipt) {
        return receipt != null && sku != null && receipts.remove(receipt, sku);
    }

    /** For tests only: makes later purchases answer PAID ({@code true}) or UNPAID again. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
