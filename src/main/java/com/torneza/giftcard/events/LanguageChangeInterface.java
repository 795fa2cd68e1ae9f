/*
 * Implemented by the receiver of language change strings from the dispatcher.
 */
package com.torneza.giftcard.events;

public interface LanguageChangeInterface {

    void languageChange(String data);
}
