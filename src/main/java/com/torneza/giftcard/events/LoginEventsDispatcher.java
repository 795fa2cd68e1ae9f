/*
 * Routes four login-related result strings to one listener stored statically: login, password
 * change, pin check and token expiry. Each static method calls the matching listener method, for
 * example getGiftCardLoginDetails calls onGiftCardLogin, and each is dropped while no listener is
 * set.
 */
package com.torneza.giftcard.events;

public class LoginEventsDispatcher  {

    private static LoginInterface eventInterface;

    public static void getGiftCardLoginDetails(String data){
        if(eventInterface != null){
          eventInterface.onGiftCardLogin(data);
        }
    }
    public static void getGiftCardPasswdChangeDetails(String data){
        if(eventInterface != null){
            eventInterface.onGiftCardPasswdChange(data);
        }
    }
    public static void isValidPin(String data){
        if(eventInterface != null){
            eventInterface.isValidPin(data);
        }
    }
    public static void isTokenExpired(String data){
        if(eventInterface != null){
            eventInterface.isTokenExpired(data);
        }
    }


    /**
     * Writes the shared static field, so calling this on any instance replaces the listener for
     * all four events at once.
     */
    public void setListener(LoginInterface listener){
        this.eventInterface = listener;
    }

}
