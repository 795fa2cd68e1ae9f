/*
 * Relays a card charge string to the one listener stored statically; with no listener set,
 * getCardCharge has no effect.
 */
package com.torneza.giftcard.events;

public class CardChargeEventDispatcher {
    private static CardChargeInterface eventInterface;

    public static void getCardCharge(String data){
        if(eventInterface != null){
            eventInterface.getCardCharge(data);
        }
    }

    public void setListener(CardChargeInterface listener){
        this.eventInterface = listener;
    }
}
