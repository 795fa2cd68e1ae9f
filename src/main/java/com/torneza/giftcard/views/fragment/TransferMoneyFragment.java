/*
 * Runs a money-transfer screen: the user enters or scans a beneficiary's nine-digit number, an
 * amount and details, confirms with a four-digit PIN, and the transfer is sent. Typing nine digits
 * starts a background lookup, and its reply, delivered through isMerchantExist, shows the
 * beneficiary's name. A QR scan fills the same fields through onActivityResult. The send button
 * runs validationForSendMoney, then sendMoney opens the PIN dialog and its submit sends the PIN.
 * The isValidPin reply starts the transfer, and the transferMoney reply closes the dialog and
 * clears the form. Server replies touch views only after runOnUiThread, and httpObj, dialog and
 * btnSubmit are shared fields set earlier in this chain.
 */
package com.torneza.giftcard.views.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.torneza.giftcard.adapters.SpinnerAdapter;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.MyCardDetailsDto;
import com.torneza.giftcard.events.PayMerchantEventDispatcher;
import com.torneza.giftcard.events.PayMerchantInterface;
import com.torneza.giftcard.events.TransferMoneyEventDispatcher;
import com.torneza.giftcard.events.TransferMoneyInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;
import com.torneza.giftcard.utils.HiddenPassTransformationMethod;
import com.torneza.giftcard.utils.SpinnerItem;
import com.torneza.giftcard.views.activity.CaptureActivityPortrait;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the pay-merchant and transfer-money listener, so server replies for either flow
 * arrive through the interface methods below.
 */
public class TransferMoneyFragment extends Fragment implements PayMerchantInterface, TransferMoneyInterface {


    /**
     * The four single-digit PIN fields are rebuilt each time sendMoney inflates the dialog, and
     * GenericTextWatcher moves focus among them.
     */
    EditText pinDigit1;
    EditText pinDigit2;
    EditText pinDigit3;
    EditText pinDigit4;
    /**
     * This pattern and its matcher are recompiled on every validationForSendMoney call and hold no
     * state between calls.
     */
    private Pattern patternWithoutZero;
    private Matcher matcherWithoutZero;
    Button btnSubmit;
    RecyclerView myCardListRecyclerView;
    EditText payAmount;
    String strMobileNo, strAmount;
    private AppCompatButton btnSendMoney;
    /**
     * Set only by payMerchantRequest. payMerchant reads it to build the cards array.
     */
    private List<MyCardDetailsDto> myCardDetailsDtoResList;
    Spinner spinnerBeneficairyCardNo;
    private OnFragmentInteractionListener mListener;
    EditText beneficiaryMobileNumber;
    EditText transactionDetails;
    /**
     * The PIN dialog currently shown. getTransferMoneyJSON dismisses it when the transfer reply
     * arrives.
     */
    AlertDialog dialog;
    ImageView backButton;
    TextView consumerName;
    ConstraintLayout consumerLayout;
    private IntentIntegrator qrScan;
    AlertDialogManager alert = new AlertDialogManager();
    MyCardListAdapter myCardListAdapter;
    List<MyCardDetailsDto> myCardDetailsDtoList;
    HttpServerDelegate httpObj = null;
    private BigDecimal totalAmount = new BigDecimal(0);
    private CShowProgress cShowProgress = CShowProgress.getInstance();
    SpinnerAdapter spinnerAdapterBeneficaryCardNo;
    /**
     * Index 0 is always a placeholder entry. The list is rebuilt on every edit of the mobile
     * number and on each beneficiary-card reply.
     */
    List<SpinnerItem> spinnerItemListCardNo = new ArrayList<>();
    private int isContainsSameCard = 0;
    String strBeneficairyCardNo;
    /**
     * Filled only by a four-part QR scan. sendMoney compares it with the typed number to decide
     * whether terminalId and transactionRefNo still apply.
     */
    String barCodeDetectedUserNumber = "";
    String terminalId = "";
    String transactionRefNo = "";

    public TransferMoneyFragment() {
        // Required empty public constructor
    }

    /**
     * The two values live only in fields, not in the arguments bundle, so an instance built
     * through the empty constructor starts with both null and onCreateView leaves the inputs
     * empty.
     */
    @SuppressLint("ValidFragment")
    public TransferMoneyFragment(String strMobileNo, String strAmount) {
        this.strMobileNo = strMobileNo;
        this.strAmount = strAmount;
    }

    /**
     * Wraps the two-argument constructor. Either argument may be null, which onCreateView treats
     * as "no prefill".
     */
    public static TransferMoneyFragment newInstance(String strMobileNo, String strAmount) {
        return new TransferMoneyFragment(strMobileNo, strAmount);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Wires every view, adapter and listener. httpObj, the card adapter and the spinner adapter
     * are created here, so the request and reply methods below depend on this having run first.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_money, container, false);
        myCardListRecyclerView = view.findViewById(R.id.my_card_list_recycler_view);
        payAmount = view.findViewById(R.id.pay_amount);
        // Setting the text here fires no watcher yet, because the mobile-number TextWatcher is
        // added further down. A prefilled number therefore does not start a lookup.
        if(strAmount!=null){
            payAmount.setText(strAmount);
        }
        btnSendMoney = view.findViewById(R.id.send_money_btn);
        beneficiaryMobileNumber = view.findViewById(R.id.mobile_number);
        if(strMobileNo!=null){
            beneficiaryMobileNumber.setText(strMobileNo);
        }
        spinnerBeneficairyCardNo = view.findViewById(R.id.beneficiary_card_no);
        transactionDetails = view.findViewById(R.id.transaction_details_txt);
        backButton = view.findViewById(R.id.back_arrow);
        consumerLayout = view.findViewById(R.id.consumerLayout);
        consumerName = view.findViewById(R.id.consumerName);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        // Shared by every server request in this fragment. Each request runs on its own thread
        // through connectServer.
        httpObj = new HttpServerDelegate(getActivity());
        myCardDetailsDtoList = new ArrayList<>();
        // The adapter gets payAmount and this fragment so it can act on the amount field and call
        // back here.
        myCardListAdapter = new MyCardListAdapter(myCardDetailsDtoList, getActivity(), payAmount, TransferMoneyFragment.this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        myCardListRecyclerView.setLayoutManager(layoutManager);
        // The placeholder keeps the spinner non-empty, so getSelectedItem in
        // validationForSendMoney and payMerchant always has an item to read.
        spinnerItemListCardNo.add(new SpinnerItem("Select beneficiary Card No", false));
        spinnerAdapterBeneficaryCardNo = new SpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, spinnerItemListCardNo);
        spinnerAdapterBeneficaryCardNo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBeneficairyCardNo.setAdapter(spinnerAdapterBeneficaryCardNo);
        spinnerBeneficairyCardNo.setSelection(0);

        // Set the listener, to perform actions based on current fragment
        PayMerchantEventDispatcher dispatcher = new PayMerchantEventDispatcher();
        dispatcher.setListener(TransferMoneyFragment.this);
        TransferMoneyEventDispatcher dispatcherObj = new TransferMoneyEventDispatcher();
        dispatcherObj.setListener(this);


        // Android calls onTextChanged before afterTextChanged, so every edit first may start a
        // lookup and then resets the card spinner to its placeholder.
        beneficiaryMobileNumber.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Clearing on every edit means a card list fetched for an earlier number never
                // stays attached to a different one.
                spinnerItemListCardNo.clear();
                spinnerItemListCardNo.add(new SpinnerItem("Select Beneficiary Card No", false));
                spinnerAdapterBeneficaryCardNo.notifyDataSetChanged();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(final CharSequence s, int start,
                                      int before, int count) {
                // Only an exact length of nine starts a lookup. Any other length, including 0
                // after the form is cleared, hides the beneficiary name row.
                if (s.length() == 9) {
                    // Compares case-insensitively with the logged-in user's id and blocks sending
                    // to oneself before any request is made.
                    if (httpObj.getUserId().equalsIgnoreCase(s.toString())) {
                        beneficiaryMobileNumber.setError("Self Transaction not allowed");
                    } else {
                        if (AlfarisPocketDto.isNetworkAvailableExt(getContext())) {
                            // The progress shown here is hidden by getMerchantExistResp when the
                            // reply arrives.
                            cShowProgress.showProgress(getActivity());
                            // The request runs on a new thread so the UI thread is not held while
                            // connectServer works.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    httpObj.connectServer(37, new Object[]{s.toString()});
                                }
                            }).start();
                        } else {
                            alert.showAlertDialog(getContext(), getString(R.string.app_name), "Network Error!!!", true);
                        }
                    }
                }
                else{
                    consumerLayout.setVisibility(View.GONE);
                }
            }
        });
        //start scan activity
        qrScan = new IntentIntegrator(getActivity());
        qrScan.setCaptureActivity(CaptureActivityPortrait.class);
        qrScan.setPrompt("Scan a qrcode");
        qrScan.setCameraId(0);
        qrScan.setOrientationLocked(true);

        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand
        // drawable. A lift past the right edge minus that drawable's width starts the scan.
        beneficiaryMobileNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The right drawable must be set in the layout, because a null entry here
                    // would throw on getBounds.
                    if (event.getRawX() >= (beneficiaryMobileNumber.getRight() - beneficiaryMobileNumber.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // touch on the right drawable starts the QR scan
                        qrScan.initiateScan();
                        // Returning true consumes the touch so the field does not also handle it.
                        // Other touches return false and behave normally.
                        return true;
                    }
                }
                return false;
            }
        });

        btnSendMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validationForSendMoney();
            }
        });
        return view;
    }


    /**
     * Only stores the card selection and total. Nothing is sent until payMerchant runs.
     */
    @Override
    public void payMerchantRequest(List<MyCardDetailsDto> myCardDetailsDtoList, BigDecimal totalAmount) {
        this.myCardDetailsDtoResList = myCardDetailsDtoList;
        this.totalAmount = totalAmount;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener, otherwise attaching fails at
     * once with a RuntimeException.
     */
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * parseActivityResult returns null for results that did not come from the scanner. Those
     * results are forwarded to the fragment currently in content_frame.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            //if qrcode has nothing in it
            if (result.getContents() == null) {
                Toast.makeText(getActivity(), "Result Not Found", Toast.LENGTH_LONG).show();
            } else {
                //if qr contains data

                try {
                    String res = result.getContents();
                    // A ten-character code ending in '@' holds just a number. For example,
                    // "512345678@" becomes "512345678", and setText then fires the nine-digit
                    // lookup.
                    if (res.length() == 10) {
                        if (res.charAt(9) == '@') {
                            String userNo = res.replace("@", "");
                            beneficiaryMobileNumber.setText(userNo);
                        }
                    } else {
                        // Any other code is split on '#' into at most four parts. For example,
                        // "512345678#T1#R9#25.00" gives the number, terminal T1, reference R9 and
                        // amount 25.00.
                        String[] separated = res.split("#", 4);
                        barCodeDetectedUserNumber = separated[0];
                        beneficiaryMobileNumber.setText(separated[0]);
                        terminalId = separated[1];
                        transactionRefNo = separated[2];
                        payAmount.setText(separated[3]);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), result.getContents(), Toast.LENGTH_LONG).show();
                }

            }
        } else {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void isValidPin(final String validPinRes) {
        // The reply is dropped when the fragment has no activity. Otherwise it is handled on the
        // UI thread because it changes views.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isValidPinResponse(validPinRes);
                }

            });
    }

    /**
     * On success the progress stays visible and the transfer request starts, with an empty fourth
     * argument. getTransferMoneyJSON later hides the progress. Every failure path re-enables
     * submit and hides the progress so the user can retry.
     */
    private void isValidPinResponse(String validPinRes) {
        try {
            JSONObject obj = new JSONObject(validPinRes);
            if (obj.getString("status").equalsIgnoreCase("Success")) {
                if (AlfarisPocketDto.isNetworkAvailableExt(getContext())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            httpObj.connectServer(21, new Object[]{beneficiaryMobileNumber.getText().toString(), payAmount.getText().toString(), transactionDetails.getText().toString(), ""});
                        }
                    }).start();
                } else {
                    // btnSubmit is assigned only in sendMoney, so this reply assumes the PIN
                    // dialog was built first.
                    btnSubmit.setEnabled(true);
                    cShowProgress.hideProgress();
                    alert.showAlertDialog(getContext(), getString(R.string.app_name), "Network Error!!!", true);
                }
            } else {
                btnSubmit.setEnabled(true);
                cShowProgress.hideProgress();
                String msg = obj.getString("message");
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), msg, true);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            btnSubmit.setEnabled(true);
            cShowProgress.hideProgress();
            alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Server Problem Please Try After Sometime", true);
        }
    }



    @Override
    public void transferMoney(final String transferMoneyRes) {
        // The same UI-thread hop as isValidPin. getTransferMoneyJSON dismisses the dialog and
        // updates fields.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getTransferMoneyJSON(transferMoneyRes);
                }
            });
    }

    @Override
    public void paymMerchant(String paymerchantResp) {

    }

    @Override
    public void isMerchantExist(final String isMerchantExistResp) {
        // The lookup reply is posted to the UI thread because it shows or hides the name row.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getMerchantExistResp(isMerchantExistResp);
                }
            });
    }

    /**
     * Progress is hidden before parsing, so it disappears even when the JSON is malformed and only
     * a stack trace is printed.
     */
    private void getMerchantExistResp(String merchantExistResp) {
        try {
            cShowProgress.hideProgress();
            JSONObject jsonObject = new JSONObject(merchantExistResp);
            if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                String name = jsonObject.getString("name");
                consumerName.setText(name);
                consumerLayout.setVisibility(View.VISIBLE);
            } else {
                consumerName.setText("");
                consumerLayout.setVisibility(View.GONE);
                String msg = jsonObject.getString("message");
                beneficiaryMobileNumber.setError(msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to myCardDetailsDtoList without clearing it, so each call adds its cards after any
     * already loaded. A parse error midway keeps the cards added so far but skips attaching the
     * adapter.
     */
    public void getMyCardDetailsJSONParse(String myCardDetailsJSONResp) {
        try {
            MyCardDetailsDto myCardDetailsDto = null;
            cShowProgress.hideProgress();
            JSONObject jsonObject = new JSONObject(myCardDetailsJSONResp);
            JSONArray jsonArray = jsonObject.getJSONArray("Data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject myCardObj = new JSONObject(jsonArray.getString(i));
                myCardDetailsDto = new MyCardDetailsDto();
                myCardDetailsDto.setCardId(myCardObj.getString("cardId"));
                myCardDetailsDto.setCardAmount(myCardObj.getString("cardAmount"));
                // designUrlEng is optional. When it is JSON null, the setter is skipped and the
                // DTO keeps its default.
                if (!myCardObj.isNull("designUrlEng")) {
                    myCardDetailsDto.setDesignUrlEng(myCardObj.getString("designUrlEng"));
                }
                myCardDetailsDto.setBarCode(myCardObj.getString("barCode"));
                myCardDetailsDtoList.add(myCardDetailsDto);
            }

            myCardListRecyclerView.setAdapter(myCardListAdapter);
             myCardListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The spinner list is reset to just the placeholder before parsing, so the beneficiary's cards
     * always replace earlier ones.
     */
    public void getBeneficiaryCardJSONParse(String beneficiaryCardJSONResp) {
        try {
            spinnerItemListCardNo.clear();
            spinnerItemListCardNo.add(new SpinnerItem("Select beneficiary card no", false));
            cShowProgress.hideProgress();
            JSONObject jsonObject = new JSONObject(beneficiaryCardJSONResp);
            // Unlike the other replies, status is compared case-sensitively here, so only
            // "Success" exactly is accepted.
            if (jsonObject.getString("status").equals("Success")) {
                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                // An empty Data array still succeeds. The user sees an alert and the spinner shows
                // only the placeholder.
                if(jsonArray.length()<1){
                    alert.showAlertDialog(getContext(), getString(R.string.app_name), "The beneficiary Customer is not participated in Demo Wallet. Please use Buy Wallet option to buy a new wallet for your friend", true);
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject myCardObj = new JSONObject(jsonArray.getString(i));
                    String cardId = myCardObj.getString("cardId");
                    spinnerItemListCardNo.add(new SpinnerItem(cardId, false));
                }
                spinnerAdapterBeneficaryCardNo.notifyDataSetChanged();
            } else {
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Server Problem Please Try After Sometime", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog is dismissed and the progress hidden on both the success and parse-failure paths,
     * so neither stays on screen after a reply.
     */
    public void getTransferMoneyJSON(String transferMoneyJsonRes) {

        try {
            JSONObject jsonObject = new JSONObject(transferMoneyJsonRes);

            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            cShowProgress.hideProgress();
            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                payAmount.setText("");
                // Clearing the number fires the mobile watcher. Length 0 hides the name row and
                // resets the card spinner, returning the form to its start.
                beneficiaryMobileNumber.setText("");
                transactionDetails.setText("");
                showSuccesMsg(jsonObject.getString("message"));
            } else {
                String msg = jsonObject.getString("message");
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), msg, true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            cShowProgress.hideProgress();
            alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Server Problem Please Try After Sometime", true);
        }
    }

    /**
     * Reads the current inputs into fields, then checks the number and amount in order. It stops
     * at the first failing field, putting focus and an error on it, and only calls sendMoney when
     * both pass.
     */
    public void validationForSendMoney() {
        strMobileNo = beneficiaryMobileNumber.getText().toString().trim();
        strBeneficairyCardNo = spinnerBeneficairyCardNo.getSelectedItem().toString();
        strAmount = payAmount.getText().toString().trim();
        // matches() must cover the whole string. "512345678" passes, while "0512345678" (ten
        // digits) and "412345678" fail.
        patternWithoutZero = Pattern.compile("5\\d{8}");// nine digits starting with 5
        matcherWithoutZero = patternWithoutZero.matcher(strMobileNo);
        if (!matcherWithoutZero.matches()) {
            beneficiaryMobileNumber.setError(getString(R.string.mobile_require_eng));
            beneficiaryMobileNumber.requestFocus();
            return;
        }


        // The amount message follows the language code: 0 uses the English resource, and any other
        // value uses the Arabic one.
        if (payAmount.getText().toString().isEmpty()) {
            if (AlfarisPocketDto.LANG_CODE == 0) {
                payAmount.setError(getString(R.string.amount_require_eng));
            } else {
                payAmount.setError(getString(R.string.amount_require_arb));
            }
            payAmount.requestFocus();
            return;
        } else {
            try {
                // Text that does not parse, such as "abc", lands in the catch. A parsed value of
                // zero or less, such as "0.00", is rejected below.
                double amount = Double.parseDouble(payAmount.getText().toString().trim());
                if (amount <= 0) {
                    if (AlfarisPocketDto.LANG_CODE == 0) {
                        payAmount.setError(getString(R.string.amount_require_eng));
                    } else {
                        payAmount.setError(getString(R.string.amount_require_arb));
                    }
                    payAmount.requestFocus();
                    return;
                }
            } catch (Exception e) {
                if (AlfarisPocketDto.LANG_CODE == 0) {
                    payAmount.setError(getString(R.string.amount_require_eng));
                } else {
                    payAmount.setError(getString(R.string.amount_require_arb));
                }
                payAmount.requestFocus();
                return;
            }
        }

        sendMoney();
    }

    /**
     * Scan-derived terminal and reference values are dropped when the number was edited after the
     * scan, so they are used only with the number they came with.
     */
    public void sendMoney() {
        if (!barCodeDetectedUserNumber.equals(beneficiaryMobileNumber.getText().toString())) {
            terminalId = "";
            transactionRefNo = "";
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.popup_pin_enter, null);
        pinDigit1 = dialogView.findViewById(R.id.et1);
        pinDigit2 = dialogView.findViewById(R.id.et2);
        pinDigit3 = dialogView.findViewById(R.id.et3);
        pinDigit4 = dialogView.findViewById(R.id.et4);
        // Each digit field gets its own watcher so focus moves forward on entry and back on
        // deletion.
        pinDigit1.addTextChangedListener(new GenericTextWatcher(pinDigit1));
        pinDigit2.addTextChangedListener(new GenericTextWatcher(pinDigit2));
        pinDigit3.addTextChangedListener(new GenericTextWatcher(pinDigit3));
        pinDigit4.addTextChangedListener(new GenericTextWatcher(pinDigit4));
        // Masks each digit as it is shown.
        pinDigit1.setTransformationMethod(new HiddenPassTransformationMethod());
        pinDigit2.setTransformationMethod(new HiddenPassTransformationMethod());
        pinDigit3.setTransformationMethod(new HiddenPassTransformationMethod());
        pinDigit4.setTransformationMethod(new HiddenPassTransformationMethod());
        pinDigit1.requestFocus();
        btnSubmit = dialogView.findViewById(R.id.submit);
        ImageView imageView = dialogView.findViewById(R.id.back_arrow);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit is disabled first to stop repeat taps while the PIN check runs. Each
                // non-sending path turns it back on.
                btnSubmit.setEnabled(false);
                final String pin = pinDigit1.getText().toString() +
                                   pinDigit2.getText().toString() +
                                   pinDigit3.getText().toString() +
                                   pinDigit4.getText().toString();
                // Any empty field makes the joined PIN shorter than four, and the request is not
                // sent.
                if (pin.length() < 4) {
                    Toast.makeText(getContext(), "Please Enter 4 digit Pin", Toast.LENGTH_SHORT).show();
                    btnSubmit.setEnabled(true);
                } else {
                    if (AlfarisPocketDto.isNetworkAvailableExt(getContext())) {
                        cShowProgress.showProgress(getActivity());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The PIN check reply comes back through isValidPin, which then
                                // starts the transfer.
                                httpObj.connectServer(35, new Object[]{pin});
                            }
                        }).start();
                    } else {
                        btnSubmit.setEnabled(true);
                        alert.showAlertDialog(getContext(), getString(R.string.app_name), "Network Error!!!", true);
                    }
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setView(dialogView);
        // The dialog is kept in a field so that getTransferMoneyJSON can dismiss it when the
        // transfer response arrives.
        dialog = dialogBuilder.create();
        // Outside taps do not close the dialog. The back arrow dismisses it, and the cancel
        // listener does nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Builds a body such as {"cards":[{"cardId":"C1","amount":"10"}]} from the stored card list
     * and sends it with the selected card, amount, PIN and details. The local builder named alert
     * hides the field of the same name.
     */
    public void payMerchant() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final EditText edittext = new EditText(getActivity());
        // The PIN input takes at most four characters on a numeric keyboard.
        edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (AlfarisPocketDto.LANG_CODE == 0) {
            alert.setTitle(getResources().getString(R.string.app_name_eng));
            edittext.setHint(getResources().getString(R.string.enter_mpin_eng));
        } else {
            alert.setTitle(getResources().getString(R.string.app_name_arb));
            edittext.setHint(getResources().getString(R.string.enter_mpin_arb));
        }

        alert.setView(edittext);

        alert.setIcon(R.mipmap.ic_launcher);

        alert.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        final JSONObject jsonObject = new JSONObject();
                        final JSONArray jsonArray = new JSONArray();

                        try {
                            for (MyCardDetailsDto obj : myCardDetailsDtoResList) {
                                JSONObject jsonObjectTemp = new JSONObject();
                                jsonObjectTemp.put("cardId", obj.getCardId());
                                jsonObjectTemp.put("amount", obj.getCardAmount());
                                jsonArray.put(jsonObjectTemp);
                            }
                            jsonObject.put("cards", jsonArray);
                            if (AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {
                                cShowProgress.showProgress(getActivity());
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        httpObj.connectServer(21, new Object[]{jsonObject.toString(), spinnerBeneficairyCardNo.getSelectedItem().toString(), payAmount.getText().toString(), edittext.getText().toString(), transactionDetails.getText().toString()});
                                    }
                                }).start();
                            } else {
                                // TransferMoneyFragment.this is needed because the local builder
                                // called alert hides the AlertDialogManager field.
                                TransferMoneyFragment.this.alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alert.create();
        alert.show();
    }

    /**
     * The message stays until Ok is pressed, because the dialog cannot be cancelled.
     */
    private void showSuccesMsg(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(false);
        alert.setIcon(R.mipmap.ic_launcher);
        alert.setTitle(R.string.app_name);
        alert.setMessage(msg);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    // Moves focus between the four PIN digit fields as digits are typed or deleted
    public class GenericTextWatcher implements TextWatcher {
        /**
         * The digit field this watcher is attached to. Its id picks which neighbour gets focus.
         */
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * count is the number of characters just inserted. A count of 0 means a deletion with
         * nothing added, and 1 means one digit was typed.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Deletion moves back one field. The first field has no case, so focus stays there.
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

            // A typed digit moves forward one field. The fourth field has no case, so focus stays
            // for submit.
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
