/*
 * Relays a money-transfer response string to one static listener, dropping it while setListener
 * has not been called.
 */
package com.torneza.giftcard.events;

public class TransferMoneyEventDispatcher {
    private static TransferMoneyInterface eventInterface;

    public void setListener(TransferMoneyInterface listener) {
        eventInterface = listener;
    }

    public static void transferMoney(String response) {
        if (eventInterface != null)
            eventInterface.transferMoney(response);
    }
}
