/*
 * Delivers a card transaction details string to one shared listener. Because setListener writes
 * the static field, the last listener set replaces any earlier one.
 */
package com.torneza.giftcard.events;

public class CardTransactionDetailsEventDispatcher {

    private static CardTransactionDetailsInterface eventInterface;

    public static void getCardTransactionDetails(String data){
        if(eventInterface != null){
            eventInterface.getCardTransactionDetails(data);
        }
    }

    public void setListener(CardTransactionDetailsInterface listener){
        this.eventInterface = listener;
    }
}
