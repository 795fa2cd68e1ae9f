/*
 * Callbacks a listener implements to receive each response string that
 * PaymentRequestEventDispatcher relays, one method per response kind.
 */
package com.torneza.giftcard.events;

public interface PaymentRequestInterface {
    void getPaymentRequestResponse(String response);
    void getInvoice(String response);
    void rejectPaymentRequestResp(String response);
    void transferMoneyResp(String response);
    void isValidPinResp(String response);
    void payMerchantResp(String response);
}
