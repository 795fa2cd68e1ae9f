/*
 * Hosts the merchant's main screen: a collapsing toolbar above a content area whose fragment is
 * swapped by a bottom navigation bar. Each swap is pushed onto the fragment back stack under a tab
 * name, and back presses read those names to restore the toolbar title, background, sweeping
 * layouts and checked tab for the entry being returned to. The options menu starts a logout or a
 * language switch. Both call HttpServerDelegate on a worker thread while the shared progress
 * indicator shows, and a successful language reply stores the new code in AlfarisPocketDto and
 * restarts the activity. Storage permission checks, requests and settings round trips share
 * request code 102 and record the outcome in the shared setting "storage_permission".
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torneza.giftcard.R;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.events.BackArrowDisplayDispatcher;
import com.torneza.giftcard.events.BackArrowDisplayInterface;
import com.torneza.giftcard.events.LanguageChangeEventDispatcher;
import com.torneza.giftcard.events.LanguageChangeInterface;
import com.torneza.giftcard.events.PermissionDispatcher;
import com.torneza.giftcard.events.PermissionInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;
import com.torneza.giftcard.views.fragment.MerchantCreateInvoiceFragment;
import com.torneza.giftcard.views.fragment.MerchantQRCode;
import com.torneza.giftcard.views.fragment.MerchantSweepTransaction;
import com.torneza.giftcard.views.fragment.MerchantTransaction;
import com.torneza.giftcard.views.fragment.MerchantTransferAmtFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantHomeActivity extends AppCompatActivity implements PermissionInterface
{
    NestedScrollView scrollView;
    AppBarLayout appBarLayout;
    CoordinatorLayout coordinatorLayout;
    /**
     * Request code used both for the runtime permission request and for the app settings screen
     * opened with startActivityForResult, so onRequestPermissionsResult and onActivityResult both
     * react to 102.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 102;
    private static int langCode;
    LinearLayout sweepinglayout1,sweepinglayout2;
    Toolbar toolbar;
    /**
     * Replaced with a new delegate for each logout or language request.
     */
    private HttpServerDelegate httpObj = null;
    private AlertDialogManager alert = new AlertDialogManager();
    AlertDialog.Builder myAlertDialog = null;
    private BottomNavigationView navigation;
    /**
     * The most recently committed fragment and transaction; each navigation selection overwrites
     * both.
     */
    private Fragment fragment;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    View viewTransaction, viewQrCode, viewSweeping, viewTransferMoney, viewDiscount;
    /**
     * Progress indicator from CShowProgress.getInstance(). It is shown before each server call and
     * hidden when the language reply is handled or, for logout, when connectServer returns.
     */
    private CShowProgress cShowProgress = CShowProgress.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_home);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(getString(R.string.app_name));
        sweepinglayout1=findViewById(R.id.sweeping_layout1);
        sweepinglayout2=findViewById(R.id.sweeping_layout2);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // showBackArrow1 calls getSupportActionBar(), so it depends on this call having run first.
        setSupportActionBar(toolbar);

        // Permission
        PermissionDispatcher permissionDispatcher =  new PermissionDispatcher();
        // Registers this activity, as a PermissionInterface, with a new PermissionDispatcher; its
        // storagePermission() callback runs the storage check on the UI thread.
        permissionDispatcher.setListener(this);

        appBarLayout=findViewById(R.id.appbar);
        coordinatorLayout=findViewById(R.id.coordinator_layout);

        navigation =  findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        viewTransaction =findViewById(R.id.my_transaction);
        viewQrCode = findViewById(R.id.my_qr_code);
        viewSweeping = findViewById(R.id.my_sweeping);
        viewTransferMoney = findViewById(R.id.transfer_money);
        viewDiscount = findViewById(R.id.discount_menu);
        // The first tab's fragment is committed under the back stack name "transaction", so the
        // stack holds one entry from the start. onBackPressed treats a count of one as the root
        // and lets the default back handling run.
        fragment = new MerchantTransaction();
        fragmentTransaction = getSupportFragmentManager().beginTransaction().addToBackStack("transaction");
        fragmentTransaction.replace(R.id.content, fragment);
        fragmentTransaction.commit();

        // A successful language switch restarts this activity, so a stored code of 1 (Arabic)
        // retitles the bottom navigation items here on each creation.
        if(AlfarisPocketDto.LANG_CODE == 1) {
            updateBottomNavigationTitle();
        }

        // Forwards back-arrow show or hide requests from BackArrowDisplayDispatcher to
        // showBackArrow1.
        new BackArrowDisplayDispatcher().setListener(new BackArrowDisplayInterface() {
            @Override
            public void showBackArrow(Boolean isShow) {
                showBackArrow1(isShow);
            }
        });
    }

    /**
     * Turns the toolbar's up arrow and home display on or off together from the one flag it
     * receives.
     */
    public void showBackArrow1(Boolean isShow){
        getSupportActionBar().setDisplayHomeAsUpEnabled(isShow);
        getSupportActionBar().setDisplayShowHomeEnabled(isShow);
    }

    /**
     * Each tab replaces the fragment in R.id.content, pushes a back stack entry named after the
     * tab, resets the toolbar title and background, and expands the app bar. onBackPressed matches
     * these same names, so a new tab needs a case in both places. Returning true marks the item
     * selected, and an unknown id returns false and leaves the selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.my_transaction:
                    fragment = new MerchantTransaction();
                    // Only this tab forces the toolbar visible.
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.setTitle("");
                    toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));

                    sweepinglayout1.setVisibility(View.GONE);
                    sweepinglayout2.setVisibility(View.GONE);
                    fragmentTransaction = getSupportFragmentManager().beginTransaction().addToBackStack("transaction");
                    fragmentTransaction.replace(R.id.content, fragment);
                    fragmentTransaction.commit();
                    appBarLayout.setExpanded(true);
                    return true;

                case R.id.my_qr_code:
                    fragment = new MerchantQRCode();
                    toolbar.setTitle("");
                    toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
                    sweepinglayout1.setVisibility(View.GONE);
                    sweepinglayout2.setVisibility(View.GONE);
                    fragmentTransaction = getSupportFragmentManager().beginTransaction().addToBackStack("qrcode");
                    fragmentTransaction.replace(R.id.content, fragment);
                    fragmentTransaction.commit();
                    appBarLayout.setExpanded(true);
                    return true;

                // Unlike the other tabs, this case leaves the two sweeping layouts' visibility as
                // it was. onBackPressed makes them visible when it returns to a "sweeping" entry.
                case R.id.my_sweeping:
                    fragment = new MerchantSweepTransaction();
                    toolbar.setTitle("");
                    toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
                    fragmentTransaction = getSupportFragmentManager().beginTransaction().addToBackStack("sweeping");
                    fragmentTransaction.replace(R.id.content, fragment);
                    fragmentTransaction.commit();
                    appBarLayout.setExpanded(true);
                    return true;

                case R.id.transfer_money:
                    fragment = new MerchantTransferAmtFragment();
                    // This title and green background are repeated in onBackPressed for the
                    // "transfer" entry.
                    toolbar.setTitle("Transfer Amount");
                    toolbar.setBackgroundColor(getResources().getColor(R.color.new_green));
                    sweepinglayout1.setVisibility(View.GONE);
                    sweepinglayout2.setVisibility(View.GONE);
                    fragmentTransaction = getSupportFragmentManager().beginTransaction().addToBackStack("transfer");
                    fragmentTransaction.replace(R.id.content, fragment);
                    fragmentTransaction.commit();
                    appBarLayout.setExpanded(true);
                    return true;

                case R.id.discount_menu:
                    fragment = new MerchantCreateInvoiceFragment();
                    // This title and green background are repeated in onBackPressed for the
                    // "discount" entry.
                    toolbar.setTitle("Create Invoice");
                    toolbar.setBackgroundColor(getResources().getColor(R.color.new_green));
                    sweepinglayout1.setVisibility(View.GONE);
                    sweepinglayout2.setVisibility(View.GONE);
                    fragmentTransaction = getSupportFragmentManager().beginTransaction().addToBackStack("discount");
                    fragmentTransaction.replace(R.id.content, fragment);
                    fragmentTransaction.commit();
                    appBarLayout.setExpanded(true);
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        // popBackStack() only enqueues the pop, so the count read afterwards still includes the
        // top entry, and index count - 2 names the entry that becomes visible. Example: the stack
        // transaction, qrcode, sweeping gives count 3, index 1 and the name "qrcode", so the QR
        // tab is checked and the sweeping layouts are hidden. With a count of 1, only the initial
        // "transaction" entry remains and the default back handling runs instead.
        getSupportFragmentManager().popBackStack();
        if(getSupportFragmentManager().getBackStackEntryCount() > 1 ) {
            int index = getSupportFragmentManager().getBackStackEntryCount() - 2;
            String entryName = getSupportFragmentManager().getBackStackEntryAt(index).getName();
            // Each branch restores the toolbar, sweeping layouts and checked tab for that name; a
            // name with no branch changes nothing.
            if(entryName.equals("transaction")) {
                toolbar.setTitle("");
                toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
                sweepinglayout1.setVisibility(View.GONE);
                sweepinglayout2.setVisibility(View.GONE);
                navigation.getMenu().findItem(R.id.my_transaction).setChecked(true);
            }
            else if(entryName.equals("qrcode")) {
                toolbar.setTitle("");
                toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
                sweepinglayout1.setVisibility(View.GONE);
                sweepinglayout2.setVisibility(View.GONE);
                navigation.getMenu().findItem(R.id.my_qr_code).setChecked(true);
            }
            else if(entryName.equals("sweeping")) {
                toolbar.setTitle("");
                toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
                // Returning to a sweeping entry is the only case that shows the two sweeping
                // layouts.
                sweepinglayout1.setVisibility(View.VISIBLE);
                sweepinglayout2.setVisibility(View.VISIBLE);
                navigation.getMenu().findItem(R.id.my_sweeping).setChecked(true);
            }
            else if(entryName.equals("transfer")) {
                toolbar.setTitle("Transfer Amount");
                toolbar.setBackgroundColor(getResources().getColor(R.color.new_green));
                sweepinglayout1.setVisibility(View.GONE);
                sweepinglayout2.setVisibility(View.GONE);
                navigation.getMenu().findItem(R.id.transfer_money).setChecked(true);
            }
            else if(entryName.equals("discount")) {
                toolbar.setTitle("Create Invoice");
                toolbar.setBackgroundColor(getResources().getColor(R.color.new_green));
                sweepinglayout1.setVisibility(View.GONE);
                sweepinglayout2.setVisibility(View.GONE);
                navigation.getMenu().findItem(R.id.discount_menu).setChecked(true);
            }
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.merchant_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_logout) {
            showLogoutPopup(this);
        }
        if (id == R.id.action_language) {
            // Switches to the other language: 0 English, 1 Arabic.
            final int languageCode = AlfarisPocketDto.LANG_CODE == 1 ? 0 : 1;
            // The listener is registered before the request thread starts. The reply string it
            // receives is handed to getLanguageChangeJSON on the UI thread, because that method
            // shows dialogs and restarts the activity.
            new LanguageChangeEventDispatcher().setListener(new LanguageChangeInterface() {
                @Override
                public void languageChange(final String data) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getLanguageChangeJSON(data, languageCode);
                        }
                    });
                }
            });
            cShowProgress.showProgress(this);
            // connectServer(11, languageCode) runs on a worker thread, off the UI thread; the
            // progress indicator stays up until getLanguageChangeJSON hides it.
            httpObj = new HttpServerDelegate(this);
            new Thread(new Runnable() {
                public void run() {
                    httpObj.connectServer(11, languageCode);
                }
            }).start();
        }
        // The toolbar's up arrow arrives as android.R.id.home; here it only calls
        // MerchantQRCode.hideBackbutton() before the default handling.
        if (id == android.R.id.home) {
            MerchantQRCode.hideBackbutton();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses the reply to the language request. languageCode is applied only when "status" equals
     * "Success" ignoring case, so "success" also passes. Any other status shows the reply's
     * "message" in a dialog and keeps the current language.
     */
    public void getLanguageChangeJSON(String json, int languageCode) {
        try {
            JSONObject jObj = new JSONObject(json);
            // A JSONException, such as a malformed reply or a missing "status" or "message" key,
            // hides the progress indicator in the catch below and shows an error.
            cShowProgress.hideProgress();

            if (jObj.getString("status").equalsIgnoreCase("Success")) {
                // LANG_CODE is static, so the restarted activity and any other reader of it see
                // the new value.
                AlfarisPocketDto.LANG_CODE = languageCode;
                // Restart this activity to show respective language content
                Intent intent = getIntent();
                // finish() followed by startActivity(getIntent()) rebuilds the screen with the
                // same intent, and onCreate then applies the new language.
                finish();
                startActivity(intent);
            } else {
                // If the reply has no "message" key, getString throws, and the catch shows the
                // generic error dialog instead.
                String errMsg = jObj.getString("message");
                alert.showAlertDialog(MerchantHomeActivity.this, getString(R.string.app_name), errMsg, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cShowProgress.hideProgress();
            alert.showAlertDialog(MerchantHomeActivity.this, getString(R.string.app_name), "Something went wrong!!!", true);
        }
    }

    /**
     * Builds a confirmation dialog in which only "Yes" starts the logout request, connectServer(7)
     * with an empty argument array; "NO" just dismisses it. The context parameter goes to
     * HttpServerDelegate, while the dialog itself is built on this activity.
     */
    public void showLogoutPopup(final Context context) {
        myAlertDialog = new AlertDialog.Builder(this);
        // A back press or an outside tap cannot dismiss the dialog, so one of the two buttons must
        // be chosen.
        myAlertDialog.setCancelable(false);
        myAlertDialog.setIcon(R.mipmap.ic_launcher);
        myAlertDialog.setTitle( R.string.app_name_eng);
        myAlertDialog.setMessage("Do you want to logout?");
        myAlertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        cShowProgress.showProgress(MerchantHomeActivity.this);
                        httpObj = new HttpServerDelegate(context);
                        // The server call runs off the UI thread, and the progress indicator is
                        // hidden when connectServer returns.
                        new Thread(new Runnable() {
                            public void run() {
                                httpObj.connectServer(7, new Object[0]);
                                cShowProgress.hideProgress();
                            }
                        }).start();
                    }
                });
        myAlertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
        myAlertDialog.show();
    }

    /**
     * Only the transaction, QR code and sweeping items get the *_arb strings; the transfer and
     * invoice items keep their titles.
     */
    private void updateBottomNavigationTitle() {
        Menu menu = navigation.getMenu();
        menu.findItem(R.id.my_transaction).setTitle(R.string.my_transaction_arb);
        menu.findItem(R.id.my_qr_code).setTitle(R.string.my_qr_code_arb);
        menu.findItem(R.id.my_sweeping).setTitle(R.string.my_sweeping_arb);
    }

    /**
     * Resets "storage_permission" to "false", then sets it to "true" only if both read and write
     * external storage are granted. When neither permission has a rationale to show, which happens
     * before the first request and after a permanent denial, it either opens the settings dialog
     * or requests both permissions; otherwise it requests them directly. The answer arrives in
     * onRequestPermissionsResult or, after the settings screen, in onActivityResult, which runs
     * this check again.
     */
    private void checkStoragePermission() {
        // Check if the storage permissions are already granted.
        AlfarisPocketDto.saveSharedSetting(this, "storage_permission", "false");
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Storage permissions are granted.
            AlfarisPocketDto.saveSharedSetting(this, "storage_permission", "true");
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)&& !ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if(Boolean.valueOf(AlfarisPocketDto.readSharedSetting(this, "storage_permission", "false"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Permission");
                    builder.setMessage("This app needs Storage permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // ACTION_APPLICATION_DETAILS_SETTINGS with a "package" URI for this
                            // app opens its system settings page, where the permissions can be
                            // granted by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, MY_PERMISSIONS_REQUEST_STORAGE);
                            Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    // Both permissions are requested together under code 102, so grantResults
                    // holds one result per permission in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_STORAGE);
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            // The stored flag goes back to "false" first and becomes "true" only when the results
            // count as all granted.
            AlfarisPocketDto.saveSharedSetting(this, "storage_permission", "false");
            // allGranted ends true only if the loop sees at least one result and no denial. For
            // example, [GRANTED, GRANTED] gives true, while [GRANTED, DENIED] stops at the denial
            // with false. An empty array never enters the loop, stays false and is handled as a
            // denial.
            boolean allGranted = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    allGranted = true;
                } else {
                    allGranted = false;
                    break;
                }
            }
            // If request is cancelled, the result arrays are empty.
            if (allGranted) {
                // permission was granted
                AlfarisPocketDto.saveSharedSetting(this, "storage_permission", "true");
            } else {
                // Permission denied and never ask again
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)&& !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    // In this state requestPermissions would be refused without a prompt, so the
                    // dialog offers the app settings page instead; coming back from it reaches
                    // onActivityResult with code 102.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Permission");
                    builder.setMessage("This app needs Storage permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, MY_PERMISSIONS_REQUEST_STORAGE);
                            Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();

                } else {
                    // Permission denied; offer to request it again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Permission");
                    builder.setMessage("This app needs Storage permission.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Re-issues the same two-permission request under code 102, whose
                            // answer comes back into this method.
                            ActivityCompat.requestPermissions(MerchantHomeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_STORAGE);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Code 102 here is the return from the settings page opened by the storage dialogs. The
        // permissions are checked again, which can prompt once more if they are still missing.
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            checkStoragePermission();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void storagePermission() {
        // The check may show dialogs and request permissions, so it is posted to the UI thread
        // whichever thread calls storagePermission().
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkStoragePermission();
            }
        });
    }

    @Override
    public void contactPermission() {

    }
}
