/*
 * Callback that receives the wallet string sent through getMyWalletDetails.
 */
package com.torneza.giftcard.events;

public interface ConsumerDashboardInterface {

    void getWalletBalance(String data);

}
