// Stand-in for the Google Play services class Nearby, for running without Google Play services.
package com.google.android.gms.nearby;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.nearby.messages.Messages;

public final class Nearby {
    public static final Api MESSAGES_API = new Api();
    public static final Messages Messages = new Messages();
}
