/*
 * Receiver for the card charge string passed on by its dispatcher.
 */
package com.torneza.giftcard.events;

public interface CardChargeInterface {
    void getCardCharge(String data);
}
