// Stand-in for the Google Play services interface ResultCallback, for running without Google Play services.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
