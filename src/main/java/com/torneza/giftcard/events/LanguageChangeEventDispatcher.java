/*
 * Broadcasts a language change string to the one listener held statically, and is a no-op while
 * none is set.
 */
package com.torneza.giftcard.events;

public class LanguageChangeEventDispatcher {

    private static LanguageChangeInterface eventInterface;

    public static void languageChange(String data){
        if(eventInterface != null){
            eventInterface.languageChange(data);
        }
    }

    public void setListener(LanguageChangeInterface listener){
        this.eventInterface = listener;
    }
}
