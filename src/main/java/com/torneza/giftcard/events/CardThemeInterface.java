/*
 * Implemented by the receiver of card theme strings from the dispatcher.
 */
package com.torneza.giftcard.events;

public interface CardThemeInterface {

    void getCardTheme(String data);
}
