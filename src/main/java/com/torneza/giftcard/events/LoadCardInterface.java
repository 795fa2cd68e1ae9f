/*
 * Receiver of the card load string sent through loadCardDetails.
 */
package com.torneza.giftcard.events;

public interface LoadCardInterface {

    void loadCard(String data);
}
