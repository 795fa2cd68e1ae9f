/*
 * Robolectric tests for sign-in, registration, mPIN, fingerprint, logout and push flows, run
 * against the stub server. Each test builds LoginActivity or signs in, drives the views, then
 * polls dialogs, toasts, started activities and the MyPrefs preferences until the expected state
 * appears. Some checks go past the app: isMpinValid calls the server over HTTP with the token the
 * app stored, to show what the server itself accepts, and one test restarts the server so that
 * token becomes unknown. All helpers use the one Robolectric application, so preferences written
 * during sign-in are read back by the next LoginActivity built in the same test.
 */
package com.torneza.giftcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.fcm.GiftCardFirebaseInstanceIdService;
import com.torneza.giftcard.fcm.GiftCardFirebaseMessageService;
import com.torneza.giftcard.views.activity.HomeActivity;
import com.torneza.giftcard.views.activity.LoginActivity;
import com.torneza.giftcard.views.activity.MerchantHomeActivity;
import com.torneza.giftcard.views.fragment.ConsumerPaymentRequest;
import com.torneza.giftcard.views.fragment.ConsumerSettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Map;

import stubserver.GiftPayServer;

public class SignInTest extends AppTestBase {
    @Test
    public void consumerSignsInToTheDashboardWithTheWalletBalance() {
        Activity home = signIn("512345678", "password");
        assertTrue(home instanceof HomeActivity);
        TextView balance = home.findViewById(R.id.wallet_balance);
        // The account's balance is expected formatted with two decimals.
        waitFor(() -> balance.getText().toString().equals("SAR 1000.00"));
    }

    @Test
    public void merchantSignsInToTheMerchantHomeWithItsBalance() {
        Activity home = signIn("555000111", "password");
        assertTrue(home instanceof MerchantHomeActivity);
        TextView balance = home.findViewById(R.id.walletbalance);
        // startsWith leaves the decimals open.
        waitFor(() -> balance.getText().toString().startsWith("SAR 2500"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_id, "512345678");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> dialogMessage() != null);
        // The server's own wording is shown, and the login screen neither finishes nor starts
        // another activity.
        assertEquals("Invalid user id or password", dialogMessage());
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    // With the server down, sign-in shows the network error alone, not the authorization one that logs out.
    @Test
    public void serverDownShowsTheNetworkErrorOnly() {
        // The server is stopped before the tap, so the connection fails.
        server.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_id, "512345678");
        type(login, R.id.password, "password");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> dialogMessage() != null);
        // Waits half a second past the first dialog, so a second dialog appearing later would
        // replace it and fail the assertion.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals("Network Error!!! Server Not Found!!!", dialogMessage());
    }

    // Register (case 2), then the new account signs in and is asked to create its mPIN.
    @Test
    public void newConsumerRegistersAndSignsIn() {
        LoginActivity login = register("559876543", "secret", "lina@example.com");
        waitFor(() -> dialogMessage() != null);
        assertEquals("Registration successful, please login", dialogMessage());
        // After registration the login form comes back with the new id filled in.
        assertEquals("559876543", text(login, R.id.user_id));
        type(login, R.id.password, "secret");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> shown(login, R.id.mpin_form));
        // The new account has no mPIN yet, so the mPIN form asks the user to create one.
        assertEquals(login.getString(R.string.login_create_mpin), text(login, R.id.mpin_title));
    }

    @Test
    public void takenIdIsRefusedWithTheServersMessage() {
        LoginActivity login = register("523456789", "secret", "sara2@example.com");
        waitFor(() -> dialogMessage() != null);
        assertEquals("User id 523456789 is already registered", dialogMessage());
        // The registration form stays open for another try.
        assertTrue(shown(login, R.id.register_form));
    }

    // Case 22 after the password login of an account without an mPIN; isMpinValid checks the new one.
    @Test
    public void consumerWithoutMpinCreatesOne() throws Exception {
        LoginActivity login = login();
        type(login, R.id.user_id, "534567890");
        type(login, R.id.password, "password");
        login.findViewById(R.id.login_button).performClick();
        // This account signs in without an mPIN, so the mPIN form appears.
        waitFor(() -> shown(login, R.id.mpin_form));
        type(login, R.id.mpin, "5678");
        login.findViewById(R.id.mpin_button).performClick();
        // Creating the mPIN goes on to the dashboard.
        assertEquals(HomeActivity.class.getName(), next(login));
        // Using the token the app kept, the server accepts 5678 and rejects 1234.
        assertTrue(isMpinValid(storedToken(), "mPin=5678").startsWith("200 {\"status\":\"Success\""));
        assertTrue(isMpinValid(storedToken(), "mPin=1234").contains("Invalid mPIN"));
    }

    // Quick login (case 52) with a kept token and login method "mpin".
    @Test
    public void quickLoginWithTheMpinOpensHome() {
        // A password sign-in first, to store a token the quick login can reuse.
        signIn("512345678", "password");
        // commit writes synchronously, so the value is in place before the next LoginActivity
        // reads it.
        prefs().edit().putString("login_method", "mpin").commit();
        LoginActivity login = login();
        // With a kept token and method mpin, the login screen opens on the mPIN form and asks for
        // no password.
        assertTrue(shown(login, R.id.mpin_form));
        type(login, R.id.mpin, "1234");
        login.findViewById(R.id.mpin_button).performClick();
        assertEquals(HomeActivity.class.getName(), next(login));
    }

    @Test
    public void wrongMpinStaysAndAnUnknownTokenAsksForThePassword() {
        signIn("512345678", "password");
        prefs().edit().putString("login_method", "mpin").commit();
        LoginActivity login = login();
        type(login, R.id.mpin, "9999");
        login.findViewById(R.id.mpin_button).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Invalid mPIN", dialogMessage());
        assertTrue(shown(login, R.id.mpin_form));
        // A wrong mPIN keeps the form and clears the field.
        assertEquals("", text(login, R.id.mpin));
        // Restarted from its seed file on the port from the giftpay.port property (default 18089),
        // the server is expected not to know the app's kept token, so even the right mPIN is
        // answered as an expired session.
        server.stop();
        server = GiftPayServer.start(Integer.getInteger("giftpay.port", 18089), Paths.get("stubs/server/seed.json"));
        type(login, R.id.mpin, "1234");
        login.findViewById(R.id.mpin_button).performClick();
        waitFor(() -> shown(login, R.id.login_form));
        assertEquals(login.getString(R.string.login_session_expired), dialogMessage());
        // No activity starts; the user must sign in with the password.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    // Login method chosen from the dashboard menu's settings entry; the fingerprint then opens home.
    @Test
    public void fingerprintChosenInSettingsOpensHome() {
        // With prints enrolled before sign-in, the app records user_finger as yes.
        fingers().setHasEnrolledFingerprints(true);
        Activity home = signIn("512345678", "password");
        assertEquals("yes", prefs().getString("user_finger", ""));
        chooseLoginMethod(home, R.id.radio_finger);
        assertEquals("finger", prefs().getString("login_method", ""));
        LoginActivity login = login();
        // The fingerprint form shows, and a successful scan opens home.
        assertTrue(shown(login, R.id.finger_form));
        fingers().authenticationSucceeds();
        assertEquals(HomeActivity.class.getName(), next(login));
    }

    @Test
    public void fingerprintNotEnrolledFallsBackToMpin() {
        fingers().setHasEnrolledFingerprints(false);
        Activity home = signIn("512345678", "password");
        // With no enrolled prints the preference reads not_enrolled.
        assertEquals("not_enrolled", prefs().getString("user_finger", ""));
        chooseLoginMethod(home, R.id.radio_finger);
        // Choosing fingerprint is refused with a toast, and the method stays mpin.
        assertEquals("Enroll FingerPrint First", ShadowToast.getTextOfLatestToast());
        assertEquals("mpin", prefs().getString("login_method", ""));
        // Even with the preference forced to finger, the login screen falls back to the mPIN form.
        prefs().edit().putString("login_method", "finger").commit();
        assertTrue(shown(login(), R.id.mpin_form));
    }

    // Logout (case 7) from the consumer dashboard and from the merchant's menu.
    @Test
    public void consumerAndMerchantLogOutAndTheServerForgetsTheToken() throws Exception {
        Activity home = signIn("512345678", "password");
        String token = storedToken();
        // The token works before logout (HTTP 200) and is refused after it (401), so logout
        // reached the server.
        assertTrue(isMpinValid(token, "mPin=1234").startsWith("200"));
        home.findViewById(R.id.logout).performClick();
        confirmLogout(home);
        assertTrue(isMpinValid(token, "mPin=1234").startsWith("401"));
        Activity merchant = signIn("555000111", "password");
        String merchantToken = storedToken();
        // The merchant's logout is in the options menu, not a button.
        shadowOf(merchant).clickMenuItem(R.id.action_logout);
        confirmLogout(merchant);
        assertTrue(isMpinValid(merchantToken, "mPin=1234").startsWith("401"));
    }

    // An FCM request message posts a notification opening HomeActivity on the payment requests,
    // also while a plain notification is still in the tray; a data-only message posts nothing.
    @Test
    public void pushNotificationOpensThePaymentRequests() {
        signIn("512345678", "password");
        GiftCardFirebaseMessageService fcm = Robolectric.setupService(GiftCardFirebaseMessageService.class);
        // Data only, with no notification part: expected to post nothing.
        fcm.onMessageReceived(new RemoteMessage("giftpay", Map.of("req", "Y"), null));
        // A plain notification, which stays in the tray.
        fcm.onMessageReceived(new RemoteMessage("giftpay", Map.of(), new RemoteMessage.Notification("News", "Welcome")));
        // Data plus notification: the one that should open the payment requests.
        fcm.onMessageReceived(new RemoteMessage("giftpay",
                Map.of("req", "Y"), new RemoteMessage.Notification("Payment request", "Palm Books asks for SAR 60.00")));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().stream()
                .filter(x -> "Payment request".equals(String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().get();
        // Two in all, the plain one and the request; the data-only message added none.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        // Starting the notification's saved content intent must open home on the payment-request
        // screen.
        Activity home = start(shadowOf(n.contentIntent).getSavedIntent());
        waitFor(() -> content(home) instanceof ConsumerPaymentRequest);
        // A token refresh logs the current Firebase token under the service's tag; the first entry
        // for that tag is compared.
        Robolectric.setupService(GiftCardFirebaseInstanceIdService.class).onTokenRefresh();
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(),
                ShadowLog.getLogsForTag("GiftCardFirebaseInstanceIdService").get(0).msg);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // The private preferences file the tests read the app's login settings from.
        return app().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    private static String storedToken() {
        // The token as the app's own delegate reads it, which is what the app will send.
        return new HttpServerDelegate(app()).getAccessToken();
    }

    private static ShadowFingerprintManager fingers() {
        ShadowFingerprintManager f = Shadow.extract(app().getSystemService(FingerprintManager.class));
        // Hardware is reported present on every call, so each test only chooses whether prints are
        // enrolled.
        f.setIsHardwareDetected(true);
        return f;
    }

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static LoginActivity register(String id, String password, String email) {
        LoginActivity login = login();
        // Switches the login screen to its registration form before typing.
        login.findViewById(R.id.show_register).performClick();
        type(login, R.id.reg_user_id, id);
        type(login, R.id.reg_password, password);
        type(login, R.id.reg_email, email);
        login.findViewById(R.id.register_button).performClick();
        return login;
    }

    private static boolean shown(Activity a, int id) {
        // Throws NullPointerException if the id is not in the activity's layout.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The class name of the next activity a starts. */
    private static String next(Activity a) {
        // peek does not consume the intent, so the wait can poll; getNext then consumes it, and a
        // later call needs a new start.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Dashboard menu's last entry (settings), its login-method button, then a choice in the dialog. */
    private static void chooseLoginMethod(Activity home, int choice) {
        menuItem(home, 9).performClick();
        waitFor(() -> content(home) instanceof ConsumerSettingsFragment);
        content(home).getView().findViewById(R.id.login_method).performClick();
        // The choice is clicked in the latest dialog, the one the login-method button opened.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    private static void confirmLogout(Activity a) {
        waitFor(() -> "Do you want to logout?".equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts LoginActivity, and the activity must then finish.
        assertEquals(LoginActivity.class.getName(), next(a));
        waitFor(a::isFinishing);
    }

    /** The server's answer to isMpinValid with that token: "<HTTP code> <body>". */
    private static String isMpinValid(String token, String form) throws Exception {
        // The base URL comes from the giftpay.server system property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("giftpay.server") + "/giftpay/consumer/isMpinValid").openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form as the body.
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Statuses of 400 and above must be read from the error stream, because getInputStream
        // throws for them.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The response code is cached after the first call, so asking again does not resend the
        // request.
        return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
