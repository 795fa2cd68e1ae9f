/*
 * Callback contract for the card design string its dispatcher forwards.
 */
package com.torneza.giftcard.events;

public interface CardDesignInterface {
    void getCardDesign(String data);
}
