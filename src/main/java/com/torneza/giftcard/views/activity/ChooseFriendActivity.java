/*
 * Collects a recipient's name, mobile number and gift amount, adds the gift card to the cart on
 * the server, and on success opens ConfirmationDetailsActivity. The name can be typed, or picked
 * from the contacts app by tapping the field's right-hand drawable; the picked contact fills both
 * the name and the mobile field. addToCart validates the fields, sends request 19 on a background
 * thread, and registers a listener for the reply. That listener completes confirmationDetailsDto
 * with the friend's details and the server's item number before moving on.
 */
package com.torneza.giftcard.views.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.torneza.giftcard.R;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.ConfirmationDetailsDto;
import com.torneza.giftcard.events.AddToCartEventDispatcher;
import com.torneza.giftcard.events.AddToCartInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFriendActivity extends AppCompatActivity {

    EditText friendName, friendMobile;
    Spinner amount;
    AppCompatButton checkoutBtn;
    /**
     * Order details from the "confirmationDetailsDto" extra. Its card type, merchant id, theme id,
     * category and upload image are sent with request 19.
     */
    ConfirmationDetailsDto confirmationDetailsDto = null;
    HttpServerDelegate httpObj = null;
    AlertDialogManager alert = new AlertDialogManager();
    private Pattern pattern;
    private Matcher matcher;
    private CShowProgress cShowProgress = CShowProgress.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_friend);

        friendName = (EditText) findViewById(R.id.friend_name);
        friendMobile = (EditText) findViewById(R.id.friend_mobile);
        amount = (Spinner) findViewById(R.id.amount);

        httpObj = new HttpServerDelegate(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        confirmationDetailsDto = (ConfirmationDetailsDto) getIntent().getSerializableExtra("confirmationDetailsDto");
        checkoutBtn = (AppCompatButton) findViewById(R.id.checkout_btn);

        checkoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToCart();
            }
        });

        // Tapping the right-hand drawable opens the contact picker
        friendName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable. A tap counts
                    // when its x lies within that drawable's width of the field's right edge.
                    // Example: in a 600-pixel-wide field with a 48-pixel icon, any x of 552 or
                    // more opens the picker.
                    if (event.getX() >= friendName.getWidth() - friendName.getCompoundDrawables()[2].getBounds().width()) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        // The picker is limited to phone entries. Request code 1 is the code that
                        // onActivityResult checks for.
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                        startActivityForResult(intent, 1);
                        // Returning true consumes the tap on the icon. Returning false lets the
                        // EditText handle every other touch as usual.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. A cancelled pick leaves both fields as
        // they were.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // managedQuery ties the cursor's lifetime to the activity. Only the first row is read.
            Cursor cursor = managedQuery(data.getData(), null, null, null, null);
            cursor.moveToFirst();
            // getColumnIndexOrThrow throws IllegalArgumentException when the row has no such
            // column.
            String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String phoneName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            friendMobile.setText(phoneNumber);
            friendName.setText(phoneName);
        }
    }

    public void addToCart() {
        String name = friendName.getText().toString().trim();
        String mobile = friendMobile.getText().toString().trim();

        // The name is trimmed first, so a name made only of spaces counts as empty and gets the
        // required-field error.
        if (name.length() < 1) {
            if (AlfarisPocketDto.LANG_CODE == 0) {
                friendName.setError(getString(R.string.error_field_required_eng));
            } else {
                friendName.setError(getString(R.string.error_field_required_arb));
            }
            friendName.requestFocus();
            return;
        }

        // matches() must cover the whole trimmed string, so the number has to be exactly nine
        // digits starting with 5. Example: 512345678 passes, while 0512345678 and 51234567 fail.
        pattern = Pattern.compile("5\\d{8}");
        matcher = pattern.matcher(mobile);
        if(!matcher.matches()){
            if (AlfarisPocketDto.LANG_CODE == 0) {
                friendMobile.setError(getString(R.string.mobile_require_eng));
            } else {
                friendMobile.setError(getString(R.string.mobile_require_arb));
            }
            friendMobile.requestFocus();
            return;
        }

        if (AlfarisPocketDto.isNetworkAvailableExt(this)) {
            // A null upload image is replaced by a single space and forMobile is set to false. An
            // image that is already set makes forMobile true.
            if(confirmationDetailsDto.getUploadImage() == null){
                confirmationDetailsDto.setUploadImage(" ");
                confirmationDetailsDto.setForMobile(false);
            }else{
                confirmationDetailsDto.setForMobile(true);
            }
            cShowProgress.showProgress(ChooseFriendActivity.this);
            new Thread(new Runnable() {
                public void run() {
                    // The first argument is the selected amount text up to its first space.
                    // Example: an entry reading "100 units" sends "100".
                    httpObj.connectServer(19, new Object[]{
                            amount.getSelectedItem().toString().substring(0, amount.getSelectedItem().toString().indexOf(" ")),
                            confirmationDetailsDto.getCardType(),
                            confirmationDetailsDto.getMerchantId(),
                            confirmationDetailsDto.getThemeId(),
                            confirmationDetailsDto.getCardCategory(),
                            confirmationDetailsDto.getUploadImage(),
                            confirmationDetailsDto.isForMobile()
                    });
                }
            }).start();
        } else {
            alert.showAlertDialog(ChooseFriendActivity.this, getString(R.string.app_name), "Network Error!!!", true);
        }
        // A new listener is registered on every addToCart call, after the request has been
        // started. It is registered even when the network check failed.
        AddToCartEventDispatcher addToCartEventDispatcher = new AddToCartEventDispatcher();
        addToCartEventDispatcher.setListener(new AddToCartInterface() {
            @Override
            public void addToCart(final String addToCart) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            cShowProgress.hideProgress();
                            JSONObject addToCartObject = new JSONObject(addToCart);
                            // The status is compared case-insensitively. Any other status shows
                            // the generic error alert.
                            if (addToCartObject.getString("status").equalsIgnoreCase("success")) {
                                // Name and number are copied from the fields as they are when the
                                // reply arrives, untrimmed, even though validation checked the
                                // trimmed values.
                                confirmationDetailsDto.setFriendName(friendName.getText().toString());
                                confirmationDetailsDto.setFriendNo(friendMobile.getText().toString());
                                // Gift value and actual amount both receive the full spinner text,
                                // including whatever follows the first space.
                                confirmationDetailsDto.setGiftValue(amount.getSelectedItem().toString());
                                confirmationDetailsDto.setActualAmt(amount.getSelectedItem().toString());
                                confirmationDetailsDto.setItemNumber(addToCartObject.getString("itemNumber"));

                                Intent intent = new Intent(ChooseFriendActivity.this, ConfirmationDetailsActivity.class);
                                intent.putExtra("confirmationDetailsDto", confirmationDetailsDto);
                                startActivity(intent);
                            } else {
                                alert.showAlertDialog(ChooseFriendActivity.this, getString(R.string.app_name), "Something went wrong!!!", true);
                            }
                        } catch (JSONException e) {
                            // A JSONException, raised for example by a missing status or
                            // itemNumber key, ends in the same generic alert.
                            e.printStackTrace();
                            alert.showAlertDialog(ChooseFriendActivity.this, getString(R.string.app_name), "Something went wrong!!!", true);
                        }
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
