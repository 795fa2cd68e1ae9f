/*
 * Implemented by whatever should receive the bank details string from its dispatcher.
 */
package com.torneza.giftcard.events;

public interface BankDetailsInterface {
    void getBankDetails(String data);
}
