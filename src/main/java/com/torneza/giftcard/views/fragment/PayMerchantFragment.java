/*
 * Drives a merchant payment screen: the user types or scans a merchant mobile number and an
 * amount, and the pay button checks the form before it opens a four-digit PIN dialog. Each server
 * call runs on a new background thread through HttpServerDelegate.connectServer with a request
 * code: 36 carries the nine-character number, 35 the PIN, 10 the payment fields, and 3 asks for
 * cards with no parameters. Replies come in through the PayMerchantInterface callbacks, which move
 * to the UI thread and are dropped once the fragment has no activity. A PIN reply with status
 * Success starts the payment request, and the payment reply closes the PIN dialog and clears the
 * form on success. Terminal id and transaction reference come from the four-argument constructor
 * or a QR code, and they are sent only while the merchant number still matches the one they came
 * with.
 */
package com.torneza.giftcard.views.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.torneza.giftcard.R;
import com.torneza.giftcard.adapters.MyCardListAdapter;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.MyCardDetailsDto;
import com.torneza.giftcard.events.MyCardDetailsEventDispatcher;
import com.torneza.giftcard.events.MyCardDetailsInterface;
import com.torneza.giftcard.events.PayMerchantEventDispatcher;
import com.torneza.giftcard.events.PayMerchantInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;
import com.torneza.giftcard.utils.HiddenPassTransformationMethod;
import com.torneza.giftcard.views.activity.CaptureActivityPortrait;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host activities must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class PayMerchantFragment extends Fragment implements  PayMerchantInterface {

    public PayMerchantFragment() {
        // Required empty public constructor
    }
    /**
     * Both arguments are ignored, so the result has empty merchant, terminal, reference and amount
     * strings and nothing is prefilled.
     */
    public static PayMerchantFragment newInstance(String param1, String param2) {
        return new PayMerchantFragment();
    }
    /**
     * Set in onAttach and cleared to null in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private View view = null;
    private File file = null;
    Button btnSubmit;
    EditText merchantNumber,payAmount,transactionDetail;
    AlertDialogManager alert=new AlertDialogManager();
    RecyclerView myCardListRecyclerView;
    AppCompatButton payMerchant;
    ImageView backButton;
    /**
     * The PIN dialog this screen last created; getPayMerchantJSON dismisses it.
     */
    AlertDialog dialog;
    /**
     * myCardDetailsDtoList holds the cards parsed from the last card reply, and
     * myCardDetailsDtoResList holds the list that payMerchantRequest last delivered.
     */
    List<MyCardDetailsDto> myCardDetailsDtoList,myCardDetailsDtoResList;
    MyCardListAdapter myCardListAdapter;
    HttpServerDelegate httpObj = null;
    BigDecimal totalAmount = new BigDecimal(0);
    EditText pinDigit1,pinDigit2,pinDigit3,pinDigit4;
    private int intMPin;
    private CShowProgress cShowProgress=CShowProgress.getInstance();
    private IntentIntegrator qrScan;
    /**
     * merchantNum and amount prefill the form, terminalId and transactionRefNo go out with the
     * payment, and barCodeDetectedMerchantNumber is the merchant number those two belong to, which
     * payMerchant compares against the field.
     */
    String terminalId="",transactionRefNo="",merchantNum="",amount="",barCodeDetectedMerchantNumber="";
    private String time;
    ConstraintLayout merchantLayout;
    TextView merchantName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Values set here live only in this instance: the framework recreates fragments through the
     * empty constructor, which leaves these strings at their "" defaults.
     */
    @SuppressLint("ValidFragment")
    public PayMerchantFragment(String merchantNum,String terminalId,String transactionRefNo,String amount) {
        this.merchantNum=merchantNum;
        this.barCodeDetectedMerchantNumber=merchantNum;
        this.terminalId=terminalId;
        this.transactionRefNo=transactionRefNo;
        this.amount=amount;
    }
    @Nullable

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pay_merchant, container, false);
        merchantNumber=(EditText) view.findViewById(R.id.merchant_mobile);
        // The text watcher is attached further down, so a prefilled nine-character number does not
        // start the merchant lookup by itself.
        if(merchantNum!=null)
            merchantNumber.setText(merchantNum);
        payAmount=(EditText) view.findViewById(R.id.pay_amount);
        if(amount!=null)
            payAmount.setText(amount);
        transactionDetail=(EditText) view.findViewById(R.id.transaction_details);
        myCardListRecyclerView=(RecyclerView) view.findViewById(R.id.my_card_list_recycler_view);
        payMerchant=(AppCompatButton)view.findViewById(R.id.pay_merchant_btn);
        backButton=(ImageView)view.findViewById(R.id.back_arrow);
        merchantLayout=(ConstraintLayout)view.findViewById(R.id.merchantLayout);
        merchantName=(TextView) view.findViewById(R.id.merchantName);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getFragmentManager().popBackStack();

            }
        });
        // Starts as an empty list, so the field holds a list before payMerchantRequest supplies
        // one.
        myCardDetailsDtoResList=new ArrayList<>();
        httpObj = new HttpServerDelegate(getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        myCardListRecyclerView.setLayoutManager(layoutManager);

        // The scan is launched from the hosting activity, not from this fragment, through a
        // portrait capture screen.
        qrScan = new IntentIntegrator(getActivity());
        qrScan.setCaptureActivity(CaptureActivityPortrait.class);
        qrScan.setPrompt("Scan a qrcode");
        qrScan.setCameraId(0);
        qrScan.setOrientationLocked(true);

        merchantNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){

                    return;
                }
            }
        });
        new PayMerchantEventDispatcher().setListener(this);
        merchantNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int i, int i1, int i2) {
                // The lookup runs each time the text becomes exactly nine characters, whether
                // typed, pasted or set by a QR scan; the text is copied to a String before the
                // thread starts. Any other length, such as a tenth digit or a deletion down to
                // eight, hides the merchant name panel.
                if(s.length() == 9) {

                    if(AlfarisPocketDto.isNetworkAvailableExt(getContext())){
                        cShowProgress.showProgress(getActivity());
                        Thread t=new Thread(new Runnable() {
                            public void run() {
                                Object[] params = new Object[1];
                                params[0] = s.toString();
                                httpObj.connectServer(36, params);

                            }
                        });
                        t.start();
                    }
                    else{
                        alert.showAlertDialog(getContext(), getString(R.string.app_name),"Network Error!!!",true);
                    }

                }else {
                    merchantLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        payMerchant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: a trimmed number shorter than
                // nine characters, then an empty or literal "0" amount, then an amount that is
                // zero or less or does not parse. Errors use the English strings when LANG_CODE is
                // 0 and the Arabic strings otherwise, and a number longer than nine characters
                // passes.
                if (merchantNumber.getText().toString().trim().length() < 9) {
                    if(AlfarisPocketDto.LANG_CODE == 0)
                        merchantNumber.setError(getString(R.string.mobile_require_eng));
                    else
                        merchantNumber.setError(getString(R.string.mobile_require_arb));


                    merchantNumber.requestFocus();
                }else if (payAmount.getText().toString().trim().equals("")||(payAmount.getText().toString().trim().equals("0"))) {
                    if(AlfarisPocketDto.LANG_CODE == 0)
                        payAmount.setError(getString(R.string.amount_require_eng));
                    else
                        payAmount.setError(getString(R.string.amount_require_arb));

                    payAmount.requestFocus();
                }else{
                    try {
                        // Catches what the literal check misses: "0.00" parses to 0.0 and is
                        // rejected, and "abc" throws NumberFormatException, which lands in the
                        // catch with the same error.
                        if (Double.parseDouble(payAmount.getText().toString().trim())<=0) {
                            if(AlfarisPocketDto.LANG_CODE == 0)
                                payAmount.setError(getString(R.string.amount_require_eng));
                            else
                                payAmount.setError(getString(R.string.amount_require_arb));

                            payAmount.requestFocus();
                            return;
                        }
                    } catch (Exception e) {
                        if(AlfarisPocketDto.LANG_CODE == 0)
                            payAmount.setError(getString(R.string.amount_require_eng));
                        else
                            payAmount.setError(getString(R.string.amount_require_arb));

                        payAmount.requestFocus();
                        return;
                    }
                    // Only a form that passes every check gets here, and nothing is sent until the
                    // PIN is submitted.
                    payMerchant();
                }
            }
        });
        merchantNumber = (EditText) view.findViewById(R.id.merchant_mobile);
        // A tap on the right-hand drawable starts the QR scan
        merchantNumber.setOnTouchListener(new View.OnTouchListener() {
            // Index 2 of getCompoundDrawables is the right-hand drawable, in the order left, top,
            // right, bottom.
            final int DRAWABLE_RIGHT = 2;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release whose raw X lies within the drawable's width of the field's right
                    // edge counts as a tap on the icon, and returning true keeps that touch from
                    // the field. Any other touch returns false and reaches the field as usual.
                    if (event.getRawX() >= (merchantNumber.getRight() - merchantNumber.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        qrScan.initiateScan();
                        return true;
                    }
                }
                return false;
            }


        });

        return view;

    }

    /**
     * Passes the uri to the host while attached; after onDetach the listener is null and the call
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Used only when the result is not a scan result, to pass it on to the fragment that now
        // sits in content_frame.
        Fragment fragment=getFragmentManager().findFragmentById(R.id.content_frame);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents means the scanner closed without reading a code.
            if (result.getContents() == null) {
                Toast.makeText(getActivity(), "Result Not Found", Toast.LENGTH_LONG).show();
            } else  {
                try {
                    String qrCodeString = result.getContents();
                    // Two formats are accepted. A ten-character code ending in '@', such as
                    // "123456789@", gives merchant "123456789" and leaves terminal and reference
                    // as they were; a ten-character code without that '@' is ignored without a
                    // message. Anything else goes to the '#' split below.
                    if(qrCodeString.length() == 10){
                        if (qrCodeString.charAt(9) == '@') {
                            qrCodeString = qrCodeString.replace("@", "");
                            // Setting the field fires its text watcher, so a nine-character number
                            // starts the merchant lookup as typing would. Storing the same value
                            // in barCodeDetectedMerchantNumber keeps payMerchant from clearing
                            // terminal and reference.
                            merchantNumber.setText(qrCodeString);
                            barCodeDetectedMerchantNumber = qrCodeString;
                        }
                    }else {
                        // The limit of 4 keeps any further '#' inside the amount part, so
                        // "123456789#T1#R7#25.00" gives merchant "123456789", terminal "T1",
                        // reference "R7" and amount "25.00". With fewer than three '#', a later
                        // index throws after the merchant may already be set, and the catch shows
                        // the raw code in a toast.
                        String[] str = qrCodeString.split("#", 4);
                        barCodeDetectedMerchantNumber = str[0];
                        merchantNumber.setText(str[0]);
                        terminalId = str[1];
                        transactionRefNo = str[2];
                        payAmount.setText(str[3]);
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), result.getContents(), Toast.LENGTH_LONG).show();
                }

            }

        }else{

            fragment.onActivityResult(requestCode, resultCode, intent);
        }

    }
    /**
     * Asks for cards with code 3, then registers a MyCardDetailsInterface listener that passes the
     * reply to getMyCardDetailsJSONParse on the UI thread. Without network only the alert is
     * shown, though the listener is still registered.
     */
    public void getCardDetails(){
        if(AlfarisPocketDto.isNetworkAvailableExt(getContext())){
            cShowProgress.showProgress(getActivity());
            Thread t=new Thread(new Runnable() {
                public void run() {
                    httpObj.connectServer(3, new Object[0]);

                }
            });
            t.start();
        }
        else{

            alert.showAlertDialog(getContext(), getString(R.string.app_name),"Network Error!!!",true);
        }
        new MyCardDetailsEventDispatcher().setListener(new MyCardDetailsInterface() {
            @Override
            public void getMyCardDetails(final String myCardDetailsRes) {
                if(getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            getMyCardDetailsJSONParse(myCardDetailsRes);
                        }
                    });
                }
            }
        });

    }

    /**
     * Expects a JSON object whose Data array holds cards with cardId, cardAmount and barCode, plus
     * an optional designUrlEng. An empty array shows the no-gift-card alert and still installs an
     * adapter over the empty list, which clears any earlier cards. A missing key or bad JSON is
     * only printed, and the earlier adapter stays in place.
     */
    public void getMyCardDetailsJSONParse(String res) {
        // A new list for each reply, so cards from earlier replies don't pile up.
        try { myCardDetailsDtoList=new ArrayList<>();
            // Hidden before parsing, so the indicator goes away even when the reply is malformed.
            cShowProgress.hideProgress();
            JSONObject json = null;
            json = new JSONObject(res);

            JSONArray arr = json.getJSONArray("Data");
            if(arr.length()==0){
                if(AlfarisPocketDto.LANG_CODE == 0)
                    alert.showAlertDialog(getContext(), getContext().getString(R.string.app_name_eng),getContext().getString(R.string.no_gift_card_for_this_payment_eng),true);
                else
                    alert.showAlertDialog(getContext(), getContext().getString(R.string.app_name_eng),getContext().getString(R.string.no_gift_card_for_this_payment_arb),true);

            }
            for (int i = 0; i < arr.length(); i++) {
                // Each element is read as a string and parsed again, so an entry may be a JSON
                // object or a string that holds one.
                JSONObject obj = new JSONObject(arr.getString(i));
                MyCardDetailsDto myCardDetailsDto=new MyCardDetailsDto();

                myCardDetailsDto.setCardId(obj.getString("cardId"));
                myCardDetailsDto.setCardAmount(obj.getString("cardAmount"));
                // isNull is true both for a missing key and for JSON null, so either case leaves
                // the design URL unset.
                if(!obj.isNull("designUrlEng")){
                    myCardDetailsDto.setDesignUrlEng(obj.getString("designUrlEng"));
                }
                myCardDetailsDto.setBarCode(obj.getString("barCode"));
                myCardDetailsDtoList.add(myCardDetailsDto);

            }
            // The adapter gets the amount field and this fragment along with the list and the
            // activity.
            myCardListAdapter=new MyCardListAdapter(myCardDetailsDtoList,getActivity(),payAmount,this);
            myCardListRecyclerView.setAdapter(myCardListAdapter);
            myCardListAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Handles the payment reply. Progress and the PIN dialog are closed first, so they go away
     * whatever the reply holds, even bad JSON that is only printed. Any status other than Success
     * shows the server message and keeps the form for another try.
     */
    public void getPayMerchantJSON(String res) {

        try { cShowProgress.hideProgress();
            if(dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }
            JSONObject jsonObject=null;
            jsonObject = new JSONObject(res);
            // Compared ignoring case, so "SUCCESS" also counts; a reply with no status or message
            // throws JSONException.
            if(jsonObject.getString("status").equalsIgnoreCase("Success")) {
                alert.showAlertDialog(getActivity(), getString(R.string.app_name),jsonObject.getString("message"),true);
                // Clearing the merchant number fires its watcher at length zero, which also hides
                // the merchant name panel.
                merchantNumber.setText("");
                payAmount.setText("");
                transactionDetail.setText("");
            }
            else{
                String errorMsg=jsonObject.getString("message");
                alert.showAlertDialog(getActivity(), getString(R.string.app_name),errorMsg,true);
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Moves to the UI thread because getPayMerchantJSON touches views and dialogs; the reply is
     * dropped if the fragment has no activity.
     */
    @Override
    public void paymMerchant(final String payMerchantRes) {
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getPayMerchantJSON(payMerchantRes);

                }
            });

        }

    }

    @Override
    public void payMerchantRequest(List<MyCardDetailsDto> myCardDetailsDtoResList, BigDecimal totalAmount) {
        this.myCardDetailsDtoResList=myCardDetailsDtoResList;
        this.totalAmount=totalAmount;
    }

    /**
     * Same UI-thread hand-off as paymMerchant, for the PIN check reply.
     */
    @Override
    public void isValidPin(final String validPinRes) {
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isValidPinResponse(validPinRes);

                }
            });

        }

    }

    @Override
    public void isMerchantExist(final String isMerchantExistResp) {
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getMerchantExistResp(isMerchantExistResp);

                }
            });

        }

    }
    /**
     * Success shows the returned merchantName and reveals the panel. Any other status clears and
     * hides the panel and shows the server message as the merchant field's error. Progress is
     * hidden before parsing, so it goes away even on bad JSON.
     */
    private void getMerchantExistResp(String res) {

        try { cShowProgress.hideProgress();
            JSONObject jsonObject=null;
            jsonObject = new JSONObject(res);
            if(jsonObject.getString("status").equalsIgnoreCase("Success")) {
                String merchantNameText = jsonObject.getString("merchantName");
                merchantName.setText(merchantNameText);
                merchantLayout.setVisibility(View.VISIBLE);

            }
            else{
                merchantName.setText("");
                merchantLayout.setVisibility(View.GONE);
                String errorMsg=jsonObject.getString("message");
                merchantNumber.setError(errorMsg);
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Builds a fresh PIN dialog on each call and replaces pinDigit1 to pinDigit4, btnSubmit and
     * dialog, so the watchers and callbacks act on the newest dialog.
     */
    public void payMerchant(){
        // Terminal and reference belong to the passed or scanned merchant. If that number is
        // edited, say "123456789" to "123456780", both are cleared so they are not sent with
        // another merchant.
        if(!barCodeDetectedMerchantNumber.equals(merchantNumber.getText().toString())){
            terminalId="";
            transactionRefNo="";
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.popup_pin_enter, null);
        pinDigit1 = (EditText) dialogView.findViewById(R.id.et1);
        pinDigit2 = (EditText) dialogView.findViewById(R.id.et2);
        pinDigit3 = (EditText) dialogView.findViewById(R.id.et3);
        pinDigit4 = (EditText) dialogView.findViewById(R.id.et4);
        pinDigit1.addTextChangedListener(new GenericTextWatcher(pinDigit1));
        pinDigit2.addTextChangedListener(new GenericTextWatcher(pinDigit2));
        pinDigit3.addTextChangedListener(new GenericTextWatcher(pinDigit3));
        pinDigit4.addTextChangedListener(new GenericTextWatcher(pinDigit4));
        // Each digit field masks its text and moves focus through GenericTextWatcher.
        pinDigit1.setTransformationMethod(new HiddenPassTransformationMethod());
        pinDigit2.setTransformationMethod(new HiddenPassTransformationMethod());
        pinDigit3.setTransformationMethod(new HiddenPassTransformationMethod());
        pinDigit4.setTransformationMethod(new HiddenPassTransformationMethod());
        pinDigit1.requestFocus();

        btnSubmit = (Button) dialogView.findViewById(R.id.submit);
        ImageView imgClose = (ImageView) dialogView.findViewById(R.id.back_arrow);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first to block repeat submits. Each early exit below and each failure
                // in isValidPinResponse turns it back on; on the success path it stays off until
                // getPayMerchantJSON dismisses the dialog.
                btnSubmit.setEnabled(false);
                final String pinStr = pinDigit1.getText().toString()+pinDigit2.getText().toString()
                        +pinDigit3.getText().toString()+pinDigit4.getText().toString();
                // Fewer than four characters across all four fields counts as an incomplete PIN;
                // the length of each field is not checked.
                if(pinStr.length() < 4){
                    Toast.makeText(getContext(),"Please Enter 4 digit Pin",Toast.LENGTH_SHORT).show();
                    btnSubmit.setEnabled(true);
                }else{
                    if(AlfarisPocketDto.isNetworkAvailableExt(getContext())){
                        // The progress stays up across both requests: isValidPinResponse hides it
                        // only on failure, and getPayMerchantJSON hides it after the payment
                        // reply.
                        cShowProgress.showProgress(getActivity());
                        Thread t=new Thread(new Runnable() {
                            public void run() {
                                Object[] params = new Object[1];
                                params[0] = pinStr;
                                httpObj.connectServer(35, params);

                            }
                        });
                        t.start();

                    }
                    else{
                        btnSubmit.setEnabled(true);
                        alert.showAlertDialog(getContext(), getString(R.string.app_name),"Network Error!!!",true);
                    }
                }



            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only dismisses; typed digits go with the dialog, since the next payMerchant
                // builds new fields.
                dialog.dismiss();
            }
        });
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        // Taps outside the dialog are ignored, and the empty cancel listener adds nothing when the
        // dialog is cancelled.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {

            }
        });
        dialog.show();

    }

    /**
     * Reads the outer pinDigit fields, so it moves focus within whichever dialog payMerchant built
     * last.
     */
    public class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // A deleted digit moves focus back, an entered digit moves it forward
                if (count == 0) {
                    // et1 has no case because it has no field before it, so a deletion there keeps
                    // focus in place.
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
                // count is the number of characters just inserted: typing one digit gives 1, while
                // a paste of several gives more and moves nothing. et4 has no case because it is
                // the last field.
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

        @Override
        public void afterTextChanged(Editable editable) {
        }

    }
    /**
     * On status Success, sends the payment with code 10 on a new thread. Without network, on any
     * other status or on bad JSON, it turns submit back on, hides progress and shows an alert, so
     * the user can retry in the same dialog.
     */
    private void isValidPinResponse(String res) {

        try {
            JSONObject jsonObject=null;
            jsonObject = new JSONObject(res);
            if(jsonObject.getString("status").equalsIgnoreCase("Success")) {
                if(AlfarisPocketDto.isNetworkAvailableExt(getContext())){
                        Thread t=new Thread(new Runnable() {
                            public void run() {

                                // Parameter order: merchant number, amount, details, terminalId,
                                // transactionRefNo, then an empty sixth value.
                                Object[] params = new Object[6];
                                params[0] = merchantNumber.getText().toString();
                                params[1] = payAmount.getText().toString();
                                params[2] = transactionDetail.getText().toString();
                                params[3] = terminalId;
                                params[4] = transactionRefNo;
                                params[5] = "";
                                httpObj.connectServer(10, params);
                            }
                        });
                        t.start();
                    }

                else{
                    btnSubmit.setEnabled(true);
                    cShowProgress.hideProgress();
                    alert.showAlertDialog(getContext(), getString(R.string.app_name),"Network Error!!!",true);
                }
            }

            else{
                btnSubmit.setEnabled(true);
                cShowProgress.hideProgress();
                String errorMsg=jsonObject.getString("message");
                alert.showAlertDialog(getActivity(), getString(R.string.app_name),errorMsg,true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            btnSubmit.setEnabled(true);
            cShowProgress.hideProgress();
            // A reply that isn't valid JSON, or that lacks status or message, gets this generic
            // alert instead of a server message.
            alert.showAlertDialog(getActivity(), getString(R.string.app_name),"Server Problem Please Try After Sometime",true);
        }

    }

}
