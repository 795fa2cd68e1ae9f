/*
 * Sends a bank details string to the single registered listener, and skips the call silently if
 * none is set.
 */
package com.torneza.giftcard.events;

public class BankDetailsEventDispatcher {
    private static BankDetailsInterface eventInterface;

    public static void getBankDetails(String data){
        if(eventInterface != null){
            eventInterface.getBankDetails(data);
        }
    }

    public void setListener(BankDetailsInterface listener){
        this.eventInterface = listener;
    }
}
