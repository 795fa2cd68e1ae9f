/*
 * Shows the consumer's screens one at a time in a single content frame, pushing each onto the back
 * stack, and fills a sliding-drawer grid from parallel name and icon arrays. onCreate registers
 * this activity with the permission and back-arrow dispatchers, shows the dashboard, and stacks
 * the payment-request screen on top when the intent asks for it. A permission request from
 * storagePermission or contactPermission moves to the UI thread and goes through checkPermission,
 * then onRequestPermissionsResult, and after a visit to the app settings back through
 * onActivityResult to checkPermission. checkPermission stores "false" before asking, and
 * permissionGranted stores "true".
 */
package com.torneza.giftcard.views.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.torneza.giftcard.R;
import com.torneza.giftcard.adapters.NavMenuGridViewAdapter;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.MenuGridItem;
import com.torneza.giftcard.events.BackArrowDisplayDispatcher;
import com.torneza.giftcard.events.BackArrowDisplayInterface;
import com.torneza.giftcard.events.PermissionDispatcher;
import com.torneza.giftcard.events.PermissionInterface;
import com.torneza.giftcard.services.BackgroundService;
import com.torneza.giftcard.views.fragment.ConsumerContactFragment;
import com.torneza.giftcard.views.fragment.ConsumerPaymentRequest;
import com.torneza.giftcard.views.fragment.DashboardFragment;
import com.torneza.giftcard.views.fragment.LoadCardFragment;
import com.torneza.giftcard.views.fragment.PayMerchantFragment;
import com.torneza.giftcard.views.fragment.TransferMoneyFragment;

import java.util.ArrayList;

/**
 * Consumer home: the screens in R.id.content_frame (dashboard first), the drawer menu, and the
 * contact and storage permission flows for PermissionInterface callbacks.
 */
public class HomeActivity extends AppCompatActivity implements PermissionInterface,
        DashboardFragment.OnFragmentInteractionListener, LoadCardFragment.OnFragmentInteractionListener,
        PayMerchantFragment.OnFragmentInteractionListener, TransferMoneyFragment.OnFragmentInteractionListener {

    // Request codes for the permission dialogs and for the app-settings screen that follows them.
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 102;
    /**
     * permissionsFor maps each request code to one of the two permission arrays below.
     */
    private static final int MY_PERMISSIONS_REQUEST_CONTACT = 103;
    /**
     * Both storage permissions must be granted for hasPermissions to pass.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CONTACT = {Manifest.permission.READ_CONTACTS};
    // Cleared when a contact sync (case 46) starts, set when its reply has been stored.
    public static boolean isContactSynFinished = false;
    Toolbar toolbar;
    /**
     * Read by onBackPressed and by the close listener handed to the drawer's grid adapter.
     */
    SlidingDrawer slidingDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Each dispatcher instance is created only to register a listener.
        new PermissionDispatcher().setListener(this);
        new BackArrowDisplayDispatcher().setListener(new BackArrowDisplayInterface() {
            @Override
            public void showBackArrow(Boolean isShow) {
                // The action bar is non-null here because setSupportActionBar was given the
                // toolbar above.
                getSupportActionBar().setDisplayHomeAsUpEnabled(isShow);
                getSupportActionBar().setDisplayShowHomeEnabled(isShow);
            }
        });

        // Drawer positions follow NavMenuGridViewAdapter: 0 dashboard, 1 my cards, 2 load card,
        // 3 pay merchant, 4 buy card, 5 transfer, 6 support (no screen), 7 logout.
        int[] names = {R.string.login_nav_dashboard, R.string.login_nav_my_cards, R.string.login_nav_load_card, R.string.pay_merchant_eng,
                R.string.login_nav_buy_card, R.string.transfer_money_eng, R.string.login_nav_support, R.string.login_nav_logout};
        // Must match names in length: the loop indexes both arrays by names.length, so a shorter
        // images array throws ArrayIndexOutOfBoundsException.
        int[] images = {R.drawable.wallet_48dp, R.drawable.my_gift_card, R.drawable.load_card, R.drawable.pay_merchant,
                R.drawable.buy_gift_card, R.drawable.send_money, R.drawable.get_support, android.R.drawable.ic_lock_power_off};
        ArrayList<MenuGridItem> navList = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            navList.add(new MenuGridItem(names[i], images[i]));
        }
        slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
        ((GridView) findViewById(R.id.nav_grid)).setAdapter(new NavMenuGridViewAdapter(this, R.layout.nav_menu_view_item, navList,
                new SlidingDrawer.OnDrawerCloseListener() {
                    @Override
                    public void onDrawerClosed() {
                        // Whenever the adapter calls this listener, the drawer is closed.
                        slidingDrawer.close();
                    }
                }));

        // The dashboard is itself pushed, so the back stack starts at one entry, or two when the
        // payment-request screen follows; onBackPressed counts on this.
        showFragment(new DashboardFragment(), "dashboard");
        // A payment-request notification (GiftCardFirebaseMessageService) opens the requests.
        if ("Y".equals(getIntent().getStringExtra("req"))) {
            showFragment(new ConsumerPaymentRequest(), "tag");
        }
        // Without contact permission no sync starts here; it waits for the contactPermission flow.
        if (hasPermissions(CONTACT)) {
            syncContacts();
        }
    }

    private void showFragment(Fragment fragment, String name) {
        // Every screen, the first included, is added to the back stack; commit is asynchronous, so
        // the count changes only after the transaction runs.
        getSupportFragmentManager().beginTransaction().addToBackStack(name).replace(R.id.content_frame, fragment).commit();
    }

    private void syncContacts() {
        // The flag is cleared before the service starts, so anything reading it sees the sync as
        // pending.
        isContactSynFinished = false;
        startService(new Intent(this, BackgroundService.class));
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back only closes it and leaves the screens alone.
        if (slidingDrawer.isOpened()) {
            slidingDrawer.close();
            return;
        }
        // popBackStack is asynchronous: with one entry counted, only the dashboard is left and
        // back leaves the activity.
        getSupportFragmentManager().popBackStack();
        // Example: dashboard plus pay merchant gives a count of 2, so the scheduled pop shows the
        // dashboard again; with the dashboard alone the count is 1, so the activity itself handles
        // back.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            super.onBackPressed();
        }
    }

    /**
     * Static, so any Context can show it; the dialog cannot be cancelled, so only one of the two
     * buttons closes it.
     */
    public static void showLogoutPopup(final Context context) {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
        myAlertDialog.setCancelable(false);
        myAlertDialog.setIcon(R.mipmap.ic_launcher);
        myAlertDialog.setTitle(R.string.app_name_eng);
        myAlertDialog.setMessage("Do you want to logout?");
        myAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Case 7 clears MyPrefs, opens LoginActivity and finishes the activity in context.
                final HttpServerDelegate httpObj = new HttpServerDelegate(context);
                new Thread(new Runnable() {
                    public void run() {
                        httpObj.connectServer(7);
                    }
                }).start();
            }
        });
        // NO just dismisses the dialog; no request is made.
        myAlertDialog.setNegativeButton("NO", null);
        myAlertDialog.show();
    }

    private String[] permissionsFor(int requestCode) {
        // Any code other than the contact code maps to storage.
        return requestCode == MY_PERMISSIONS_REQUEST_CONTACT ? CONTACT : STORAGE;
    }

    private boolean hasPermissions(String[] permissions) {
        // The result is true only if every permission is granted; an empty array gives true.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    private void checkPermission(int requestCode) {
        // When the permissions are already held, no dialog appears: the granted path runs at once,
        // which for contacts also restarts the sync and opens the contacts screen.
        if (hasPermissions(permissionsFor(requestCode))) {
            permissionGranted(requestCode);
        } else {
            // The answer arrives later in onRequestPermissionsResult under the same request code.
            AlfarisPocketDto.saveSharedSetting(this, requestCode == MY_PERMISSIONS_REQUEST_CONTACT ? "contact_permission" : "storage_permission", "false");
            ActivityCompat.requestPermissions(this, permissionsFor(requestCode), requestCode);
        }
    }

    private void permissionGranted(int requestCode) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CONTACT) {
            AlfarisPocketDto.saveSharedSetting(this, "contact_permission", "true");
            syncContacts();
            // The contacts screen is pushed on the back stack above the current screen.
            showFragment(new ConsumerContactFragment(), "tag");
        } else {
            AlfarisPocketDto.saveSharedSetting(this, "storage_permission", "true");
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the super call.
        if (requestCode != MY_PERMISSIONS_REQUEST_STORAGE && requestCode != MY_PERMISSIONS_REQUEST_CONTACT) {
            return;
        }
        // An empty result (request cancelled) counts as denied.
        boolean allGranted = grantResults.length > 0;
        // Example: storage results {GRANTED, DENIED} leave allGranted false.
        for (int grantResult : grantResults) {
            allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            permissionGranted(requestCode);
            return;
        }
        // Denied with "never ask again" (no rationale to show): only the app settings can grant it.
        boolean neverAsk = true;
        // neverAsk stays true only if no permission in the group wants a rationale; one that does
        // means the system dialog can still be shown again.
        for (String permission : permissionsFor(requestCode)) {
            neverAsk &= !ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        // A final copy, so the click listener can read it.
        final boolean toSettings = neverAsk;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permission");
        builder.setMessage(requestCode == MY_PERMISSIONS_REQUEST_CONTACT ? "This app needs Contacts permission." : "This app needs Storage permissions.");
        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (toSettings) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    // Started with the permission's request code, so onActivityResult checks the
                    // permission again when the user comes back.
                    startActivityForResult(intent, requestCode);
                    Toast.makeText(getBaseContext(), "Go to Permissions to Grant", Toast.LENGTH_LONG).show();
                } else {
                    ActivityCompat.requestPermissions(HomeActivity.this, permissionsFor(requestCode), requestCode);
                }
            }
        });
        // Cancel leaves the permission denied, and the stored "false" from checkPermission stays.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner is started with this activity (IntentIntegrator(getActivity())), so its
        // result goes on to the screen in content_frame. Back from the app settings: check again.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE || requestCode == MY_PERMISSIONS_REQUEST_CONTACT) {
            // The settings result code is not checked; if the permission is still missing,
            // checkPermission asks again.
            checkPermission(requestCode);
        }
    }

    @Override
    public void storagePermission() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread runs this at once on the UI thread, or posts it there from any
                // other thread.
                checkPermission(MY_PERMISSIONS_REQUEST_STORAGE);
            }
        });
    }

    @Override
    public void contactPermission() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same path as storage, but a grant here also syncs contacts and opens the
                // contacts screen.
                checkPermission(MY_PERMISSIONS_REQUEST_CONTACT);
            }
        });
    }
}
