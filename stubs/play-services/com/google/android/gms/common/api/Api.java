// Stand-in for the Google Play services class Api, for running without Google Play services.
package com.google.android.gms.common.api;

public final class Api {
}
