/*
 * Shows one of four forms in a single layout (password login, registration, mPIN, fingerprint)
 * through showForm, and picks the first form in onCreate from the stored login method and the
 * fingerprint hardware. Buttons validate their fields and send a numbered request on a background
 * thread. The server replies come back through the dispatcher callbacks, which move to the UI
 * thread and pass the JSON through parse. A successful password login stores the user's fields in
 * "MyPrefs", then opens the merchant home, asks a consumer without an mPIN to create one, or opens
 * the consumer home.
 */
package com.torneza.giftcard.views.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torneza.giftcard.R;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.events.ConsumerRegisterEventDispatcher;
import com.torneza.giftcard.events.ConsumerRegisterInteface;
import com.torneza.giftcard.events.LoginEventsDispatcher;
import com.torneza.giftcard.events.LoginInterface;
import com.torneza.giftcard.events.MPinEventDispatcher;
import com.torneza.giftcard.events.MPinInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: password login (case 1), consumer registration (case 2), mPIN creation (case 22) and
 * quick login by mPIN (case 52) or fingerprint, as HttpServerDelegate.getLoginMethod chooses.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, LoginInterface, ConsumerRegisterInteface, MPinInterface {

    /**
     * Created in onCreate and shared by send and getLoginJSON.
     */
    private HttpServerDelegate httpObj = null;
    private AlertDialogManager alert = new AlertDialogManager();
    /**
     * Shown by send; hidden by parse, or by isTokenExpired, which does not call parse.
     */
    private CShowProgress cShowProgress = CShowProgress.getInstance();
    SharedPreferences mPrefs;
    /**
     * usePassword is a link shown only beside the mPIN and fingerprint forms.
     */
    View loginForm, registerForm, mpinForm, fingerForm, usePassword;
    EditText userId, password, regUserId, regPassword, regEmail, mPin;
    TextView mpinTitle;
    // true while a consumer without an mPIN creates one after the password login
    boolean isNewMpin = false;
    FingerprintManager fingerprintManager;
    /**
     * Set only by authenticate, so it stays null unless the fingerprint form was used.
     */
    CancellationSignal cancellationSignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginForm = findViewById(R.id.login_form);
        registerForm = findViewById(R.id.register_form);
        mpinForm = findViewById(R.id.mpin_form);
        fingerForm = findViewById(R.id.finger_form);
        usePassword = findViewById(R.id.use_password);
        userId = findViewById(R.id.user_id);
        password = findViewById(R.id.password);
        regUserId = findViewById(R.id.reg_user_id);
        regPassword = findViewById(R.id.reg_password);
        regEmail = findViewById(R.id.reg_email);
        mPin = findViewById(R.id.mpin);
        mpinTitle = findViewById(R.id.mpin_title);
        for (int id : new int[]{R.id.login_button, R.id.show_register, R.id.show_login, R.id.register_button, R.id.mpin_button, R.id.use_password}) {
            findViewById(id).setOnClickListener(this);
        }

        httpObj = new HttpServerDelegate(this);
        mPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Quick login skips the login reply, so the language of the last password login is kept.
        AlfarisPocketDto.LANG_CODE = mPrefs.getInt("lang_code", 0);
        new LoginEventsDispatcher().setListener(this);
        new ConsumerRegisterEventDispatcher().setListener(this);
        new MPinEventDispatcher().setListener(this);

        // A fingerprint choice without an enrolled finger falls back to the mPIN.
        String finger = checkFingerPrint();
        // Example: method 2 with an enrolled finger shows the fingerprint form; method 2 with
        // "not_enrolled" or "no", or method 1, shows the mPIN form; 0 or below shows the password
        // form.
        int loginMethod = httpObj.getLoginMethod();
        if (loginMethod == 2 && finger.equals("yes")) {
            showForm(fingerForm);
            authenticate();
        } else if (loginMethod > 0) {
            showForm(mpinForm);
        } else {
            showForm(loginForm);
        }
    }

    private String checkFingerPrint() {
        String finger = "no";
        // Below API 23 the result stays "no", so the mPIN form is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                finger = fingerprintManager.hasEnrolledFingerprints() ? "yes" : "not_enrolled";
            }
        }
        // The result is stored on every launch; commit writes it synchronously.
        mPrefs.edit().putString("user_finger", finger).commit();
        return finger;
    }

    private void authenticate() {
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // No server request is made: a recognised finger goes straight to the consumer
                // home.
                openHome(HomeActivity.class);
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that does not match gives only a toast; the sensor goes on listening.
                Toast.makeText(LoginActivity.this, R.string.login_finger_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                Toast.makeText(LoginActivity.this, errString, Toast.LENGTH_LONG).show();
                // Any error ends the fingerprint attempt and falls back to the password form.
                showForm(loginForm);
            }
        }, null);
    }

    private void showForm(View form) {
        for (View v : new View[]{loginForm, registerForm, mpinForm, fingerForm}) {
            // Exactly one form is visible afterwards.
            v.setVisibility(v == form ? View.VISIBLE : View.GONE);
        }
        usePassword.setVisibility(form == mpinForm || form == fingerForm ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                String id = userId.getText().toString().trim();
                // Example: "512345678" (nine digits starting with 5) passes, "0512345678" fails;
                // && stops at the first invalid field, so only that field shows an error and gets
                // focus.
                if (isValid(userId, id.matches("5\\d{8}"), R.string.mobile_require_eng)
                        && isValid(password, password.getText().length() > 0, R.string.error_field_required_eng)) {
                    // String.valueOf turns a null push token into the text "null".
                    send(1, id, password.getText().toString(), String.valueOf(FirebaseInstanceId.getInstance().getToken()));
                }
                break;
            case R.id.register_button:
                String regId = regUserId.getText().toString().trim();
                String email = regEmail.getText().toString().trim();
                if (isValid(regUserId, regId.matches("5\\d{8}"), R.string.mobile_require_eng)
                        && isValid(regPassword, regPassword.getText().length() > 0, R.string.error_field_required_eng)
                        && isValid(regEmail, Patterns.EMAIL_ADDRESS.matcher(email).matches(), R.string.login_email_invalid)) {
                    send(2, regId, regPassword.getText().toString(), email);
                }
                break;
            case R.id.mpin_button:
                if (isValid(mPin, mPin.getText().length() == 4, R.string.enter_mpin_eng)) {
                    // isNewMpin picks case 22 to create an mPIN or case 52 to check one.
                    send(isNewMpin ? 22 : 52, mPin.getText().toString());
                }
                break;
            case R.id.show_register:
                showForm(registerForm);
                break;
            case R.id.use_password:
                if (cancellationSignal != null) {
                    // Stops the fingerprint listener before moving to the password form.
                    cancellationSignal.cancel();
                }
                // falls through
            case R.id.show_login:
                showForm(loginForm);
                break;
        }
    }

    private boolean isValid(EditText field, boolean valid, int errorRes) {
        // The error and the focus point the user to the field that failed.
        if (!valid) {
            field.setError(getString(errorRes));
            field.requestFocus();
        }
        return valid;
    }

    /**
     * id is the case number passed to connectServer; params are its arguments in order.
     */
    private void send(final int id, final Object... params) {
        // Without a network no thread starts and no progress is shown.
        if (AlfarisPocketDto.isNetworkAvailableExt(this)) {
            cShowProgress.showProgress(this);
            new Thread(new Runnable() {
                public void run() {
                    httpObj.connectServer(id, params);
                }
            }).start();
        } else {
            alert.showAlertDialog(this, getString(R.string.app_name), "Network Error!!!", true);
        }
    }

    private void openHome(Class<?> home) {
        // finish removes the login screen, so back from the home screen does not return here.
        startActivity(new Intent(this, home));
        finish();
    }

    /**
     * Parses a reply on the UI thread; returns it when status is "success", else shows the
     * server's message and returns null.
     */
    private JSONObject parse(String json) {
        // Hidden first, so the progress closes for every reply, malformed ones included.
        cShowProgress.hideProgress();
        try {
            JSONObject jObj = new JSONObject(json);
            // A missing "status" throws, is caught below, and returns null with no dialog.
            if (jObj.getString("status").equalsIgnoreCase("success")) {
                return jObj;
            }
            alert.showAlertDialog(this, getString(R.string.app_name), jObj.getString("message"), true);
        } catch (JSONException e) {
            // Malformed JSON gives no dialog; the caller just gets null.
            e.printStackTrace();
        }
        return null;
    }

    private void getLoginJSON(String json) {
        JSONObject jObj = parse(json);
        if (jObj == null) {
            return;
        }
        try {
            // The user record is the first element of the "Data" array.
            JSONObject user = jObj.getJSONArray("Data").getJSONObject(0);
            httpObj.setAccessToken(user.getString("token"));
            AlfarisPocketDto.LANG_CODE = user.getInt("langCode");
            String userType = user.getString("userType");
            // All fields go in one synchronous commit, read later through the same "MyPrefs" keys.
            mPrefs.edit().putString(AlfarisPocketDto.USER_ID, user.getString("userId"))
                    .putString("user_name", user.getString("userName"))
                    .putString("user_type", userType)
                    .putString(AlfarisPocketDto.VIRTUAL_ACCOUNT, user.getString("virtualAccount"))
                    .putString(AlfarisPocketDto.SADAD, user.getString("sadad"))
                    .putInt("lang_code", AlfarisPocketDto.LANG_CODE)
                    .commit();
            // userType "2" opens the merchant home whatever the mPIN state.
            if (userType.equals("2")) {
                openHome(MerchantHomeActivity.class);
            } else if (user.getString("isMpinSet").equalsIgnoreCase("N")) {
                // From now on the mPIN button sends case 22 instead of 52.
                isNewMpin = true;
                mpinTitle.setText(R.string.login_create_mpin);
                showForm(mpinForm);
            } else {
                openHome(HomeActivity.class);
            }
        } catch (JSONException e) {
            // A missing field stops the routing here; values set before it, such as the access
            // token, stay set.
            e.printStackTrace();
        }
    }

    @Override
    public void onGiftCardLogin(final String data) {
        runOnUiThread(new Runnable() {
            public void run() {
                getLoginJSON(data);
            }
        });
    }

    @Override
    public void onGiftCardPasswdChange(String data) {
    }

    @Override
    public void isValidPin(final String data) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (parse(data) != null) {
                    openHome(HomeActivity.class);
                } else {
                    // parse has already shown the server's message; the field is cleared for
                    // another try.
                    mPin.setText("");
                }
            }
        });
    }

    @Override
    public void isTokenExpired(String data) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The progress is hidden here because this reply does not pass through parse.
                cShowProgress.hideProgress();
                showForm(loginForm);
                alert.showAlertDialog(LoginActivity.this, getString(R.string.app_name), getString(R.string.login_session_expired), true);
            }
        });
    }

    @Override
    public void saveMPin(final String data) {
        runOnUiThread(new Runnable() {
            public void run() {
                // On failure the mPIN form stays, with the server's message shown by parse.
                if (parse(data) != null) {
                    openHome(HomeActivity.class);
                }
            }
        });
    }

    @Override
    public void getConsumerRegistrationDetails(final String data) {
        runOnUiThread(new Runnable() {
            public void run() {
                JSONObject jObj = parse(data);
                if (jObj != null) {
                    // The registered number is copied into the login field, so only the password
                    // needs typing.
                    userId.setText(regUserId.getText());
                    showForm(loginForm);
                    // optString gives an empty message when the reply has none.
                    alert.showAlertDialog(LoginActivity.this, getString(R.string.app_name), jObj.optString("message"), true);
                }
            }
        });
    }
}
