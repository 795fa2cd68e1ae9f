/*
 * Relays two kinds of result string, contact lists and payment request responses, to one listener
 * stored statically. Each call is skipped silently while no listener is set, and setting a new one
 * replaces the old one for both.
 */
package com.torneza.giftcard.events;

public class ConsumerContactEventDispatcher {
    private static ConsumerContactInterface eventInterface;

    public static void getContactsResp(String data){
        if(eventInterface != null){
            eventInterface.getContactsResp(data);
        }
    }

    public static void requestPaymentResponse(String data){
        if(eventInterface != null){
            eventInterface.requestPaymentResponse(data);
        }
    }

    public void setListener(ConsumerContactInterface listener){
        this.eventInterface = listener;
    }
}
