// Stand-in for the Google Play services Nearby Messages API, for running without Google Play services: one bus for all clients of this process.
package com.google.android.gms.nearby.messages;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Messages {
    private final List<Map.Entry<GoogleApiClient, Message>> published = new ArrayList<>();
    private final Map<MessageListener, GoogleApiClient> subscribers = new LinkedHashMap<>();

    public synchronized PendingResult<Status> publish(GoogleApiClient client, Message message) {
        published.add(new SimpleEntry<>(client, message));
        for (Map.Entry<MessageListener, GoogleApiClient> s : subscribers.entrySet())
            if (s.getValue() != client) deliver(s.getKey(), message, true);
        return new PendingResult<>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> unpublish(GoogleApiClient client, Message message) {
        if (published.remove(new SimpleEntry<>(client, message)))
            for (Map.Entry<MessageListener, GoogleApiClient> s : subscribers.entrySet())
                if (s.getValue() != client) deliver(s.getKey(), message, false);
        return new PendingResult<>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> subscribe(GoogleApiClient client, MessageListener listener) {
        subscribers.put(listener, client);
        for (Map.Entry<GoogleApiClient, Message> p : published)
            if (p.getKey() != client) deliver(listener, p.getValue(), true);
        return new PendingResult<>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> unsubscribe(GoogleApiClient client, MessageListener listener) {
        subscribers.remove(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    /** Drops what a disconnected client published or subscribed. */
    public synchronized void release(GoogleApiClient client) {
        // The public Nearby Messages API has no release method; this stub's
        // GoogleApiClient.disconnect calls it, which removes that client's listeners and
        // unpublishes its messages so other subscribers get onLost.
        subscribers.values().removeIf(c -> c == client);
        for (Map.Entry<GoogleApiClient, Message> p : new ArrayList<>(published))
            if (p.getKey() == client) unpublish(client, p.getValue());
    }

    private void deliver(final MessageListener listener, final Message message, final boolean found) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!subscribers.containsKey(listener)) return;
            }
            if (found) listener.onFound(message);
            else listener.onLost(message);
        });
    }
}
