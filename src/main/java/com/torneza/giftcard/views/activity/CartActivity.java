/*
 * Shows the user's cart items in a vertical list. On creation it starts the fetch on a background
 * thread. The reply comes in through the addToCart callback of the AddToCartInterface listener
 * registered in onCreate, and is parsed into cartDetailsList, the list handed to the adapter. Each
 * reply clears and refills that list, and a notifyDataSetChanged call then refreshes the view.
 */
package com.torneza.giftcard.views.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.adapters.CartListAdapter;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.CartDetails;
import com.torneza.giftcard.dto.ConfirmationDetailsDto;
import com.torneza.giftcard.events.AddToCartEventDispatcher;
import com.torneza.giftcard.events.AddToCartInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the cart with request 29, which takes no arguments, and lists its items with
 * CartListAdapter.
 */
public class CartActivity extends AppCompatActivity {

    RecyclerView recyclerviewCart;
    HttpServerDelegate httpObj;
    /**
     * A static field, so a single dialog manager is shared by every instance of this activity.
     */
    static AlertDialogManager alert = new AlertDialogManager();
    private ConfirmationDetailsDto confirmationDetailsDto = null;
    private CShowProgress cShowProgress = CShowProgress.getInstance();
    /**
     * Created when the activity is constructed, so it already exists when onCreate hands it to the
     * adapter. The list is empty until the first reply arrives.
     */
    List<CartDetails> cartDetailsList = new ArrayList<>();
    CartListAdapter cartListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        confirmationDetailsDto = (ConfirmationDetailsDto) getIntent().getSerializableExtra("confirmationDetailsDto");
        recyclerviewCart = (RecyclerView) findViewById(R.id.recyclerviewCartrList);
        cartListAdapter = new CartListAdapter(this, cartDetailsList);
        recyclerviewCart.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached before any data arrives, so the list first shows no rows.
        recyclerviewCart.setAdapter(cartListAdapter);
        httpObj = new HttpServerDelegate(this);
        // When the network check fails, only the alert is shown; no request is sent and no
        // progress indicator appears.
        if (AlfarisPocketDto.isNetworkAvailableExt(this)) {
            cShowProgress.showProgress(CartActivity.this);
            new Thread(new Runnable() {
                public void run() {
                    httpObj.connectServer(29, new Object[]{});
                }
            }).start();
        } else {
            alert.showAlertDialog(CartActivity.this, getString(R.string.app_name), "Network Error!!!", true);
        }
        AddToCartEventDispatcher addToCartEventDispatcher = new AddToCartEventDispatcher();
        // Only addToCart handles a reply here. removeFromCart and addUploadedImage deliberately do
        // nothing on this screen.
        addToCartEventDispatcher.setListener(new AddToCartInterface() {
            @Override
            public void addToCart(final String addToCart) {
                // Posted to the UI thread because the indicator and the list are views.
                runOnUiThread(new Runnable() {
                    public void run() {
                        getCartListJSONParse(addToCart);
                    }
                });
            }

            @Override
            public void removeFromCart(String removeFromCart) {

            }

            @Override
            public void addUploadedImage(String addUploadedImage) {

            }
        });
    }

    /**
     * Hides the progress indicator and empties the list. On a success status it adds one
     * CartDetails per Data entry, copying each field as a string; on any other status it shows the
     * server's "message". Exceptions are only printed, with no dialog.
     */
    public void getCartListJSONParse(String json) {
        try {
            cShowProgress.hideProgress();
            cartDetailsList.clear();
            JSONObject jsonObject = new JSONObject(json);
            // The status is compared case-insensitively, so "Success" and "SUCCESS" are both
            // accepted.
            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                JSONArray jArray = jsonObject.getJSONArray("Data");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject obj = jArray.getJSONObject(i);
                    CartDetails cartDetails = new CartDetails();
                    cartDetails.setGiftCardName(obj.getString("giftCardName"));
                    cartDetails.setPaidTo(obj.getString("paidTo"));
                    cartDetails.setDiscount(obj.getString("discount"));
                    cartDetails.setDeliveryDate(obj.getString("deliveryDate"));
                    cartDetails.setGiftValue(obj.getString("giftValue"));
                    cartDetails.setServiceFee(obj.getString("serviceFee"));
                    cartDetails.setTotalCharge(obj.getString("totalCharge"));
                    cartDetails.setProductImage(obj.getString("productImage"));
                    cartDetailsList.add(cartDetails);
                }
            } else {
                alert.showAlertDialog(this, getString(R.string.app_name), jsonObject.getString("message"), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the try block, so the view refreshes even when parsing throws. In that
        // case it shows the entries added before the failure, or an empty list.
        cartListAdapter.notifyDataSetChanged();
    }
}
