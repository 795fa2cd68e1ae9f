/*
 * Passes three kinds of merchant result string (details, transfer details and payment details) to
 * one listener stored statically. Each static method calls the listener method of the same name,
 * and all three are dropped while no listener is set.
 */
package com.torneza.giftcard.events;

public class MerchantDetailsEventDispatcher {
    private static MerchantDetailsInterface eventInterface;

    public static void getMerchantDetails(String data){
        if(eventInterface != null){
            eventInterface.getMerchantDetails(data);
        }
    }

    public static void getMerchantTranferDetails(String data){
        if(eventInterface != null){
            eventInterface.getMerchantTranferDetails(data);
        }
    }

    public static void getMerchantPaymentDetails(String data){
        if(eventInterface != null){
            eventInterface.getMerchantPaymentDetails(data);
        }
    }
    /**
     * Setting a listener on any instance replaces the one shared by all three events.
     */
    public void setListener(MerchantDetailsInterface listener){
        this.eventInterface = listener;
    }
}
