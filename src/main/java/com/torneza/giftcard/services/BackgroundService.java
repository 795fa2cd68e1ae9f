package com.torneza.giftcard.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.ContactDto;
import com.torneza.giftcard.events.ConsumerContactEventDispatcher;
import com.torneza.giftcard.events.ConsumerContactInterface;
import com.torneza.giftcard.views.activity.HomeActivity;
import com.torneza.giftcard.views.fragment.ConsumerContactFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sends the phone's contacts to the server (case 46). While ConsumerContactFragment is shown it
 * takes the reply; otherwise this service keeps the registered ones in "user_contacts" itself.
 */
public class BackgroundService extends Service implements ConsumerContactInterface {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        ConsumerContactFragment fragment = ConsumerContactFragment.context;
        if (fragment == null || !fragment.isAdded()) {
            new ConsumerContactEventDispatcher().setListener(this);
        }
        final HttpServerDelegate httpObj = new HttpServerDelegate(this);
        new Thread(new Runnable() {
            public void run() {
                List<ContactDto> contacts = readContacts();
                AlfarisPocketDto.debug("BackgroundService", "Contacts: " + contacts.size());
                httpObj.connectServer(46, contacts);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private List<ContactDto> readContacts() {
        List<ContactDto> contacts = new ArrayList<>();
        Cursor cur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                contacts.add(new ContactDto(cur.getString(0), cur.getString(1).replace(" ", "").trim()));
            }
            cur.close();
        }
        return contacts;
    }

    @Override
    public void getContactsResp(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            List<ContactDto> registered = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ContactDto contactDto = new ContactDto(jsonObject.getString("name"), jsonObject.getString("phone"));
                if (jsonObject.getString("K").equals("Y") && !registered.contains(contactDto)) {
                    registered.add(contactDto);
                }
            }
            SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
            editor.putString("user_contacts", new Gson().toJson(registered));
            editor.putString("contact_synced_date", new Date().toString());
            editor.commit();
            HomeActivity.isContactSynFinished = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestPaymentResponse(String data) {
    }
}
