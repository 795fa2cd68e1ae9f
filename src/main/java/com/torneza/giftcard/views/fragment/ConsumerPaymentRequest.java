/*
 * Loads the user's payment requests into a RecyclerView and handles the replies to actions taken
 * on them: the invoice image, transfer, pay merchant, PIN check and reject. onCreateView wires the
 * views and registers this fragment on a PaymentRequestEventDispatcher. It then starts
 * connectServer(40) on a background thread, and each reload tap does the same. Each
 * PaymentRequestInterface callback re-posts its string to the UI thread, where a private handler
 * parses the JSON, hides the shared progress indicator and edits the list or shows a dialog. The
 * public static fields currentRequestType, currentRequest, currentInvoice and invoiceRefNo are
 * read here but never written, so they must be set before the action whose reply reads them.
 */
package com.torneza.giftcard.views.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.adapters.PaymentRequestAdapter;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.PaymentRequestDto;
import com.torneza.giftcard.events.PaymentRequestEventDispatcher;
import com.torneza.giftcard.events.PaymentRequestInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerPaymentRequest extends Fragment implements PaymentRequestInterface {
    RecyclerView paymentRequestRecyclerView;
    List<PaymentRequestDto> paymentRequestDtoList;
    PaymentRequestAdapter paymentRequestAdapter;
    ImageView backButton;
    /**
     * One shared instance across the app, shown before each network call and hidden by the
     * handlers below; isValidPinResponse leaves it showing when it starts a follow-up call.
     */
    public static CShowProgress cShowProgress = CShowProgress.getInstance();
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Assigned in onCreateView before the first load starts; the reload listener is registered
     * earlier but only runs on a tap, after that assignment.
     */
    HttpServerDelegate httpObj = null;

    ImageView reload;
    TextView txtNoTransaction;
    ImageView imageInvoice;
    ConstraintLayout invoiceLayout;
    ImageView closeButtonInvoice;

    /**
     * Chooses the call isValidPinResponse makes: 0 sends request code 43, 1 sends 45, and any
     * other value sends nothing. Being static, it is shared by every instance.
     */
    public static int currentRequestType = 0;
    /**
     * When null, isValidPinResponse sends empty strings for merchant id, amount and reference
     * number.
     */
    public static PaymentRequestDto currentRequest = null;

    /**
     * Position in paymentRequestDtoList that a successful transfer, payment or reject removes; a
     * value not below the list size skips the removal, e.g. size 3 and index 3 removes nothing.
     */
    public static int currentInvoice = 0;

    /**
     * Goes into the saved invoice file name, so the default gives "invoice0.jpg".
     */
    public static String invoiceRefNo = "0";

    public ConsumerPaymentRequest() {
        // Required empty public constructor
    }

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

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_consumer_payment_request, container, false);
        paymentRequestRecyclerView = v.findViewById(R.id.payment_request_recyclerview);
        backButton = v.findViewById(R.id.back_arrow);
        reload = v.findViewById(R.id.reload);
        txtNoTransaction = v.findViewById(R.id.no_transaction);
        imageInvoice = v.findViewById(R.id.image);
        invoiceLayout = v.findViewById(R.id.invoice_layout);
        closeButtonInvoice = v.findViewById(R.id.close_invoice);

        // Clearing the bitmap drops the overlay's reference to the last decoded invoice before
        // hiding it.
        closeButtonInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageInvoice.setImageBitmap(null);
                invoiceLayout.setVisibility(View.GONE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Repeats the initial load below: offline shows an alert, otherwise progress is shown and
        // the call runs off the UI thread.
        reload.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AlfarisPocketDto.isNetworkAvailableExt( getActivity() ) ) {
                    cShowProgress.showProgress( getActivity() );
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            httpObj.connectServer(40);
                        }
                    });
                    thread.start();
                } else {
                    alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
                }
            }
        } );

        httpObj = new HttpServerDelegate(getActivity());
        // Registers this fragment so that the PaymentRequestInterface callbacks below reach it.
        PaymentRequestEventDispatcher paymentRequestEventDispatcher = new PaymentRequestEventDispatcher();
        paymentRequestEventDispatcher.setListener(this);

        // The one list object handed to the adapter; handlers clear and edit it in place and then
        // notify the adapter, so it must not be replaced with a new list.
        paymentRequestDtoList = new ArrayList<>();


        paymentRequestAdapter = new PaymentRequestAdapter(getContext(), paymentRequestDtoList, getLayoutInflater(), "");
        paymentRequestRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        paymentRequestRecyclerView.setAdapter(paymentRequestAdapter);

        // Offline, the list stays empty and only the alert is shown.
        if (AlfarisPocketDto.isNetworkAvailableExt( getActivity() ) ) {
            cShowProgress.showProgress( getActivity() );
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    httpObj.connectServer(40);
                }
            });
            thread.start();
        } else {
            alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
        }
        return v;
    }

    @Override
    public void getPaymentRequestResponse(String paymentRequestResp) {
        // A reply that arrives after the fragment has lost its activity is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getPaymentRequestJSONParse(paymentRequestResp);
                }
            });
        }
    }

    /**
     * Expects an object whose "data" array holds one object per request. date, amount,
     * referenceNo, merchantId and merchantName are required, and download and friendFlag are
     * optional. A missing required key throws into the catch, keeping the rows added before it.
     */
    private void getPaymentRequestJSONParse(String response) {
        try {
            cShowProgress.hideProgress();
            JSONObject jObj = new JSONObject(response);

            JSONArray jsonArray = jObj.getJSONArray("data");
            // The empty-list message is set from the array length before parsing, so it can stay
            // hidden when a later entry fails to parse.
            if (jsonArray.length() == 0) {
                txtNoTransaction.setVisibility(View.VISIBLE);
            } else {
                txtNoTransaction.setVisibility(View.GONE);
            }
            // Clearing first makes a reload replace the rows instead of appending to them.
            paymentRequestDtoList.clear();

            for (int i = 0; i < jsonArray.length(); i++) {

                jObj = new JSONObject(jsonArray.getString(i));
                PaymentRequestDto paymentRequestDto = new PaymentRequestDto();
                paymentRequestDto.setDate(jObj.getString("date"));
                // Two decimals: 12.5 becomes "12.50", 12.0 becomes "12.00" and 37.25 stays "37.25".
                paymentRequestDto.setAmount(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(jObj.getDouble("amount")));
                if (jObj.has("download")) {
                    paymentRequestDto.setDownload(jObj.getString("download"));
                }
                if (jObj.has("friendFlag")) {
                    paymentRequestDto.setFriendFlag(jObj.getString("friendFlag"));
                }
                paymentRequestDto.setReferenceNo(jObj.getString("referenceNo"));
                paymentRequestDto.setMerchantId(jObj.getString("merchantId"));
                paymentRequestDto.setMerchantName(jObj.getString("merchantName"));
                paymentRequestDtoList.add(paymentRequestDto);
            }

            // Re-setting the same adapter and calling notifyDataSetChanged redraws every row.
            paymentRequestRecyclerView.setAdapter(paymentRequestAdapter);
            paymentRequestAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            // The list may already be cleared or partly refilled.
            paymentRequestAdapter.notifyDataSetChanged();
        }
    }

    /*
    ----------------Invoice-----------------
    */
    @Override
    public void getInvoice(String invoiceResponse) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    downloadInvoice(invoiceResponse);
                }
            });
        }
    }

    /**
     * Treats null or empty input as no invoice. Otherwise it reads a Base64 "image" from a JSON
     * object, shows the decoded bitmap in the overlay and saves it as a JPEG. Parse or decode
     * errors hide the overlay and toast, while save errors only hide progress and leave the
     * invoice on screen.
     */
    private void downloadInvoice(String invoiceResponse) {

        try {

            if (invoiceResponse == null) {
                cShowProgress.hideProgress();
                Toast.makeText(getContext(), "No invoice", Toast.LENGTH_SHORT).show();
            }

            else {

                // An empty string gets the same handling as null.
                if (invoiceResponse.length() == 0) {
                    cShowProgress.hideProgress();
                    Toast.makeText(getContext(), "No invoice", Toast.LENGTH_SHORT).show();
                }

                else {
                    // The overlay is shown before decoding. If decoding fails, the catch below
                    // hides it again.
                    invoiceLayout.setVisibility(View.VISIBLE);
                    JSONObject responseJSON = new JSONObject(invoiceResponse);
                    String b64 = responseJSON.getString("image");
                    // Base64.DEFAULT accepts standard Base64 with or without line breaks.
                    byte[] decodedByte = Base64.decode(b64, Base64.DEFAULT);
                    Bitmap image = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                    // decodeByteArray returns null for bytes it cannot read as an image; throwing
                    // sends that case to the outer catch, which hides the overlay.
                    if (image == null) {
                        throw new IllegalArgumentException("Invoice image cannot be decoded");
                    }
                    imageInvoice.setImageBitmap(image);

                    // Saving has its own try so that a storage failure does not take down the
                    // invoice already shown.
                    try {
                        String root = Environment.getExternalStorageDirectory() + "/Giftcard";
                        // The mkdirs result is ignored; if the folder cannot be made,
                        // FileOutputStream throws and the inner catch hides progress.
                        new File(root).mkdirs();
                        // The name is the reference number that PaymentRequestAdapter sets for
                        // the invoice it downloads.
                        String fname = "invoice" + invoiceRefNo + ".jpg";
                        File file = new File(root, fname);
                        OutputStream fout = new FileOutputStream(file);
                        // JPEG at quality 85. Progress is hidden after the file is written, or in
                        // the catch when it cannot be.
                        image.compress(Bitmap.CompressFormat.JPEG, 85, fout);
                        fout.flush();
                        fout.close();
                        cShowProgress.hideProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                        cShowProgress.hideProgress();
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            cShowProgress.hideProgress();
            invoiceLayout.setVisibility(View.GONE);
            Toast.makeText(getContext(), "No invoice", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void rejectPaymentRequestResp(String requestReject) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    rejectPaymentRequestResponse(requestReject);
                }
            });
        }
    }

    @Override
    public void transferMoneyResp(String requestTransferMoney) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getTransferMoneyJSON(requestTransferMoney);
                }
            });
        }
    }

    /**
     * Parses the reply before anything else, so malformed JSON leaves the adapter dialog open and
     * only hides progress. The status is compared without case. On success the row at
     * currentInvoice is removed, later positions are told to rebind, the empty message shows when
     * no rows remain, and the message goes into a dialog that must be confirmed.
     */
    private void getTransferMoneyJSON(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);
            // PaymentRequestAdapter.dialog is static, so it is checked for null and for being
            // shown before it is dismissed.
            if(PaymentRequestAdapter.dialog != null && PaymentRequestAdapter.dialog.isShowing()) {
                PaymentRequestAdapter.dialog.dismiss();
            }
            cShowProgress.hideProgress();
            if (responseObj.getString("status").equalsIgnoreCase("success")) {
                if(paymentRequestDtoList.size() > currentInvoice) {
                    paymentRequestDtoList.remove(currentInvoice);
                    paymentRequestAdapter.notifyItemRemoved(currentInvoice);
                    paymentRequestAdapter.notifyItemRangeChanged(currentInvoice, paymentRequestDtoList.size());
                }
                if(paymentRequestDtoList.size() == 0) {
                    txtNoTransaction.setVisibility(View.VISIBLE);
                }
                showSuccesMsg(responseObj.getString("message"));
            }
            else {
                String message = responseObj.getString("message");
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), message, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cShowProgress.hideProgress();
        }
    }

    /**
     * Not cancelable, so back or a tap outside leaves it open; only Ok closes it.
     */
    private void showSuccesMsg(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }
    @Override
    public void isValidPinResp(String requestisValidPin) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    isValidPinResponse(requestisValidPin);
                }
            });
        }
    }

    @Override
    public void payMerchantResp(String requestPayMerchant) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getPayMerchantJSON(requestPayMerchant);
                }
            });
        }
    }

    /**
     * Same flow as getTransferMoneyJSON, except that progress and the adapter dialog are cleared
     * before parsing, so a malformed reply still clears them, and success uses AlertDialogManager.
     */
    public void getPayMerchantJSON(String response) {
        try {
            cShowProgress.hideProgress();
            if(PaymentRequestAdapter.dialog != null && PaymentRequestAdapter.dialog.isShowing()) {
                PaymentRequestAdapter.dialog.dismiss();
            }
            JSONObject responseObj = new JSONObject(response);
            if (responseObj.getString("status").equalsIgnoreCase("Success")) {
                if(paymentRequestDtoList.size() > currentInvoice) {
                    paymentRequestDtoList.remove(currentInvoice);
                    paymentRequestAdapter.notifyItemRemoved(currentInvoice);
                    paymentRequestAdapter.notifyItemRangeChanged(currentInvoice, paymentRequestDtoList.size());
                }
                if(paymentRequestDtoList.size() == 0) {
                    txtNoTransaction.setVisibility(View.VISIBLE);
                }
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), responseObj.getString("message"), true);
            }
            else {
                String message = responseObj.getString("message");
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), message, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * On a "Success" status with the network up, it sends the follow-up call chosen by
     * currentRequestType and leaves progress showing. Every failure path (bad status, offline,
     * JSONException) re-enables PaymentRequestAdapter.btnSubmit and hides progress, so the user
     * can submit again.
     */
    private void isValidPinResponse(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);
            if (responseObj.getString("status").equalsIgnoreCase("Success")) {
                if (AlfarisPocketDto.isNetworkAvailableExt(getContext())) {
                    String merchantId = "";
                    String amount = "";
                    String transactionRefNo = "";
                    if(currentRequest != null) {
                        merchantId = currentRequest.getMerchantId();
                        amount = currentRequest.getAmount();
                        transactionRefNo = currentRequest.getReferenceNo();
                    }
                    if(currentRequestType == 0) {
                        // The anonymous Runnable can capture only effectively final locals, and
                        // merchantId, amount and transactionRefNo are reassigned above, so final
                        // copies are made.
                        final String finalMerchantId = merchantId;
                        final String finalAmount = amount;
                        final String finalTransactionRefNo = transactionRefNo;
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                httpObj.connectServer(43, finalMerchantId, finalAmount, "", finalTransactionRefNo, finalTransactionRefNo, "Y");
                            }
                        });
                        thread.start();
                    } else if (currentRequestType == 1) {
                        final String finalMerchantId = merchantId;
                        final String finalAmount = amount;
                        final String finalTransactionRefNo = transactionRefNo;
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                httpObj.connectServer(45, finalMerchantId, finalAmount, "", "", finalTransactionRefNo, "Y");
                            }
                        });
                        thread.start();
                    }
                } else {
                    PaymentRequestAdapter.btnSubmit.setEnabled(true);
                    cShowProgress.hideProgress();
                    alert.showAlertDialog(getContext(), getString(R.string.app_name), "Network Error!!!", true);
                }

            }
            else {
                PaymentRequestAdapter.btnSubmit.setEnabled(true);
                cShowProgress.hideProgress();
                String message = responseObj.getString("message");
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), message, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PaymentRequestAdapter.btnSubmit.setEnabled(true);
            cShowProgress.hideProgress();
        }
    }

    /**
     * The message is read before the status, so a reply without it throws before the list changes.
     * Progress is hidden first, so every path leaves it hidden. Success removes the row at
     * currentInvoice as the transfer handler does.
     */
    private void rejectPaymentRequestResponse(String response) {
        try {
            cShowProgress.hideProgress();
            JSONObject obj = new JSONObject(response);
            String message = obj.getString("message");

            if (obj.getString("status").equalsIgnoreCase("success")) {
                if(paymentRequestDtoList.size() > currentInvoice) {
                    paymentRequestDtoList.remove(currentInvoice);
                    paymentRequestAdapter.notifyItemRemoved(currentInvoice);
                    paymentRequestAdapter.notifyItemRangeChanged(currentInvoice, paymentRequestDtoList.size());
                }
                if(paymentRequestDtoList.size() == 0) {
                    txtNoTransaction.setVisibility(View.VISIBLE);
                }
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), message, true);
            } else {
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), message, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
