package com.torneza.giftcard.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.torneza.giftcard.R;

public class AlertDialogManager {

    // status true shows the app icon beside the title.
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (Boolean.TRUE.equals(status)) {
            builder.setIcon(R.mipmap.ic_launcher);
        }
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
