/*
 * Robolectric tests cover consumer payments: paying a merchant by typed or scanned number,
 * transferring to another consumer, smart pay between nearby phones over the Nearby Messages API,
 * the QR scanner that opens the transfer or pay-merchant screen with the scanned fields, and the
 * user's own QR code. A second GoogleApiClient, built before each test, plays the other phone: it
 * publishes receive requests and acceptances and records every message it hears in heard. Scans
 * are answered by feeding a SCAN_RESULT extra back for the activity started for result. Most tests
 * end back on the dashboard, checking the balance there.
 */
package com.torneza.giftcard;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torneza.giftcard.views.activity.HomeActivity;
import com.torneza.giftcard.views.fragment.PayMerchantFragment;
import com.torneza.giftcard.views.fragment.TransferMoneyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 16 to 20: pay a merchant, transfer, smart pay over Nearby, the QR scanner and my QR code. */
public class PaymentsTest extends AppTestBase {
    // Menu positions of DashboardFragment's list (ConsumerMenuAdapter).
    static final int PAY = 2, SMART_PAY = 3, TRANSFER = 4, SCANNER = 6, MY_QR = 7;
    /**
     * The second phone: connected in secondPhone and disconnected in dropSecondPhone, so each test
     * starts with a fresh client.
     */
    GoogleApiClient phone2;
    /**
     * A copy-on-write list lets the Nearby listener add messages while waits read the list.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void secondPhone() {
        // ShadowMediaPlayer needs media info for a data source before a player can use it; this
        // one lasts 100 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.torneza.giftcard/" + R.raw.receive_sound),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        phone2 = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Nearby.MESSAGES_API).build();
        phone2.connect();
        // Every message the app publishes is decoded as UTF-8 and kept in heard.
        Nearby.Messages.subscribe(phone2, new MessageListener() {
            @Override
            public void onFound(Message m) {
                heard.add(new String(m.getContent(), UTF_8));
            }
        });
    }

    @After
    public void dropSecondPhone() {
        phone2.disconnect();
    }

    @Test
    public void payMerchantByTypedNumber() {
        // The consumer starts at SAR 1000.00, so paying 50 leaves 950.00, and the merchant's 2500
        // becomes 2550.
        Activity home = signIn("512345678", "password");
        open(home, PAY);
        type(home, R.id.merchant_mobile, "555000111");
        waitFor(() -> text(home, R.id.merchantName).equals("Palm Books"));
        type(home, R.id.pay_amount, "50");
        type(home, R.id.transaction_details, "Books");
        home.findViewById(R.id.pay_merchant_btn).performClick();
        enterPin(ShadowDialog.getLatestDialog(), "1234");
        waitFor(() -> "Paid SAR 50.00 to Palm Books".equals(dialogMessage()));
        // A completed payment clears the merchant number field.
        assertEquals("", text(home, R.id.merchant_mobile));
        backToBalance(home, "SAR 950.00");
        Activity shop = signIn("555000111", "password");
        waitFor(() -> text(shop, R.id.walletbalance).startsWith("SAR 2550"));
    }

    @Test
    public void transferToAScannedBeneficiary() {
        Activity home = signIn("512345678", "password");
        open(home, TRANSFER);
        // The scanned text ends in @, but the field must show only the number.
        scanFromField(home, R.id.mobile_number, "523456789@");
        waitFor(() -> text(home, R.id.consumerName).equals("Sara Khalid"));
        assertEquals("523456789", text(home, R.id.mobile_number));
        type(home, R.id.pay_amount, "100");
        home.findViewById(R.id.send_money_btn).performClick();
        enterPin(ShadowDialog.getLatestDialog(), "1234");
        waitFor(() -> "SAR 100.00 transferred to Sara Khalid".equals(dialogMessage()));
        // The sender goes from 1000 to 900 and the receiver from 500 to 600.
        backToBalance(home, "SAR 900.00");
        Activity sara = signIn("523456789", "password");
        waitFor(() -> text(sara, R.id.wallet_balance).equals("SAR 600.00"));
    }

    @Test
    public void smartPayPaysANearbyConsumersRequest() {
        // The request is published before sign-in, so the receiver is there as soon as smart pay
        // starts looking.
        Nearby.Messages.publish(phone2, new Message("523456789#10.00".getBytes(UTF_8), "Message"));
        Activity home = signIn("512345678", "password");
        // Omar's phone is found after Sara is chosen: the payment still goes to Sara.
        payNearby(home, "Sara Khalid", "1234", "534567890#8.00", "Omar Hassan");
        waitFor(() -> "SAR 10.00 transferred to Sara Khalid".equals(dialogMessage()));
        // After paying, the app must publish an Accept message naming the receiver's number and
        // the payer, which the second phone hears.
        waitFor(() -> heard.contains("Accept#523456789@Ahmed Ali"));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Closing the success dialog returns to the dashboard, where 1000 - 10 = 990.
        waitFor(() -> text(home, R.id.wallet_balance).equals("SAR 990.00"));
    }

    @Test
    public void smartPayReceiverSeesWhoPaidThem() {
        Activity home = signIn("523456789", "password");
        open(home, SMART_PAY);
        home.findViewById(R.id.receive).performClick();
        Dialog request = ShadowDialog.getLatestDialog();
        ((EditText) request.findViewById(R.id.amount)).setText("10");
        request.findViewById(R.id.request).performClick();
        waitFor(() -> heard.contains("523456789#10.00"));
        // The second phone answers as a payer would, and the receiver's screen must show who paid
        // and its success layout.
        Nearby.Messages.publish(phone2, new Message("Accept#523456789@Ahmed Ali".getBytes(UTF_8), "Message"));
        waitFor(() -> text(home, R.id.payer_name).equals("Ahmed Ali is now paid you"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.receive_success_layout).getVisibility());
        home.findViewById(R.id.done).performClick();
        waitFor(() -> home.findViewById(R.id.wallet_balance) != null);
    }

    @Test
    public void smartPayTappedWhileTheClientStillConnectsFindsReceivers() {
        Nearby.Messages.publish(phone2, new Message("523456789#10.00".getBytes(UTF_8), "Message"));
        ActivityController<HomeActivity> c = signInHome("512345678");
        open(c.get(), SMART_PAY);
        // Back from another app, Pay is tapped before the client has connected again.
        c.pause().stop().start();
        c.get().findViewById(R.id.pay).performClick();
        ViewGroup radar = c.get().findViewById(R.id.parentLayout);
        waitFor(() -> label(radar, "Sara Khalid") != null);
    }

    @Test
    public void qrScannerOpensTransferOrPayMerchantWithTheScannedFields() {
        ActivityController<HomeActivity> c = signInHome("512345678");
        Activity home = c.get();
        // An unrecognised code only raises a toast; a code ending in @ opens the transfer screen
        // with that number, and a code with # fields opens pay-merchant with the merchant number
        // and amount filled.
        scanWithScanner(c, "hello");
        waitFor(() -> "Invalid Qr Code".equals(ShadowToast.getTextOfLatestToast()));
        scanWithScanner(c, "523456789@");
        waitFor(() -> content(home) instanceof TransferMoneyFragment);
        assertEquals("523456789", text(home, R.id.mobile_number));
        // Going back to the dashboard between scans makes the scanner menu entry reachable again.
        home.findViewById(R.id.back_arrow).performClick();
        waitFor(() -> home.findViewById(R.id.wallet_balance) != null);
        scanWithScanner(c, "555000111#T0009#INV7#20");
        waitFor(() -> content(home) instanceof PayMerchantFragment);
        assertEquals("555000111", text(home, R.id.merchant_mobile));
        assertEquals("20", text(home, R.id.pay_amount));
        home.findViewById(R.id.pay_merchant_btn).performClick();
        enterPin(ShadowDialog.getLatestDialog(), "1234");
        // The scanned terminal is sent with the payment: the server refuses one the merchant does not have.
        waitFor(() -> "Unknown terminal T0009".equals(dialogMessage()));
    }

    @Test
    public void myQrCodeShowsTheUsersCodeAndSharesIt() throws Exception {
        Activity home = signIn("512345678", "password");
        open(home, MY_QR);
        // The shown bitmap is decoded with ZXing, and its text must be the user's number followed
        // by @, the same shape the scanner accepts for a transfer.
        Bitmap qr = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)));
        assertEquals("512345678@", new QRCodeReader().decode(image).getText());
        home.findViewById(R.id.qr_share).performClick();
        // As with the merchant codes, sharing goes through a chooser that carries the ACTION_SEND
        // intent.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.torneza.giftcard.fileprovider/images/images.jpg", shared.toString());
        assertTrue(home.getContentResolver().openInputStream(shared).read() >= 0);
    }

    @Test
    public void payMerchantRefusesAnUnknownMerchantAnEmptyAmountAndAWrongPin() {
        Activity home = signIn("512345678", "password");
        open(home, PAY);
        EditText number = home.findViewById(R.id.merchant_mobile);
        // A scanned code for an unknown merchant must put an error on the number field.
        scanFromField(home, R.id.merchant_mobile, "555999999#T0001##");
        waitFor(() -> "Merchant not found".equals(String.valueOf(number.getError())));
        type(home, R.id.merchant_mobile, "555000111");
        waitFor(() -> text(home, R.id.merchantName).equals("Palm Books"));
        home.findViewById(R.id.pay_merchant_btn).performClick();
        assertEquals(home.getString(R.string.amount_require_eng), String.valueOf(((EditText) home.findViewById(R.id.pay_amount)).getError()));
        type(home, R.id.pay_amount, "30");
        home.findViewById(R.id.pay_merchant_btn).performClick();
        // A wrong mPIN is refused, and the balance stays at 1000.00.
        enterPin(ShadowDialog.getLatestDialog(), "9999");
        waitFor(() -> "Invalid mPIN".equals(dialogMessage()));
        backToBalance(home, "SAR 1000.00");
    }

    @Test
    public void transferRefusesSelfAnUnknownUserAndMoreThanTheBalance() {
        Activity home = signIn("512345678", "password");
        open(home, TRANSFER);
        EditText number = home.findViewById(R.id.mobile_number);
        type(home, R.id.mobile_number, "512345678");
        // The user's own number is refused without waiting for the server, while an unknown number
        // needs a wait.
        assertEquals("Self Transaction not allowed", String.valueOf(number.getError()));
        type(home, R.id.mobile_number, "599999999");
        waitFor(() -> "User not found".equals(String.valueOf(number.getError())));
        type(home, R.id.mobile_number, "523456789");
        waitFor(() -> text(home, R.id.consumerName).equals("Sara Khalid"));
        // 1500 is more than the 1000.00 balance.
        type(home, R.id.pay_amount, "1500");
        home.findViewById(R.id.send_money_btn).performClick();
        enterPin(ShadowDialog.getLatestDialog(), "1234");
        waitFor(() -> "Insufficient balance".equals(dialogMessage()));
        backToBalance(home, "SAR 1000.00");
    }

    @Test
    public void smartPayToAMerchantIsAMerchantPaymentAndRefusesMoreThanTheBalance() {
        // The merchant asks 600.00 from a consumer holding 500.00.
        Nearby.Messages.publish(phone2, new Message("555000111#600.00".getBytes(UTF_8), "Message"));
        // A second receiver found later: Palm Books' bubble still asks its own 600.00.
        Nearby.Messages.publish(phone2, new Message("534567890#8.00".getBytes(UTF_8), "Message"));
        Activity home = signIn("523456789", "password");
        payNearby(home, "Palm Books", "4321", null, null);
        waitFor(() -> "Insufficient balance".equals(dialogMessage()));
        // A refused payment publishes no Accept, so the second phone hears nothing.
        assertTrue(heard.isEmpty());
        backToBalance(home, "SAR 500.00");
    }

    /** Opens smart pay, pays, finds the nearby receiver of that name, taps it, then finds a later one if given, accepts and gives the mPIN. */
    private void payNearby(Activity home, String name, String pin, String later, String laterName) {
        open(home, SMART_PAY);
        home.findViewById(R.id.pay).performClick();
        ViewGroup radar = home.findViewById(R.id.parentLayout);
        waitFor(() -> label(radar, name) != null);
        // The tappable view for a receiver is taken as the sibling whose id is one below its name
        // label's id.
        radar.findViewById(label(radar, name).getId() - 1).performClick();
        // A receiver found after the choice must not change it: the chosen name is still checked
        // in user_name afterwards.
        if (later != null) {
            Nearby.Messages.publish(phone2, new Message(later.getBytes(UTF_8), "Message"));
            waitFor(() -> label(radar, laterName) != null);
        }
        assertEquals(name, text(home, R.id.user_name));
        home.findViewById(R.id.accept).performClick();
        enterPin(ShadowDialog.getLatestDialog(), pin);
    }

    /**
     * Checks only the direct children of the group and gives the first TextView whose text matches
     * exactly, or null.
     */
    private static TextView label(ViewGroup g, String name) {
        for (int i = 0; i < g.getChildCount(); i++)
            if (g.getChildAt(i) instanceof TextView && name.equals(((TextView) g.getChildAt(i)).getText().toString()))
                return (TextView) g.getChildAt(i);
        return null;
    }

    /** Taps the dashboard menu entry at that position. */
    private static void open(Activity home, int position) {
        menuItem(home, position).performClick();
        // The dashboard's menu list leaving the view tree means the chosen screen has replaced it.
        waitFor(() -> home.findViewById(R.id.menu_recyclerview) == null);
    }

    /** Opens the QR scanner from the menu and answers zxing's scan with that code, back through HomeActivity. */
    private static void scanWithScanner(ActivityController<HomeActivity> home, String code) {
        open(home.get(), SCANNER);
        // The camera covers the home, which gets the result and then resumes: the scanner screen acts on it then.
        home.pause();
        answerScan(home.get(), code);
        home.resume();
        // Runs what the resume posted, so the scanner screen has acted on the result before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in, keeping the home's controller to pause and resume it. */
    private static ActivityController<HomeActivity> signInHome(String userId) {
        // setup takes the activity through create, start and resume, and the controller is kept so
        // a test can pause and resume it later.
        return Robolectric.buildActivity(HomeActivity.class, signInIntent(userId, "password")).setup();
    }

    /** Taps the scan icon at the right end of a number field and answers the scan with that code. */
    private static void scanFromField(Activity home, int field, String code) {
        View v = home.findViewById(field);
        // An ACTION_UP at x equal to the field's right edge and y 1 lands on the field's right
        // end, where the scan icon sits.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, v.getRight(), 1, 0));
        answerScan(home, code);
    }

    private static void answerScan(Activity home, String code) {
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        // Started activities are kept for the whole test: drop the camera's, so a later signIn does not start it.
        assertEquals(scan.intent, shadowOf(home).getNextStartedActivity());
        // The result carries the code under SCAN_RESULT, the extra key the ZXing scanner returns.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    /** Leaves the screen with its back arrow and waits for the dashboard to show the balance. */
    private static void backToBalance(Activity home, String balance) {
        // The result dialog is dismissed first, then the wait needs both the dashboard and the
        // expected balance.
        ShadowDialog.getLatestDialog().dismiss();
        home.findViewById(R.id.back_arrow).performClick();
        waitFor(() -> home.findViewById(R.id.wallet_balance) != null && text(home, R.id.wallet_balance).equals(balance));
    }
}
