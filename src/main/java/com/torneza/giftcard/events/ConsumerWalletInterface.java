/*
 * Callback for the transaction details string sent through geTransactionDetails.
 */
package com.torneza.giftcard.events;

public interface ConsumerWalletInterface {

    void getTransactionDetails(String data);

}
