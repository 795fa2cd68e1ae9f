package com.torneza.giftcard.dto;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class AlfarisPocketDto {

    public static String SERVER_URL = System.getProperty("giftpay.server", "https://203.0.113.10");
    private static final String MY_PREFERENCES = "MyPrefs";

    public static final String USER_ID = "user_id";
    public static final String INSTALLATIONID = "installation_id";
    public static final String VIRTUAL_ACCOUNT = "virtual_account";
    public static final String SADAD = "sadad";

    // 0 English, 1 Arabic
    public static int LANG_CODE = 0;
    public static int NO_OF_Card = 0;
    public static BitmapDrawable cardBackgroundBitmapDrawable;

    public static double vat;
    public static double sarie_val;
    public static double ata_val;
    public static double sarie_ata_val;
    public static double avail_amt;
    public static String transcn_type;

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static boolean isNetworkAvailableExt(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void saveSharedSetting(Context context, String key, String value) {
        context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String readSharedSetting(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
