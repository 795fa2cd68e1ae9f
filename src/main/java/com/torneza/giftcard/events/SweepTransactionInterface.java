/*
 * Receives the sweep-transaction response relayed by SweepTransactionEventDispatcher.
 */
package com.torneza.giftcard.events;

public interface SweepTransactionInterface {
    void getSweepTransaction(String response);
}
