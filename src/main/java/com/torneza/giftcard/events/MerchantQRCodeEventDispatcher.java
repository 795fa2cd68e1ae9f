/*
 * Relays three merchant result strings (QR code, terminal list and saved terminal) to one listener
 * stored statically. Each static method calls the listener method of the same name and is skipped
 * silently while none is registered.
 */
package com.torneza.giftcard.events;

public class MerchantQRCodeEventDispatcher {
    private static MerchantQRCodeInterface eventInterface;

    public static void getMerchantQRCode(String data){
        if(eventInterface != null){
            eventInterface.getMerchantQRCode(data);
        }
    }

    public static void getMerchantTerminalList(String data){
        if(eventInterface != null){
            eventInterface.getMerchantTerminalList(data);
        }
    }
    public static void saveMerchantTerminal(String data){
        if(eventInterface != null){
            eventInterface.saveMerchantTerminal(data);
        }
    }
    /**
     * Writes the shared static field, so the last listener set receives all three events.
     */
    public void setListener(MerchantQRCodeInterface listener){
        this.eventInterface = listener;
    }
}
