/*
 * Passes a show-or-hide flag to one shared listener through a static call; the call is dropped
 * while none is set.
 */
package com.torneza.giftcard.events;

public class BackArrowDisplayDispatcher {
    private static BackArrowDisplayInterface eventInterface;

    public static void showBackArrow(Boolean data){
        if(eventInterface != null){
            eventInterface.showBackArrow(data);
        }
    }

    public void setListener(BackArrowDisplayInterface listener){
        this.eventInterface = listener;
    }
}
