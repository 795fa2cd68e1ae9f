/*
 * Relays a sweep-transaction response string to one static listener; nothing happens until
 * setListener has stored a listener.
 */
package com.torneza.giftcard.events;

public class SweepTransactionEventDispatcher {
    private static SweepTransactionInterface eventInterface;

    public void setListener(SweepTransactionInterface listener) {
        eventInterface = listener;
    }

    public static void getSweepTransaction(String response) {
        if (eventInterface != null)
            eventInterface.getSweepTransaction(response);
    }
}
