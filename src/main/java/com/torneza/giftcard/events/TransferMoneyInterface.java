/*
 * Receives the money-transfer response relayed by TransferMoneyEventDispatcher.
 */
package com.torneza.giftcard.events;

public interface TransferMoneyInterface {
    void transferMoney(String response);

}
