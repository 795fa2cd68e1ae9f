package com.torneza.giftcard.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.torneza.giftcard.R;
import com.torneza.giftcard.adapters.CouponAdapter;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.ConfirmationDetailsDto;
import com.torneza.giftcard.dto.CouponDetails;
import com.torneza.giftcard.events.CardChargeEventDispatcher;
import com.torneza.giftcard.events.CardChargeInterface;
import com.torneza.giftcard.events.MerchantDiscountEventDispatcher;
import com.torneza.giftcard.events.MerchantDiscountInterface;
import com.torneza.giftcard.events.PayForNewCardEventDispatcher;
import com.torneza.giftcard.events.PayForNewCardInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;
import com.torneza.giftcard.utils.HiddenPassTransformationMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Summary of the cart item from ChooseFriendActivity: service fee (case 18), the merchant's
 * coupons (case 27), a coupon validated (case 28) and applied (case 30), and payment from the
 * wallet with the mPIN (case 20). The cart opens from here.
 */
public class ConfirmationDetailsActivity extends AppCompatActivity implements CardChargeInterface, MerchantDiscountInterface, PayForNewCardInterface {

    ConfirmationDetailsDto confirmationDetailsDto = null;
    HttpServerDelegate httpObj = null;
    AlertDialogManager alert = new AlertDialogManager();
    private CShowProgress cShowProgress = CShowProgress.getInstance();
    TextView txtServiceFee, txtDiscount, txtTotal;
    EditText couponCode;
    AppCompatButton applyCouponBtn, payBtn;
    RecyclerView couponRecyclerView;
    List<CouponDetails> couponDetailsList = new ArrayList<>();
    CouponAdapter couponAdapter;
    AlertDialog dialog;
    Button btnSubmit;
    DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * The card's value as sent with case 19 (the spinner text before its space).
     */
    String cardValue;
    double serviceFee = 0, amountAfterCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_details);
        confirmationDetailsDto = (ConfirmationDetailsDto) getIntent().getSerializableExtra("confirmationDetailsDto");
        httpObj = new HttpServerDelegate(this);

        cardValue = confirmationDetailsDto.getGiftValue().split(" ")[0];
        amountAfterCoupon = Double.parseDouble(cardValue);
        ((TextView) findViewById(R.id.confirm_merchant)).setText(getString(R.string.screens_merchant, confirmationDetailsDto.getMerchantName()));
        ((TextView) findViewById(R.id.confirm_design)).setText(getString(R.string.screens_design, confirmationDetailsDto.getCardType(), confirmationDetailsDto.getCardCategory()));
        ((TextView) findViewById(R.id.confirm_friend)).setText(getString(R.string.screens_friend, confirmationDetailsDto.getFriendName(), confirmationDetailsDto.getFriendNo()));
        ((TextView) findViewById(R.id.confirm_value)).setText(getString(R.string.screens_card_value, confirmationDetailsDto.getGiftValue()));
        Picasso.with(this).load(AlfarisPocketDto.SERVER_URL + "/interlandpay/" + confirmationDetailsDto.getMerchantLogo())
                .placeholder(R.color.grey).into((ImageView) findViewById(R.id.confirm_merchant_logo));
        txtServiceFee = (TextView) findViewById(R.id.confirm_service_fee);
        txtDiscount = (TextView) findViewById(R.id.confirm_discount);
        txtTotal = (TextView) findViewById(R.id.confirm_total);
        couponCode = (EditText) findViewById(R.id.coupon_code);
        applyCouponBtn = (AppCompatButton) findViewById(R.id.apply_coupon_btn);
        payBtn = (AppCompatButton) findViewById(R.id.pay_btn);
        couponRecyclerView = (RecyclerView) findViewById(R.id.coupon_recycler_view);
        updateTotal();

        couponAdapter = new CouponAdapter(this, couponDetailsList);
        couponRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        couponRecyclerView.setAdapter(couponAdapter);
        // CouponAdapter sets no click listener: a tapped coupon fills in its code.
        couponRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = couponRecyclerView.getChildAdapterPosition(v);
                        if (position != RecyclerView.NO_POSITION) {
                            couponCode.setText(couponDetailsList.get(position).getCoupounCode());
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });

        new CardChargeEventDispatcher().setListener(this);
        new MerchantDiscountEventDispatcher().setListener(this);
        new PayForNewCardEventDispatcher().setListener(this);

        if (AlfarisPocketDto.isNetworkAvailableExt(this)) {
            cShowProgress.showProgress(this);
            new Thread(new Runnable() {
                public void run() {
                    httpObj.connectServer(18, confirmationDetailsDto.getCardType());
                    httpObj.connectServer(27, confirmationDetailsDto.getMerchantId());
                }
            }).start();
        } else {
            alert.showAlertDialog(this, getString(R.string.app_name), "Network Error!!!", true);
        }

        applyCouponBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateCoupon();
            }
        });
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPinPopup();
            }
        });
        findViewById(R.id.cart_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConfirmationDetailsActivity.this, CartActivity.class);
                intent.putExtra("confirmationDetailsDto", confirmationDetailsDto);
                startActivity(intent);
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private double getTotal() {
        return amountAfterCoupon + serviceFee;
    }

    private void updateTotal() {
        txtServiceFee.setText(getString(R.string.screens_service_fee, df.format(serviceFee)));
        txtDiscount.setText(getString(R.string.screens_discount, df.format(Double.parseDouble(cardValue) - amountAfterCoupon)));
        txtTotal.setText(getString(R.string.screens_total, df.format(getTotal())));
    }

    private void validateCoupon() {
        final String code = couponCode.getText().toString().trim();
        if (code.length() < 1) {
            couponCode.setError(getString(AlfarisPocketDto.LANG_CODE == 0 ? R.string.error_field_required_eng : R.string.error_field_required_arb));
            couponCode.requestFocus();
            return;
        }
        if (AlfarisPocketDto.isNetworkAvailableExt(this)) {
            cShowProgress.showProgress(this);
            new Thread(new Runnable() {
                public void run() {
                    httpObj.connectServer(28, confirmationDetailsDto.getMerchantId(), code, cardValue);
                }
            }).start();
        } else {
            alert.showAlertDialog(this, getString(R.string.app_name), "Network Error!!!", true);
        }
    }

    @Override
    public void getCardCharge(final String data) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        serviceFee = jsonObject.getJSONArray("Data").getJSONObject(0).getDouble("serviceFee");
                        updateTotal();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setMerchantDiscount(String data) {
    }

    @Override
    public void setMerchantCoupon(final String data) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    cShowProgress.hideProgress();
                    couponDetailsList.clear();
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jArray = jsonObject.getJSONArray("Data");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = jArray.getJSONObject(i);
                            CouponDetails couponDetails = new CouponDetails();
                            couponDetails.setCoupounCode(obj.getString("coupounCode"));
                            couponDetails.setDiscount(obj.getString("discount"));
                            couponDetails.setExpiryDate(obj.getString("expiryDate"));
                            couponDetails.setDiscountLogoUrl(obj.getString("discountLogoUrl"));
                            couponDetails.setMerchantId(obj.getString("merchantId"));
                            couponDetailsList.add(couponDetails);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                couponAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A valid coupon gives the discounted amount, which is then recorded on the cart item with
     * case 30.
     */
    @Override
    public void setValidateMerchantCoupon(final String data) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        final String afterCoupon = jsonObject.getString("amountAfterCoupon");
                        final String code = couponCode.getText().toString().trim();
                        new Thread(new Runnable() {
                            public void run() {
                                httpObj.connectServer(30, confirmationDetailsDto.getItemNumber(), afterCoupon, code);
                            }
                        }).start();
                    } else {
                        cShowProgress.hideProgress();
                        alert.showAlertDialog(ConfirmationDetailsActivity.this, getString(R.string.app_name), jsonObject.getString("message"), true);
                    }
                } catch (Exception e) {
                    cShowProgress.hideProgress();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setAddCoupon(final String data) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    cShowProgress.hideProgress();
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        amountAfterCoupon = jsonObject.getDouble("amountAfterCoupon");
                        updateTotal();
                    }
                    alert.showAlertDialog(ConfirmationDetailsActivity.this, getString(R.string.app_name), jsonObject.getString("message"), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * mPIN popup as in PayMerchantFragment; the PIN goes with the payment itself (case 20).
     */
    private void showPinPopup() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.popup_pin_enter, null);
        final EditText[] pinDigits = {(EditText) dialogView.findViewById(R.id.et1), (EditText) dialogView.findViewById(R.id.et2),
                (EditText) dialogView.findViewById(R.id.et3), (EditText) dialogView.findViewById(R.id.et4)};
        for (int i = 0; i < 4; i++) {
            pinDigits[i].setTransformationMethod(new HiddenPassTransformationMethod());
            final int next = i + 1;
            pinDigits[i].addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 1 && next < 4) {
                        pinDigits[next].requestFocus();
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });
        }
        pinDigits[0].requestFocus();
        btnSubmit = (Button) dialogView.findViewById(R.id.submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String pinStr = pinDigits[0].getText().toString() + pinDigits[1].getText().toString()
                        + pinDigits[2].getText().toString() + pinDigits[3].getText().toString();
                if (pinStr.length() < 4) {
                    Toast.makeText(ConfirmationDetailsActivity.this, "Please Enter 4 digit Pin", Toast.LENGTH_SHORT).show();
                } else if (AlfarisPocketDto.isNetworkAvailableExt(ConfirmationDetailsActivity.this)) {
                    btnSubmit.setEnabled(false);
                    cShowProgress.showProgress(ConfirmationDetailsActivity.this);
                    new Thread(new Runnable() {
                        public void run() {
                            httpObj.connectServer(20, confirmationDetailsDto.getItemNumber(), confirmationDetailsDto.getCardType(),
                                    confirmationDetailsDto.getThemeId(), confirmationDetailsDto.getCardCategory(), confirmationDetailsDto.getCardGroup(),
                                    confirmationDetailsDto.getMerchantId(), cardValue, "wallet", confirmationDetailsDto.getFriendNo(),
                                    pinStr, df.format(getTotal()));
                        }
                    }).start();
                } else {
                    alert.showAlertDialog(ConfirmationDetailsActivity.this, getString(R.string.app_name), "Network Error!!!", true);
                }
            }
        });
        dialogView.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void payForNewCard(final String data) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    cShowProgress.hideProgress();
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        dialog.dismiss();
                        payBtn.setEnabled(false);
                        applyCouponBtn.setEnabled(false);
                    } else {
                        btnSubmit.setEnabled(true);
                    }
                    alert.showAlertDialog(ConfirmationDetailsActivity.this, getString(R.string.app_name), jsonObject.getString("message"), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
