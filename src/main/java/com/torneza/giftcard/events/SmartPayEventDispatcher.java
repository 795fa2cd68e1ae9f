/*
 * Relays user-name, PIN, transfer and merchant-payment responses to one static listener shared by
 * all callers; each method silently drops the response while no listener is set.
 */
package com.torneza.giftcard.events;

public class SmartPayEventDispatcher {
    private static SmartPayInterface eventInterface;

    public void setListener(SmartPayInterface listener) {
        eventInterface = listener;
    }

    public static void getUserName(String response) {
        if (eventInterface != null)
            eventInterface.getUserName(response);
    }

    public static void isValidPin(String response) {
        if (eventInterface != null)
            eventInterface.isValidPin(response);
    }

    public static void transferMoney(String response) {
        if (eventInterface != null)
            eventInterface.transferMoney(response);
    }

    public static void payMerchant(String response) {
        // Forwards to paymMerchant, the interface's spelling of that callback.
        if (eventInterface != null)
            eventInterface.paymMerchant(response);
    }
}
