/*
 * Shows the device contacts that the server marks with "K" equal to "Y", cached as JSON in the
 * "MyPrefs" SharedPreferences under "user_contacts". onCreateView loads that cache into the
 * adapter, registers the fragment with ConsumerContactEventDispatcher and polls
 * HomeActivity.isContactSynFinished to hide the sync banner. The resync button starts
 * BackgroundService, and the server's reply arrives through getContactsResp, which rebuilds the
 * shared list, rewrites the cache and sets the flag that ends the poll. Payment request replies
 * arrive through requestPaymentResponse, which closes the adapter's dialog and shows the server
 * message. The private reader methods walk the contacts provider in batches and post each batch
 * with request code 46.
 */
package com.torneza.giftcard.views.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torneza.giftcard.R;
import com.torneza.giftcard.adapters.ContactAdapter;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.ContactDto;
import com.torneza.giftcard.events.ConsumerContactEventDispatcher;
import com.torneza.giftcard.events.ConsumerContactInterface;
import com.torneza.giftcard.services.BackgroundService;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;
import com.torneza.giftcard.views.activity.HomeActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives server replies as the ConsumerContactInterface listener, through getContactsResp and
 * requestPaymentResponse.
 */
public class ConsumerContactFragment extends Fragment implements ConsumerContactInterface {


    RecyclerView contactRecyclerView;
    ContactAdapter contactAdapter;
    ImageView backBtn;
    List<ContactDto> contacts = new ArrayList<>();
    /**
     * Points at the fragment whose view was created last; onDestroy clears it only while it still
     * points at this instance.
     */
    public static ConsumerContactFragment context;
    /**
     * Replaced on every onCreateView with a delegate bound to the current activity.
     */
    public static HttpServerDelegate httpObj = null;
    public static CShowProgress cShowProgress = CShowProgress.getInstance();
    /**
     * The adapter holds this list instance, so the parse step and the timer read the same entries
     * the screen shows.
     */
    List<ContactDto> finalContactList = new ArrayList<>();
    ContentResolver cr;
    Cursor cur;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Decides whether getContactList shows the progress dialog; onResume and getContactsJSONParse
     * both set it to false.
     */
    Boolean isFirstTime = true;
    LinearLayout syncLayout;
    ImageView btnReSync;
    SharedPreferences preferences;
    final String MyPREFERENCES = "MyPrefs";
    TextView txtNoContacts;
    /**
     * Set only by initializeContact from the contacts cursor's row count.
     */
    int totalContacts = 0;
    boolean isSyncComplete = false;
    Timer timer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_contact, container, false);
        httpObj = new HttpServerDelegate(getActivity());
        backBtn = view.findViewById(R.id.back_arrow);
        contactRecyclerView = view.findViewById(R.id.contact_recyclerview);
        syncLayout = view.findViewById(R.id.sync_layout);
        txtNoContacts = view.findViewById(R.id.no_contact);
        btnReSync = view.findViewById(R.id.reload);
        context = this;
        new ConsumerContactEventDispatcher().setListener(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        preferences = getContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // Missing data gives the default text; when it parses to null, the empty list created with
        // the field is kept.
        String in_response = preferences.getString("user_contacts", "");
        finalContactList.clear();
        Type listtype = new TypeToken<ArrayList<ContactDto>>() {
        }.getType();
        // This first parse only tests for null; the second produces the list that is kept.
        if (new Gson().fromJson(in_response, listtype) != null) {
            finalContactList = new Gson().fromJson(in_response, listtype);
        }
        // The adapter keeps this list instance; getContactsJSONParse clears and refills it in place,
        // so it must not be reassigned after this point.
        contactAdapter = new ContactAdapter(getContext(), finalContactList, getLayoutInflater());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        contactRecyclerView.setLayoutManager(layoutManager);
        contactRecyclerView.setAdapter(contactAdapter);
        // Poll every second until the background contact sync has finished or the view is
        // destroyed
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so view changes are posted to the UI thread, and they
                // are skipped once the fragment has no activity.
                if (HomeActivity.isContactSynFinished) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The empty-list message is only shown here; the resync click is
                                // what hides it again.
                                if (finalContactList.size() == 0){
                                    txtNoContacts.setVisibility(View.VISIBLE);
                                }
                                syncLayout.setVisibility(LinearLayout.GONE);
                            }
                        });
                    }
                    // Cancels whether or not the UI update could be posted, so polling stops as
                    // soon as the flag is true.
                    timer.cancel();
                }
            }
        }, 0, 1000);

        AlfarisPocketDto.debug("Total->", totalContacts + "------------");

        btnReSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Stays disabled until getContactsJSONParse runs, so only one sync is started per
                    // response.
                    btnReSync.setEnabled(false);
                    txtNoContacts.setVisibility(View.GONE);
                    Intent serviceIntent = new Intent(getActivity(), BackgroundService.class);
                    serviceIntent.putExtra("from", "contact");
                    getActivity().startService(serviceIntent);
                    // Cleared so the sync counts as running until getContactsJSONParse sets it again.
                    HomeActivity.isContactSynFinished = false;
                    syncLayout.setVisibility(LinearLayout.VISIBLE);
                }
            }
        });
        return view;
    }

    private void initializeContact() {
        cr = getContext().getContentResolver();
        // Keeps the cursor in a field so that successive getContactList calls continue from where
        // the last batch stopped.
        cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if (cur != null) {
            totalContacts = cur.getCount();
        }
        // Reads the first batch of at most ten contacts.
        getContactList(10);
    }

    /**
     * Each call reads up to counter contacts from the current cursor position and sends only that
     * batch.
     */
    private void getContactList(int counter) {
        if (isFirstTime)
            cShowProgress.showProgress(getActivity());
        int count = 0;
        // Clearing here means each request carries just the contacts read in this call.
        contacts.clear();
        count = (cur != null) ? cur.getCount() : 0;
        if (count > 0) {
            while (cur != null && cur.moveToNext() && counter > 0) {
                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));
                if ((cur.getInt(cur.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    // A contact with several numbers adds one ContactDto per number, all with the
                    // same name.
                    while (pCur.moveToNext()) {
                        String phoneNo = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "");
                        contacts.add(new ContactDto(name, phoneNo.trim()));
                    }
                    pCur.close();
                }
                // Counts contacts, not numbers, so a batch of ten may hold more than ten entries.
                counter--;
            }
        }
        // Left over budget means the cursor ran out first; with counter 10 and three contacts
        // left, counter ends at 7 and the sync is marked complete.
        if (counter > 0) {
            isSyncComplete = true;
        }
        AlfarisPocketDto.debug("Count", counter + "-------------------------");
        sendContact();

    }


    private void sendContact() {
        AlfarisPocketDto.debug("Contacts", "Size===========" + contacts.size() + "============");
        AlfarisPocketDto.debug("Contacts", new Gson().toJson(contacts));
        // Without a network an alert is shown and the batch is not sent.
        if (AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {
            new Thread(new Runnable() {
                public void run() {
                    // The request runs off the UI thread; its reply comes back through the
                    // listener methods below.
                    httpObj.connectServer(46, new Object[]{contacts});
                }
            }).start();
        } else {
            alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
        }
    }

    @Override
    public void onResume() {
        // After the first resume, getContactList no longer shows the progress dialog.
        if (isFirstTime) {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            isFirstTime = false;
        }

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // onCreateView starts a new timer when the view is recreated.
        timer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Kept while the fragment waits on the back stack, whose replies still update the cache.
        if (context == this) {
            context = null;
            new ConsumerContactEventDispatcher().setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void getContactsResp(final String contactsRes) {
        // Parsing touches views, so it is posted to the UI thread; with no activity attached the
        // reply is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    getContactsJSONParse(contactsRes);
                }
            });
        }
    }

    private void getContactsJSONParse(String contactsRes) {
        isFirstTime = false;
        // Re-enabled before parsing, so the user can retry even when the response fails to parse.
        btnReSync.setEnabled(true);
        try {
            cShowProgress.hideProgress();
            // Expects a JSON array whose elements each hold "name", "phone" and "K"; a missing key
            // throws and lands in the catch block.
            JSONArray jsonArray = new JSONArray(contactsRes);
            syncLayout.setVisibility(LinearLayout.GONE);
            finalContactList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString turns each element into JSON text, which is parsed again into an
                // object.
                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                ContactDto contactDto = new ContactDto();
                contactDto.setName(jsonObject.getString("name"));
                contactDto.setPhone(jsonObject.getString("phone"));
                // For example, one entry with K "Y" and one with K "N" leave only the first;
                // duplicates are skipped as judged by ContactDto's equals.
                if (jsonObject.getString("K").equals("Y") && !finalContactList.contains(contactDto)) {
                    AlfarisPocketDto.debug("New->", new Gson().toJson(contactDto));
                    finalContactList.add(contactDto);
                }
            }
            AlfarisPocketDto.debug("Contacts", new Gson().toJson(finalContactList));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("user_contacts", new Gson().toJson(finalContactList));
            // Stores the sync time as Date.toString text.
            editor.putString("contact_synced_date", new Date().toString());
            // commit writes synchronously, so the cache is saved before the list is redrawn.
            editor.commit();
            contactAdapter.notifyDataSetChanged();
            if (finalContactList.size() == 0) {
                txtNoContacts.setVisibility(View.VISIBLE);
            }
            // Lets the polling timer hide the banner and stop.
            HomeActivity.isContactSynFinished = true;
            syncLayout.setVisibility(LinearLayout.GONE);

        } catch (Exception e) {
            e.printStackTrace();
            // The list may already be cleared or partly refilled; the flag lets the timer end.
            contactAdapter.notifyDataSetChanged();
            HomeActivity.isContactSynFinished = true;
        }
    }

    @Override
    public void requestPaymentResponse(final String requestPaymentResp) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    requestPaymentJSONParse(requestPaymentResp);
                }
            });
        }
    }

    private void requestPaymentJSONParse(String requestPaymentResp) {
        try {
            cShowProgress.hideProgress();
            // The dialog is a static field on the adapter and is closed before the result is
            // shown.
            if (ContactAdapter.dialog != null && ContactAdapter.dialog.isShowing()) {
                ContactAdapter.dialog.dismiss();
            }
            // Expects an object with "message" and "status"; if either is missing the error is
            // only logged, after the progress view and dialog are already closed.
            JSONObject jsonObject = new JSONObject(requestPaymentResp);
            String message = jsonObject.getString("message");
            String status = jsonObject.getString("status");
            if (status.equalsIgnoreCase("success")) {
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), message, true);
            } else {
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), message, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
