/*
 * Shows a QR code built from the user id, lists the terminal QR codes the server returns, lets the
 * user add a terminal by branch name, and shares a snapshot of the single-code panel as an image.
 * onCreateView binds views into static fields, draws a first code holding {"merchantId": user id},
 * and calls refreshContent. refreshContent starts request 31 on a worker thread and registers a
 * listener whose callbacks move to the UI thread to parse the list or the save result. The static
 * showQRCode and hideBackbutton switch between the list panel and the single-code panel through
 * those static fields, so they act on the views of the most recently created screen.
 * encodeAsBitmap turns text into a black-and-white bitmap, and viewToBitmap with getImageUri turns
 * the visible panel into a content Uri for sharing.
 */
package com.torneza.giftcard.views.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.torneza.giftcard.R;
import com.torneza.giftcard.adapters.MerchantQRCodeAdapter;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.MerchantQrCodeDto;
import com.torneza.giftcard.events.BackArrowDisplayDispatcher;
import com.torneza.giftcard.events.MerchantQRCodeEventDispatcher;
import com.torneza.giftcard.events.MerchantQRCodeInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantQRCode extends Fragment {

    /**
     * Static so the static showQRCode can read the user id; each onCreateView replaces it with a
     * delegate bound to the current activity.
     */
    public static HttpServerDelegate httpObj;
    ImageView anbLogo;
    TextView mobileNo, txtBranch;
    static ImageView qrCode;
    private CShowProgress cShowProgress = CShowProgress.getInstance();
    AlertDialogManager alert = new AlertDialogManager();
    RecyclerView merchantQrCodesRecyclerView;
    /**
     * The adapter is built on this same list object, so parsing clears and refills it in place and
     * must never assign a new list.
     */
    List<MerchantQrCodeDto> merchantQrCodeDtos = new ArrayList<>();
    /**
     * Holds the most recently shown add-terminal dialog; saveMerchantTerminalResult dismisses it
     * on a successful save.
     */
    static AlertDialog dialog;
    MerchantQRCodeAdapter merchantQRCodeAdapter;
    static FloatingActionButton qrCodeAdd, qrShare;
    static TextView txtMerchantName, txtMerchantId, txtBranchName, txtTerminalId;
    static LinearLayout qrCodeLayout, qrCodeListLayout;
    Bitmap qrCodeLayoutBitmap;
    /**
     * Read from "user_name" in MyPrefs and sent with the branch name in request 32; it is empty
     * when that key is missing.
     */
    String merchantName = "";
    /**
     * Appended to the external storage root to form the folder that getImageUri writes into.
     */
    private static final String IMAGE_DIRECTORY = "/GiftCard";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merchant_qrcode, container, false);
        // The back arrow is hidden while the list is shown; showQRCode turns it on and
        // hideBackbutton turns it off again.
        BackArrowDisplayDispatcher.showBackArrow(false);
        httpObj = new HttpServerDelegate(getActivity());
        anbLogo = (ImageView) view.findViewById(R.id.anb_logo);
        qrCode = (ImageView) view.findViewById(R.id.qr_code);
        mobileNo = (TextView) view.findViewById(R.id.mobileNo_txt);
        txtMerchantName = (TextView) view.findViewById(R.id.merchant_name);
        txtMerchantId = (TextView) view.findViewById(R.id.merchant_id);
        txtBranchName = (TextView) view.findViewById(R.id.branch_name);
        txtTerminalId = (TextView) view.findViewById(R.id.terminal_id);
        qrCodeLayout = (LinearLayout) view.findViewById(R.id.qr_code_layout);
        qrCodeListLayout = (LinearLayout) view.findViewById(R.id.qr_code_list_layout);
        merchantQrCodesRecyclerView = (RecyclerView) view.findViewById(R.id.merchant_qr_codes);
        mobileNo.setText("Or Send money to " + httpObj.getUserId());
        qrShare = (FloatingActionButton) view.findViewById(R.id.qr_share);
        qrCodeAdd = (FloatingActionButton) view.findViewById(R.id.add_qr_code);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        merchantName = sharedPreferences.getString("user_name", "");

        // The initial code encodes a JSON object such as {"merchantId":"M1"}, unlike terminal
        // codes, which use the id#terminal## text built in showQRCode. On failure only the stack
        // trace is printed, and a null bitmap from encodeAsBitmap leaves the image view empty.
        try {
            JSONObject json = new JSONObject();
            json.put("merchantId", httpObj.getUserId());

            encodedQrCode = encodeAsBitmap(json.toString());
            qrCode.setImageBitmap(encodedQrCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        qrShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Captures the panel at its current laid-out size, so it holds whatever
                    // showQRCode last filled in; an unmeasured panel has zero size, and
                    // createBitmap then throws into the catch below.
                    qrCodeLayoutBitmap = viewToBitmap(qrCodeLayout);
                    Uri bmpUri = getImageUri(qrCodeLayoutBitmap);
                    // getImageUri returns null when the file could not be written or exposed, and
                    // then the tap does nothing visible.
                    if (bmpUri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // The receiving app opens the FileProvider Uri only through this read
                        // grant.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setDataAndType(bmpUri, "image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                        startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        qrCodeAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddQrCodePopup();
            }
        });

        merchantQRCodeAdapter = new MerchantQRCodeAdapter(getActivity(), merchantQrCodeDtos, getLayoutInflater());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        merchantQrCodesRecyclerView.setLayoutManager(layoutManager);
        merchantQrCodesRecyclerView.setAdapter(merchantQRCodeAdapter);

        // Loads the terminal list as soon as the view is built; the progress indicator stays up
        // until a reply is parsed.
        refreshContent(true);
        return view;
    }

    /**
     * Reverses showQRCode: the list and the add button come back, and the share button and
     * single-code panel go away. It needs onCreateView to have run, since it only touches the
     * static views.
     */
    @SuppressLint("RestrictedApi")
    public static void hideBackbutton() {
        qrCodeListLayout.setVisibility(View.VISIBLE);
        qrCodeLayout.setVisibility(View.GONE);
        qrCodeAdd.setVisibility(View.VISIBLE);
        qrShare.setVisibility(View.GONE);
        BackArrowDisplayDispatcher.showBackArrow(false);
    }

    /**
     * Each call inflates a new dialog and overwrites both dialog and txtBranch, so the OK handler
     * and the later dismissal act on the newest one. The dialog stays open after OK; it closes
     * only on Cancel, on back, or after a reply that reports success.
     */
    public void showAddQrCodePopup() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.add_qrcode_dialog, null);
        txtBranch = (TextView) dialogView.findViewById(R.id.branch_name);
        Button ok = (Button) dialogView.findViewById(R.id.ok);
        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String branchName = txtBranch.getText().toString();
                // Only a zero-length name is rejected, so a name made only of spaces is still
                // sent.
                if (branchName.isEmpty()) {
                    Toast.makeText(getContext(), "Branch Name is empty", Toast.LENGTH_SHORT).show();
                } else {
                    if (AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {
                        cShowProgress.showProgress(getActivity());
                        // The network call runs off the main thread, and the reply comes back
                        // through the listener set in refreshContent.
                        new Thread(new Runnable() {
                            public void run() {
                                // 32: save merchant terminal
                                httpObj.connectServer(32,
                                        new Object[] {branchName, merchantName });
                            }
                        }).start();
                    } else {
                        alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setView(dialogView);
        dialog = alertDialogBuilder.create();
        // Clears the window's default background so that only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside do not close the dialog, but the back key still cancels it, and the
        // empty cancel listener then does nothing more.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
            }
        });
        dialog.show();
    }

    /**
     * Shows progress and requests the list only when a network is reported; offline, it shows an
     * error alert and makes no request. The listener is registered on every call, including the
     * call made after each successful save.
     */
    private void refreshContent(boolean isLoad) {
        if (AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {
            cShowProgress.showProgress(getActivity());
            new Thread(new Runnable() {
                public void run() {
                    // 31: merchant terminal list
                    httpObj.connectServer(31, new Object[] {});
                }
            }).start();
        } else {
            alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
        }

        new MerchantQRCodeEventDispatcher().setListener(new MerchantQRCodeInterface() {
            public void getMerchantQRCode(String qrResult) {
            }

            public void getMerchantTerminalList(String merchantTerminalList) {
                // A reply that arrives after the fragment has left its activity is dropped,
                // because there is no activity to run on the UI thread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMyQRCodeListJSONParse(merchantTerminalList);
                        }
                    });
                }
            }

            public void saveMerchantTerminal(String merchantTerminalRes) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveMerchantTerminalResult(merchantTerminalRes);
                        }
                    });
                }
            }
        });

    }
    /**
     * Progress is hidden before parsing so it clears even when the reply is not valid JSON. A
     * status of "success" in any letter case closes the dialog, shows the server message and
     * reloads the list. Any other status shows the message in an alert and keeps the dialog open
     * for another try. A missing status or message field throws, and the exception is only
     * printed.
     */
    private  void saveMerchantTerminalResult(String merchantTerminalResult){
        try {
            cShowProgress.hideProgress();
            JSONObject jsonObject = new JSONObject(merchantTerminalResult);
            String status = jsonObject.getString("status");
            if (status.equalsIgnoreCase("success")) {
                dialog.dismiss();
                String message = jsonObject.getString("message");
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                refreshContent(true);
            } else {
                String message = jsonObject.getString("message");
                alert.showAlertDialog(getContext(), getString(R.string.app_name), message, true);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Progress is hidden before anything else so it clears even on a parse error. Each array
     * element is read back as a string and parsed as its own object, and each of the four keys
     * must be present or getString throws.
     */
    public void getMyQRCodeListJSONParse(String strResult) {
        try {
            cShowProgress.hideProgress();
            JSONArray jsonArr = new JSONArray(strResult);
            // An empty reply returns before clear(), so the rows from the previous load stay on
            // screen.
            if (jsonArr.length() == 0) {
                return;
            }
            merchantQrCodeDtos.clear();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObj = new JSONObject(jsonArr.getString(i));
                MerchantQrCodeDto dto = new MerchantQrCodeDto();
                dto.setBranch(jsonObj.getString("branch"));
                dto.setMerchantName(jsonObj.getString("merchantName"));
                dto.setQrCode(jsonObj.getString("qrCode"));
                dto.setTerminalId(jsonObj.getString("terminalId"));
                merchantQrCodeDtos.add(dto);
            }
            merchantQrCodesRecyclerView.setAdapter(merchantQRCodeAdapter);
            merchantQRCodeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the single-code panel and fills it from the chosen row. It is static so that
     * code holding no fragment instance can call it, and it needs onCreateView to have run first.
     */
    @SuppressLint("RestrictedApi")
    public static void showQRCode(MerchantQrCodeDto dto) {
        BackArrowDisplayDispatcher.showBackArrow(true);
        qrCodeListLayout.setVisibility(View.GONE);
        qrCodeLayout.setVisibility(View.VISIBLE);
        qrCodeAdd.setVisibility(View.GONE);
        qrShare.setVisibility(View.VISIBLE);

        txtMerchantName.setText("Merchant Name: " + dto.getMerchantName());
        txtMerchantId.setText(httpObj.getUserId());
        txtBranchName.setText("Branch Name: " + dto.getBranch());
        txtTerminalId.setText("Terminal Id: " + dto.getTerminalId());
        try {
            // Terminal code text is the user id, "#", the terminal id and "##"; for user id M1 and
            // terminal T7 it is "M1#T7##".
            encodedQrCode = encodeAsBitmap(httpObj.getUserId() + "#" + dto.getTerminalId() + "##");
            qrCode.setImageBitmap(encodedQrCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the last bitmap drawn by either onCreateView or showQRCode.
     */
    static Bitmap encodedQrCode;

    /**
     * Fully opaque ARGB colours for set and unset modules.
     */
    final public static int BLACK = 0xFF000000;
    final public static int WHITE = 0xFFFFFFFF;
    /**
     * Requested side length in pixels, used for both width and height.
     */
    final public static int WIDTH = 400;

    /**
     * The writer returns a matrix scaled to the requested size, with null hints meaning default
     * settings, so its real size is read back instead of assuming 400. Pixels are stored row by
     * row at index y*w+x; with w=400, cell (3,2) goes to index 803. An IllegalArgumentException
     * from the writer yields null, while a WriterException goes to the caller, and every caller
     * here catches it.
     */
    public static Bitmap encodeAsBitmap(String contents) throws WriterException {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, WIDTH, WIDTH, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Draws the view into a bitmap of its current size. A view that has not been laid out has
     * width or height 0, and createBitmap then throws IllegalArgumentException.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to images.jpg in IMAGE_DIRECTORY, replacing the
     * image from any earlier share. The Uri is the file's content Uri, or null if it was not
     * written.
     */
    public Uri getImageUri(Bitmap inImage) {
        Uri contentUri = null;
        // Compresses the whole image into memory first, so the file is written in a single call.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File imageDirectory = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        // have the object build the directory structure, if needed.
        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs();
        } else if (!imageDirectory.isDirectory() && imageDirectory.canWrite()) {
            // a writable plain file is in the way: replace it with the directory
            imageDirectory.delete();
            imageDirectory.mkdirs();
        }
        try {
            File F = new File(imageDirectory, "images.jpg");
            // Returns false when the file already exists; the stream opened next truncates it
            // anyway, so the previous share image is overwritten.
            F.createNewFile();
            FileOutputStream fo = new FileOutputStream(F);
            fo.write(bytes.toByteArray());
            fo.close();
            // getUriForFile throws IllegalArgumentException when no provider with this authority
            // covers the file's path; the catch below then leaves the result null.
            contentUri = FileProvider.getUriForFile(getActivity(), "com.torneza.giftcard.fileprovider", F);
        } catch (Exception er) {
            er.printStackTrace();
        }
        return contentUri;
    }

}
