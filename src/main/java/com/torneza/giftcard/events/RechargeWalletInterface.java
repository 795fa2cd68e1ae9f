/*
 * Receives the wallet-recharge response string relayed by RechargeWalletEventDispatcher.
 */
package com.torneza.giftcard.events;

public interface RechargeWalletInterface {
    void getRechargeWalletResp(String response);
}
