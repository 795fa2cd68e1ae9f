/*
 * Receiver contract for cart strings: added items, removed items and uploaded images.
 */
package com.torneza.giftcard.events;

public interface AddToCartInterface {
    void addToCart(String data);

    void removeFromCart(String data);

    void addUploadedImage(String data);
}
