/*
 * Forwards a card details string to one shared listener and drops the call while none has been
 * set.
 */
package com.torneza.giftcard.events;

public class MyCardDetailsEventDispatcher {

    private static MyCardDetailsInterface eventInterface;

    public static void getMyCardDetails(String data){
        if(eventInterface != null){
            eventInterface.getMyCardDetails(data);
        }
    }

    public void setListener(MyCardDetailsInterface listener){
        this.eventInterface = listener;
    }
}
