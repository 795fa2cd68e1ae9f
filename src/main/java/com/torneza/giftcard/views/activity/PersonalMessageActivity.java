/*
 * Shows the chosen gift-card design in a ViewPager through PersonalMessageAdapter and lets the
 * user attach a photo from the camera or the gallery. showPictureDialog receives the layout that
 * should hold the photo and keeps it in imageLayout until onActivityResult runs. The camera path
 * checks the CAMERA permission first, and a granted permission request resumes the capture. A
 * returned picture is shown in that layout, compressed to JPEG at quality 80, Base64-encoded
 * without line breaks, and passed to the adapter through addUploadedImage.
 */
package com.torneza.giftcard.views.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.torneza.giftcard.R;
import com.torneza.giftcard.adapters.PersonalMessageAdapter;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.dto.ConfirmationDetailsDto;

import java.io.ByteArrayOutputStream;

/**
 * Previews the chosen design and takes an optional photo, which travels Base64-encoded in the dto
 * (imgString of case 19). The adapter's second page opens ChooseFriendActivity.
 */
public class PersonalMessageActivity extends AppCompatActivity {

    /**
     * Request codes for the two picture sources. CAMERA serves as both the permission request code
     * and the activity request code, so both result callbacks can recognise the camera path.
     */
    private static final int GALLERY = 1, CAMERA = 2;
    ViewPager viewPager;
    PersonalMessageAdapter personalMessageAdapter;
    /**
     * Stays null when the launching intent carries no such extra, and is passed to the adapter
     * unchanged.
     */
    ConfirmationDetailsDto confirmationDetailsDto = null;
    /**
     * Set only by showPictureDialog and read in onActivityResult, so the dialog must have run
     * before a picture result can be displayed.
     */
    LinearLayout imageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_message);
        viewPager = (ViewPager) findViewById(R.id.personal_message_view_pager);
        confirmationDetailsDto = (ConfirmationDetailsDto) getIntent().getSerializableExtra("confirmationDetailsDto");
        // The design path is relative, as in GiftCardPagerAdapter.
        personalMessageAdapter = new PersonalMessageAdapter(this,
                AlfarisPocketDto.SERVER_URL + "/pay/" + getIntent().getStringExtra("giftCardTheme"), confirmationDetailsDto);
        viewPager.setAdapter(personalMessageAdapter);

        // The action bar can be absent depending on the theme, so the up button is enabled only
        // when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this activity and returns to whatever screen is below it on the back
        // stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers the camera or the gallery; the picture is shown in the given layout.
     */
    public void showPictureDialog(LinearLayout linearLayout) {
        imageLayout = linearLayout;
        // LANG_CODE 0 selects the English labels and any other value selects Arabic; in both
        // arrays the camera is first and the gallery second, which the click handler relies on.
        String[] items = AlfarisPocketDto.LANG_CODE == 0
                ? new String[]{getString(R.string.screens_camera_eng), getString(R.string.screens_gallery_eng)}
                : new String[]{getString(R.string.screens_camera_arb), getString(R.string.screens_gallery_arb)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item: 0 opens the camera and any other index
                // opens the gallery picker.
                if (which == 0) {
                    takePhotoFromCamera();
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
                }
            }
        }).show();
    }

    private void takePhotoFromCamera() {
        // The manifest declares CAMERA, so the capture intent needs it granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asks for the permission and does not start the capture; onRequestPermissionsResult
            // starts it if the user grants it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA);
        } else {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the capture only on a grant; a denial or an empty result array (a cancelled
        // request) does nothing.
        if (requestCode == CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick, or a result without data, leaves the current photo and the
        // adapter's image untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            Bitmap bitmap;
            // Every request code other than CAMERA is handled as a gallery pick that returns a
            // content Uri in data.getData().
            if (requestCode == CAMERA) {
                // A capture intent without EXTRA_OUTPUT returns its picture as a Bitmap in the
                // "data" extra.
                bitmap = (Bitmap) data.getExtras().get("data");
            } else {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            }
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);
            imageView.setAdjustViewBounds(true);
            // Clears the layout first so that a new picture replaces the previous one instead of
            // appearing next to it.
            imageLayout.removeAllViews();
            imageLayout.addView(imageView);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            personalMessageAdapter.addUploadedImage(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
