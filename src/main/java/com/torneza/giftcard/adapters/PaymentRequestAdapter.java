/*
 * Lists payment requests as cards, each with accept, reject and, when offered, download-invoice
 * actions. Each action sends a request through one HttpServerDelegate on a new background thread,
 * using code 41 for the invoice, 42 for a reject and 44 for an accepted PIN. Before sending, the
 * click handlers write the chosen request, its list position or its reference number into static
 * fields of ConsumerPaymentRequest and show that screen's progress indicator. Accepting opens a
 * four-box PIN dialog, where GenericTextWatcher moves focus from box to box. Reject goes through a
 * Yes/No confirmation first.
 */
package com.torneza.giftcard.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.PaymentRequestDto;
import com.torneza.giftcard.events.PermissionDispatcher;
import com.torneza.giftcard.views.fragment.ConsumerPaymentRequest;

import java.util.List;

public class PaymentRequestAdapter extends RecyclerView.Adapter<PaymentRequestAdapter.MyViewHolder> {

    /**
     * Rows are indexed straight into this list, so a row's position is also the value stored as
     * the current invoice.
     */
    List<PaymentRequestDto> paymentRequestDtos = null;
    Context context;
    /**
     * A single delegate, built in the constructor, sends every request this adapter makes.
     */
    HttpServerDelegate httpObj = null;
    LayoutInflater inflater;
    /**
     * Replaced by a new builder each time a reject confirmation is shown.
     */
    AlertDialog.Builder myAlertDialog = null;
    /**
     * Holds the PIN dialog from the most recent acceptRequest call; the back arrow dismisses
     * whatever dialog is stored here.
     */
    public static AlertDialog dialog;
    /**
     * Rebound to the boxes of the newest PIN dialog on each acceptRequest call, and shared by the
     * submit handler and every GenericTextWatcher.
     */
    EditText pinDigit1, pinDigit2, pinDigit3, pinDigit4;
    /**
     * Static like dialog. Submit disables it on every tap and re-enables it here when fewer than
     * four characters were entered or the device is offline.
     */
    public static Button btnSubmit;
    String from;

    /**
     * The given inflater is used only for the PIN dialog; rows are inflated from the parent's
     * context.
     */
    public PaymentRequestAdapter(Context context, List<PaymentRequestDto> paymentRequestDtos, LayoutInflater inflater, String from) {
        this.paymentRequestDtos = paymentRequestDtos;
        this.context = context;
        this.inflater = inflater;
        this.from = from;
        httpObj = new HttpServerDelegate(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_payment_request_item, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * The listeners capture the bound position, so a click always acts on the list entry at that
     * index. An amount of "250" is shown as "SAR 250", with no formatting.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // set the data in items
        holder.requestFrom.setText("Payment request from " + paymentRequestDtos.get(position).getMerchantName());
        holder.amount.setText("SAR " + paymentRequestDtos.get(position).getAmount());

        // The invoice link shows only when download equals "Y"; null and any other value hide it,
        // and a recycled row is reset either way.
        if (paymentRequestDtos.get(position).getDownload() != null) {
            if (paymentRequestDtos.get(position).getDownload().equals("Y")) {
                holder.downloadInvoice.setVisibility(View.VISIBLE);
            } else {
                holder.downloadInvoice.setVisibility(View.GONE);
            }
        } else {
            holder.downloadInvoice.setVisibility(View.GONE);
        }


        holder.downloadInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boolean.valueOf is true only for "true", ignoring case, and a missing setting
                // reads as "false". In that case only the permission check runs, and the user must
                // tap again to download.
                if (!Boolean.valueOf(AlfarisPocketDto.readSharedSetting(context, "storage_permission", "false"))) {
                    PermissionDispatcher.checkStoragePermission();
                } else {

                    // Skips the request if the list has shrunk below the captured position since
                    // binding.
                    if (paymentRequestDtos.size() > position) {
                        // start the progress and check the network
                        ConsumerPaymentRequest.cShowProgress.showProgress(context);
                        final String merchantId = paymentRequestDtos.get(position).getMerchantId();
                        final String refNo = paymentRequestDtos.get(position).getReferenceNo();
                        // The reference number is stored before the request is sent.
                        ConsumerPaymentRequest.invoiceRefNo = refNo;
                        // The network check runs on the UI thread. When offline, the progress
                        // shown a moment earlier is hidden again.
                        if (AlfarisPocketDto.isNetworkAvailableExt(context)) {
                            new Thread(new Runnable() {
                                public void run() {
                                    httpObj.connectServer(41, new Object[]{merchantId, refNo});
                                }
                            }).start();
                        } else {
                            ConsumerPaymentRequest.cShowProgress.hideProgress();
                            Toast.makeText(context, "Network Error!!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Sets currentRequestType to 0 when the friend flag is "Y" and to 1 when it is null; any
        // other flag value leaves the earlier type unchanged.
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConsumerPaymentRequest.currentRequest = paymentRequestDtos.get(position);
                ConsumerPaymentRequest.currentInvoice = position;
                if (paymentRequestDtos.get(position).getFriendFlag() != null) {
                    if (paymentRequestDtos.get(position).getFriendFlag().equals("Y")) {
                        ConsumerPaymentRequest.currentRequestType = 0;
                    }
                } else {
                    ConsumerPaymentRequest.currentRequestType = 1;
                }

                // directly goes to PIN entry
                acceptRequest();


            }
        });

        // Unlike accept, reject checks the position against the list size before reading the
        // entry.
        holder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paymentRequestDtos.size() > position) {
                    final PaymentRequestDto paymentRequestDto = paymentRequestDtos.get(position);
                    showRejectConfirmation(paymentRequestDto, position);
                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return paymentRequestDtos.size();
    }

    /**
     * The dialog cannot be cancelled by touching outside it. A request is sent only through Yes,
     * and the method always returns null.
     */
    private String showRejectConfirmation(final PaymentRequestDto paymentRequestDto, final int position) {
        myAlertDialog = new AlertDialog.Builder(context);
        myAlertDialog.setCancelable(false);
        myAlertDialog.setIcon(R.mipmap.ic_launcher);
        myAlertDialog.setTitle(R.string.app_name_eng);
        myAlertDialog.setMessage("Are you sure you want to reject this transaction?");
        myAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                // start the progress and check for network.
                ConsumerPaymentRequest.cShowProgress.showProgress(context);
                // The outer thread only checks the network and records the position, then starts a
                // second thread for code 42. When offline, no request is sent and the progress is
                // replaced by a message on the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        final String merchantId = paymentRequestDto.getMerchantId();
                        final String refNo = paymentRequestDto.getReferenceNo();
                        // This write happens on the worker thread, before the network check.
                        ConsumerPaymentRequest.currentInvoice = position;
                        // check the network.
                        if (AlfarisPocketDto.isNetworkAvailableExt(context)) {
                            new Thread(new Runnable() {
                                public void run() {
                                    httpObj.connectServer(42, new Object[]{merchantId, refNo});
                                }
                            }).start();
                        } else {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    ConsumerPaymentRequest.cShowProgress.hideProgress();
                                    Toast.makeText(context, "Network Error!!!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        // No closes the dialog and sends nothing.
        myAlertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        myAlertDialog.show();
        return null;
    }


    /**
     * Looks up the row's views once so that binding only sets their content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView requestFrom, amount;
        ImageView btnAccept, btnReject;
        TextView downloadInvoice;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            requestFrom = (TextView) itemView.findViewById(R.id.payment_request_from);
            amount = (TextView) itemView.findViewById(R.id.amount);
            downloadInvoice = (TextView) itemView.findViewById(R.id.download_invoice);
            btnAccept = (ImageView) itemView.findViewById(R.id.accept);
            btnReject = (ImageView) itemView.findViewById(R.id.reject);
        }
    }

    /**
     * Each call builds a new dialog and reassigns the static dialog and btnSubmit and the four box
     * fields, so handlers from any earlier dialog now refer to the new one.
     */
    public void acceptRequest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null root is passed because the dialog supplies the parent once setView is called.
        View dialogView = inflater.inflate(R.layout.popup_pin_enter, null);

        pinDigit1 = (EditText) dialogView.findViewById(R.id.et1);
        pinDigit2 = (EditText) dialogView.findViewById(R.id.et2);
        pinDigit3 = (EditText) dialogView.findViewById(R.id.et3);
        pinDigit4 = (EditText) dialogView.findViewById(R.id.et4);


        pinDigit1.addTextChangedListener(new PaymentRequestAdapter.GenericTextWatcher(pinDigit1));
        pinDigit2.addTextChangedListener(new PaymentRequestAdapter.GenericTextWatcher(pinDigit2));
        pinDigit3.addTextChangedListener(new PaymentRequestAdapter.GenericTextWatcher(pinDigit3));
        pinDigit4.addTextChangedListener(new PaymentRequestAdapter.GenericTextWatcher(pinDigit4));

        btnSubmit = (Button) dialogView.findViewById(R.id.submit);
        ImageView backArrow = (ImageView) dialogView.findViewById(R.id.back_arrow);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before validation, which blocks repeat taps while a
                // request is being started.
                btnSubmit.setEnabled(false);
                // The boxes are joined in order. For example "1", "2", "" and "4" give "124",
                // which has length 3 and is rejected.
                final String pin = "" + pinDigit1.getText().toString() + pinDigit2.getText().toString() + pinDigit3.getText().toString() + pinDigit4.getText().toString();

                if (pin.length() < 4) {
                    Toast.makeText(context, "Please Enter 4 digit Pin", Toast.LENGTH_SHORT).show();
                    btnSubmit.setEnabled(true);
                } else {
                    // When offline, a message is shown and the submit button is enabled again.
                    if (AlfarisPocketDto.isNetworkAvailableExt(context)) {
                        // start the progress and check the network
                        ConsumerPaymentRequest.cShowProgress.showProgress(context);

                        new Thread(new Runnable() {
                            public void run() {
                                // After code 44 is sent the button stays disabled and the progress
                                // stays visible.
                                httpObj.connectServer(44, new Object[]{pin});
                            }
                        }).start();
                    } else {
                        Toast.makeText(context, "Network Error!!!", Toast.LENGTH_SHORT).show();
                        btnSubmit.setEnabled(true);
                    }

                }

            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        builder.setView(dialogView);
        dialog = builder.create();
        // Touching outside does not close the dialog, but the back key can still cancel it, and
        // the cancel listener does nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
    }


    /**
     * Each watcher keeps the box it watches and moves focus among the adapter's current PIN boxes
     * by that box's id.
     */
    public class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * A count of 0 means characters were removed, so focus moves back one box; a count of 1
         * means one character was typed, so focus moves forward. For example, typing in et2 moves
         * to et3, and deleting in et3 moves to et2. Deleting in et1, typing in et4 and pasting
         * several characters move nothing.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // move focus back on delete, forward on input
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
