/*
 * Relays a new card payment string to the single listener stored statically; setListener on any
 * instance replaces it.
 */
package com.torneza.giftcard.events;

public class PayForNewCardEventDispatcher {

    private static PayForNewCardInterface eventInterface;

    public static void payForNewCard(String data){
        if(eventInterface != null){
            eventInterface.payForNewCard(data);
        }
    }

    public void setListener(PayForNewCardInterface listener){
        this.eventInterface = listener;
    }
}
