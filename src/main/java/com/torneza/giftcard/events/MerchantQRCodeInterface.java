/*
 * Receiver for QR code, terminal list and save terminal result strings.
 */
package com.torneza.giftcard.events;

public interface MerchantQRCodeInterface {

    void getMerchantQRCode(String data);

    void getMerchantTerminalList(String data);

    void saveMerchantTerminal(String data);
}
