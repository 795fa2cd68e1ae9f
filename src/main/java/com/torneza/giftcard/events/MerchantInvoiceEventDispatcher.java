/*
 * Passes an invoice add result string to the one listener held in a static field; the call does
 * nothing while no listener is set.
 */
package com.torneza.giftcard.events;

public class MerchantInvoiceEventDispatcher {


    private static MerchantInvoiceInterface eventInterface;

    public static void getInvoiceAddResult(String result){
        if(eventInterface != null){
            eventInterface.getInvoiceAddResult(result);
        }
    }
    public void setListener(MerchantInvoiceInterface listener){
        this.eventInterface = listener;
    }

}
