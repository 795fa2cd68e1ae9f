/*
 * Relays a wallet result string to one shared listener. The static getMyWalletDetails call arrives
 * at the listener as getWalletBalance.
 */
package com.torneza.giftcard.events;

public class ConsumerDashboardEventDispacher {



    private static ConsumerDashboardInterface eventInterface;

    public static void getMyWalletDetails(String result){
        if(eventInterface != null){
            eventInterface.getWalletBalance(result);
        }
    }
    public void setListener(ConsumerDashboardInterface listener){
        this.eventInterface = listener;
    }

}
