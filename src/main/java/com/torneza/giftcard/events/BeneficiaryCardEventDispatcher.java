/*
 * Routes a beneficiary cards string to one listener held in a static field; setListener on any
 * instance replaces it for every caller.
 */
package com.torneza.giftcard.events;

public class BeneficiaryCardEventDispatcher {

    private static BeneficiaryCardsInterface eventInterface;

    public static void getBeneficiaryCardsDetails(String data){
        if(eventInterface != null){
            eventInterface.getBeneficiaryCards(data);
        }
    }

    public void setListener(BeneficiaryCardsInterface listener){
        this.eventInterface = listener;
    }



}
