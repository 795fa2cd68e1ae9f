/*
 * Receiver for the save-pin result string from its dispatcher.
 */
package com.torneza.giftcard.events;

public interface MPinInterface {
    void saveMPin(String data);
}
