/*
 * Sends requests to the gift-card server with Apache HttpClient and passes the raw reply text to
 * static event dispatchers. connectServer switches on a numeric request id and builds a POST whose
 * body comes from the positional varargs. That body is form-encoded, multipart or JSON. Except for
 * login, it adds bearer-token and device headers through setHeaderForPost, runs the request on the
 * calling thread and forwards the body string. Network failures, null input and 401 replies are
 * reported through dialogs and toasts posted to the Handler; the 401 dialog wipes the plain
 * preferences and reopens LoginActivity. The token lives in an encrypted store, while user
 * details, login method and installation id live in plain shared preferences.
 */
package com.torneza.giftcard.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.torneza.giftcard.R;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.events.AddToCartEventDispatcher;
import com.torneza.giftcard.events.BankDetailsEventDispatcher;
import com.torneza.giftcard.events.BeneficiaryCardEventDispatcher;
import com.torneza.giftcard.events.CardChargeEventDispatcher;
import com.torneza.giftcard.events.CardDesignEventDispatcher;
import com.torneza.giftcard.events.CardThemeEventDispatcher;
import com.torneza.giftcard.events.CardTransactionDetailsEventDispatcher;
import com.torneza.giftcard.events.ConsumerContactEventDispatcher;
import com.torneza.giftcard.events.ConsumerDashboardEventDispacher;
import com.torneza.giftcard.events.ConsumerRegisterEventDispatcher;
import com.torneza.giftcard.events.ConsumerWalletEventDispatcher;
import com.torneza.giftcard.events.LanguageChangeEventDispatcher;
import com.torneza.giftcard.events.LoadCardEventDispatcher;
import com.torneza.giftcard.events.LoginEventsDispatcher;
import com.torneza.giftcard.events.MPinEventDispatcher;
import com.torneza.giftcard.events.MerchantDetailsEventDispatcher;
import com.torneza.giftcard.events.MerchantDiscountEventDispatcher;
import com.torneza.giftcard.events.MerchantInvoiceEventDispatcher;
import com.torneza.giftcard.events.MerchantQRCodeEventDispatcher;
import com.torneza.giftcard.events.MyCardDetailsEventDispatcher;
import com.torneza.giftcard.events.PayForNewCardEventDispatcher;
import com.torneza.giftcard.events.PayMerchantEventDispatcher;
import com.torneza.giftcard.events.PaymentRequestEventDispatcher;
import com.torneza.giftcard.events.RechargeWalletEventDispatcher;
import com.torneza.giftcard.events.SmartPayEventDispatcher;
import com.torneza.giftcard.events.SweepTransactionEventDispatcher;
import com.torneza.giftcard.events.TransferMoneyEventDispatcher;
import com.torneza.giftcard.views.activity.LoginActivity;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * One instance wraps one Context. That Context must be an Activity, and an AppCompatActivity for
 * logout, because the redirect paths cast it. Instances keep no per-request state: each
 * connectServer call builds its own client and request, so one delegate can serve many screens'
 * calls in turn.
 */
public class HttpServerDelegate {

    /**
     * Used for both preference stores, the ANDROID_ID lookup, toasts, dialogs and starting
     * LoginActivity. showHttpRespError casts it to Activity and case 7 casts it to
     * AppCompatActivity. An application context therefore throws ClassCastException on those
     * paths, and in case 7 that exception escapes connectServer because none of its catches cover
     * it.
     */
    Context context = null;
    /**
     * Constructed along with the instance, so it binds to the Looper of the thread that creates
     * the delegate, and creating it on a thread without a Looper throws. Every toast and dialog is
     * posted here, so the blocking network work can run on a worker thread while the UI changes
     * land on the creating thread.
     */
    Handler handler = new Handler();
    /**
     * Shared by showNetworkError and showHttpRespError. Each posted runnable assigns a fresh
     * builder before calling show, so two errors posted back to back each produce their own dialog
     * instead of one reconfiguring the other.
     */
    AlertDialog.Builder myAlertDialog = null;
    public Dialog mDialog;
    InputStream contentStream = null;
    /**
     * The plain MyPrefs file holds user id, name, type, login method, fingerprint flag and
     * installation id. Logout in case 7 and the OK button of the authorization dialog call clear()
     * on this whole file, not on single keys.
     */
    SharedPreferences mPrefs;
    /**
     * Only showdialog(true) assigns this. showdialog(false) dismisses whichever instance that last
     * call created, so a false call must follow a true one.
     */
    ProgressDialog pDialog;
    /**
     * Separate store for the bearer token under the key token. Clearing mPrefs does not touch it,
     * so getAccessToken and getLoginMethod read it independently of the plain file.
     */
    EncryptedPreferences mEncryptedPrefs;

    /**
     * Opens both stores eagerly so every later getter and header call can read them without null
     * checks. The encrypted store is built from the same context with a fixed encryption password,
     * and tokens saved earlier are read back with that same password.
     */
    public HttpServerDelegate(Context passedcontext) {
        context = passedcontext;
        mPrefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        mEncryptedPrefs = new EncryptedPreferences.Builder(context).withEncryptionPassword("password").build();
    }

    // The request id selects the server endpoint; inputDetails holds its parameters in order.
    public void connectServer(int id, Object... inputDetails) {
        // Logged for every id, including ids that match no case, for example 0, 17 or anything
        // above 52. Because the switch has no default branch, such an id only produces this line
        // and returns without any request or user feedback.
        AlfarisPocketDto.debug("GiftCard", "CONNECT SERVER");

        // Most cases share one shape: build an HttpPost to a path under SERVER_URL and fill the
        // body from inputDetails by index. They then add headers, execute synchronously, treat
        // exactly status 401 as lost authorization, and give the body string to one dispatcher.
        // Any other status, such as 404 or 500, still goes to the dispatcher, which has to cope
        // with error text. A too-short inputDetails throws ArrayIndexOutOfBoundsException, which
        // none of the catches handle.
        switch (id) {
            // Login, with inputDetails holding userId, password and firebaseId in that order. It
            // is the only case that skips setHeaderForPost, so the request carries no
            // Authorization, installationId or deviceId header, and a token left from an earlier
            // session plays no part in it.
            case 1:
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/user/loginMobile");
                    // The initial capacity of 3 only sizes the backing array for the three fields
                    // added next; adding more pairs would still work.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("userId", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("password", inputDetails[1].toString()));
                    nameValuePairs.add(new BasicNameValuePair("firebaseId", inputDetails[2].toString()));
                    // UrlEncodedFormEntity sends the pairs as application/x-www-form-urlencoded
                    // with their values escaped. Its constructor declares
                    // UnsupportedEncodingException, an IOException, which the catch further down
                    // turns into the network-error dialog.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Blocks until the server answers or the connection fails. On Android's main
                    // thread this throws NetworkOnMainThreadException, a RuntimeException none of
                    // these catches handle, so connectServer has to be called from a background
                    // thread.
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    // On login a 401 means the credentials were refused. showHttpRespError posts
                    // the dialog, and the return leaves connectServer at once, skipping both the
                    // body read and the break.
                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        // EntityUtils.toString reads the whole body into memory using the entity's
                        // charset. Turning the text into login state is left entirely to the
                        // dispatcher.
                        LoginEventsDispatcher.getGiftCardLoginDetails(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }

                } catch (ClientProtocolException e) {
                    // ClientProtocolException extends IOException, so it has to be caught before
                    // the IOException clause or that clause would swallow it. Both clauses end in
                    // the same non-cancelable network-error dialog.
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Consumer registration, with inputDetails holding userId, password and an address
            // sent under the field name emaild. Unlike login it goes through setHeaderForPost, so
            // with no saved token the header reads "Bearer " followed by nothing.
            case 2:
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/registerConsumer");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("userId", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("password", inputDetails[1].toString()));
                    nameValuePairs.add(new BasicNameValuePair("emaild", inputDetails[2].toString()));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Besides adding headers, this may create and save an installation id the
                    // first time it runs after MyPrefs was cleared.
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        ConsumerRegisterEventDispatcher.getConsumerRegistrationDetails(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;
            // Lists the user's own gift cards. No input is read, so who owns the cards is decided
            // from the bearer token alone. Case 23 calls the same path with a merchantId filter
            // and reports to the same dispatcher.
            case 3:

                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/cardDetails/getMyGiftCards");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // Even an empty pair list yields a form entity, so the request carries the
                    // form content type with a zero-length body.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String myCardDetailsRes = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "myCardDetailsRes-----------" + myCardDetailsRes);
                        // The whole response text, including any error body sent with a non-401
                        // status, reaches the card-list listener unchanged.
                        MyCardDetailsEventDispatcher.getMyCardDetails(myCardDetailsRes);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Transactions of one card, with inputDetails[0] sent as cardId. The reply goes to
            // CardTransactionDetailsEventDispatcher.getCardTransactionDetails, which cases 14 and
            // 16 also feed, so one listener receives card, merchant and dated transaction lists
            // alike.
            case 4:
                try {

                    // This log line reads inputDetails[0] before anything is built, so a null
                    // cardId reaches the NullPointerException path here, and an empty array throws
                    // before any request exists.
                    AlfarisPocketDto.debug("GiftCard", "Transaction Details:" + inputDetails[0].toString());

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/cardDetails/getMyGiftCardsTransactions");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("cardId", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String myCardTransRes = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "Transaction Details111:" + myCardTransRes);
                        CardTransactionDetailsEventDispatcher.getCardTransactionDetails(myCardTransRes);
                    } else {
                        showToast("Response NULL");
                    }

                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Loads a card into the account by cardId and cardPin, taken from inputDetails[0] and
            // [1]. Both are sent as plain form fields in the body next to the bearer header.
            case 5:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Load A Card:");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/cardDetails/loadACard");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("cardId", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("cardPin", inputDetails[1].toString()));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        // The reply goes straight to LoadCardEventDispatcher.loadCardDetails;
                        // success or failure of the load is judged there from the text.
                        LoadCardEventDispatcher.loadCardDetails(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Fetches the merchant list used for wallet purchases. No entity is set, so the POST
            // has an empty body and only the headers identify the caller.
            case 6:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Get Merchant Details:");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/merchant/getAllMerchantsForBuyWallet");
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        MerchantDetailsEventDispatcher.getMerchantDetails(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Logout. This case has no 401 check: any response that has a body, whatever its
            // status, clears MyPrefs and opens LoginActivity. A response without a body only shows
            // a toast and the user stays on the current screen.
            case 7:
                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/user/logoutMobile");
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {

                        // The body is read only for this log line; its content does not affect
                        // anything that follows.
                        AlfarisPocketDto.debug("GiftCard", "LOGOUT RESP:" + EntityUtils.toString(resEntity));

                        // clear removes every key in MyPrefs, the installation id included, so the
                        // next setHeaderForPost generates a fresh UUID. commit writes
                        // synchronously, so the file is already empty when the login screen
                        // starts. The encrypted token store is a different store and is not
                        // cleared here.
                        SharedPreferences.Editor prefsEditor = mPrefs.edit();
                        prefsEditor.clear();
                        prefsEditor.commit();

                        // Starting the login screen before finishing means a screen is always on
                        // top; finish then closes the activity that owned this delegate.
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        context.startActivity(loginIntent);
                        ((AppCompatActivity) context).finish();
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Card themes for one merchant, with inputDetails[0] sent as merchantId.
            case 8:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Get Theme:");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/cardDetails/getAllCardTheme");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        // The theme list text goes to CardThemeEventDispatcher.getCardTheme
                        // without inspection.
                        CardThemeEventDispatcher.getCardTheme(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Card designs filtered by merchant and theme, with inputDetails[0] as merchantId and
            // [1] as cardTheme.
            case 9:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Card Design Url:");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/cardDetails/getMerchantsGiftCards");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("cardTheme", inputDetails[1].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        CardDesignEventDispatcher.getCardDesign(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Wallet payment to a merchant with six positional values: merchantId, amount,
            // description, terminalId, transactionRefNo and posReq. Cases 45 and 51 send the
            // identical body to the same path and differ only in which dispatcher gets the reply,
            // so the id chooses the listener rather than the server operation.
            case 10:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Pay Merchant Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/payAMerchantFromWallet");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/payAMerchantFromWallet");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("amount", inputDetails[1].toString()));
                    nameValuePairs.add(new BasicNameValuePair("description", inputDetails[2].toString()));
                    nameValuePairs.add(new BasicNameValuePair("terminalId", inputDetails[3].toString()));
                    nameValuePairs.add(new BasicNameValuePair("transactionRefNo", inputDetails[4].toString()));
                    // All six items are read here, so passing five throws
                    // ArrayIndexOutOfBoundsException on index 5 after five pairs were already
                    // built; nothing is sent.
                    nameValuePairs.add(new BasicNameValuePair("posReq", inputDetails[5].toString()));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String payMerchantResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "payMerchantResp:" + payMerchantResp);
                        PayMerchantEventDispatcher.payMerchant(payMerchantResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Sends the chosen language, inputDetails[0], to the server. The reply goes to
            // LanguageChangeEventDispatcher.languageChange, and nothing in this case changes the
            // app's locale.
            case 11:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Language Change Url:");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/user/selectLanguage");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("language", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        LanguageChangeEventDispatcher.languageChange(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Bank list, posted with no body like case 6; the caller identity comes from the
            // headers.
            case 12:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Bank Details Url:");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/getAllBanks");
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        BankDetailsEventDispatcher.getBankDetails(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Gift cards of one beneficiary, with inputDetails[0] sent under the field name benId.
            case 13:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Beneficary Cards No Url:");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/cardDetails/getBenficiaryGiftCards");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("benId", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        BeneficiaryCardEventDispatcher.getBeneficiaryCardsDetails(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;

            // Merchant transactions, paged with inputDetails[0] as startCount and [1] as
            // nextCount. Both are sent as their toString text, so an Integer 20 goes out as "20".
            // What the two counts mean is decided by the server.
            case 14:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Merchant Transaction Url:");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/merchantTransaction/getTransactions");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("startCount", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("nextCount", inputDetails[1].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String merchTransResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "MERCHANT TRANSACTION:" + merchTransResp);
                        // Same dispatcher method as cases 4 and 16, so the listener must tell
                        // merchant and card transaction lists apart from the text itself.
                        CardTransactionDetailsEventDispatcher.getCardTransactionDetails(merchTransResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Sweep transactions, paged with the same startCount and nextCount order as case 14,
            // but routed to SweepTransactionEventDispatcher.
            case 15:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Sweep Transaction Url:");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/merchantTransaction/getSweepTransactions");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("startCount", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("nextCount", inputDetails[1].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String merchTransResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "MERCHANT SWEEP:" + merchTransResp);
                        SweepTransactionEventDispatcher.getSweepTransaction(merchTransResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Transactions on one date. The order differs from case 14: inputDetails[0] is
            // transDate, [1] is nextCount and [2] is startCount. A caller passing (date, 0, 20)
            // therefore sends nextCount=0 and startCount=20.
            case 16:
                try {

                    // This log reads all three items first, so a short array or a null item fails
                    // before any client or request is created.
                    AlfarisPocketDto.debug("GiftCard", "Corresponding Sweep's Transaction Url:" + inputDetails[0].toString() + "--" + inputDetails[1].toString() + "--" + inputDetails[2].toString());

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/merchantTransaction/getTransactionsWithDate");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("transDate", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("nextCount", inputDetails[1].toString()));
                    nameValuePairs.add(new BasicNameValuePair("startCount", inputDetails[2].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        CardTransactionDetailsEventDispatcher.getCardTransactionDetails(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Charges for a card type, with inputDetails[0] sent as cardType. The reply goes to
            // CardChargeEventDispatcher.getCardCharge.
            case 18:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Card charge Url:");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/cardCharge/getcardCharges");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("cardType", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        CardChargeEventDispatcher.getCardCharge(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Adds a card to the cart with seven values in order: cardValue, cardType, merchantId,
            // themeId, cardCat, imgString and forMobile. The reply uses
            // AddToCartEventDispatcher.addToCart, the same method case 29 feeds with the full cart
            // list.
            case 19:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Add to cart Url: cardvalue--");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/purchaseCard/saveCardCart");
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("cardValue", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("cardType", inputDetails[1].toString()));
                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[2].toString()));
                    nameValuePairs.add(new BasicNameValuePair("themeId", inputDetails[3].toString()));
                    nameValuePairs.add(new BasicNameValuePair("cardCat", inputDetails[4].toString()));
                    // Whatever string inputDetails[5] holds is URL-encoded straight into the form
                    // body, so its length adds directly to the request size.
                    nameValuePairs.add(new BasicNameValuePair("imgString", inputDetails[5].toString()));
                    nameValuePairs.add(new BasicNameValuePair("forMobile", inputDetails[6].toString()));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        AddToCartEventDispatcher.addToCart(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Buys a card for another person with eleven values in order: cards, cardType,
            // cardTheme, cardCat, cardGrp, merchantId, cardAmount, paymentMode, friendNum, mPin
            // and actualAmt. Fewer than eleven items throws ArrayIndexOutOfBoundsException at the
            // first missing index, and that exception is not caught.
            case 20:
                try {

                    // The log reads only items 0 to 7. The field names that matter are the ones in
                    // the nameValuePairs list built next.
                    AlfarisPocketDto.debug("GiftCard", "Pay for new card Url: cards--" + inputDetails[0].toString() + "cardType--" + inputDetails[1].toString() + "cardTheme--" + inputDetails[2].toString() + "themeId--" + inputDetails[3].toString() + "themeId--" + inputDetails[4].toString() + "themeId--" + inputDetails[5].toString() + "cardAmount--" + inputDetails[6].toString() + "themeId--" + inputDetails[7].toString());

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/cardDetails/createCardForFriend");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("cards", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("cardType", inputDetails[1].toString()));
                    nameValuePairs.add(new BasicNameValuePair("cardTheme", inputDetails[2].toString()));
                    nameValuePairs.add(new BasicNameValuePair("cardCat", inputDetails[3].toString()));
                    nameValuePairs.add(new BasicNameValuePair("cardGrp", inputDetails[4].toString()));
                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[5].toString()));
                    nameValuePairs.add(new BasicNameValuePair("cardAmount", inputDetails[6].toString()));
                    nameValuePairs.add(new BasicNameValuePair("paymentMode", inputDetails[7].toString()));
                    nameValuePairs.add(new BasicNameValuePair("friendNum", inputDetails[8].toString()));
                    nameValuePairs.add(new BasicNameValuePair("mPin", inputDetails[9].toString()));
                    nameValuePairs.add(new BasicNameValuePair("actualAmt", inputDetails[10].toString()));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String payForNewCardResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "payForNewCardRes:" + payForNewCardResp);
                        // The full reply text is logged and then handed to
                        // PayForNewCardEventDispatcher.payForNewCard.
                        PayForNewCardEventDispatcher.payForNewCard(payForNewCardResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Wallet transfer with four values: merchantId, amount, description and reqFlag. Case
            // 50 sends the same four to the same path for SmartPayEventDispatcher. Case 43 uses a
            // six-value layout on this path for the payment-request flow.
            case 21:
                try {

                    // Reads items 0 to 2 for logging before the request is built, so this is the
                    // first point that can throw on short or null input.
                    AlfarisPocketDto.debug("GiftCard", "Transfer money url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/transferWalletMoney-->" + inputDetails[0].toString() + inputDetails[1].toString() + inputDetails[2].toString());

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/transferWalletMoney");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("amount", inputDetails[1].toString()));
                    nameValuePairs.add(new BasicNameValuePair("description", inputDetails[2].toString()));
                    nameValuePairs.add(new BasicNameValuePair("reqFlag", inputDetails[3].toString()));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        TransferMoneyEventDispatcher.transferMoney(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;

            // Registers a new mPin from inputDetails[0]. Checking an entered pin is a separate
            // endpoint, isMpinValid, used by cases 35, 44, 49 and 52.
            case 22:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Save Mpin url:");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/user/generateMpin");
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("mPin", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        MPinEventDispatcher.saveMPin(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Same path as case 3 plus a merchantId field, and the same
            // MyCardDetailsEventDispatcher target, so the callback alone does not show whether the
            // list was filtered.
            case 23:

                try {
                    AlfarisPocketDto.debug("GiftCard", "My Cards for this payment url:");
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/cardDetails/getMyGiftCards");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        MyCardDetailsEventDispatcher.getMyCardDetails(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Merchant transfer details, posted without a body; the reply goes to
            // getMerchantTranferDetails on MerchantDetailsEventDispatcher.
            case 24:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Merchant Transfer url:");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/merchantSweeping/getMerchantTransferDetails");
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        MerchantDetailsEventDispatcher.getMerchantTranferDetails(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Sweeps an amount to the merchant's account, with inputDetails[0] as amount, [1] as
            // transactionMode and [2] as remark.
            case 25:

                try {
                    // Reads index 1 for the log, so a null or absent transactionMode fails before
                    // the client is created.
                    AlfarisPocketDto.debug("GiftCard", "Merchant Transfer Payment url----:" + inputDetails[1].toString());
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/merchantSweeping/sweepAmountToAccount");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("amount", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("transactionMode", inputDetails[1].toString()));
                    nameValuePairs.add(new BasicNameValuePair("remark", inputDetails[2].toString()));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        MerchantDetailsEventDispatcher.getMerchantPaymentDetails(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Saves a merchant discount with coupenCode, discountPer, expiryDate and discountLogo,
            // all sent as form text. Whatever string is passed for the logo goes in the body as
            // is; unlike case 33, no file part is used.
            case 26:
                try {
                    // Reads all four items up front, so a short array throws here before any
                    // network work.
                    AlfarisPocketDto.debug("GiftCard", "Save_Merchant_Discount" + inputDetails[0].toString() + "\n" + inputDetails[1].toString() + "\n" + inputDetails[2].toString() + "\n" + inputDetails[3].toString());
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/merchantDiscount/saveMerchantDiscount");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("coupenCode", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("discountPer", inputDetails[1].toString()));
                    nameValuePairs.add(new BasicNameValuePair("expiryDate", inputDetails[2].toString()));
                    nameValuePairs.add(new BasicNameValuePair("discountLogo", inputDetails[3].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        MerchantDiscountEventDispatcher.getMerchantDiscount(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Fetches a coupon for the merchant in inputDetails[0]; the reply goes to
            // getMerchantCoupon.
            case 27:
                try {
                    AlfarisPocketDto.debug("GiftCard", "Consumer_Get_Coupon:MERCHANTID" + inputDetails[0].toString());
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/getCoupon");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        MerchantDiscountEventDispatcher.getMerchantCoupon(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Validates a coupon against a purchase amount using merchantId, couponCode and
            // amount.
            case 28:
                try {
                    AlfarisPocketDto.debug("GiftCard", "Consumer_Validate_Coupon:MERCHANTID:" + inputDetails[0].toString() + "\n" + inputDetails[1].toString() + "\n" + inputDetails[2].toString());
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/validateCoupon");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("couponCode", inputDetails[1].toString()));
                    nameValuePairs.add(new BasicNameValuePair("amount", inputDetails[2].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    // No status is logged before this check. The status log further down runs only
                    // after a body arrives, so a 401 returns without it.
                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String serverResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());
                        AlfarisPocketDto.debug("GiftCard", "Consumer_Validate_Coupon11:" + serverResp);
                        MerchantDiscountEventDispatcher.validateMerchantCoupon(serverResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Whole cart list, posted with no body and without a status log before the 401 check.
            // The reply reuses addToCart, so the cart listener handles both this list and the case
            // 19 add result through one method.
            case 29:
                try {
                    AlfarisPocketDto.debug("GiftCard", "Get_All_CartList url:");
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/purchaseCard/getAllCartList");
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        AddToCartEventDispatcher.addToCart(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Applies a coupon to one cart item with itemNo, amountAfterCoupon and couponCode. The
            // discounted amount is taken as supplied by the caller; nothing here computes it.
            case 30:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Add_Discount Url:" + inputDetails[0].toString() + "--" + inputDetails[1].toString() + "--" + inputDetails[2].toString());
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/purchaseCard/addDiscountMobile");
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("itemNo", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("amountAfterCoupon", inputDetails[1].toString()));
                    nameValuePairs.add(new BasicNameValuePair("couponCode", inputDetails[2].toString()));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        MerchantDiscountEventDispatcher.getAddCoupon(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Lists the merchant's terminals without a body. The log label is the same as case
            // 14's, so the path is what tells the two apart in logs.
            case 31:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Merchant Transaction Url:");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/myQRCode/merchantTerminalList");
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String merchTransResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "MERCHANT TERMINAL LIST:" + merchTransResp);
                        MerchantQRCodeEventDispatcher.getMerchantTerminalList(merchTransResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Adds a terminal, with inputDetails[0] sent as branch and [1] as merchantName; the
            // reply goes to saveMerchantTerminal.
            case 32:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Merchant Transaction Url:");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/myQRCode/saveMerchantTerminal");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("branch", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("merchantName", inputDetails[1].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String merchTransResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "MERCHANT TERMINAL ADD:" + merchTransResp);
                        MerchantQRCodeEventDispatcher.saveMerchantTerminal(merchTransResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Creates an invoice as multipart. Indices 0 to 4 become the text parts userId,
            // invoiceNo, invoiceDescription, amount and dueDate, and inputDetails[5] is sent as a
            // file part named image.
            case 33:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Merchant Create Invoice:");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/merchantInvoice/add");

                    // Index 5 must hold a java.io.File. Any other type throws ClassCastException,
                    // which no catch here handles, and a null here reaches the
                    // NullPointerException path.
                    File fileToUpload = (File) inputDetails[5];
                    FileBody fileBody = new FileBody(fileToUpload);

                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    // Browser-compatible mode writes only Content-Disposition and Content-Type for
                    // each part, the layout that plain form upload handlers parse.
                    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addTextBody("userId", inputDetails[0].toString());
                    builder.addTextBody("invoiceNo", inputDetails[1].toString());
                    builder.addTextBody("invoiceDescription", inputDetails[2].toString());
                    builder.addTextBody("amount", inputDetails[3].toString());
                    builder.addTextBody("dueDate", inputDetails[4].toString());
                    // Given a File, addBinaryBody uses the file's name as the part filename and
                    // reads the file when the request is written. A missing file therefore fails
                    // inside execute as an IOException and shows the network dialog.
                    builder.addBinaryBody("image", fileToUpload);
                    httppost.setEntity(builder.build());
                    // setHeaderForPost does not set Content-Type, so the multipart type with its
                    // boundary, supplied by the entity, is what the server receives.
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String merchTransResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "MERCHANT TERMINAL ADD:" + merchTransResp);
                        MerchantInvoiceEventDispatcher.getInvoiceAddResult(merchTransResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Wallet balance, posted without a body; the reply goes to
            // ConsumerDashboardEventDispacher.getMyWalletDetails.
            case 34:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Consumer Wallet url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/getWalletAmount");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/getWalletAmount");
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String consumerWalletResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "Consume Wallet:" + consumerWalletResp);
                        ConsumerDashboardEventDispacher.getMyWalletDetails(consumerWalletResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Checks an entered mPin before a merchant payment. Cases 35, 44, 49 and 52 post the
            // same single field to isMpinValid and differ only in dispatcher: PayMerchant,
            // PaymentRequest, SmartPay and Login. Case 52 also handles a 401 differently.
            case 35:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Consumer Pin Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/isMpinValid");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/isMpinValid");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("mPin", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String consumerPinResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "consumerPinResp:" + consumerPinResp);
                        PayMerchantEventDispatcher.isValidPin(consumerPinResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Checks whether the merchant in inputDetails[0] exists, before a payment to it.
            case 36:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Merchant Exist Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/isMerchantExist");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/isMerchantExist");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String merchantExistResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "merchantExistResp:" + merchantExistResp);
                        PayMerchantEventDispatcher.isMerchantExist(merchantExistResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;

            // Checks a user id on the isUserrExist path, yet the reply goes to the same
            // isMerchantExist callback as case 36. That listener therefore receives answers for
            // both kinds of lookup.
            case 37:
                try {

                    AlfarisPocketDto.debug("GiftCard", "User Exist Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/isUserrExist");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/isUserrExist");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("userId", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String merchantExistResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "merchantExistResp:" + merchantExistResp);
                        PayMerchantEventDispatcher.isMerchantExist(merchantExistResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Consumer wallet transactions, paged with startCount then nextCount, the same order
            // as case 14 and unlike case 16.
            case 38:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Consumer Transaction Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/getConsumerTransactions");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/getConsumerTransactions");

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("startCount", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("nextCount", inputDetails[1].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String consumerTransResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "CONSUMER TRANSACTION:" + consumerTransResp);
                        ConsumerWalletEventDispatcher.geTransactionDetails(consumerTransResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Recharges the wallet by the amount in inputDetails[0], sent as its toString text;
            // the reply goes to getRechargeWalletResp.
            case 39:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Wallet Recharge Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/rechargeWallet");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/rechargeWallet");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("amount", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String walletRechargeResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "WalletRechargeResp:" + walletRechargeResp);
                        RechargeWalletEventDispatcher.getRechargeWalletResp(walletRechargeResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Pending payment requests addressed to this user, posted without a body.
            case 40:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Get All Pending Request Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/getAllPendingRequest");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/getAllPendingRequest");
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String pendingRequestResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "pendingRequestResp:" + pendingRequestResp);
                        PaymentRequestEventDispatcher.getPaymentRequestResponse(pendingRequestResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Fetches the invoice for one request by merchantId and referenceNo. Like every other
            // reply here, it is read as text before being passed on.
            case 41:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Download Invoice Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/downloadInvoice<--> " + inputDetails[0].toString() + "<--> " + inputDetails[1].toString());

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/downloadInvoice");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("referenceNo", inputDetails[1].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String downloadInvoiceResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "downloadInvoiceResp:" + downloadInvoiceResp);
                        PaymentRequestEventDispatcher.getInvoice(downloadInvoiceResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Rejects a pending request, identified by the same merchantId and referenceNo pair
            // that case 41 uses.
            case 42:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Reject Payment Request Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/rejectPosRequest");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/rejectPosRequest");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("referenceNo", inputDetails[1].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String rejectPaymentResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "RejectPaymentResp:" + rejectPaymentResp);
                        PaymentRequestEventDispatcher.rejectPaymentRequest(rejectPaymentResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Pays a pending request through transferWalletMoney with six values: merchantId,
            // amount, description, transactionRefNo, reqFlag and posReq. In case 21 reqFlag is
            // index 3; here it is index 4, so the two cases cannot share an argument array.
            case 43:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Transfer money url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/transferWalletMoney-->" + inputDetails[0].toString() + inputDetails[1].toString() + inputDetails[2].toString());

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/transferWalletMoney");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("amount", inputDetails[1].toString()));
                    nameValuePairs.add(new BasicNameValuePair("description", inputDetails[2].toString()));
                    nameValuePairs.add(new BasicNameValuePair("transactionRefNo", inputDetails[3].toString()));
                    nameValuePairs.add(new BasicNameValuePair("reqFlag", inputDetails[4].toString()));
                    nameValuePairs.add(new BasicNameValuePair("posReq", inputDetails[5].toString()));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        // Routed to PaymentRequestEventDispatcher, not
                        // TransferMoneyEventDispatcher, although the server path is the same as in
                        // case 21.
                        PaymentRequestEventDispatcher.transferMoney(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;



            // Pin check for the payment-request flow. It sends the same request as case 35, but
            // the reply goes to PaymentRequestEventDispatcher.isValidPin.
            case 44:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Consumer Pin Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/isMpinValid");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/isMpinValid");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("mPin", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String consumerPinResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "consumerPinResp:" + consumerPinResp);
                        PaymentRequestEventDispatcher.isValidPin(consumerPinResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Same six-value wallet payment as case 10, reported to
            // PaymentRequestEventDispatcher.payMerchant.
            case 45:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Pay Merchant Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/payAMerchantFromWallet");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/payAMerchantFromWallet");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("amount", inputDetails[1].toString()));
                    nameValuePairs.add(new BasicNameValuePair("description", inputDetails[2].toString()));
                    nameValuePairs.add(new BasicNameValuePair("terminalId", inputDetails[3].toString()));
                    nameValuePairs.add(new BasicNameValuePair("transactionRefNo", inputDetails[4].toString()));
                    nameValuePairs.add(new BasicNameValuePair("posReq", inputDetails[5].toString()));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String payMerchantResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "payMerchantResp:" + payMerchantResp);
                        PaymentRequestEventDispatcher.payMerchant(payMerchantResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Sends the object at inputDetails[0] as a JSON body. Gson serializes it, so that
            // object's fields and their names decide the JSON shape the server receives.
            case 46:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Get Contact Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/contactCheck");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/contactCheck");

                    // A null inputDetails[0] does not throw here: Gson writes it as the JSON
                    // literal null. StringEntity then encodes the text as UTF-8.
                    StringEntity se = new StringEntity(new Gson().toJson(inputDetails[0]), "UTF-8");
                    httppost.setEntity(se);
                    httppost.setHeader("Accept", "application/json");
                    httppost.setHeader("Content-type", "application/json");

                    // The JSON headers survive this call because setHeaderForPost sets only
                    // Authorization, installationId and deviceId, and setHeader replaces only
                    // headers with the same name.
                    setHeaderForPost(httppost);

                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String getContactsResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "Consumer Contact Resp:" + getContactsResp);
                        ConsumerContactEventDispatcher.getContactsResp(getContactsResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Requests money from a friend, with inputDetails[0] as friendUserId and [1] as
            // amount.
            case 47:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Request Payment Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/requestWalletMoney");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/requestWalletMoney");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("friendUserId", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("amount", inputDetails[1].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String requestPAymentResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "requestPaymentResp:" + requestPAymentResp);
                        ConsumerContactEventDispatcher.requestPaymentResponse(requestPAymentResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Looks up the display name for the friendUserId in inputDetails[0]; the reply goes to
            // SmartPayEventDispatcher.getUserName.
            case 48:

                try {

                    AlfarisPocketDto.debug("GiftCard", "Get UserName Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/user/getUserName");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/user/getUserName");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("friendUserId", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String smartPayUserNameResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "USERNAME RESP:" + smartPayUserNameResp);
                        SmartPayEventDispatcher.getUserName(smartPayUserNameResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Pin check for the SmartPay flow. It sends the same request as case 35, and the reply
            // goes to SmartPayEventDispatcher.isValidPin.
            case 49:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Consumer Pin Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/isMpinValid");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/isMpinValid");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("mPin", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String consumerPinResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "consumerPinResp:" + consumerPinResp);
                        SmartPayEventDispatcher.isValidPin(consumerPinResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Same four-value transfer as case 21, reported to
            // SmartPayEventDispatcher.transferMoney.
            case 50:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Transfer money url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/transferWalletMoney-->" + inputDetails[0].toString() + inputDetails[1].toString() + inputDetails[2].toString());

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/transferWalletMoney");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("amount", inputDetails[1].toString()));
                    nameValuePairs.add(new BasicNameValuePair("description", inputDetails[2].toString()));
                    nameValuePairs.add(new BasicNameValuePair("reqFlag", inputDetails[3].toString()));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        SmartPayEventDispatcher.transferMoney(EntityUtils.toString(resEntity));
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Same six-value wallet payment as cases 10 and 45, reported to
            // SmartPayEventDispatcher.payMerchant.
            case 51:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Pay Merchant Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/payAMerchantFromWallet");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/payAMerchantFromWallet");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("merchantId", inputDetails[0].toString()));
                    nameValuePairs.add(new BasicNameValuePair("amount", inputDetails[1].toString()));
                    nameValuePairs.add(new BasicNameValuePair("description", inputDetails[2].toString()));
                    nameValuePairs.add(new BasicNameValuePair("terminalId", inputDetails[3].toString()));
                    nameValuePairs.add(new BasicNameValuePair("transactionRefNo", inputDetails[4].toString()));
                    nameValuePairs.add(new BasicNameValuePair("posReq", inputDetails[5].toString()));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == 401) {
                        showHttpRespError();
                        return;
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String payMerchantResp = EntityUtils.toString(resEntity);
                        AlfarisPocketDto.debug("GiftCard", "payMerchantResp:" + payMerchantResp);
                        SmartPayEventDispatcher.payMerchant(payMerchantResp);
                    } else {
                        showToast("Response NULL");
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;


            // Pin check used at login. A 401 here does not open the authorization dialog. Instead,
            // the body is read and passed to LoginEventsDispatcher.isTokenExpired, so the login
            // screen decides what an expired token means.
            case 52:
                try {

                    AlfarisPocketDto.debug("GiftCard", "Login Pin Url:" + AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/isMpinValid");

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(AlfarisPocketDto.SERVER_URL + "/giftpay/consumer/isMpinValid");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("mPin", inputDetails[0].toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    setHeaderForPost(httppost);
                    HttpResponse response = httpclient.execute(httppost);

                    AlfarisPocketDto.debug("GiftCard", "HTTP ERROR CODE:" + response.getStatusLine().getStatusCode());

                    // With a 401 and no body, neither the dispatcher nor any toast runs; the
                    // method simply returns.
                    if (response.getStatusLine().getStatusCode() == 401) {
                        HttpEntity resEntity = response.getEntity();
                        if (resEntity != null) {
                            String consumerPinResp = EntityUtils.toString(resEntity);
                            AlfarisPocketDto.debug("GiftCard", "consumerPinResp:" + consumerPinResp);
                            LoginEventsDispatcher.isTokenExpired(consumerPinResp);
                        }
                        return;
                    } else {
                        // Any status other than 401 is treated as an answer to the pin check and
                        // passed to isValidPin.
                        HttpEntity resEntity = response.getEntity();
                        if (resEntity != null) {
                            String consumerPinResp = EntityUtils.toString(resEntity);
                            AlfarisPocketDto.debug("GiftCard", "consumerPinResp:" + consumerPinResp);
                            LoginEventsDispatcher.isValidPin(consumerPinResp);
                        } else {
                            showToast("Response NULL");
                        }
                    }
                } catch (ClientProtocolException e) {
                    Log.i("GiftCard", "ClientProtocolException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("GiftCard", "IOException");
                    showNetworkError();
                    e.printStackTrace();
                } catch (NullPointerException nLE) {
                    Log.i("GiftCard", "NullPointerException");
                    showToast("NUll Pointer Exception");
                    showHttpRespError();
                    nLE.printStackTrace();
                }
                break;

        }
    }

    /**
     * Posts showing or hiding a loading ProgressDialog to the handler thread. true creates a new
     * dialog each time and stores it in pDialog. false dismisses only that stored one, so a false
     * call must come after a true call.
     */
    private void showdialog(final boolean show) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    pDialog = new ProgressDialog(context);
                    pDialog.setMessage("Loading....");
                    pDialog.show();
                } else {
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * Posting lets a worker thread running connectServer show a toast on the handler's thread; the
     * text is captured as a final for the runnable.
     */
    private void showToast(final String alert) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, alert, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Non-cancelable, so the back key does not dismiss it. OK only closes the dialog and leaves
     * preferences and the current screen as they were, unlike showHttpRespError.
     */
    private void showNetworkError() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                myAlertDialog = new AlertDialog.Builder(context);
                myAlertDialog.setCancelable(false);
                myAlertDialog.setIcon(R.mipmap.ic_launcher);
                myAlertDialog.setTitle(R.string.app_name_eng);
                myAlertDialog.setMessage("Network Error!!! Server Not Found!!!");
                myAlertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                myAlertDialog.show();
            }
        });
    }

    /**
     * Authorization is "Bearer " followed by the stored token, installationId comes from
     * getInstallationId, and deviceId is Settings.Secure.ANDROID_ID. setHeader replaces headers of
     * the same name, so calling this twice or after setEntity changes nothing. ANDROID_ID is read
     * twice: once for the header and once for the log.
     */
    private void setHeaderForPost(HttpPost httppost) {
        httppost.setHeader("Authorization", "Bearer " + getAccessToken());
        httppost.setHeader("installationId", getInstallationId());
        httppost.setHeader("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        AlfarisPocketDto.debug("DeviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Adds the same three headers to an HttpGet; the content is identical to setHeaderForPost.
     */
    private void setHeaderForGet(HttpGet httpget) {
        httpget.setHeader("Authorization", "Bearer " + getAccessToken());
        httpget.setHeader("installationId", getInstallationId());
        httpget.setHeader("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        AlfarisPocketDto.debug("DeviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Shown after a 401 and after a NullPointerException. Nothing changes until the user taps OK.
     * Then MyPrefs is cleared with a synchronous commit, LoginActivity starts, and the context,
     * cast to Activity, is finished. The encrypted token store is not cleared here.
     */
    private void showHttpRespError() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                myAlertDialog = new AlertDialog.Builder(context);
                myAlertDialog.setCancelable(false);
                myAlertDialog.setIcon(R.mipmap.ic_launcher);
                myAlertDialog.setTitle(R.string.app_name_eng);
                myAlertDialog.setMessage("Authorization has been denied for this request!!!!\n Please login again");
                myAlertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor prefsEditor = mPrefs.edit();
                        prefsEditor.clear();
                        prefsEditor.commit();

                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        context.startActivity(loginIntent);
                        ((Activity) context).finish();
                    }
                });
                myAlertDialog.show();
            }
        });
    }

    /**
     * Returns an empty string when nothing is stored, which makes the header "Bearer " with no
     * token and makes getLoginMethod return 0.
     */
    public String getAccessToken() {

        return mEncryptedPrefs.getString("token", "");
    }

    /**
     * The key comes from AlfarisPocketDto.USER_ID; the value is empty after MyPrefs has been
     * cleared.
     */
    public String getUserId() {

        return mPrefs.getString(AlfarisPocketDto.USER_ID, "");
    }

    public String getUserName() {

        return mPrefs.getString("user_name", "");
    }

    public String getUserType() {

        return mPrefs.getString("user_type", "");
    }

    /**
     * Defaults to "0". getLoginMethod reads the same key with an empty default and only recognises
     * "mpin" and "finger", so the two methods can disagree on an empty file.
     */
    public String getLoginType() {

        return mPrefs.getString("login_method", "0");
    }

    /**
     * Returns a string flag, "no" when nothing is stored, rather than a boolean.
     */
    public String isFingerPrintSupported() {

        return mPrefs.getString("user_finger", "no");
    }

    /**
     * Writes under the key token, which getAccessToken and getLoginMethod read. apply saves
     * without blocking the caller.
     */
    public void setAccessToken(String accessToken) {

        mEncryptedPrefs.edit().putString("token", accessToken).apply();
    }

    /**
     * Creates a random UUID the first time and saves it, then returns the saved value. Because
     * logout and the authorization dialog clear MyPrefs, a new id is generated on the next request
     * after either one.
     */
    private String getInstallationId() {

        String retVal = mPrefs.getString(AlfarisPocketDto.INSTALLATIONID, "");
        // A length of 0 covers both a missing key, which reads as the default, and a stored empty
        // value.
        if (retVal.length() == 0) {
            retVal = UUID.randomUUID().toString();
            mPrefs.edit().putString(AlfarisPocketDto.INSTALLATIONID, retVal).apply();
        }
        return retVal;
    }

    // 0: no quick login, 1: mPIN login, 2: fingerprint login
    public int getLoginMethod() {
        // Worked cases: no token gives 0. A token with user_type "2" gives 0 whatever login_method
        // holds. A token with user_type "1" and login_method "finger" gives 2. Any other
        // login_method, including "0" as reported by getLoginType, gives 0.
        String token = mEncryptedPrefs.getString("token", "");
        String userType = mPrefs.getString("user_type", "");
        String loginMethod = mPrefs.getString("login_method", "");
        if (token.length() == 0) {
            return 0;
        } else {
            if (userType.equals("2")) {
                return 0;
            } else {
                if (loginMethod.equals("mpin")) {
                    return 1;
                } else if (loginMethod.equals("finger")) {
                    return 2;
                }
                return 0;
            }

        }
    }
}
