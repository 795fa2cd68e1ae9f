/*
 * Handles Firebase instance-ID token refreshes: onTokenRefresh fetches the current token, logs it
 * through the app's debug helper, and hands it to sendRegistrationToServer.
 */
package com.torneza.giftcard.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.torneza.giftcard.dto.AlfarisPocketDto;

public class GiftCardFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static String LOG_TAG = "GiftCardFirebaseInstanceIdService";

    @Override
    public void onTokenRefresh() {
        // The token is read from the singleton because onTokenRefresh receives no arguments.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AlfarisPocketDto.debug(LOG_TAG,"Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }
}
