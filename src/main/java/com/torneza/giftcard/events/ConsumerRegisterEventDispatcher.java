/*
 * Passes a consumer registration string to the single listener kept in a static field; nothing
 * happens while no listener is registered.
 */
package com.torneza.giftcard.events;

public class ConsumerRegisterEventDispatcher {

    private static ConsumerRegisterInteface eventInterface;

    public static void getConsumerRegistrationDetails(String data){
        if(eventInterface != null){
            eventInterface.getConsumerRegistrationDetails(data);
        }
    }
    public void setListener(ConsumerRegisterInteface listener){
        this.eventInterface = listener;
    }


}
