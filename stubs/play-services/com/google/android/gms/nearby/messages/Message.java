// Stand-in for the Google Play services class Message (Nearby), for running without Google Play services.
package com.google.android.gms.nearby.messages;

import java.util.Arrays;

public class Message {
    private final byte[] content;
    private final String type;

    public Message(byte[] content, String type) {
        this.content = content;
        this.type = type;
    }

    public byte[] getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Message && Arrays.equals(content, ((Message) o).content) && type.equals(((Message) o).type);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(content) * 31 + type.hashCode();
    }
}
