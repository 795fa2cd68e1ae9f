/*
 * End-to-end Robolectric tests of buying a gift card, driven by the seeded server that AppTestBase
 * starts. Each purchase test runs the same chain of screens: merchant signs in the buyer and opens
 * a merchant's designs, the personal message screen leads to the friend form, and checkout fills
 * that form and opens the confirmation. Each next screen is built from the intent the previous one
 * recorded as started. The assertions rely on the seed: the buyer 512345678 starts with SAR
 * 1000.00, the first merchant offers coupons, and the second merchant has a theme without designs.
 */
package com.torneza.giftcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torneza.giftcard.adapters.GiftCardPagerAdapter;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.views.activity.CartActivity;
import com.torneza.giftcard.views.activity.ConfirmationDetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BuyCardTest extends AppTestBase {
    @Test
    public void buysACardForAFriendWithAPhotoAndACouponAndSeesItInTheCart() {
        Activity cts = merchant(0);
        click(cts, R.id.proceed_btn);
        Activity pm = start(shadowOf(cts).getNextStartedActivity());
        layout(pm.findViewById(R.id.personal_message_view_pager));
        // The camera permission is granted before the camera button is tapped, so the button goes
        // on to show its chooser dialog instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The next step picks the chooser's first entry, and the app then records an
        // ACTION_IMAGE_CAPTURE intent.
        click(pm, R.id.camera_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // This stands in for the camera's reply: a 40×30 bitmap under the "data" extra, which the
        // activity reads in its result handling.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        Intent camera = shadowOf(pm).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(pm).receiveResult(camera, Activity.RESULT_OK, photo);
        // A single child in choose_image shows that the returned photo was placed on the message
        // page.
        assertEquals(1, ((ViewGroup) pm.findViewById(R.id.choose_image)).getChildCount());
        click(pm, R.id.choose_frnd_btn_id);
        // Spinner index 1 selects a card value of 100 SAR; with the 5.00 fee, the total is 105.00.
        Activity cd = checkout(start(shadowOf(pm).getNextStartedActivity()), "Sara Khalid", "523456789", 1);
        assertEquals("Merchant: Palm Books", text(cd, R.id.confirm_merchant));
        assertEquals("Friend: Sara Khalid (523456789)", text(cd, R.id.confirm_friend));
        assertEquals("Card value: 100 SAR", text(cd, R.id.confirm_value));
        assertEquals("Service fee: SAR 5.00", text(cd, R.id.confirm_service_fee));
        assertEquals("Total: SAR 105.00", text(cd, R.id.confirm_total));

        RecyclerView coupons = cd.findViewById(R.id.coupon_recycler_view);
        // Tapping the first coupon row copies its code into the coupon field, so nothing is typed
        // here.
        row(coupons, 0).performClick();
        assertEquals("SAVE10", text(cd, R.id.coupon_code));
        click(cd, R.id.apply_coupon_btn);
        waitFor(() -> "Coupon applied".equals(dialogMessage()));
        assertEquals("Discount: SAR 10.00", text(cd, R.id.confirm_discount));
        // 105.00 minus the 10.00 discount from SAVE10 gives 95.00.
        assertEquals("Total: SAR 95.00", text(cd, R.id.confirm_total));

        pay(cd, "1234");
        waitFor(() -> "Gift card of SAR 100.00 sent to Sara Khalid".equals(dialogMessage()));
        // The pay button stays disabled after a successful payment, so the same cart can't be paid
        // twice.
        assertTrue(!cd.findViewById(R.id.pay_btn).isEnabled());

        click(cd, R.id.cart_btn);
        Activity cart = start(shadowOf(cd).getNextStartedActivity());
        assertTrue(cart instanceof CartActivity);
        RecyclerView list = cart.findViewById(R.id.recyclerviewCartrList);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View item = row(list, 0);
        assertEquals("Palm Books Birthday", ((TextView) item.findViewById(R.id.lblGiftCardName)).getText().toString());
        assertEquals("Sara Khalid (523456789)", ((TextView) item.findViewById(R.id.lblPaidTo)).getText().toString());
        // The cart row shows the discounted amount paid, 95.00, not the 105.00 total before the
        // coupon.
        assertEquals("95.00", ((TextView) item.findViewById(R.id.lblTotal)).getText().toString());
        assertEquals(list.getWidth(), item.getWidth());

        // NO_OF_Card is a static that survives across sign-ins, so it is reset before the friend
        // signs in; the wait below then proves that her sign-in counted the one card she received.
        AlfarisPocketDto.NO_OF_Card = 0;
        signIn("523456789", "password");
        waitFor(() -> AlfarisPocketDto.NO_OF_Card == 1);
        // The buyer's wallet went from 1000.00 to 905.00, which is exactly the 95.00 that was
        // paid.
        TextView balance = signIn("512345678", "password").findViewById(R.id.wallet_balance);
        waitFor(() -> balance.getText().toString().equals("SAR 905.00"));
    }

    @Test
    public void aThemeWithNoDesignAsksForADesign() {
        Activity cts = merchant(1);
        // Row 1 of the second merchant's theme strip is the theme that has no designs; the pager
        // then empties to zero pages.
        row(cts.findViewById(R.id.horizontal_recycler_view), 1).performClick();
        waitFor(() -> ((ViewPager) cts.findViewById(R.id.view_pager_gift_card)).getAdapter().getCount() == 0);
        click(cts, R.id.proceed_btn);
        assertEquals("Select card design", dialogMessage());
        // The dialog alone blocks the flow: no next screen was started.
        assertNull(shadowOf(cts).getNextStartedActivity());
    }

    // Swiping back and forth keeps each design page at its index, and of the pages in view only the selected one ticked.
    @Test
    public void swipingTheDesignsTicksTheSelectedPageOnly() {
        Activity cts = merchant(0);
        ViewPager pager = cts.findViewById(R.id.view_pager_gift_card);
        // Moving one page at a time to the end, back to 0, and then to 1, with a layout after each
        // move, makes the pager create and destroy pages repeatedly.
        for (int p : new int[]{1, 2, 3, 4, 5, 4, 3, 2, 1, 0, 1}) {
            pager.setCurrentItem(p, false);
            layout(pager);
        }
        GiftCardPagerAdapter designs = (GiftCardPagerAdapter) pager.getAdapter();
        // All six designs keep a view tagged with their own index, even after being destroyed and
        // recreated.
        for (int i = 0; i < 6; i++) {
            assertEquals(i, designs.getViewList(i).getTag());
        }
        // With page 1 current and ViewPager's default offscreen limit of 1, pages 0 to 2 exist,
        // and only page 1 may show the tick drawable.
        for (int i = 0; i <= 2; i++) {
            ImageView tick = pager.findViewWithTag(i).findViewById(R.id.selectedTick);
            assertEquals(i == 1, tick.getDrawable() != null);
        }
    }

    @Test
    public void friendFormRefusesAnEmptyNameAndABadMobile() {
        Activity cf = friendForm();
        EditText name = cf.findViewById(R.id.friend_name), mobile = cf.findViewById(R.id.friend_mobile);
        mobile.setText("523456789");
        // Only the mobile number is filled, so the name check fires first.
        click(cf, R.id.checkout_btn);
        assertEquals("This field is required", name.getError().toString());
        name.setText("Sara");
        // "0523456" fails on two counts: it has seven digits, and it starts with 0 instead of 5.
        mobile.setText("0523456");
        click(cf, R.id.checkout_btn);
        assertEquals("Enter a 9-digit mobile number starting with 5", mobile.getError().toString());
        assertNull(shadowOf(cf).getNextStartedActivity());
    }

    @Test
    public void confirmationRefusesBadCouponsAWrongMpinAndAShortBalance() {
        // Spinner index 4 gives a total of 1005.00, which is more than the buyer's 1000.00. This
        // is what makes the final payment fail.
        Activity cd = checkout(friendForm(), "Sara", "523456789", 4);
        assertEquals("Total: SAR 1005.00", text(cd, R.id.confirm_total));
        // An unknown code and an expired code each get their own server message, and neither one
        // changes the total.
        for (String[] c : new String[][]{{"NOPE", "Invalid coupon code"}, {"OLD20", "Coupon OLD20 has expired"}}) {
            type(cd, R.id.coupon_code, c[0]);
            click(cd, R.id.apply_coupon_btn);
            waitFor(() -> c[1].equals(dialogMessage()));
        }
        assertEquals("Total: SAR 1005.00", text(cd, R.id.confirm_total));
        Dialog pin = pay(cd, "1111");
        waitFor(() -> "Invalid mPIN".equals(dialogMessage()));
        // The same popup is reused with the right mPIN. This time the server accepts the PIN and
        // then refuses the payment for lack of funds.
        enterPin(pin, "1234");
        waitFor(() -> "Insufficient balance".equals(dialogMessage()));
        TextView balance = signIn("512345678", "password").findViewById(R.id.wallet_balance);
        // The balance is still 1000.00, so the refused payment took no money.
        waitFor(() -> balance.getText().toString().equals("SAR 1000.00"));
    }

    /** From the first merchant's first design through the personal message to the friend form. */
    private static Activity friendForm() {
        // Design 0 of the first merchant is selected by default, so Proceed works without a swipe.
        Activity cts = merchant(0);
        click(cts, R.id.proceed_btn);
        Activity pm = start(shadowOf(cts).getNextStartedActivity());
        layout(pm.findViewById(R.id.personal_message_view_pager));
        click(pm, R.id.choose_frnd_btn_id);
        return start(shadowOf(pm).getNextStartedActivity());
    }

    /** Signs in the buyer, opens Buy card from the drawer and the merchant at pos; waits for its designs. */
    private static Activity merchant(int pos) {
        Activity home = signIn("512345678", "password");
        GridView nav = home.findViewById(R.id.nav_grid);
        // The adapter builds the view of drawer entry 4 directly and clicks its button, without
        // opening the drawer.
        nav.getAdapter().getView(4, null, nav).findViewById(R.id.nav_menu_button).performClick();
        waitFor(() -> {
            RecyclerView rv = home.findViewById(R.id.merchant_recycler_view);
            // The seed has two merchants, so a count of 2 means the list has fully loaded.
            return rv != null && rv.getAdapter().getItemCount() == 2;
        });
        row(home.findViewById(R.id.merchant_recycler_view), pos).performClick();
        Activity cts = start(shadowOf(home).getNextStartedActivity());
        waitFor(() -> {
            ViewPager pager = cts.findViewById(R.id.view_pager_gift_card);
            // Waiting for at least one design page keeps Proceed from hitting the "Select card
            // design" check.
            return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
        });
        return cts;
    }

    /** Fills ChooseFriendActivity, adds to the cart and opens the confirmation with its fee and coupons. */
    private static Activity checkout(Activity cf, String name, String mobile, int amount) {
        type(cf, R.id.friend_name, name);
        type(cf, R.id.friend_mobile, mobile);
        ((Spinner) cf.findViewById(R.id.amount)).setSelection(amount);
        click(cf, R.id.checkout_btn);
        waitFor(() -> shadowOf(cf).peekNextStartedActivity() != null);
        Activity cd = start(shadowOf(cf).getNextStartedActivity());
        assertTrue(cd instanceof ConfirmationDetailsActivity);
        RecyclerView coupons = cd.findViewById(R.id.coupon_recycler_view);
        // The confirmation is ready once both coupons are listed and the service fee has arrived,
        // that is, once it no longer ends in " 0.00".
        waitFor(() -> coupons.getAdapter().getItemCount() == 2 && !text(cd, R.id.confirm_service_fee).endsWith(" 0.00"));
        return cd;
    }

    private static Dialog pay(Activity cd, String pin) {
        click(cd, R.id.pay_btn);
        // Pay opens the mPIN popup as the newest dialog, and that popup is then filled and
        // submitted.
        return enterPin(ShadowDialog.getLatestDialog(), pin);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void layout(View v) {
        // An exact 1080×1920 measure and layout make pagers create their pages, which unit tests
        // otherwise never lay out.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}
