/*
 * Builds the consumer settings screen: the back arrow pops the fragment back stack, the logout row
 * hands off to HomeActivity.showLogoutPopup, and the login-method row opens a dialog with mPIN and
 * fingerprint radio buttons. The dialog reads fingerprint support and the current login type from
 * DashboardFragment's static httpObj. It writes the chosen method into
 * DashboardFragment.sharedPreferences under "login_method", so those static fields must be set
 * before the dialog is opened.
 */
package com.torneza.giftcard.views.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.torneza.giftcard.R;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;
import com.torneza.giftcard.views.activity.HomeActivity;

/**
 * Settings screen with back, logout and a dialog for choosing the login method. The dialog field
 * holds the most recently built login-method dialog.
 */
public class ConsumerSettingsFragment extends Fragment {
    ConstraintLayout btnLogout;
    ConstraintLayout btnLoginMethod;
    ImageView backButton;
    AlertDialogManager alert = new AlertDialogManager();
    HttpServerDelegate httpObj = null;
    public static CShowProgress cShowProgress = CShowProgress.getInstance();
    RadioGroup radioGroup;
    RadioButton radioMpin, radioFinger;
    public AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_settings, container, false);

        backButton = view.findViewById(R.id.back_arrow);
        btnLogout = view.findViewById(R.id.logout);
        btnLoginMethod = view.findViewById(R.id.login_method);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.showLogoutPopup(getContext());
            }
        });

        btnLoginMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoginMethod();
            }
        });
        httpObj = new HttpServerDelegate(getActivity());


        return view;
    }

    /**
     * Inflates login_method_dialog, sets the radio buttons from the stored state, attaches the
     * listeners and shows the dialog; the radio fields are rebound to the new layout on every
     * call.
     */
    public void showLoginMethod() {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final View customLayout = getLayoutInflater().inflate(R.layout.login_method_dialog, null);
        radioGroup = customLayout.findViewById(R.id.rgroup);
        radioMpin = customLayout.findViewById(R.id.radio_mpin);
        radioFinger = customLayout.findViewById(R.id.radio_finger);
        ImageView closeButton = customLayout.findViewById(R.id.close_button);
        // The fingerprint option is shown when support is "yes" or "not_enrolled", so a device
        // that is not enrolled still sees it and gets the enrollment message when it is picked;
        // any other value hides it.
        if (DashboardFragment.httpObj.isFingerPrintSupported().equals("yes") || DashboardFragment.httpObj.isFingerPrintSupported().equals("not_enrolled"))
            radioFinger.setVisibility(View.VISIBLE);

        else
            radioFinger.setVisibility(View.GONE);

        // The current choice is checked before the change listener is attached below, so this
        // initial setChecked does not write back to preferences. If the stored type is neither
        // "mpin" nor "finger", no button starts checked.
        if (DashboardFragment.httpObj.getLoginType().equals("mpin"))
            radioMpin.setChecked(true);
        else if (DashboardFragment.httpObj.getLoginType().equals("finger"))
            radioFinger.setChecked(true);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_mpin:
                        SharedPreferences.Editor editor = DashboardFragment.sharedPreferences.edit();
                        editor.putString("login_method", "mpin");
                        // commit writes synchronously, so the value is stored before the handler
                        // returns.
                        editor.commit();
                        break;

                    case R.id.radio_finger:

                        // Picking fingerprint while not enrolled does not store it: checking mpin
                        // instead fires this listener again with radio_mpin, and that second pass
                        // saves "mpin".
                        if (DashboardFragment.httpObj.isFingerPrintSupported().equals("not_enrolled")) {
                            Toast.makeText(getContext(), "Enroll FingerPrint First", Toast.LENGTH_SHORT).show();
                            radioMpin.setChecked(true);
                            return;
                        }

                        SharedPreferences.Editor editor2 = DashboardFragment.sharedPreferences.edit();
                        editor2.putString("login_method", "finger");
                        editor2.commit();
                        break;
                }

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dismisses through the field, which is assigned below before show(),
                // so it is set by the time a click can happen.
                dialog.dismiss();
            }
        });
        builder.setView(customLayout);
        dialog = builder.create();
        // A transparent window background means only the custom layout's own drawing shows around
        // the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close the dialog; the close button dismisses it, and a cancel
        // by the back key runs the empty listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        dialog.show();
    }


    /**
     * Shows a non-cancelable message dialog with the app icon and the app name as its title; its
     * Ok button cancels it.
     */
    private void showSuccesMsg(String msg) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
