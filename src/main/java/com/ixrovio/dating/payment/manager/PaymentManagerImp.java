/*
 * Fixed indices returned as they are; reordering paymentPrivilegeDesc means changing these two
 * numbers to match.
 */
package com.ixrovio.dating.payment.manager;

import com.ixrovio.library.manager.IPaymentManager;

/**
 * The payment plug-in's manager, routed as "PaymentManagerImp": the places of the messages and
 * boost privileges in the array paymentPrivilegeDesc that the payment page shows.
 */
public class PaymentManagerImp implements IPaymentManager {

    @Override
    public int getPrivilegeCarouselIndexBoost() {
        return 1;
    }

    @Override
    public int getPrivilegeCarouselIndexMsg() {
        return 0;
    }
}
