/*
 * Relays a wallet-recharge response string to one static listener; the call is dropped if
 * setListener has not yet been called.
 */
package com.torneza.giftcard.events;

public class RechargeWalletEventDispatcher {
    private static RechargeWalletInterface eventInterface;

    public void setListener(RechargeWalletInterface listener) {
        eventInterface = listener;
    }

    public static void getRechargeWalletResp(String response) {
        if (eventInterface != null)
            eventInterface.getRechargeWalletResp(response);
    }
}
