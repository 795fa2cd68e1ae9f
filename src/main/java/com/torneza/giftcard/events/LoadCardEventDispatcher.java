/*
 * Sends card load strings to one shared listener; the static loadCardDetails call arrives there as
 * loadCard.
 */
package com.torneza.giftcard.events;

public class LoadCardEventDispatcher {
    private static LoadCardInterface eventInterface;

    public static void loadCardDetails(String data){
        if(eventInterface != null){
            eventInterface.loadCard(data);
        }
    }

    public void setListener(LoadCardInterface listener){
        this.eventInterface = listener;
    }
}
