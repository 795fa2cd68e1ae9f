/*
 * Receiver for contact list strings and for payment request response strings.
 */
package com.torneza.giftcard.events;

public interface ConsumerContactInterface {

    void getContactsResp(String data);

    void requestPaymentResponse(String data);
}
