/*
 * Shows the signed-in consumer's QR code with their name and id, and lets them share a picture of
 * that card. onCreateView reads the id from HttpServerDelegate and the name from the "MyPrefs"
 * preferences. It encodes the id followed by "@" into a 400 by 400 QR bitmap with ZXing. A share
 * tap draws qrCodeLayout into a bitmap, getImageUri writes it as a JPEG to a fixed file on
 * external storage, and its FileProvider uri goes out in an ACTION_SEND chooser.
 */
package com.torneza.giftcard.views.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.torneza.giftcard.R;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.events.BackArrowDisplayDispatcher;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;
import com.torneza.giftcard.views.activity.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ConsumerQRCodeFragment extends Fragment {
    /**
     * Opaque ARGB colours for set and unset QR modules; WIDTH is used for both sides of the code.
     */
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;
    public static final int WIDTH = 400;
    private CShowProgress cShowProgress = CShowProgress.getInstance();
    HttpServerDelegate httpObj = null;
    AlertDialogManager alert = new AlertDialogManager();
    ImageView anbLogo;
    /**
     * Views are reassigned on every onCreateView, so they point at the most recently created view.
     */
    ImageView qrCode;
    Bitmap encodedQrCode;
    TextView mobileNo;
    TextView txtMerchantName;
    TextView txtMerchantId;
    TextView txtBranchName;
    TextView txtTerminalId;
    FloatingActionButton qrShare;
    FloatingActionButton qrCodeAdd;
    LinearLayout qrCodeLayout;
    String consumerName = "";
    ImageView backBtn;
    ImageView logoutBtn;
    Bitmap qrCodeLayoutBitmap;
    /**
     * Folder under the external storage root; the file name inside it is fixed, so each share
     * overwrites the last image.
     */
    private static final String IMAGE_DIRECTORY = "/GiftCard";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_consumer_qrcode, container, false);
        BackArrowDisplayDispatcher.showBackArrow(false);
        httpObj = new HttpServerDelegate(getActivity());

        anbLogo = v.findViewById(R.id.anb_logo);
        qrCode = v.findViewById(R.id.qr_code);
        mobileNo = v.findViewById(R.id.mobileNo_txt);
        txtMerchantName = v.findViewById(R.id.merchant_name);
        txtMerchantId = v.findViewById(R.id.merchant_id);
        txtBranchName = v.findViewById(R.id.branch_name);
        txtTerminalId = v.findViewById(R.id.terminal_id);
        qrCodeLayout = v.findViewById(R.id.qr_code_layout);
        backBtn = v.findViewById(R.id.back_arrow);
        logoutBtn = v.findViewById(R.id.logut_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.showLogoutPopup(getContext());
            }
        });

        mobileNo.setText("Or Send money to " + httpObj.getUserId());
        qrShare = v.findViewById(R.id.qr_share);
        qrCodeAdd = v.findViewById(R.id.add_qr_code);

        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // With no saved "user_name" the label reads just "Consumer Name: ".
        consumerName = prefs.getString("user_name", "");

        txtMerchantName.setText("Consumer Name: " + consumerName);
        txtMerchantId.setText(httpObj.getUserId());
        txtMerchantName.setVisibility(View.VISIBLE);
        txtMerchantId.setVisibility(View.VISIBLE);

        try {
            //Set the qr code
            encodedQrCode = encodeAsBitmap(httpObj.getUserId() + "@");
            qrCode.setImageBitmap(encodedQrCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        qrShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Convert the qr code layout to bitmap
                    qrCodeLayoutBitmap = viewToBitmap(qrCodeLayout);

                    // image uri
                    Uri contentUri = getImageUri(qrCodeLayoutBitmap);
                    // getImageUri returns null when writing or the FileProvider lookup fails, and
                    // then nothing is shared.
                    if(contentUri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // The read grant lets the receiving app open the content uri.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setDataAndType(contentUri, "image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return v;
    }

    // get the qr code
    public static Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        try {
            result =  new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, WIDTH, WIDTH, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK :WHITE;
            }
        }
        // ARGB_8888 holds the full 32-bit colours written into pixels.
        Bitmap qrCode = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        qrCode.setPixels(pixels, 0, w, 0, 0, w, h);
        return qrCode;
    }

    // View to bitmap
    public Bitmap viewToBitmap(View view) {
        // Uses the view's current laid-out size; a view with zero width or height makes
        // createBitmap throw, which the share handler catches.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    //get uri
    public Uri getImageUri(Bitmap bitmap) {

        Uri appUri = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        File imageDirectory = new File( (Environment.getExternalStorageDirectory()) + IMAGE_DIRECTORY);
        // have the object build the directory structure, if needed.
        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs();
        }
        else if(!imageDirectory.isDirectory() && imageDirectory.canWrite()) {
            imageDirectory.delete();
            imageDirectory.mkdirs();
        }

        try {
            File f = new File(imageDirectory, "images.jpg");
            // createNewFile returns false when the file already exists; FileOutputStream then
            // truncates it anyway.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths; the catch turns that into a null result.
            appUri = FileProvider.getUriForFile(getActivity(), "com.torneza.giftcard.fileprovider", f);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return appUri;
    }
}
