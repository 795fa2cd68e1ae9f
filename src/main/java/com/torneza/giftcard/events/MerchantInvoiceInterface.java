/*
 * Receiver of the invoice add result string from its dispatcher.
 */
package com.torneza.giftcard.events;

public interface MerchantInvoiceInterface {

    void getInvoiceAddResult(String data);
}
