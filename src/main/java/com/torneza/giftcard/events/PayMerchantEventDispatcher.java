/*
 * Relays payment, PIN and merchant-lookup responses to one listener kept in a static field, so
 * callers use static methods without holding a dispatcher; each relay does nothing while no
 * listener is set.
 */
package com.torneza.giftcard.events;

public class PayMerchantEventDispatcher {

    private static PayMerchantInterface eventInterface;

    public void setListener(PayMerchantInterface listener) {
        eventInterface = listener;

    }

    public static void payMerchant(String response) {
        if (eventInterface != null)
            eventInterface.paymMerchant(response);
    }

    public static void isValidPin(String response){

        if (eventInterface!=null)
            eventInterface.isValidPin(response);
    }

    public static void isMerchantExist(String response){

        if (eventInterface!=null)
            eventInterface.isMerchantExist(response);

    }
}
