/*
 * Lets a merchant create an invoice for a consumer from a consumer id, invoice number,
 * description, amount, due date and a required image. The due date comes from a DatePickerDialog.
 * The gallery is opened only when the stored "storage_permission" setting reads true, and the
 * picked image is copied to the cache file invoice.jpg and previewed. createInvoice checks the
 * fields in a fixed order, stops at the first failure, then sends the values and the file as
 * request 33 on a background thread. getInvoiceAddResult handles the JSON reply on the UI thread:
 * it clears the form on success and shows the server message either way.
 */
package com.torneza.giftcard.views.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.torneza.giftcard.R;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.events.MerchantInvoiceEventDispatcher;
import com.torneza.giftcard.events.MerchantInvoiceInterface;
import com.torneza.giftcard.events.PermissionDispatcher;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * Sends an invoice with its image to a consumer (case 33); the consumer sees it as a payment
 * request. Gallery access goes through PermissionDispatcher and the host activity.
 */
public class MerchantCreateInvoiceFragment extends Fragment implements MerchantInvoiceInterface {

    /**
     * Request code that onActivityResult matches to accept a gallery pick.
     */
    private static final int GALLERY = 1;
    HttpServerDelegate httpObj = null;
    AlertDialogManager alert = new AlertDialogManager();
    private CShowProgress cShowProgress = CShowProgress.getInstance();
    EditText consumerId, invoiceNo, description, amount, dueDate;
    ImageView invoiceImage;
    AppCompatButton chooseImageBtn, submitBtn;
    /**
     * Null until a gallery copy succeeds; createInvoice refuses to submit without it, and a
     * successful submission resets it to null.
     */
    File imageFile;

    public MerchantCreateInvoiceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merchant_create_invoice, container, false);
        consumerId = (EditText) view.findViewById(R.id.invoice_consumer_id);
        invoiceNo = (EditText) view.findViewById(R.id.invoice_no);
        description = (EditText) view.findViewById(R.id.invoice_description);
        amount = (EditText) view.findViewById(R.id.invoice_amount);
        dueDate = (EditText) view.findViewById(R.id.invoice_due_date);
        invoiceImage = (ImageView) view.findViewById(R.id.invoice_image);
        chooseImageBtn = (AppCompatButton) view.findViewById(R.id.choose_image_btn);
        submitBtn = (AppCompatButton) view.findViewById(R.id.create_invoice_btn);
        httpObj = new HttpServerDelegate(getActivity());
        // Registers this fragment as the invoice-result listener before any request can be started
        // from the form.
        new MerchantInvoiceEventDispatcher().setListener(this);

        dueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current date.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, hence month + 1; for example, month
                        // index 2 and day 5 become "-03-05". Locale.US keeps ASCII digits whatever
                        // the device locale is.
                        dueDate.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                        // Removes any "required" error that isEmpty set on this field earlier.
                        dueDate.setError(null);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        chooseImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in PaymentRequestAdapter: without the stored grant, ask for it and pick nothing.
                if (!Boolean.valueOf(AlfarisPocketDto.readSharedSetting(getActivity(), "storage_permission", "false"))) {
                    PermissionDispatcher.checkStoragePermission();
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createInvoice();
            }
        });
        return view;
    }

    /**
     * The picked image is copied to a cache file, which case 33 uploads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick and missing data are all ignored.
        if (requestCode == GALLERY && resultCode == android.app.Activity.RESULT_OK && data != null) {
            try {
                // The file name is fixed, so each new pick overwrites the previous copy.
                File file = new File(getActivity().getCacheDir(), "invoice.jpg");
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                // imageFile is assigned only after the copy completes; if the copy throws, the
                // field keeps its earlier value.
                imageFile = file;
                invoiceImage.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true for a field that is blank after trimming, marking it with an error and moving
     * focus to it.
     */
    private boolean isEmpty(EditText editText) {
        if (editText.getText().toString().trim().length() < 1) {
            editText.setError(getString(R.string.error_field_required_eng));
            editText.requestFocus();
            return true;
        }
        return false;
    }

    private void createInvoice() {
        // The id must be exactly nine digits starting with 5, because matches tests the whole
        // string: "512345678" passes and "0512345678" fails.
        if (!consumerId.getText().toString().trim().matches("5\\d{8}")) {
            consumerId.setError(getString(R.string.mobile_require_eng));
            consumerId.requestFocus();
            return;
        }
        // The || chain short-circuits, so only the first blank field in this order is flagged.
        if (isEmpty(invoiceNo) || isEmpty(description) || isEmpty(amount) || isEmpty(dueDate)) {
            return;
        }
        double amountValue;
        try {
            // Unparsable text falls back to 0, so "abc" gets the same error as "0" or "-5", while
            // "12.5" passes.
            amountValue = Double.parseDouble(amount.getText().toString().trim());
        } catch (NumberFormatException e) {
            amountValue = 0;
        }
        if (amountValue <= 0) {
            amount.setError(getString(R.string.amount_require_eng));
            amount.requestFocus();
            return;
        }
        // The image is checked last, only after every text field is valid.
        if (imageFile == null) {
            alert.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.screens_invoice_image_required), true);
            return;
        }
        if (AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {
            cShowProgress.showProgress(getActivity());
            // Sends the trimmed amount text, not the parsed amountValue, followed by the File
            // object as the last element.
            final Object[] params = {consumerId.getText().toString().trim(), invoiceNo.getText().toString().trim(),
                    description.getText().toString().trim(), amount.getText().toString().trim(), dueDate.getText().toString(), imageFile};
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs the network call off the main thread; the reply is handled in
                    // getInvoiceAddResult.
                    httpObj.connectServer(33, params);
                }
            }).start();
        } else {
            alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
        }
    }

    @Override
    public void getInvoiceAddResult(final String data) {
        // If the fragment is no longer attached, the reply is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        cShowProgress.hideProgress();
                        JSONObject jsonObject = new JSONObject(data);
                        // On success, every field, the preview and imageFile are reset so the next
                        // invoice starts empty; on failure the input stays for correction.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            consumerId.setText("");
                            invoiceNo.setText("");
                            description.setText("");
                            amount.setText("");
                            dueDate.setText("");
                            invoiceImage.setImageDrawable(null);
                            imageFile = null;
                        }
                        alert.showAlertDialog(getActivity(), getString(R.string.app_name), jsonObject.getString("message"), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
