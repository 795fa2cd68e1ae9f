/*
 * Forwards a transaction details string to one shared listener. The static geTransactionDetails
 * call reaches it as getTransactionDetails.
 */
package com.torneza.giftcard.events;

public class ConsumerWalletEventDispatcher {


    private static ConsumerWalletInterface eventInterface;

    public static void geTransactionDetails(String data){
        if(eventInterface != null){
            eventInterface.getTransactionDetails(data);
        }
    }
    public void setListener(ConsumerWalletInterface listener){
        this.eventInterface = listener;
    }
}
