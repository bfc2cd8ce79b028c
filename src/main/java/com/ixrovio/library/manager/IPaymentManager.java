/*
 * Two getters each return an int index into that carousel, one per privilege.
 */
package com.ixrovio.library.manager;

/**
 * The payment plug-in, routed as "PaymentManagerImp": where each privilege stands in the
 * payment page's privilege carousel.
 */
public interface IPaymentManager {

    int getPrivilegeCarouselIndexBoost();

    int getPrivilegeCarouselIndexMsg();
}
