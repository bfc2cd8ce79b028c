/*
 * One shared, insertion-ordered map for the whole process; a key never put returns null from get.
 */
package com.ixrovio.dating.payment.manager;

import java.util.LinkedHashMap;

/**
 * The store SKUs of the membership plans, by plan key (sku_1m, sku_6m, sku_12m).
 */
public class PaymentConfig extends LinkedHashMap<String, String> {

    private static final PaymentConfig INSTANCE = new PaymentConfig();

    public static PaymentConfig getInstance() {
        return INSTANCE;
    }
}
