/*
 * Relays a save-pin result string to the one listener kept in a static field, doing nothing while
 * that field is null.
 */
package com.torneza.giftcard.events;

public class MPinEventDispatcher {

    private static MPinInterface eventInterface;

    public static void saveMPin(String data){
        if(eventInterface != null){
            eventInterface.saveMPin(data);
        }
    }

    public void setListener(MPinInterface listener){
        this.eventInterface = listener;
    }
}
