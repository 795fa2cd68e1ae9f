/*
 * Launches a portrait barcode scan as soon as its view is built, decodes the scanned text into
 * payment fields, and then opens either a pay-merchant or a transfer-money screen.
 * onActivityResult parses the scan and raises scanExit; onResume, which Android runs after the
 * result is delivered, reads that flag once and performs the navigation. A 10-character code
 * ending in '@' selects a transfer, and anything else is split on '#' into merchant, terminal,
 * reference and amount. A cancelled or unparseable scan shows an error toast and leaves the
 * screen.
 */
package com.torneza.giftcard.views.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.torneza.giftcard.R;
import com.torneza.giftcard.views.activity.CaptureActivityPortrait;

public class ConsumerQRCodeScanner extends Fragment {
    private IntentIntegrator qrScan;
    /**
     * Set by every scanner result, successful or not, and cleared by the next onResume, so the
     * navigation runs once per scan.
     */
    Boolean scanExit = false;
    String merchantId = "";
    /**
     * Set to "paymerchant" or "transferMoney" by a successful parse; any other value, including
     * the initial empty string, makes onResume treat the scan as invalid.
     */
    String navigateTo = "";
    String terminalId = "";
    String transactionRefNo = "";
    String amount = "";
    ImageView backBtn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_qrcode_scanner, container, false);

        backBtn = mView.findViewById(R.id.back_arrow);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        //scan option
        qrScan = new IntentIntegrator(getActivity());
        qrScan.setCaptureActivity(CaptureActivityPortrait.class);
        qrScan.setPrompt("Scan a qrcode");
        qrScan.setCameraId(0);
        qrScan.setOrientationLocked(true);
        // Starts the camera activity immediately; its result comes back through onActivityResult.
        qrScan.initiateScan();
        return mView;
    }

    @Override
    public void onResume() {
        if (scanExit) {
            scanExit = false;
            // Pops the current back-stack entry first, then adds the destination with its own
            // back-stack entry.
            if (navigateTo.equals("paymerchant")) {
                getFragmentManager().popBackStack();
                PayMerchantFragment fragment = new PayMerchantFragment(merchantId, terminalId, transactionRefNo,amount);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                ft.replace(R.id.content_frame, fragment);
                ft.commit();
                navigateTo = "";
            } else if (navigateTo.equals("transferMoney")) {
                getFragmentManager().popBackStack();
                TransferMoneyFragment fragment = new TransferMoneyFragment(merchantId, "");
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("tag");
                ft.replace(R.id.content_frame, fragment);
                ft.commit();
                navigateTo = "";
            } else {
                // Also reached after a cancelled scan, so the user sees "Result Not Found"
                // followed by this toast.
                Toast.makeText(getContext(), "Invalid Qr Code", Toast.LENGTH_SHORT).show();
                getFragmentManager().popBackStack();
            }
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);

        // parseActivityResult returns null when requestCode is not the scanner's, and in that case
        // the result is handed to the fragment in content_frame.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                scanExit = true; // Result Not Found
                Toast.makeText(getActivity(), "Result Not Found", Toast.LENGTH_LONG).show();
            } else {
                scanExit = true;
                try {
                    String qrResult = result.getContents();
                    // Example: "123456789@" has length 10 and '@' at index 9, giving merchantId
                    // "123456789" and a transfer. A 10-character code without a trailing '@' sets
                    // nothing, so onResume reports it as invalid.
                    if (qrResult.length() == 10) {
                        if (qrResult.charAt(9) == '@') {
                            merchantId = qrResult.replace("@", "");
                            navigateTo = "transferMoney";
                        }
                    } else {
                        // Limit 4 keeps any further '#' inside amount, so "M1#T2#R3#50#x" gives
                        // amount "50#x". With fewer than four parts the indexing throws, the catch
                        // logs it, and navigateTo is not set.
                        String[] parts = qrResult.split("#", 4);
                        merchantId = parts[0];
                        terminalId = parts[1];
                        transactionRefNo = parts[2];
                        amount = parts[3];
                        navigateTo = "paymerchant";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
