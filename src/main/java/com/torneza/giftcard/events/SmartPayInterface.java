/*
 * Callbacks receiving the four response strings relayed by SmartPayEventDispatcher.
 */
package com.torneza.giftcard.events;

public interface SmartPayInterface {

    void getUserName(String response);
    void isValidPin(String response);
    void transferMoney(String response);
    void paymMerchant(String response);
}
