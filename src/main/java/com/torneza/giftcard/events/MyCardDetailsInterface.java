/*
 * Callback for the card details string relayed by its dispatcher.
 */
package com.torneza.giftcard.events;

public interface MyCardDetailsInterface {

    void getMyCardDetails(String data);
}
