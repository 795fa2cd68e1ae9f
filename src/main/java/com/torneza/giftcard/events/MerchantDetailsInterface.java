/*
 * Receiver for merchant details, transfer details and payment details strings.
 */
package com.torneza.giftcard.events;

public interface MerchantDetailsInterface {

    void getMerchantDetails(String data);

    void getMerchantTranferDetails(String data);

    void getMerchantPaymentDetails(String data);
}
