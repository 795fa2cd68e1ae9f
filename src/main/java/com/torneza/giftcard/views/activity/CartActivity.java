package com.torneza.giftcard.views.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.R;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.ConfirmationDetailsDto;
import com.torneza.giftcard.events.AddToCartEventDispatcher;
import com.torneza.giftcard.events.AddToCartInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;

/**
 * Requests the cart with request 29, which takes no arguments. The reply only dismisses the
 * progress indicator, and its content is not read here.
 */
public class CartActivity extends AppCompatActivity {

    RecyclerView recyclerviewCart;
    HttpServerDelegate httpObj;
    /**
     * Static, so one dialog manager is shared by every instance of this activity.
     */
    static AlertDialogManager alert = new AlertDialogManager();
    private ConfirmationDetailsDto confirmationDetailsDto = null;
    private CShowProgress cShowProgress = CShowProgress.getInstance();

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
        httpObj = new HttpServerDelegate(this);
        if (AlfarisPocketDto.isNetworkAvailableExt(this)) {
            cShowProgress.showProgress(CartActivity.this);
            new Thread(new Runnable() {
                public void run() {
                    // Network work runs off the main thread.
                    httpObj.connectServer(29, new Object[]{});
                }
            }).start();
        } else {
            alert.showAlertDialog(CartActivity.this, getString(R.string.app_name), "Network Error!!!", true);
        }
        AddToCartEventDispatcher addToCartEventDispatcher = new AddToCartEventDispatcher();
        addToCartEventDispatcher.setListener(new AddToCartInterface() {
            @Override
            public void addToCart(final String addToCart) {
                // Posted to the UI thread because the indicator is a view.
                runOnUiThread(new Runnable() {
                    public void run() {
                        cShowProgress.hideProgress();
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
}
