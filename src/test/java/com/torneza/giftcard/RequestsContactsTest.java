/*
 * Robolectric tests for the consumer's contacts screen and payment-request list, run against the
 * stub server. Each test signs in, taps a dashboard menu entry, then polls views, dialogs, toasts
 * and shared settings until the expected state appears. A fake contacts provider is registered
 * before every test, so any contacts sync reads the same four rows. Requests and invoices are
 * created directly over HTTP beforehand. Permission prompts are answered by hand through answer,
 * so each flow runs in a fixed order: prompt, grant or refusal, server call, screen update.
 */
package com.torneza.giftcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torneza.giftcard.adapters.PaymentRequestAdapter;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.services.BackgroundService;
import com.torneza.giftcard.views.activity.HomeActivity;
import com.torneza.giftcard.views.fragment.ConsumerContactFragment;
import com.torneza.giftcard.views.fragment.ConsumerPaymentRequest;
import com.torneza.giftcard.views.fragment.TransferMoneyFragment;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

public class RequestsContactsTest extends AppTestBase {
    /**
     * Both storage permissions. Some tests grant them before the invoice download so it does not
     * stop at a prompt; another grants them after a refusal so a retry can pass the check.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The one application the test shares with the app under test; granted permissions, started
     * services and shared settings are read and set through it.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** The phone's address book, as ContactsContract serves it. */
    public static class Phonebook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and sort, and answers every query with the same four rows.
         * Each row has two values, so the caller's projection must name exactly two columns, name
         * first and then number, because MatrixCursor rejects a row whose length differs from its
         * column count.
         */
        @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(cols);
            // Of these four rows, the first test expects only the first and third to be listed.
            // The fourth row's number is the same id the tests sign in with.
            c.addRow(new Object[]{"Sara", "+966 52 345 6789"});
            c.addRow(new Object[]{"Plumber", "011 234 5678"});
            c.addRow(new Object[]{"Omar", "0534567890"});
            c.addRow(new Object[]{"Me", "512345678"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are ignored and report that nothing changed.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void addressBook() {
        // Registers the fake under the contacts authority, so ContactsContract queries from the
        // app reach it; it is done in @Before so it is in place before any sign-in starts a sync.
        Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void contactsAreSyncedAndAFriendIsAskedForMoneyOrPaid() {
        AppCompatActivity home = (AppCompatActivity) signIn("512345678", "password");
        // No screen is awaited here, because the app first asks for the contacts permission with
        // request code 103.
        open(home, 8, null);
        // Granting the prompt lets the contacts screen appear.
        answer(home, 103, PackageManager.PERMISSION_GRANTED);
        Fragment contacts = shown(home, ConsumerContactFragment.class);
        // Runs the services started so far; the list below waits on their result.
        runStartedServices();
        RecyclerView list = contacts.getView().findViewById(R.id.contact_recyclerview);
        // Waits both for two rows and for the sync indicator to be gone, so the assertions read
        // the finished list rather than a partial one.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && contacts.getView().findViewById(R.id.sync_layout).getVisibility() == View.GONE);
        // The permission answer is remembered as the string "true" under contact_permission.
        assertEquals("true", AlfarisPocketDto.readSharedSetting(app, "contact_permission", ""));
        assertEquals("Sara", text(row(list, 0), R.id.txt_name));
        // The phonebook's 0534567890 is expected here as 534567890, with the leading zero dropped.
        assertEquals("534567890", text(row(list, 1), R.id.txt_phone));

        // Tapping a contact opens a popup that takes an amount and offers request or pay.
        row(list, 0).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.amount)).setText("40");
        popup.findViewById(R.id.request).performClick();
        // The amount 40 is expected back as 40.00, and the name in the message is the server's
        // full name for the account, not the phonebook name.
        waitFor(() -> "Payment request of SAR 40.00 sent to Sara Khalid".equals(dialogMessage()));
        // Checked from the recipient's side: its pending requests on the server include one whose
        // reference number starts with RQ.
        assertTrue(post(token("523456789"), "consumer/getAllPendingRequest").contains("\"referenceNo\":\"RQ"));

        row(list, 0).performClick();
        popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.amount)).setText("25");
        // Same contact and popup, this time paying; the flow moves to the transfer screen.
        popup.findViewById(R.id.pay).performClick();
        waitFor(() -> content(home) instanceof TransferMoneyFragment);
        // The phonebook's +966 52 345 6789 arrives as 523456789, without the plus, the country
        // code or the spaces.
        assertEquals("523456789", text(content(home).getView(), R.id.mobile_number));
        assertEquals("25", text(content(home).getView(), R.id.pay_amount));
    }

    @Test
    public void contactsSyncedAtStartAreListedFromTheCache() {
        ConsumerContactFragment.context = null; // as in a new process: no contacts screen yet
        // Granted up front, so no prompt appears and the sync can begin at sign-in.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppCompatActivity home = (AppCompatActivity) signIn("512345678", "password");
        runStartedServices();
        // A static flag on HomeActivity, polled after the started services have run.
        waitFor(() -> HomeActivity.isContactSynFinished);
        // The contacts screen is opened only now, so its rows come from what the start-up sync
        // stored.
        Fragment contacts = open(home, 8, ConsumerContactFragment.class);
        RecyclerView list = contacts.getView().findViewById(R.id.contact_recyclerview);
        // Row 1 is the third phonebook entry, the same order as in the first test.
        assertEquals("Omar", text(row(list, 1), R.id.txt_name));
    }

    @Test
    public void friendsRequestAndMerchantsInvoiceArePaidWithTheMpin() {
        // A pending request for 37.25 from 512345678 to 523456789, created over HTTP before the
        // recipient signs in.
        post(token("512345678"), "consumer/requestWalletMoney", "friendUserId", "523456789", "amount", "37.25");
        // A merchant invoice for the same recipient, so the list holds two entries: the friend's
        // request first, then the invoice.
        invoice("INV-7", "60");
        // Granted before sign-in, so the download tap below finds the permission already held and
        // no prompt needs answering.
        shadowOf(app).grantPermissions(STORAGE);
        AppCompatActivity home = (AppCompatActivity) signIn("523456789", "password");
        Fragment requests = open(home, 5, ConsumerPaymentRequest.class);
        RecyclerView list = requests.getView().findViewById(R.id.payment_request_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Payment request from Ahmed Ali", text(row(list, 0), R.id.payment_request_from));
        // A friend's request carries no invoice, so its download button is hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.download_invoice).getVisibility());
        assertEquals("SAR 37.25", text(row(list, 0), R.id.amount));
        // The invoice amount 60 is shown as 60.00.
        assertEquals("SAR 60.00", text(row(list, 1), R.id.amount));

        row(list, 1).findViewById(R.id.download_invoice).performClick(); // asks for storage: granted
        waitFor(() -> "true".equals(AlfarisPocketDto.readSharedSetting(app, "storage_permission", "")));
        // The second tap does the download: the panel shows the image and a file named invoice,
        // then the invoice number, then .jpg, is written under external storage.
        row(list, 1).findViewById(R.id.download_invoice).performClick();
        View invoice = requests.getView().findViewById(R.id.invoice_layout);
        ImageView image = requests.getView().findViewById(R.id.image);
        waitFor(() -> invoice.getVisibility() == View.VISIBLE && image.getDrawable() != null);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Giftcard/invoiceINV-7.jpg").length() > 0);
        requests.getView().findViewById(R.id.close_invoice).performClick();

        // Each accept acts on row 0; once the friend's request is paid, the invoice moves up to
        // row 0.
        accept(list, "4321");
        waitFor(() -> "SAR 37.25 transferred to Ahmed Ali".equals(dialogMessage()));
        // A paid entry leaves the list, so two entries become one.
        assertEquals(1, list.getAdapter().getItemCount());
        accept(list, "4321");
        waitFor(() -> "Paid SAR 60.00 to Palm Books".equals(dialogMessage()));
        // With both entries paid, the empty-list placeholder shows.
        assertEquals(View.VISIBLE, requests.getView().findViewById(R.id.no_transaction).getVisibility());

        requests.getView().findViewById(R.id.back_arrow).performClick();
        // 402.75 is a starting 500.00 less 37.25 and 60.00, so the balance must be reloaded on
        // returning to the dashboard. The null check covers the moment before the dashboard view
        // is back.
        waitFor(() -> home.findViewById(R.id.wallet_balance) != null && "SAR 402.75".equals(text(home.findViewById(R.id.content_frame), R.id.wallet_balance)));
    }

    @Test
    public void wrongMpinAndShortBalanceKeepTheRequestAndRejectRemovesIt() {
        // 600 is more than this account holds (the previous test's 402.75 after paying 97.25
        // implies 500.00), so even the right mPIN must fail.
        post(token("512345678"), "consumer/requestWalletMoney", "friendUserId", "523456789", "amount", "600");
        AppCompatActivity home = (AppCompatActivity) signIn("523456789", "password");
        Fragment requests = open(home, 5, ConsumerPaymentRequest.class);
        RecyclerView list = requests.getView().findViewById(R.id.payment_request_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // 1111 is a wrong mPIN for this account; 4321 is the right one.
        accept(list, "1111");
        waitFor(() -> "Invalid mPIN".equals(dialogMessage()));
        enterPin(PaymentRequestAdapter.dialog, "4321"); // the mPIN box stays open for another try
        waitFor(() -> "Insufficient balance".equals(dialogMessage()));
        // Neither failure removes the request.
        assertEquals(1, list.getAdapter().getItemCount());

        // Reject asks for confirmation, and the positive button gives it.
        row(list, 0).findViewById(R.id.reject).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Request rejected".equals(dialogMessage()));
        assertEquals(0, list.getAdapter().getItemCount());
        // The server's pending list is empty too, so the rejection reached the server and not only
        // the adapter.
        assertTrue(post(token("523456789"), "consumer/getAllPendingRequest").contains("\"data\":[]"));
    }

    @Test
    public void refusedPermissionsAndAWithdrawnInvoiceShowNothing() {
        // One invoice for 523456789, so the requests list has a row to try downloading.
        invoice("INV-8", "30");
        AppCompatActivity home = (AppCompatActivity) signIn("523456789", "password");
        open(home, 8, null);
        // Refusing the contacts prompt (code 103) shows a message and leaves the contacts screen
        // closed.
        answer(home, 103, PackageManager.PERMISSION_DENIED);
        waitFor(() -> "This app needs Contacts permission.".equals(dialogMessage()));
        assertFalse(content(home) instanceof ConsumerContactFragment);

        Fragment requests = open(home, 5, ConsumerPaymentRequest.class);
        RecyclerView list = requests.getView().findViewById(R.id.payment_request_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.download_invoice).performClick();
        // The download asks with request code 102; a refusal shows the storage message.
        answer(home, 102, PackageManager.PERMISSION_DENIED);
        waitFor(() -> "This app needs Storage permissions.".equals(dialogMessage()));

        // Granting now and tapping again only records the permission; the later tap does the
        // download.
        shadowOf(app).grantPermissions(STORAGE);
        row(list, 0).findViewById(R.id.download_invoice).performClick();
        waitFor(() -> "true".equals(AlfarisPocketDto.readSharedSetting(app, "storage_permission", "")));
        // The invoice is rejected directly on the server between taps, so the list still shows a
        // row the server no longer has.
        post(token("523456789"), "consumer/rejectPosRequest", "merchantId", "555000111", "referenceNo", "INV-8");
        row(list, 0).findViewById(R.id.download_invoice).performClick();
        // Downloading the withdrawn invoice ends in a toast, and the panel stays hidden.
        waitFor(() -> "No invoice".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, requests.getView().findViewById(R.id.invoice_layout).getVisibility());
    }

    // Native graphics decode the invoice for real, as a phone does.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anInvoiceThePhoneCannotShowAndTapsWithoutNetworkEndTheSpinner() {
        // The invoice file is PDF bytes with content type application/pdf, not an image, and the
        // test expects it to end like a missing invoice.
        invoice("INV-9", "30", "%PDF-1.4\n%%EOF\n".getBytes(), "application/pdf", "invoice.pdf");
        shadowOf(app).grantPermissions(STORAGE);
        AppCompatActivity home = (AppCompatActivity) signIn("523456789", "password");
        Fragment requests = open(home, 5, ConsumerPaymentRequest.class);
        RecyclerView list = requests.getView().findViewById(R.id.payment_request_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.download_invoice).performClick(); // asks for storage: granted
        waitFor(() -> "true".equals(AlfarisPocketDto.readSharedSetting(app, "storage_permission", "")));
        row(list, 0).findViewById(R.id.download_invoice).performClick();
        // The spinner dialog must be dismissed as well as the toast shown.
        waitFor(() -> "No invoice".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, requests.getView().findViewById(R.id.invoice_layout).getVisibility());

        // No active network from here on.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        row(list, 0).findViewById(R.id.download_invoice).performClick();
        // A tap with no network shows a toast and still closes the spinner.
        waitFor(() -> "Network Error!!!".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        row(list, 0).findViewById(R.id.reject).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Three toasts in all: the image that could not be shown, the download with no network,
        // and now the reject with no network; the request stays listed.
        waitFor(() -> ShadowToast.shownToastCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Taps a dashboard menu entry and waits for the screen it opens (none: just taps). */
    private static Fragment open(AppCompatActivity home, int item, Class<?> screen) {
        menuItem(home, item).performClick();
        // A null screen skips the wait, for entries that bring up a permission prompt before any
        // screen.
        return screen == null ? null : shown(home, screen);
    }

    private static Fragment shown(AppCompatActivity home, Class<?> screen) {
        // Waits for both the right fragment class and a created view, since callers use getView()
        // right away.
        waitFor(() -> screen.isInstance(content(home)) && content(home).getView() != null);
        return content(home);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void accept(RecyclerView list, String pin) {
        // Always accepts the first row; the mPIN dialog is taken as the latest dialog shown.
        row(list, 0).findViewById(R.id.accept).performClick();
        enterPin(ShadowDialog.getLatestDialog(), pin);
    }

    /** The user answers the permission request the app made (ActivityCompat.requestPermissions). */
    private void answer(Activity home, int code, int result) {
        // Waits until the app has made a request with this code, since the request may come after
        // the tap returns.
        waitFor(() -> shadowOf(home).getLastRequestedPermission() != null && shadowOf(home).getLastRequestedPermission().requestCode == code);
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        // Permissions are granted before the callback runs, so a permission check inside the
        // handler sees them; a denial grants nothing.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(asked);
        int[] results = new int[asked.length];
        // Every permission asked for gets the same answer.
        Arrays.fill(results, result);
        // Calls the activity's handler directly, as the framework would once the user answers.
        home.onRequestPermissionsResult(code, asked, results);
    }

    /** Runs the services the app started, as Android would. */
    private void runStartedServices() {
        Intent intent;
        // Drains the queue of started-service intents, running each once through a new
        // BackgroundService; Robolectric records startService calls but does not run them.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // startCommand passes flags 0 and start id 1.
            Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
        }
    }

    /** The merchant Palm Books sends Sara an invoice with its image (case 33, as its invoice screen posts it). */
    private static void invoice(String number, String amount) {
        // A blank 40 by 30 bitmap compressed to JPEG at quality 90 gives a small image that
        // decodes.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        invoice(number, amount, jpeg.toByteArray(), "image/jpeg", "invoice.jpg");
    }

    private static void invoice(String number, String amount, byte[] image, String type, String name) {
        // A multipart post made with the token of merchant 555000111, naming 523456789 as the
        // recipient.
        String reply = post(token("555000111"), "merchantInvoice/add", MultipartEntityBuilder.create().addTextBody("userId", "523456789")
                .addTextBody("invoiceNo", number).addTextBody("invoiceDescription", "Books").addTextBody("amount", amount)
                .addTextBody("dueDate", "2099-12-31").addBinaryBody("image", image, ContentType.create(type), name).build());
        // The reply doubles as the failure message if it lacks Success.
        assertTrue(reply, reply.contains("Success"));
    }
}
