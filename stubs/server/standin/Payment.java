package standin;

import com.google.gson.JsonObject;
import com.ixrovio.library.billing.BillingStandIn;

/**
 * Stand-in backend, payment: a membership purchase is confirmed with the store's receipt. As a
 * real backend asks the store to verify a purchase token, this asks the billing stand-in; only a
 * receipt of a paid purchase, once, grants gold.
 */
class Payment {

    static final int ERROR_PURCHASE_NOT_VERIFIED = 4001;

    static void install(StandInServer s) {
        s.route("payment/confirm", request -> {
            JsonObject me = request.me();
            if (!BillingStandIn.redeem(request.param("sku"), request.param("receipt"))) {
                throw new StandInServer.ApiError(ERROR_PURCHASE_NOT_VERIFIED, "The purchase could not be verified");
            }
            me.addProperty("gold", 1);
            return me;
        });
    }
}
