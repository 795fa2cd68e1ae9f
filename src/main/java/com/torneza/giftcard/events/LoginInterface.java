/*
 * Callback contract for login, password change, pin check and token expiry strings.
 */
package com.torneza.giftcard.events;

import java.util.EventListener;

/**
 * Extends the standard marker interface EventListener, which adds no methods.
 */
public interface LoginInterface extends EventListener {


    public void onGiftCardLogin(String data);
    public void onGiftCardPasswdChange(String data);
    void isValidPin(String data);
    void isTokenExpired(String data);

}
