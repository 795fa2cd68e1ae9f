/*
 * Forwards a card theme string to the one listener kept in a static field, doing nothing while
 * that field is null.
 */
package com.torneza.giftcard.events;

public class CardThemeEventDispatcher {
    private static CardThemeInterface eventInterface;

    public static void getCardTheme(String data){
        if(eventInterface != null){
            eventInterface.getCardTheme(data);
        }
    }

    public void setListener(CardThemeInterface listener){
        this.eventInterface = listener;
    }
}
