/*
 * Receiver of the new card payment result string from its dispatcher.
 */
package com.torneza.giftcard.events;

public interface PayForNewCardInterface {

    void payForNewCard(String data);
}
