/*
 * Robolectric tests drive the merchant side of the app through a signed-in activity: transaction
 * and sweep lists paged with a load-more control, merchant QR codes, transfers to the bank,
 * invoices with an attached image, and the language menu. Each test first seeds server state
 * through post calls, such as payments from consumer numbers to the merchant number or sweeps, and
 * only then signs in. It then taps views and waits on list counts, dialogs, toasts and field text.
 * The private helpers tab, offline, count, row and pay build on AppTestBase; count gives -1 while
 * a list or its adapter is absent, so a wait for a real count stays false until the list exists.
 */
package com.torneza.giftcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torneza.giftcard.adapters.CardTransactionDetailsAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MerchantTest extends AppTestBase {
    /**
     * PALM is the merchant account under test and AHMED a consumer that pays it; both are passed
     * as user ids to signIn, token and pay.
     */
    private static final String PALM = "555000111", AHMED = "512345678";

    @Test
    public void transactionsTenAtATimeWithDetailsAndNoDuplicatesOnReturn() throws Exception {
        // Ten payments of 1 to 10 SAR add 55 to the merchant, so the balance awaited next is
        // 2500.00 + 55 = 2555.00, the 2500.00 being the starting figure the transfer tests wait
        // for.
        for (int i = 1; i <= 10; i++) pay(AHMED, PALM, "" + i);
        Activity a = signIn(PALM, "password");
        TextView balance = a.findViewById(R.id.walletbalance), more = a.findViewById(R.id.txt_load_more);
        // Both conditions are awaited together: the balance can show before the first page of ten
        // rows has arrived.
        waitFor(() -> balance.getText().toString().equals("SAR 2555.00") && count(a, R.id.transaction_details) == 10);
        // With exactly ten payments load-more is still offered, yet tapping it must leave the
        // count at ten because no eleventh transaction exists.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Load-more shows a progress dialog, so its closing marks the end of the second page
        // request.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, count(a, R.id.transaction_details));
        assertEquals(View.GONE, a.findViewById(R.id.imgNoTanscn).getVisibility());
        // Row 0 holds the last payment made (10), so the list shows the newest first and the
        // detail dialog's total is SAR 10.00.
        row(a, R.id.transaction_details, 0).findViewById(R.id.show_detail).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Name: Ahmed Ali", ((TextView) d.findViewById(R.id.name)).getText().toString());
        assertEquals("Total Amount: SAR 10.00", ((TextView) d.findViewById(R.id.total_amount)).getText().toString());
        // Leaving for the QR tab and coming back with back rebuilds the list; it must again hold
        // ten rows, so a reload replaces the rows rather than appending to the ten already shown.
        tab(a, R.id.my_qr_code);
        a.onBackPressed();
        // The >= 0 part only needs the list and its adapter to exist again; the exact count is
        // asserted once the dialog has closed.
        waitFor(() -> count(a, R.id.transaction_details) >= 0 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, count(a, R.id.transaction_details));
    }

    @Test
    public void loadMoreTappedOfflineAsksForTheSamePageOnceOnline() throws Exception {
        // Eleven payments: ten fill the first page and the eleventh can only come through
        // load-more.
        for (int i = 1; i <= 11; i++) pay(AHMED, PALM, "" + i);
        Activity a = signIn(PALM, "password");
        TextView more = a.findViewById(R.id.txt_load_more);
        waitFor(() -> count(a, R.id.transaction_details) == 10 && more.getVisibility() == View.VISIBLE);
        // The failed tap must not advance the page: the next tap, back online, has to bring the
        // eleventh row.
        offline(a, more);
        assertEquals("Network Error!!!", dialogMessage());
        more.performClick();
        waitFor(() -> count(a, R.id.transaction_details) == 11);
    }

    @Test
    public void qrCodesListAddShowAndShare() throws Exception {
        // The merchant starts with two QR codes, and the toast expects the next terminal id,
        // T0003, for the one added here.
        Activity a = signIn(PALM, "password");
        tab(a, R.id.my_qr_code);
        waitFor(() -> count(a, R.id.merchant_qr_codes) == 2);
        a.findViewById(R.id.add_qr_code).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.branch_name)).setText("Malaz");
        d.findViewById(R.id.ok).performClick();
        waitFor(() -> "Terminal T0003 added for Malaz".equals(ShadowToast.getTextOfLatestToast()) && count(a, R.id.merchant_qr_codes) == 3);
        // A successful add also closes the add dialog.
        assertTrue(!d.isShowing());
        // Row 2 is the code just added; tapping its card opens the detail view with its terminal
        // id, branch name and QR image.
        row(a, R.id.merchant_qr_codes, 2).findViewById(R.id.card_item).performClick();
        assertEquals("Terminal Id: T0003", text(a, R.id.terminal_id));
        assertEquals("Branch Name: Malaz", text(a, R.id.branch_name));
        assertNotNull(((ImageView) a.findViewById(R.id.qr_code)).getDrawable());
        // Runs main-looper tasks due within the next 100 ms, so work posted while the detail view
        // opened has run before share is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        a.findViewById(R.id.qr_share).performClick();
        // Sharing starts a chooser, and the ACTION_SEND intent to check is the one carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.torneza.giftcard.fileprovider/images/images.jpg", image.toString());
        // read returns -1 on an empty stream, so >= 0 needs the shared image file to exist, open
        // and hold at least one byte.
        assertTrue(a.getContentResolver().openInputStream(image).read() >= 0);
    }

    @Test
    public void emptyBranchIsRefused() {
        Activity a = signIn(PALM, "password");
        tab(a, R.id.my_qr_code);
        waitFor(() -> count(a, R.id.merchant_qr_codes) == 2);
        a.findViewById(R.id.add_qr_code).performClick();
        // OK is pressed with the branch field left empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("Branch Name is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sweepsLoadMoreAndAChosenSweepListsItsTransactions() throws Exception {
        String palm = token(PALM);
        // Five account-to-account sweeps of 10, then two payments of 30 and 20, then a sixth sweep
        // of 64.40 by SARIE: six sweeps against a first page of five.
        for (int i = 0; i < 5; i++) post(palm, "merchantSweeping/sweepAmountToAccount", "amount", "10", "transactionMode", "ATA", "remark", "");
        pay(AHMED, PALM, "30");
        pay("523456789", PALM, "20");
        post(palm, "merchantSweeping/sweepAmountToAccount", "amount", "64.40", "transactionMode", "SARIE", "remark", "");
        Activity a = signIn(PALM, "password");
        tab(a, R.id.my_sweeping);
        TextView more = a.findViewById(R.id.txt_load_more);
        waitFor(() -> count(a, R.id.sweep_transaction_details) == 5 && more.getVisibility() == View.VISIBLE);
        // After the offline tap the page is not counted as loaded: load-more stays visible and the
        // next tap brings the sixth sweep.
        offline(a, more);
        assertEquals("Network Error!!!", dialogMessage());
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor(() -> count(a, R.id.sweep_transaction_details) == 6);
        // With all six sweeps loaded, load-more hides.
        assertEquals(View.GONE, more.getVisibility());
        tab(a, R.id.my_qr_code);
        a.onBackPressed();
        // Leaving and returning reloads only the first page, so the count falls back from six to
        // five.
        waitFor(() -> count(a, R.id.sweep_transaction_details) == 5 && !ShadowDialog.getLatestDialog().isShowing());
        // Row 0 is the latest sweep, the 64.40 one.
        assertEquals("SAR 64.40", ((TextView) row(a, R.id.sweep_transaction_details, 0).findViewById(R.id.full_amount)).getText().toString());
        row(a, R.id.sweep_transaction_details, 0).performClick();
        // Tapping a sweep fills the same RecyclerView with a CardTransactionDetailsAdapter; the
        // wait checks the adapter type because the sweep list could also hold two items.
        RecyclerView rv = a.findViewById(R.id.sweep_transaction_details);
        waitFor(() -> rv.getAdapter() instanceof CardTransactionDetailsAdapter && rv.getAdapter().getItemCount() == 2);
        // The 64.40 sweep lists exactly the two payments made after the five earlier sweeps, the
        // later payment, from 523456789, first.
        assertEquals("Sara Khalid", ((TextView) row(a, R.id.sweep_transaction_details, 0).findViewById(R.id.text_from)).getText().toString());
        assertEquals("Ahmed Ali", ((TextView) row(a, R.id.sweep_transaction_details, 1).findViewById(R.id.text_from)).getText().toString());
    }

    @Test
    public void transferToTheBankAfterLeavingTheTabAndARecurringChoice() throws Exception {
        Activity a = signIn(PALM, "password");
        // Opening the transfer tab, leaving and returning checks that the balance and account
        // number still load once the screen is built again.
        tab(a, R.id.transfer_money);
        tab(a, R.id.my_transaction);
        tab(a, R.id.transfer_money);
        waitFor(() -> text(a, R.id.txtAvlAmt).equals("SAR 2500.00"));
        assertEquals("SA0380000000608010167519", text(a, R.id.txtAccNoVal));
        // Picks the first recurring option, then chooses instant sweeping and SARIE; the transfer
        // that follows must still go through at once.
        a.findViewById(R.id.recurring).performClick();
        AlertDialog items = (AlertDialog) ShadowDialog.getLatestDialog();
        items.getListView().performItemClick(null, 0, 0);
        a.findViewById(R.id.instant_sweeping).performClick();
        a.findViewById(R.id.radio_sarie).performClick();
        type(a, R.id.etxtAmt, "100");
        a.findViewById(R.id.pay_merchant_btn).performClick();
        // The confirmation reads 125.0 SAR for 100 typed, and the balance later falls by the same
        // 125: 2500.00 - 125 = 2375.00.
        assertEquals("Confirm Transaction details\n125.0 SAR", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "SAR 100.00 transferred to account SA0380000000608010167519".equals(dialogMessage()));
        assertEquals("2375.00 SAR", text(a, R.id.txtAvlAmt));
        // The server's own transfer details, read with a fresh token, must agree with the screen.
        assertEquals("2375.00", new JSONObject(post(token(PALM), "merchantSweeping/getMerchantTransferDetails")).getString("amount"));
    }

    @Test
    public void transferRefusesNoTypeZeroAmountAndInsufficientFunds() {
        // The checks run in a fixed order, transaction type, then an amount that is positive and
        // parses, then funds, and each message is read after a single tap; 2200 is refused
        // although 2500.00 is shown as available.
        Activity a = signIn(PALM, "password");
        tab(a, R.id.transfer_money);
        waitFor(() -> text(a, R.id.txtAvlAmt).equals("SAR 2500.00"));
        EditText amount = a.findViewById(R.id.etxtAmt);
        amount.setText("100");
        a.findViewById(R.id.pay_merchant_btn).performClick();
        assertEquals("Select Transaction Type", dialogMessage());
        a.findViewById(R.id.radio_acctoacc).performClick();
        amount.setText("0");
        a.findViewById(R.id.pay_merchant_btn).performClick();
        assertEquals("Enter valid amount!!!", dialogMessage());
        amount.setText(".");
        a.findViewById(R.id.pay_merchant_btn).performClick();
        assertEquals("Enter valid amount!!!", dialogMessage());
        amount.setText("2200");
        a.findViewById(R.id.pay_merchant_btn).performClick();
        assertEquals("Insufficient Fund!!!", dialogMessage());
    }

    // Native graphics decode the chosen image for real, as the app's preview does on a phone.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void invoiceWithImageReachesTheConsumersPaymentRequests() throws Exception {
        Activity a = signIn(PALM, "password");
        tab(a, R.id.discount_menu);
        type(a, R.id.invoice_consumer_id, AHMED);
        type(a, R.id.invoice_no, "INV-1");
        type(a, R.id.invoice_description, "Books for March");
        type(a, R.id.invoice_amount, "60");
        a.findViewById(R.id.invoice_due_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 11 shows as 12 in the due-date text.
        picker.updateDate(2099, 11, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(a, R.id.invoice_due_date).equals("2099-12-31"));
        // Storage permissions are granted up front; the choose-image button is then tapped twice
        // with a wait between, and an ACTION_PICK intent is expected among the started activities.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.choose_image_btn).performClick();
        waitFor(() -> true);
        a.findViewById(R.id.choose_image_btn).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The picked URI is served from a bundled drawable, so the native decode sees real image
        // bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(image, a.getResources().openRawResource(R.drawable.load_card));
        // Returning the pick result with that URI makes the screen load the image into
        // invoice_image.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.invoice_image)).getDrawable()).getBitmap());
        a.findViewById(R.id.create_invoice_btn).performClick();
        waitFor(() -> "Invoice INV-1 sent to Ahmed Ali".equals(dialogMessage()));
        // A sent invoice clears the form.
        assertEquals("", text(a, R.id.invoice_no));
        String ahmed = token(AHMED);
        // The consumer's first pending request must be this invoice, with download set to Y, and
        // downloadInvoice must return a body holding an image field.
        JSONObject req = new JSONObject(post(ahmed, "consumer/getAllPendingRequest")).getJSONArray("data").getJSONObject(0);
        assertEquals("INV-1", req.getString("referenceNo"));
        assertEquals("Y", req.getString("download"));
        assertEquals(60.0, req.getDouble("amount"), 0);
        assertTrue(post(ahmed, "consumer/downloadInvoice", "merchantId", PALM, "referenceNo", "INV-1").contains("\"image\""));
    }

    @Test
    public void invoiceRefusesMissingFieldsAndMissingImage() {
        // Validation goes one field at a time: consumer id, then description (the invoice number
        // is filled), then an amount of 0, and only when every field passes, the missing image.
        Activity a = signIn(PALM, "password");
        tab(a, R.id.discount_menu);
        a.findViewById(R.id.create_invoice_btn).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.invoice_consumer_id)).getError());
        type(a, R.id.invoice_consumer_id, AHMED);
        type(a, R.id.invoice_no, "INV-2");
        a.findViewById(R.id.create_invoice_btn).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.invoice_description)).getError());
        type(a, R.id.invoice_description, "Coffee");
        type(a, R.id.invoice_amount, "0");
        // The due date is typed straight into its field instead of going through the picker.
        type(a, R.id.invoice_due_date, "2099-12-31");
        a.findViewById(R.id.create_invoice_btn).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.invoice_amount)).getError());
        type(a, R.id.invoice_amount, "15");
        a.findViewById(R.id.create_invoice_btn).performClick();
        assertEquals(a.getString(R.string.screens_invoice_image_required), dialogMessage());
    }

    @Test
    public void languageMenuSwitchesToArabicTitles() throws Exception {
        // The language menu finishes the activity and starts a new one, which the test starts
        // itself to read the Arabic navigation titles; a fresh login with no token then shows
        // langCode 1 stored for the merchant.
        Activity a = signIn(PALM, "password");
        shadowOf(a).clickMenuItem(R.id.action_language);
        waitFor(a::isFinishing);
        Activity again = start(shadowOf(a).getNextStartedActivity());
        BottomNavigationView nav = again.findViewById(R.id.navigation);
        assertEquals(again.getString(R.string.my_transaction_arb), nav.getMenu().findItem(R.id.my_transaction).getTitle().toString());
        assertEquals(again.getString(R.string.my_sweeping_arb), nav.getMenu().findItem(R.id.my_sweeping).getTitle().toString());
        assertEquals(1, new JSONObject(post(null, "user/loginMobile", "userId", PALM, "password", "password", "firebaseId", ""))
                .getJSONArray("Data").getJSONObject(0).getInt("langCode"));
    }

    /**
     * Selects a bottom-navigation tab and waits until the latest dialog, the screen's loading
     * dialog, is no longer showing.
     */
    private static void tab(Activity a, int id) {
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(id);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the view with no network, as on a phone in flight mode, then brings the network back. */
    private static void offline(Activity a, View tap) {
        // The current network info is kept so it can be put back, letting requests after the tap
        // reach the server again.
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // While the active network is null the tap sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap.performClick();
        shadowOf(cm).setActiveNetworkInfo(net);
    }

    /**
     * Gives -1 when the view or its adapter is missing, so no real count is ever matched before
     * the list is ready.
     */
    private static int count(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /**
     * Looks up the RecyclerView by id and hands it to the base class's row lookup.
     */
    private static View row(Activity a, int id, int i) {
        return row((RecyclerView) a.findViewById(id), i);
    }

    /**
     * Seeds a wallet payment on the server with the consumer's own token and an empty description,
     * without going through the UI.
     */
    private static void pay(String consumer, String merchant, String amount) throws Exception {
        post(token(consumer), "consumer/payAMerchantFromWallet", "merchantId", merchant, "amount", amount, "description", "");
    }
}
