/*
 * Passes a card design string to a single shared listener; the call is dropped when no listener
 * has been set.
 */
package com.torneza.giftcard.events;

public class CardDesignEventDispatcher {
    private static CardDesignInterface eventInterface;

    public static void getCardDesign(String data){
        if(eventInterface != null){
            eventInterface.getCardDesign(data);
        }
    }

    public void setListener(CardDesignInterface listener){
        this.eventInterface = listener;
    }
}
