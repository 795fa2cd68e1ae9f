/*
 * Receiver for a boxed flag saying whether to show the back arrow.
 */
package com.torneza.giftcard.events;

public interface BackArrowDisplayInterface {

    void showBackArrow(Boolean data);

}
