/*
 * Relays payment-request, invoice, rejection, transfer, PIN and merchant-payment responses to one
 * static listener; every method is a no-op until setListener has run on some instance.
 */
package com.torneza.giftcard.events;

public class PaymentRequestEventDispatcher {

    private static PaymentRequestInterface eventInterface;

    public void setListener(PaymentRequestInterface listener) {
        // The field is static, so this replaces the listener for every caller; the last instance
        // to call setListener wins.
        eventInterface = listener;
    }

    public static void getPaymentRequestResponse(String response) {
        if (eventInterface != null)
            eventInterface.getPaymentRequestResponse(response);
    }

    public static void getInvoice(String response) {
        if (eventInterface != null)
            eventInterface.getInvoice(response);
    }

    /**
     * Names differ across the boundary: this maps to rejectPaymentRequestResp.
     */
    public static void rejectPaymentRequest(String response) {
        if (eventInterface != null)
            eventInterface.rejectPaymentRequestResp(response);
    }

    public static void transferMoney(String response) {
        if (eventInterface != null)
            eventInterface.transferMoneyResp(response);
    }

    public static void isValidPin(String response) {
        if (eventInterface != null)
            eventInterface.isValidPinResp(response);
    }

    public static void payMerchant(String response) {
        if (eventInterface != null)
            eventInterface.payMerchantResp(response);
    }
}
