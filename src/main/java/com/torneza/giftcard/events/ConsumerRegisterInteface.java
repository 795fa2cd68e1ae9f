/*
 * Receiver for the consumer registration string relayed by its dispatcher.
 */
package com.torneza.giftcard.events;

public interface ConsumerRegisterInteface {

    void getConsumerRegistrationDetails(String data);
}
