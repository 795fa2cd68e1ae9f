/*
 * Lets a consumer top up their wallet: it shows the balance plus the name, virtual account and
 * SADAD number from shared preferences, takes an amount that is typed or picked from preset cards,
 * then asks for a four-digit PIN in a dialog. Server calls run on background threads through
 * HttpServerDelegate, and their replies come back through event-dispatcher listeners that switch
 * to the UI thread before touching views. The steps run in order: Recharge validates and stores
 * finalAmount, Apply opens the PIN dialog, a successful PIN check sends the recharge with
 * finalAmount, and the recharge reply closes the dialog and updates the balance.
 */
package com.torneza.giftcard.views.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.torneza.giftcard.R;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.MyCardDetailsDto;
import com.torneza.giftcard.events.ConsumerDashboardEventDispacher;
import com.torneza.giftcard.events.ConsumerDashboardInterface;
import com.torneza.giftcard.events.PayMerchantEventDispatcher;
import com.torneza.giftcard.events.PayMerchantInterface;
import com.torneza.giftcard.events.RechargeWalletEventDispatcher;
import com.torneza.giftcard.events.RechargeWalletInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;
import com.torneza.giftcard.utils.HiddenPassTransformationMethod;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RechargeWalletInterface so getRechargeWalletResp can receive the recharge reply; the
 * balance and PIN replies go to anonymous listeners instead.
 */
public class ConsumerRechargeWallet extends Fragment implements RechargeWalletInterface {
    TextView txtBalance, txtName, txtBankAccountNo, txtSadad;
    ImageView reloadBalance, backArrow, subBackArrow;
    EditText edtAmount, edtCoupon;
    /**
     * Rebound to the current PIN dialog's boxes each time rechargeWallet runs; GenericTextWatcher
     * and the submit handler read the boxes from these fields.
     */
    EditText pinDigit1, pinDigit2, pinDigit3, pinDigit4;
    Button btnApplyCode, btnSubmit, btnRecharge;
    Button btnVirtualAccount, btnCoupon;
    ConstraintLayout mainLayout;
    /**
     * Shown in place of mainLayout once a valid amount is accepted; only one of the two is visible
     * at a time.
     */
    LinearLayout enterCodeLayout;
    SharedPreferences sharedPreferences;
    public static final String MyPREFERENCES = "MyPrefs";
    CardView cv50, cv100, cv500, cv1000, cv2000, cv2500;
    EditText cardPin;
    HttpServerDelegate httpObj = null;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Holds the amount string as accepted by the Recharge button, for example "500.00", and keeps
     * its "0" default until then; it is read only after the PIN check succeeds, as the recharge
     * parameter.
     */
    String finalAmount = "0";
    /**
     * Shared progress indicator: shown when the PIN is submitted and hidden by whichever reply
     * ends the flow.
     */
    private CShowProgress cShowProgress = CShowProgress.getInstance();
    /**
     * The back arrow and parseRechargeWalletResp dismiss whichever dialog this screen created last.
     */
    AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_consumer_recharge_wallet, container, false);
        txtBalance = mView.findViewById(R.id.balance);
        reloadBalance = mView.findViewById(R.id.reload_balance);
        edtAmount = mView.findViewById(R.id.amount);
        btnRecharge = mView.findViewById(R.id.recharge);
        cv50 = mView.findViewById(R.id.txt50);
        cv100 = mView.findViewById(R.id.txt100);
        cv500 = mView.findViewById(R.id.txt500);
        cv1000 = mView.findViewById(R.id.txt1000);
        cv2000 = mView.findViewById(R.id.txt2000);
        cv2500 = mView.findViewById(R.id.txt2500);
        mainLayout = mView.findViewById(R.id.main_layout);
        enterCodeLayout = mView.findViewById(R.id.enter_code_layout);
        backArrow = mView.findViewById(R.id.back_arrow);
        subBackArrow = mView.findViewById(R.id.back_arrow1);

        btnVirtualAccount = mView.findViewById(R.id.virtual_account);
        btnCoupon = mView.findViewById(R.id.coupon);
        edtCoupon = mView.findViewById(R.id.code);
        btnApplyCode = mView.findViewById(R.id.apply);

        txtName = mView.findViewById(R.id.name);
        txtBankAccountNo = mView.findViewById(R.id.bank_acc_no);
        txtSadad = mView.findViewById(R.id.sadad_no);

        // Missing keys fall back to empty strings, so the labels are left blank rather than
        // failing.
        sharedPreferences = getContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String userName = sharedPreferences.getString("user_name", "");
        String bankAccountNo = sharedPreferences.getString(AlfarisPocketDto.VIRTUAL_ACCOUNT, "");
        String sadadNo = sharedPreferences.getString(AlfarisPocketDto.SADAD, "");
        txtName.setText(userName);
        txtBankAccountNo.setText(bankAccountNo);
        txtSadad.setText(sadadNo);

        httpObj = new HttpServerDelegate(getContext());
        // After recharge response
        new RechargeWalletEventDispatcher().setListener(this);
        //Get my wallet balance
        if (AlfarisPocketDto.isNetworkAvailableExt(getContext())) {
            // The balance request runs off the main thread because Android forbids network I/O
            // there; the reply is handled by the dashboard listener registered below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    httpObj.connectServer(34, new Object[0]);
                }
            }).start();
        } else {
            alert.showAlertDialog(getContext(), getString(R.string.app_name), "Network Error!!!", true);
        }

        // After getMyWalletBalance Response
        new ConsumerDashboardEventDispacher().setListener(new ConsumerDashboardInterface() {
            @Override
            public void getWalletBalance(final String myWalletResp) {
                // A reply that arrives after the fragment is detached is dropped; otherwise it is
                // posted to the UI thread because the handler updates views.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            getMyWalletBalanceResp(myWalletResp);
                        }
                    });
                }
            }
        });

        reloadBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same request as on creation, so the user can refresh the balance on
                // demand.
                if (AlfarisPocketDto.isNetworkAvailableExt(getContext())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            httpObj.connectServer(34, new Object[0]);
                        }
                    }).start();
                } else {
                    alert.showAlertDialog(getContext(), getString(R.string.app_name), "Network Error!!!", true);
                }
            }
        });

        btnVirtualAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only restyles the two toggle buttons and swaps the hint; no mode is stored, and
                // Apply runs the same PIN flow whichever button is selected. Below API 21 the
                // click does nothing, because background tints need Lollipop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btnVirtualAccount.setBackgroundTintList(getResources().getColorStateList(R.color.new_green));
                    btnCoupon.setBackgroundTintList(null);

                    btnCoupon.setTextColor(getResources().getColor(R.color.darkBlackText));
                    btnVirtualAccount.setTextColor(getResources().getColor(R.color.whiteText));
                    edtCoupon.setHint("Enter Virtual account");
                }
            }
        });

        btnCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btnCoupon.setBackgroundTintList(getResources().getColorStateList(R.color.new_green));
                    btnVirtualAccount.setBackgroundTintList(null);

                    btnVirtualAccount.setTextColor(getResources().getColor(R.color.darkBlackText));
                    btnCoupon.setTextColor(getResources().getColor(R.color.whiteText));
                    edtCoupon.setHint("Enter Coupon");
                }
            }
        });

        btnApplyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeWallet();
            }
        });

        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: "SAR 500.00" strips to "500.00", parses to 500.0 and is accepted. Input
                // of only spaces passes this emptiness check, trims to "" and fails parsing with
                // "Enter valid amount"; "0" or "-5" parse but get the greater-than-zero error.
                if (edtAmount.getText().toString().isEmpty()) {
                    edtAmount.setError("Amount required");
                } else {
                    String amount = edtAmount.getText().toString().trim();
                    if (amount.contains("SAR")) {
                        // Removes the "SAR " prefix that the preset cards add, then any remaining
                        // spaces; "SAR500" keeps its letters and fails to parse.
                        amount = amount.replace("SAR ", "").replace(" ", "");
                    }
                    try {
                        Double amtvalue = Double.parseDouble(amount);
                        if (amtvalue <= 0.00) {
                            edtAmount.setError("Enter amount greater than zero");
                        } else {
                            // The trimmed string is stored and later sent, not the parsed double,
                            // so "50" and "50.00" reach the server as typed.
                            finalAmount = amount;
                            mainLayout.setVisibility(View.GONE);
                            enterCodeLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        edtAmount.setError("Enter valid amount");
                        e.printStackTrace();
                    }
                }
            }
        });

        subBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the code-entry view to the amount view without clearing
                // finalAmount.
                mainLayout.setVisibility(View.VISIBLE);
                enterCodeLayout.setVisibility(View.GONE);
            }
        });
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();

            }
        });
        cv50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preset cards fill the amount field in the "SAR n.00" form that the Recharge
                // handler strips; nothing is submitted until Recharge is pressed.
                edtAmount.setText("SAR 50.00");
            }
        });
        cv100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtAmount.setText("SAR 100.00");
            }
        });
        cv500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtAmount.setText("SAR 500.00");
            }
        });
        cv1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtAmount.setText("SAR 1000.00");
            }
        });
        cv2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtAmount.setText("SAR 2000.00");
            }
        });
        cv2500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtAmount.setText("SAR 2500.00");
            }
        });
        return mView;
    }

    /**
     * Hides progress unconditionally. Only a reply whose status equals "success", in any letter
     * case, updates the balance; other statuses or malformed JSON leave the old text.
     */
    private void getMyWalletBalanceResp(String myWalletResp) {
        cShowProgress.hideProgress();
        try {
            JSONObject myWalletObject = new JSONObject(myWalletResp);
            if (myWalletObject.getString("status").equalsIgnoreCase("success")) {
                String currentWallet = myWalletObject.getString("wallet");
                txtBalance.setText(currentWallet);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from outside the UI thread. The reply is dropped when the fragment is no longer
     * attached; otherwise it is parsed on the UI thread.
     */
    @Override
    public void getRechargeWalletResp(final String rechargeWalletResp) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    cShowProgress.hideProgress();
                    parseRechargeWalletResp(rechargeWalletResp);
                }
            });
        }
    }

    private void parseRechargeWalletResp(String rechargeWalletRes) {
        try {
            cShowProgress.hideProgress();
            // The PIN dialog is closed for both success and failure replies, so a failed recharge
            // needs another press of Apply, which builds a fresh dialog with an enabled submit
            // button.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            JSONObject rechargeWalletObject = new JSONObject(rechargeWalletRes);
            // On success, the server's "amount" field replaces the balance text and the screen
            // resets to an empty amount view. On failure, only the server message is shown and the
            // code-entry view stays open.
            if (rechargeWalletObject.getString("status").equalsIgnoreCase("Success")) {
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), rechargeWalletObject.getString("message"), true);
                txtBalance.setText(rechargeWalletObject.getString("amount") + " ");
                mainLayout.setVisibility(View.VISIBLE);
                edtAmount.setText("");
                enterCodeLayout.setVisibility(View.GONE);
            } else {
                String message = rechargeWalletObject.getString("message");
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), message, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void rechargeWallet() {
        // Builds a new dialog on every call and overwrites the dialog field, so the back arrow and
        // the recharge reply act on the most recent one.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

        View view = getLayoutInflater().inflate(R.layout.popup_pin_enter, null);
        pinDigit1 = view.findViewById(R.id.et1);
        pinDigit2 = view.findViewById(R.id.et2);
        pinDigit3 = view.findViewById(R.id.et3);
        pinDigit4 = view.findViewById(R.id.et4);

        // Each box gets its own watcher, so focus moves forward on typing and back on deletion
        // across the four boxes.
        pinDigit1.addTextChangedListener(new GenericTextWatcher(pinDigit1));
        pinDigit2.addTextChangedListener(new GenericTextWatcher(pinDigit2));
        pinDigit3.addTextChangedListener(new GenericTextWatcher(pinDigit3));
        pinDigit4.addTextChangedListener(new GenericTextWatcher(pinDigit4));

        pinDigit1.setTransformationMethod(new HiddenPassTransformationMethod());
        pinDigit2.setTransformationMethod(new HiddenPassTransformationMethod());
        pinDigit3.setTransformationMethod(new HiddenPassTransformationMethod());
        pinDigit4.setTransformationMethod(new HiddenPassTransformationMethod());

        pinDigit1.requestFocus();

        btnSubmit = view.findViewById(R.id.submit);
        ImageView backArrow = view.findViewById(R.id.back_arrow);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot send duplicate PIN checks. Every
                // failure path below, and in isValidPinResponse, re-enables it, while success
                // keeps it disabled until the dialog is closed.
                btnSubmit.setEnabled(false);
                final String pin = pinDigit1.getText().toString() + pinDigit2.getText().toString() +
                        pinDigit3.getText().toString() + pinDigit4.getText().toString();

                // Example: boxes holding "1", "2", "" and "4" join to "124", which has length 3,
                // so no request is sent.
                if (pin.length() < 4) {
                    Toast.makeText(getContext(), "Please Enter 4 digit Pin", Toast.LENGTH_SHORT).show();
                    btnSubmit.setEnabled(true);
                } else {
                    if (AlfarisPocketDto.isNetworkAvailableExt(getContext())) {
                        cShowProgress.showProgress(getActivity());
                        JSONObject jparams = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Sends the PIN check off the UI thread; the outcome is expected
                                // through isValidPin below.
                                httpObj.connectServer(35, new Object[]{pin});
                            }
                        }).start();
                    } else {
                        btnSubmit.setEnabled(true);
                        alert.showAlertDialog(getContext(), getString(R.string.app_name), "Network Error!!!", true);
                    }

                    // After Is valid Pin Response
                    new PayMerchantEventDispatcher().setListener(new PayMerchantInterface() {
                        // This listener is registered on every submit that passes the length
                        // check, even when no request was sent. Only isValidPin is used; the other
                        // three callbacks are left empty.
                        @Override
                        public void isValidPin(final String validPinRes) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        isValidPinResponse(validPinRes);
                                    }
                                });
                            }
                        }

                        @Override
                        public void isMerchantExist(String merchantExistRes) {

                        }

                        @Override
                        public void payMerchantRequest(List<MyCardDetailsDto> aCardsDetails, BigDecimal aAmount) {

                        }

                        @Override
                        public void paymMerchant(String payMerchantResp) {

                        }
                    });
                }
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setView(view);
        dialog = dialogBuilder.create();
        // Outside taps do not close the dialog. The Back key still cancels it, and the cancel
        // listener does nothing further.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Second step of the chain. A PIN reply with status "Success", in any letter case, triggers
     * the recharge with finalAmount and leaves progress showing until getRechargeWalletResp hides
     * it. A refusal re-enables submit, hides progress and shows the server's message.
     */
    private void isValidPinResponse(String validPinRes) {
        try {
            JSONObject validObject = new JSONObject(validPinRes);
            if (validObject.getString("status").equalsIgnoreCase("Success")) {
                if (AlfarisPocketDto.isNetworkAvailableExt(getContext())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The recharge request carries only finalAmount; the PIN is not sent
                            // again.
                            httpObj.connectServer(39, new Object[]{finalAmount});
                        }
                    }).start();
                } else {
                    btnSubmit.setEnabled(true);
                    cShowProgress.hideProgress();
                    alert.showAlertDialog(getContext(), getString(R.string.app_name), "Network Error!!!", true);
                }
            } else {
                btnSubmit.setEnabled(true);
                cShowProgress.hideProgress();
                String message = validObject.getString("message");
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), message, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Relies on the pinDigit fields bound by rechargeWallet, and picks which box gets focus by the
     * id of the box it watches.
     */
    public class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // A count of 0 means characters were removed: deleting in et3 moves focus to et2,
            // while et1 has no earlier box.
            if (count == 0) {
                switch (view.getId()) {
                    case R.id.et2:
                        pinDigit1.requestFocus();
                        break;
                    case R.id.et3:
                        pinDigit2.requestFocus();
                        break;
                    case R.id.et4:
                        pinDigit3.requestFocus();
                        break;
                }
            }
            // A count of 1 means one character was typed: typing "7" into et2 moves focus to et3,
            // and et4, the last box, keeps focus.
            if (count == 1) {
                switch (view.getId()) {
                    case R.id.et1:
                        pinDigit2.requestFocus();
                        break;
                    case R.id.et2:
                        pinDigit3.requestFocus();
                        break;
                    case R.id.et3:
                        pinDigit4.requestFocus();
                        break;
                }
            }
        }
    }
}
