package com.torneza.giftcard.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

public class CShowProgress {
    private static CShowProgress instance;
    private Dialog dialog;

    public static synchronized CShowProgress getInstance() {
        if (instance == null) {
            instance = new CShowProgress();
        }
        return instance;
    }

    public void showProgress(Context context) {
        hideProgress();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
    }

    // Dialog.dismiss posts to the dialog's thread, so this may be called from any thread.
    public void hideProgress() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
