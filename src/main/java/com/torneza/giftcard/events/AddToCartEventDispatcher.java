/*
 * Forwards cart add and remove strings from static calls to one shared listener; while none is
 * registered, both calls do nothing.
 */
package com.torneza.giftcard.events;

public class AddToCartEventDispatcher {
    private static AddToCartInterface eventInterface;

    public static void addToCart(String data){
        if(eventInterface != null){
            eventInterface.addToCart(data);
        }
    }

    public static void removeFromCart(String data){
        if(eventInterface != null){
            eventInterface.removeFromCart(data);
        }
    }

    public void setListener(AddToCartInterface listener){
        this.eventInterface = listener;
    }

}
