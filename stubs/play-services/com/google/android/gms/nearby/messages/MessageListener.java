// Stand-in for the Google Play services class MessageListener (Nearby), for running without Google Play services.
package com.google.android.gms.nearby.messages;

public abstract class MessageListener {
    public void onFound(Message message) {
    }

    public void onLost(Message message) {
    }
}
