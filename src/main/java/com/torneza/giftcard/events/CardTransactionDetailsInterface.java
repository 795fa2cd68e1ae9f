/*
 * Callback for the card transaction details string relayed by its dispatcher.
 */
package com.torneza.giftcard.events;

public interface CardTransactionDetailsInterface {

    void getCardTransactionDetails(String data);
}
