/*
 * Runs a merchant's transfer screen. It loads the account number, balance, SARIE and ATA charges
 * and VAT rate, then lets the user pick a transfer type and either an instant or a daily, weekly
 * or monthly transfer. It checks the amount plus charges against the balance and, after a
 * confirmation dialog, sends the payment. Requests go through HttpServerDelegate codes 24 and 25
 * on plain background threads, and results arrive through the MerchantDetailsEventDispatcher
 * listener and are applied on the UI thread. Rates, the chosen charge, the transfer type and the
 * balance sit in static AlfarisPocketDto fields, so the Pay check uses whatever
 * setMerchantTransferDetails and the radio listener last stored there.
 */
package com.torneza.giftcard.views.fragment;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.torneza.giftcard.R;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.events.BackArrowDisplayDispatcher;
import com.torneza.giftcard.events.MerchantDetailsEventDispatcher;
import com.torneza.giftcard.events.MerchantDetailsInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantTransferAmtFragment extends Fragment  {

    TextView txtAccno, txtAmt, txtAvlAmt;
    EditText  etxtAmt, etxtRemarks, edtChooseDate;
    RadioButton radioAcctoAcc,radioSarie;
    private RadioGroup radioGroup;
    AlertDialogManager alert = new AlertDialogManager();
    Button btnPay, btnRecurrring, btnInstantSweeping;
    /**
     * Rebuilt on each call to showPaymentConfirmationmsg, so it only ever holds the most recent
     * confirmation builder.
     */
    AlertDialog.Builder myAlertDialog =null;
    /**
     * Shared progress indicator: shown before request 24 in onActivityCreated and hidden in
     * setMerchantTransferDetails.
     */
    private CShowProgress cShowProgress = CShowProgress.getInstance();
    LinearLayout recurringLayout;
    /**
     * Created in onActivityCreated, so the Pay flow and the confirmation thread depend on that
     * callback having run first.
     */
    HttpServerDelegate httpObj;
    // 0 = instant, 1 = daily, 2 = weekly, 3 = monthly
    int recussingType = 0;
    /**
     * Order matches Calendar.DAY_OF_WEEK minus one (SUNDAY is 1), which the weekly check relies
     * on; the weekly picker also writes these exact strings.
     */
    String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    /**
     * Written by the Pay check on the UI thread and read, then reset, by the confirmation thread;
     * it decides whether a recurring transfer is actually sent.
     */
    boolean isRecurringValid = false;


    // Registered with each new view: the dispatcher keeps only the last listener, and other tabs set theirs.
    private void setMerchantDetailsListener() {
        new MerchantDetailsEventDispatcher().setListener(new MerchantDetailsInterface() {
            @Override
            public void getMerchantTranferDetails(final String merchantTransrDetailsRes) {
                AlfarisPocketDto.debug("GiftCard", "MERCHANT TRANSFER:"+merchantTransrDetailsRes);
                // A result that arrives after the fragment has detached is dropped, because there
                // is no activity to post the UI update to.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            setMerchantTransferDetails(merchantTransrDetailsRes);
                        }
                    });
                }
            }

            // Plain merchant details are ignored on this screen; only transfer details and payment
            // results are handled.
            @Override
            public void getMerchantDetails(final String merchantDetailsRes) {

            }

            @Override
            public void getMerchantPaymentDetails(final String merchantPaymentDetailsRes) {
                AlfarisPocketDto.debug("GiftCard", "MERCHANT PAYMENT TRANSFER:"+merchantPaymentDetailsRes);
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            getMerchantPayment(merchantPaymentDetailsRes);
                        }
                    });
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.transfer_amt, container, false);
        setMerchantDetailsListener();
        // The back arrow is hidden each time the view is built.
        BackArrowDisplayDispatcher.showBackArrow(false);
        txtAccno = (TextView) rootView.findViewById(R.id.txtAccNoVal);
        radioAcctoAcc = (RadioButton) rootView.findViewById(R.id.radio_acctoacc);
        radioSarie = (RadioButton) rootView.findViewById(R.id.radio_sarie);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.rgroup);
        etxtAmt = (EditText)rootView.findViewById(R.id.etxtAmt);
        txtAmt = (TextView)rootView.findViewById(R.id.txtTotalAmt);
        btnPay = (Button)rootView.findViewById(R.id.pay_merchant_btn);
        txtAvlAmt = (TextView)rootView.findViewById(R.id.txtAvlAmt);
        etxtRemarks = (EditText)rootView.findViewById(R.id.etxtRemarks);

        btnInstantSweeping = (Button) rootView.findViewById(R.id.instant_sweeping);
        btnRecurrring = (Button) rootView.findViewById(R.id.recurring);
        recurringLayout = (LinearLayout) rootView.findViewById(R.id.recurring_layout);
        edtChooseDate = (EditText)rootView.findViewById(R.id.choose_date);


        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        httpObj = new HttpServerDelegate(getActivity());

        // Without a network the request is skipped and no progress is shown, so the account and
        // balance fields stay empty.
        if (AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {
            cShowProgress.showProgress(getActivity());
            // Keeps request 24 off the UI thread; the progress shown above stays up until
            // setMerchantTransferDetails hides it.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    httpObj.connectServer(24);                }
            });
            thread.start();

        } else {
            alert.showAlertDialog(getActivity(), getString(R.string.app_name),
                    "Network Error!!!", true);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                switch(checkedId){
                    case R.id.radio_acctoacc:
                        // For example, an ATA charge of 5.0 and VAT of 15.0 show "Transaction
                        // Charge: 5.0 SAR + 15.0 % VAT".
                        txtAmt.setText("Transaction Charge: "+AlfarisPocketDto.ata_val +" SAR + "+AlfarisPocketDto.vat +" % VAT");
                        // The chosen charge is copied into sarie_ata_val, which the Pay check adds
                        // to the total, and the type string is later sent with request 25.
                        AlfarisPocketDto.sarie_ata_val = AlfarisPocketDto.ata_val;
                        AlfarisPocketDto.transcn_type= "ATA";
                        break;
                    case R.id.radio_sarie:
                        txtAmt.setText("Transaction Charge: "+AlfarisPocketDto.sarie_val+" SAR + "+AlfarisPocketDto.vat +"  % VAT");
                        AlfarisPocketDto.sarie_ata_val = AlfarisPocketDto.sarie_val;
                        AlfarisPocketDto.transcn_type= "SARIE";
                        break;

                }
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {


                final Double digiCommPayingAmt = 0.00;
                // RadioGroup returns -1 when no button is checked, so a payment cannot start
                // without a transfer type.
                int selection = radioGroup.getCheckedRadioButtonId();
                if(selection == -1){
                    alert.showAlertDialog(view.getContext(), getString(R.string.app_name),
                            "Select Transaction Type", true);
                    return;
                }


                if (TextUtils.isEmpty(etxtAmt.getText().toString())) {
                    etxtAmt.setError(getString(R.string.error_field_required_eng));
                    etxtAmt.requestFocus();
                    return;
                }
                // Remarks default to an empty string, so request 25 never gets null remarks.
                String remarks = "";
                if (!TextUtils.isEmpty(etxtRemarks.getText().toString())) {
                    remarks = etxtRemarks.getText().toString().trim();
                }

                // The type is read from the shared static at click time, which is what the radio
                // listener last stored.
                final String transactionType = AlfarisPocketDto.transcn_type;
                Double confirmationAmt;
                Double payingAmnt;
                try {
                    payingAmnt = Double.parseDouble(etxtAmt.getText().toString());
                } catch (NumberFormatException e) {
                    // A lone "." is no number: it is refused below as an invalid amount.
                    payingAmnt = 0.00;
                }


                if(payingAmnt <= 0.00){
                    alert.showAlertDialog(view.getContext(), getString(R.string.app_name),
                            "Enter valid amount!!!", true);
                    etxtAmt.requestFocus();
                    return;
                }else{
                    // VAT applies to the entered amount only, not to the charge: 100 SAR with 15 %
                    // VAT and a 5 SAR charge gives 15 tax and a total of 120.
                    Double gstPercen =AlfarisPocketDto.vat;
                    Double taxAmntvat = 0.00;
                    taxAmntvat = (payingAmnt / 100.00) * gstPercen;
                    confirmationAmt = payingAmnt + AlfarisPocketDto.sarie_ata_val+taxAmntvat;

                }
                // A balance equal to the total passes; only a strictly smaller balance is refused.
                if(AlfarisPocketDto.avail_amt < confirmationAmt){
                    alert.showAlertDialog(view.getContext(), getString(R.string.app_name),
                            "Insufficient Fund!!!", true);
                    etxtAmt.requestFocus();
                    return;
                }

                // Every branch ends in the same confirmation dialog; the recurring branches only
                // decide beforehand whether the confirmed transfer will really be sent.
                if (recussingType == 0) {
                    showPaymentConfirmationmsg(payingAmnt,confirmationAmt, view.getContext(), transactionType, remarks);

                }else if (recussingType == 1) {
                    // Daily transfers go through only if the picked time equals the current time
                    // to the minute. Neither string is zero-padded, so 9:05 is "9:5", matching the
                    // picker's format. A different minute or an empty field sets the flag false,
                    // and the confirmation then just clears the form.
                    Calendar calendarTime = Calendar.getInstance();
                    int hour = calendarTime.get(Calendar.HOUR_OF_DAY);
                    int minute = calendarTime.get(Calendar.MINUTE);
                    String currentTime = hour + ":" + minute;
                    if (edtChooseDate.getText().toString().equals(currentTime)) {
                        isRecurringValid = true;
                    } else {
                        isRecurringValid = false;
                    }
                    showPaymentConfirmationmsg(payingAmnt,confirmationAmt, view.getContext(), transactionType, remarks);

                }else if (recussingType == 2) {
                    Calendar calendarForDate = Calendar.getInstance();
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); on a Tuesday it is 3, so
                    // days[2] "Tuesday" must equal the picked day.
                    int day = calendarForDate.get(Calendar.DAY_OF_WEEK);
                    if (edtChooseDate.getText().toString().equals(days[day - 1])) {
                        isRecurringValid = true;
                    } else {
                        isRecurringValid = false;
                    }
                    showPaymentConfirmationmsg(payingAmnt,confirmationAmt, view.getContext(), transactionType, remarks);

                }else if (recussingType == 3) {
                    Calendar calendarForDate = Calendar.getInstance();
                    // The monthly check compares the plain day number as text: on the 7th the
                    // field must read "7", as the monthly picker writes it.
                    int date = calendarForDate.get(Calendar.DAY_OF_MONTH);
                    if (edtChooseDate.getText().toString().equals(date + "")) {
                        isRecurringValid = true;
                    } else {
                        isRecurringValid = false;
                    }
                    showPaymentConfirmationmsg(payingAmnt,confirmationAmt, view.getContext(), transactionType, remarks);

                }

            }
        });

        btnRecurrring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Background tint lists need API 21, so older devices get the layout change
                // without the colour swap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btnRecurrring.setBackgroundTintList(getResources().getColorStateList(R.color.new_green));
                    btnInstantSweeping.setBackgroundTintList(null);
                    btnInstantSweeping.setTextColor(getResources().getColor(R.color.darkBlackText));
                    btnRecurrring.setTextColor(getResources().getColor(R.color.whiteText));
                }
                recurringLayout.setVisibility(View.VISIBLE);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("");
                // Items 0 to 2 map to types 1 to 3. If the list is dismissed without a choice, the
                // recurring layout is shown but recussingType keeps its previous value.
                builder.setItems(new String[]{"Daily", "Weekly", "Monthly"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0: {
                                recussingType = 1;
                                edtChooseDate.setHint("Choose Time");
                                break;
                            }
                            case 1: {
                                recussingType = 2;
                                edtChooseDate.setHint("Choose Day");
                                break;
                            }
                            case 2: {
                                recussingType = 3;
                                edtChooseDate.setHint("Choose Date");
                                break;
                            }
                            default:
                                edtChooseDate.setHint("Choose Time");
                                break;
                        }
                    }
                });
                builder.show();
            }
        });

        btnInstantSweeping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btnInstantSweeping.setBackgroundTintList(getResources().getColorStateList(R.color.new_green));
                    btnRecurrring.setBackgroundTintList(null);
                    btnRecurrring.setTextColor(getResources().getColor(R.color.darkBlackText));
                    btnInstantSweeping.setTextColor(getResources().getColor(R.color.whiteText));
                }
                recurringLayout.setVisibility(View.GONE);
                // Going back to instant resets the type, so the Pay check skips the recurring date
                // comparison.
                recussingType = 0;
            }
        });

        edtChooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In instant mode (type 0) tapping the field opens nothing.
                switch (recussingType) {
                    case 1:
                        Calendar calendarTime = Calendar.getInstance();
                        int hour = calendarTime.get(Calendar.HOUR_OF_DAY);
                        int minute = calendarTime.get(Calendar.MINUTE);
                        // The dialog shows a 12-hour clock (the last argument is false), but
                        // onTimeSet gets a 24-hour hourOfDay, so the stored text is in the same
                        // unpadded 24-hour form the Pay check builds.
                        final TimePickerDialog timePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String pickedTime = hourOfDay + ":" + minute;
                                edtChooseDate.setText(pickedTime);
                            }
                        }, hour, minute, false);
                        timePicker.setTitle("Select Time");
                        timePicker.show();
                        break;
                    case 2:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("");
                        // Each tapped index writes the matching entry of days, so the stored text
                        // matches what the weekly check compares.
                        builder.setItems(days, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switch (which) {
                                    case 0: {
                                        edtChooseDate.setText(days[0]);
                                        break;
                                    }
                                    case 1: {
                                        edtChooseDate.setText(days[1]);
                                        break;
                                    }
                                    case 2: {
                                        edtChooseDate.setText(days[2]);
                                        break;
                                    }
                                    case 3: {
                                        edtChooseDate.setText(days[3]);
                                        break;
                                    }
                                    case 4: {
                                        edtChooseDate.setText(days[4]);
                                        break;
                                    }
                                    case 5: {
                                        edtChooseDate.setText(days[5]);
                                        break;
                                    }
                                    case 6: {
                                        edtChooseDate.setText(days[6]);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        });
                        builder.show();
                        break;
                    case 3:
                        Calendar cal = Calendar.getInstance();
                        // The list runs from "1" to the last day of the current month, e.g. 1 to
                        // 29 in a leap-year February, so a day beyond that cannot be picked this
                        // month.
                        int date = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                        final String []daysOfMonth = new String[date];
                        int d = 1;
                        for(int i=0;i<daysOfMonth.length;i++){
                            daysOfMonth[i] = "" + d;
                            d++;
                        }
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                        builder1.setTitle("");
                        builder1.setItems(daysOfMonth, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                               edtChooseDate.setText(daysOfMonth[which]);
                            }
                        });
                        builder1.show();
                        break;

                }

            }
        });

    }

    /**
     * Progress is hidden before parsing, so it closes even when the response is not valid JSON.
     */
    private void setMerchantTransferDetails(String transferDetailsRes) {
        cShowProgress.hideProgress();
        try{
            JSONObject jsonObj = new JSONObject(transferDetailsRes);
            txtAccno.setText(jsonObj.getString("accountNumber"));
            txtAvlAmt.setText("SAR "+jsonObj.getString("amount"));
            // These statics feed the radio listener's charge text and the Pay check's total and
            // balance test; until this runs they hold whatever was stored earlier.
            AlfarisPocketDto.sarie_val = Double.parseDouble(jsonObj.getString("sarie"));
            AlfarisPocketDto.ata_val =Double.parseDouble(jsonObj.getString("ata"));
            AlfarisPocketDto.vat = Double.parseDouble(jsonObj.getString("vat"));
            AlfarisPocketDto.avail_amt= Double.parseDouble(jsonObj.getString("amount"));

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    private void getMerchantPayment(String paymentDetailsRes) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(paymentDetailsRes);
            txtAvlAmt.setText(jsonObj.getString("amount")+" SAR");
            // The displayed amount may contain grouping commas or spaces, which are removed before
            // parsing; "1,250.00" becomes 1250.00.
            AlfarisPocketDto.avail_amt =Double.parseDouble(jsonObj.getString("amount").replace(",","").replace(" ",""));
            // The form is cleared only on a successful result, so the next payment starts from
            // empty fields.
            etxtAmt.setText("");
            etxtRemarks.setText("");
            alert.showAlertDialog(getActivity(), getString(R.string.app_name),
                    jsonObj.getString("message"), true);

        }catch(JSONException e){
            e.printStackTrace();
            // A refusal comes without "amount": its message is shown and the form is left as it was.
            alert.showAlertDialog(getActivity(), getString(R.string.app_name),
                    jsonObj == null ? "Something went wrong!!!" : jsonObj.optString("message", "Something went wrong!!!"), true);
        }
    }

    /**
     * amt is the entered amount that request 25 sends; total adds the charge and VAT and is only
     * shown for confirmation.
     */
    private void showPaymentConfirmationmsg(final Double amt, final Double total, Context context, final String transnType, final String remarks){

        myAlertDialog = new AlertDialog.Builder(context);
        // Not cancelable, so the user must press Ok or Cancel to leave the dialog.
        myAlertDialog.setCancelable(false);
        myAlertDialog.setIcon(R.mipmap.ic_launcher);
        myAlertDialog.setTitle(R.string.app_name_eng);
        myAlertDialog.setMessage("Confirm Transaction details\n"+total+" SAR");
        myAlertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(final DialogInterface dialog, int whichButton) {


                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Instant transfers are always sent; recurring ones only when the Pay
                        // check found today's time, day or date matching the chosen one.
                        if(recussingType == 0 || isRecurringValid )
                        {

                            httpObj.connectServer(25,amt,transnType,remarks);
                            // The flag is reset after sending, so each later recurring send needs
                            // a fresh match in the Pay check.
                            isRecurringValid = false;
                         }
                        else {

                            // A recurring transfer that does not match today is not sent; the form
                            // is cleared on the UI thread instead.
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        etxtAmt.setText("");
                                        etxtRemarks.setText("");
                                        edtChooseDate.setText("");
                                    }
                                });
                            }
                        }
                    }
                });
                thread.start();
                // The dialog closes straight away while the request thread keeps running; its
                // result comes back through the dispatcher listener.
                dialog.cancel();
            }});
        myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }});

        myAlertDialog.show();
    }


}
